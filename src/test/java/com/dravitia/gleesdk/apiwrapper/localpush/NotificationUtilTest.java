/*
 * Drives NotificationUtil.notifyByAlarm, cancelNotifyMsg and clearAllNotifyMsg under Robolectric
 * and checks three places at once: the alarms scheduled with AlarmManager, the notifications
 * posted to NotificationManager, and the identifier-to-id map saved as JSON in shared preferences.
 * Each test schedules notices through add, reads the stored ids back with idMap, and plays an
 * alarm with fire to see what it posts. The stored id links the three: it is the alarm's request
 * code and the id the notification is posted under.
 */
package com.dravitia.gleesdk.apiwrapper.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.gleesdk.GleeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilTest {
    /**
     * Robolectric gives each test a fresh application and JUnit a fresh instance of this class, so
     * these shadows start empty in every test.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Builds a notice due a minute from now whose title and content carry the identifier, so
     * notice("a") shows "title a" and "content a" and the assertions can tell notices apart.
     */
    private static NotifyObject notice(String identifier) {
        NotifyObject notice = new NotifyObject();
        notice.setIdentifier(identifier);
        notice.setTitle("title " + identifier);
        notice.setContent("content " + identifier);
        notice.setSubText("sub");
        notice.setTicker("tick");
        notice.setIcon(android.R.drawable.ic_dialog_info);
        notice.setActivityClass(GleeActivity.class);
        notice.setParam("level=3");
        notice.setFirstTime(System.currentTimeMillis() + 60000);
        return notice;
    }

    /**
     * Keys the notices by identifier, so two notices with the same identifier in one call keep
     * only the last.
     */
    private void add(NotifyObject... notices) {
        HashMap<String, NotifyObject> map = new HashMap<>();
        for (NotifyObject notice : notices) {
            map.put(notice.getIdentifier(), notice);
        }
        NotificationUtil.INSTANCE.notifyByAlarm(context, map);
    }

    /**
     * With the default "{}", a missing key parses to an empty object; getJSONObject then gives
     * null for any identifier, so tests ask only for identifiers they added.
     */
    private JSONObject idMap() {
        return JSON.parseObject(context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", 0)
                .getString("KEY_ALARM_IDS", "{}"));
    }

    /**
     * idle runs whatever the send queued on the main looper, so its work is done before the next
     * assertion.
     */
    private void fire(ScheduledAlarm alarm) throws Exception {
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmPostsItsNotification() throws Exception {
        NotifyObject repeating = notice("b");
        // b has two times, yet with a only two alarms are expected below, so the times array adds
        // no alarms of its own here.
        repeating.setTimes(new long[]{System.currentTimeMillis() + 1000, System.currentTimeMillis() + 2000});
        add(notice("a"), repeating);
        JSONObject ids = idMap();
        int idA = ids.getJSONObject("a").getIntValue("id");
        assertNotEquals(idA, ids.getJSONObject("b").getIntValue("id"));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());

        for (ScheduledAlarm alarm : scheduled) {
            // The request code equals the stored id, which is how a's alarm is picked out of the
            // two.
            if (shadowOf(alarm.operation).getRequestCode() == idA) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                fire(alarm);
            }
        }
        Notification shown = notifications.getNotification(idA);
        assertEquals("title a", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("content a", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("sub", shown.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals("tick", shown.tickerText.toString());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GleeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("level=3", open.getStringExtra("info"));
        assertEquals("a", open.getStringExtra("identifier"));
        // Only a's alarm fired, so nothing is shown for b.
        assertEquals(1, notifications.size());
    }

    @Test
    public void addingAnIdentifierAgainReplacesIt() throws Exception {
        add(notice("a"));
        int firstId = idMap().getJSONObject("a").getIntValue("id");
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, notifications.size());

        // Adding "a" again removes its posted notification and its old alarm, and gives it a new
        // id that the single remaining alarm uses.
        add(notice("a"));
        assertEquals(0, notifications.size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        int secondId = idMap().getJSONObject("a").getIntValue("id");
        assertNotEquals(firstId, secondId);
        assertEquals(secondId, shadowOf(alarms.peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void cancelRemovesAlarmAndNotification() throws Exception {
        add(notice("a"));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        fire(alarm);
        // Snapshot of the stored map, used to show that cancelling an unknown identifier changes
        // nothing.
        String stored = idMap().toJSONString();

        NotificationUtil.INSTANCE.cancelNotifyMsg(context, "unknown");
        assertEquals(stored, idMap().toJSONString());
        assertEquals(1, notifications.size());

        NotificationUtil.INSTANCE.cancelNotifyMsg(context, "a");
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The old PendingIntent can still be sent, so cancelling must leave nothing that posts
        // when it fires.
        fire(alarm);
        assertEquals("a late alarm posts nothing", 0, notifications.size());
    }

    @Test
    public void clearAllCancelsEverything() throws Exception {
        add(notice("a"), notice("b"));
        // Only one of the two alarms fires, so clearing must remove both a posted notification and
        // a still-scheduled alarm, and drop the preference key instead of writing an empty map.
        fire(alarms.peekNextScheduledAlarm());
        NotificationUtil.INSTANCE.clearAllNotifyMsg(context);
        assertEquals(0, notifications.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", 0).contains("KEY_ALARM_IDS"));
    }
}
