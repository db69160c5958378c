/*
 * Turns the alarm's KEY_NOTIFY string back into a NotifyObject and hands it to NotificationUtil to
 * post.
 */
package com.dravitia.gleesdk.apiwrapper.localpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives the "LOCAL_PUSH_NOTICE_TIMER_ACTION" alarms that AlarmTimerUtil sets and posts their
 * notification.
 */
class NotifyAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without that extra is ignored.
        val notify = intent.getStringExtra("KEY_NOTIFY") ?: return
        NotificationUtil.notifyByAlarmByReceiver(context, NotifyObject.from(notify))
    }
}
