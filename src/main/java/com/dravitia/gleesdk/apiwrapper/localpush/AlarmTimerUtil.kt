/*
 * Schedules and cancels one-shot alarms that wake the device at a wall-clock time and broadcast to
 * NotifyAlarmReceiver. PendingIntent matching ignores extras, so an alarm is identified by
 * notifyId plus action. Setting the same pair again replaces both the earlier alarm and its
 * extras.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.io.Serializable

/**
 * Alarms for local notifications. Each alarm broadcasts its action to NotifyAlarmReceiver through a
 * PendingIntent whose request code is the notify id, so the same id and action cancel it.
 */
object AlarmTimerUtil {
    /**
     * time is in epoch milliseconds, as RTC_WAKEUP requires; each params entry becomes an intent
     * extra.
     */
    fun setAlarmTimer(context: Context, notifyId: Int, time: Long, action: String, params: Map<String, Serializable>) {
        val intent = receiverIntent(context, action)
        for ((key, value) in params) {
            intent.putExtra(key, value)
        }
        // FLAG_UPDATE_CURRENT puts the new extras into an existing matching PendingIntent instead
        // of keeping the old ones.
        val pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    fun cancelAlarmTimer(context: Context, action: String, notifyId: Int) {
        // Flags 0 find the alarm's PendingIntent without replacing its extras.
        alarmManager(context).cancel(PendingIntent.getBroadcast(context, notifyId, receiverIntent(context, action), 0))
    }

    private fun receiverIntent(context: Context, action: String): Intent {
        // Setting the class makes the broadcast explicit, so only NotifyAlarmReceiver gets it.
        return Intent(action).setClass(context, NotifyAlarmReceiver::class.java)
    }

    private fun alarmManager(context: Context): AlarmManager {
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
}
