package com.braviren.trueyoga.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braviren.trueyoga.service.NotificationIntentService;

/**
 * Fired by the push polling alarm: starts NotificationIntentService, which polls once and sets the
 * next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The polling runs in the service, since onReceive runs on the main thread and must return
        // quickly.
        context.startService(new Intent(context, NotificationIntentService.class));
    }
}
