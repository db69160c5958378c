/*
 * Schedules, shows and cancels local notifications, keeping in shared preferences a JSON map from
 * each NotifyObject identifier to an entry holding the integer id used both for its alarm and for
 * its posted notification. notifyByAlarm draws a fresh id from genId, records it and hands each
 * trigger time, with the serialized object, to AlarmTimerUtil. notifyByAlarmByReceiver later posts
 * the notification, but only if the identifier still has an entry. The cancel methods look the id
 * up in the same map, cancel the shown notification and the alarm, and drop the entry, so every
 * path reads or rewrites the same preference key.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.alibaba.fastjson.JSONObject
import java.io.IOException
import java.io.Serializable

object NotificationUtil {
    private val TAG = "NotificationUtil"

    /**
     * Returns the next id from a counter kept in the same preferences file. commit writes
     * synchronously, so the following call already sees the new value. Example: a stored 5 returns
     * 6 and stores 6, and a stored 536870911 wraps to 0. With nothing stored the counter starts at
     * 0, so the first call returns 1.
     */
    fun genId(context: Context): Int {
        val sharePreference = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)

        val idMax = sharePreference.getInt("KEY_ALARM_ID_MAX", 0)

        val res = (idMax + 1) % 536870912

        val editor = sharePreference.edit()
        editor.putInt("KEY_ALARM_ID_MAX", res)
        editor.commit()

        return res
    }

    /**
     * Replaces the earlier scheduling of any identifier already in the map, so scheduling the same
     * identifier twice leaves one set of alarms under a new id. All entries are changed in the
     * in-memory JSONObject and written back in a single commit after the loop.
     */
    fun notifyByAlarm(context: Context, notifyObjectMap: HashMap<String, NotifyObject?>) {
        val mPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)
        val notifyInfos = JSONObject.parse(mPreferences.getString("KEY_ALARM_IDS", "{}")) as JSONObject

        var notifyObj: NotifyObject?
        val keysIt = notifyObjectMap.keys.iterator()
        while (true) {
            if (!keysIt.hasNext()) break

            val iname = keysIt.next()

            if (!notifyObjectMap.containsKey(iname)) {
                break
            }

            notifyObj = notifyObjectMap[iname] ?: break

            Log.d(TAG, "添加通知,id: ${notifyObj.identifier}, title: ${notifyObj.title}, content: ${notifyObj.content}")

            // The old notification and alarm are cancelled under the old id before a new id
            // overwrites the entry.
            if (notifyInfos.containsKey(notifyObj.identifier)) {
                _cancelNotifyMsg(context, notifyObj.identifier, notifyInfos)
            }

            val newNotifyId = genId(context)

            notifyObj.setNotifyId(newNotifyId)

            // This entry is stored under the identifier, and notifyMsg and the cancel methods read
            // only its "id".
            val idInfo = JSONObject()
            idInfo.put("id", newNotifyId)
            idInfo.put("iname", notifyObj.identifier)
            notifyInfos.put(notifyObj.identifier, idInfo)

            // alarm
            if (notifyObj.times.isEmpty()) {
                if (notifyObj.firstTime!! > 0) {
                    try {
                        // The alarm carries the id and the object as the string from
                        // NotifyObject.to. That call can throw IOException, which is caught per
                        // alarm so that the other entries are still processed.
                        val params = HashMap<String, Serializable>()
                        params["KEY_NOTIFY_ID"] = notifyObj.getNotifyId()
                        params["KEY_NOTIFY"] = NotifyObject.to(notifyObj)

                        AlarmTimerUtil.setAlarmTimer(context, notifyObj.getNotifyId(), notifyObj.firstTime!!, "LOCAL_PUSH_NOTICE_TIMER_ACTION", params)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Each positive time gets its own alarm, all under the same notify id and with the
                // same payload. Times of 0 or below are skipped.
                for (lOptionTime in notifyObj.times) {
                    if (lOptionTime > 0) {
                        try {
                            val params = HashMap<String, Serializable>()
                            params["KEY_NOTIFY_ID"] = notifyObj.getNotifyId()
                            params["KEY_NOTIFY"] = NotifyObject.to(notifyObj)
                            AlarmTimerUtil.setAlarmTimer(context, notifyObj.getNotifyId(), lOptionTime, "LOCAL_PUSH_NOTICE_TIMER_ACTION", params)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        val originalEditor = mPreferences.edit()
        originalEditor.putString("KEY_ALARM_IDS", notifyInfos.toJSONString())
        originalEditor.commit()
    }

    /**
     * Posts the notification at once for the given object and does nothing if either argument is
     * null. Passing the current time always satisfies notifyMsg's createTime check.
     */
    fun notifyByAlarmByReceiver(context: Context?, notifyObject: NotifyObject?) {
        if (context == null || notifyObject == null) {
            return
        }

        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notifyMsg(context, notifyObject, notifyObject.identifier, System.currentTimeMillis(), notificationService)
    }

    /**
     * Builds and posts the notification under the id stored for `id`. It returns without posting
     * if the context or object is null, if createTime is not positive, if the identifier has no
     * stored entry (for example after it was cancelled), or if reading the map throws.
     */
    private fun notifyMsg(context: Context?, notifyObject: NotifyObject?, id: String?, createTime: Long, notificationService: NotificationManager?) {
        if (context == null || notifyObject == null) {
            return
        }
        // Falls back to the system service when no manager is passed in.
        var notificationService = notificationService ?: context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        var notification: Notification? = null
        var notifyId = -1

        if (createTime <= 0) {
            return
        }

        var notifyInfos: JSONObject
        try {
            // 获取notify id（为了可以做到取消功能）
            val mPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)

            notifyInfos = JSONObject.parse(mPreferences.getString("KEY_ALARM_IDS", "{}")) as JSONObject

            // A missing entry ends the call here, so an alarm whose identifier was cancelled shows
            // nothing.
            val notifyInfo = notifyInfos.getJSONObject(id) ?: return

            notifyId = notifyInfo.getIntValue("id")
        } catch (e: Exception) {
            Log.e(TAG, "get mPreferences:notifyInfos failed", e)
            return
        }

        // The "info" extra is added only when param has non-blank text, while "identifier" is
        // always added.
        val intent = Intent(context, notifyObject.activityClass)
        if (notifyObject.param != null && notifyObject.param!!.trim { it <= ' ' }.isNotEmpty()) {
            intent.putExtra("info", notifyObject.param)
        }
        intent.putExtra("identifier", notifyObject.identifier)

        // The notify id as request code gives each notification its own PendingIntent, so each
        // opens with its own extras.
        val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Each enabled flag ORs in its default. A new NotifyObject has only sound enabled, so this
        // gives DEFAULT_SOUND, and with no flag set the value stays 0.
        var defaults = 0
        if (notifyObject.enableSoundTip) {
            defaults = defaults or Notification.DEFAULT_SOUND
        }
        if (notifyObject.enableLightTip) {
            defaults = defaults or Notification.DEFAULT_LIGHTS
        }
        if (notifyObject.enableVibrateTip) {
            defaults = defaults or Notification.DEFAULT_VIBRATE
        }

        // From API 26 a channel is required. Re-creating an existing channel id does not change
        // its importance, light or vibration, and the channel's settings govern sound and
        // vibration there; default importance lets it play sound and vibrate.
        if (Build.VERSION.SDK_INT >= 26) {
            val CHANNEL_ID = "my_channel_01"
            val notificationChannel = NotificationChannel(CHANNEL_ID, "notice", NotificationManager.IMPORTANCE_DEFAULT)

            notificationChannel.enableLights(true)
            notificationChannel.description = "just show notice" //渠道描述
            notificationChannel.lightColor = Color.GREEN //设置指示灯颜色
            notificationChannel.enableVibration(true) //是否允许震动
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400) //震动的模式
            if (notificationService != null) {
                notificationService.createNotificationChannel(notificationChannel)
            }

            val notificationBuilder = Notification.Builder(context, CHANNEL_ID)
            notificationBuilder.setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(notifyObject.title).setContentText(notifyObject.content)
                    .setOngoing(false).setSmallIcon(notifyObject.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(defaults)
            // subText and ticker are set only when they hold non-blank text, and the same rule
            // holds in all three branches.
            if (notifyObject.subText != null && notifyObject.subText!!.trim { it <= ' ' }.isNotEmpty()) {
                notificationBuilder.setSubText(notifyObject.subText)
            }
            if (notifyObject.ticker != null && notifyObject.ticker!!.trim { it <= ' ' }.isNotEmpty()) {
                notificationBuilder.setTicker(notifyObject.ticker)
            }
            notification = notificationBuilder.build()
        } else if (Build.VERSION.SDK_INT >= 23) {
            val builder = NotificationCompat.Builder(context)
            builder.setContentTitle(notifyObject.title).setContentText(notifyObject.content).setSmallIcon(notifyObject.icon).setLargeIcon(BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon)).setContentIntent(pendingIntent).setAutoCancel(true)
                    .setOngoing(false).setWhen(System.currentTimeMillis()).setDefaults(defaults)

            if (notifyObject.subText != null && notifyObject.subText!!.trim { it <= ' ' }.isNotEmpty()) {
                builder.setSubText(notifyObject.subText)
            }
            if (notifyObject.ticker != null && notifyObject.ticker!!.trim { it <= ' ' }.isNotEmpty()) {
                builder.setTicker(notifyObject.ticker)
            }

            notification = builder.build()
        } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 22) {
            val builder = Notification.Builder(context)
            builder.setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(notifyObject.title).setContentText(notifyObject.content)
                    .setOngoing(false).setSmallIcon(notifyObject.icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon))
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(defaults)

            if (notifyObject.subText != null && notifyObject.subText!!.trim { it <= ' ' }.isNotEmpty()) {
                builder.setSubText(notifyObject.subText)
            }
            if (notifyObject.ticker != null && notifyObject.ticker!!.trim { it <= ' ' }.isNotEmpty()) {
                builder.setTicker(notifyObject.ticker)
            }
            notification = builder.build()
        }

        // Posting under notifyId replaces any notification already shown under that id and lets
        // _cancelNotifyMsg remove it by the same id.
        if (notification != null && notificationService != null) {
            notificationService.notify(notifyId, notification)
        }
    }

    /**
     * Cancels every notification this app has shown, then every alarm listed in the map, and then
     * deletes the map. Any exception is logged and stops the remaining steps.
     */
    fun clearAllNotifyMsg(context: Context) {
        Log.d(TAG, "取消所有通知")

        try {
            val mNM = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNM.cancelAll()

            // remove alarm clocks
            val sharePreference = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)
            val notifyInfos = JSONObject.parse(sharePreference.getString("KEY_ALARM_IDS", "{}")) as JSONObject

            var notifyId: Int
            val itNotifyInfo = notifyInfos.entries.iterator()
            while (itNotifyInfo.hasNext()) {
                val notifyInfo = itNotifyInfo.next()

                notifyId = (notifyInfo.value as JSONObject).getIntValue("id")
                AlarmTimerUtil.cancelAlarmTimer(context, "LOCAL_PUSH_NOTICE_TIMER_ACTION", notifyId)
            }

            // After the removal, later reads fall back to the "{}" default, which is an empty map.
            sharePreference.edit().remove("KEY_ALARM_IDS").commit()
        } catch (e: Exception) {
            Log.e(TAG, "取消所有通知失败", e)
        }
    }

    /**
     * Reads the entry without a null check, so both callers check containsKey first. Only the
     * passed map is changed, so the caller must write it back, as notifyByAlarm and
     * cancelNotifyMsg do.
     */
    fun _cancelNotifyMsg(context: Context, id: String, notifyInfos: JSONObject) {
        val notifyInfo = notifyInfos.getJSONObject(id)

        // 取消alarm
        val notifyId = notifyInfo.getIntValue("id")

        val mNM = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNM.cancel(notifyId)

        AlarmTimerUtil.cancelAlarmTimer(context, "LOCAL_PUSH_NOTICE_TIMER_ACTION", notifyId)

        notifyInfos.remove(id)
    }

    /**
     * Cancels one identifier's notification and alarm and saves the smaller map. An unknown id
     * changes nothing, and errors are logged, not thrown.
     */
    fun cancelNotifyMsg(context: Context, id: String) {
        Log.d(TAG, "取消通知,id:$id")
        try {
            val mPreferences = context.getSharedPreferences("SHARE_PREFERENCE_NOTIFICATION", Context.MODE_PRIVATE)
            val notifyInfos = JSONObject.parse(mPreferences.getString("KEY_ALARM_IDS", "{}")) as JSONObject

            if (notifyInfos.containsKey(id)) {
                _cancelNotifyMsg(context, id, notifyInfos)

                // 保存
                val originalEditor = mPreferences.edit()
                originalEditor.putString("KEY_ALARM_IDS", notifyInfos.toJSONString())
                originalEditor.commit()
            }
        } catch (e: Exception) {
            Log.e(TAG, "取消通知失败,id:$id", e)
        }
    }
}
