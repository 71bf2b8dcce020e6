package com.braviren.trueyoga.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braviren.trueyoga.ui.activity.MainActivity;

/**
 * Receives the tap on a push notification and opens the app on the notification page: MainActivity
 * passes the "notification" extra on to MainPanelActivity, which shows NotificationDetailFragment.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = new Intent(context, MainActivity.class);
        // Required to start an activity from a receiver's Context, which is not an activity.
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The value repeats the key.
        start.putExtra("notification", "notification");
        context.startActivity(start);
    }
}
