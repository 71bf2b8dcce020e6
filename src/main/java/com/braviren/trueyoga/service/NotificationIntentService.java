/*
 * Service whose work all happens in onCreate. It loads the stored token, goes to the foreground
 * with a channel notification on Android O and later when the token is non-empty, asks the API
 * client for messages, and schedules a broadcast to AlarmReceiver about 15 seconds ahead.
 * onHandleIntent is empty, so a delivered intent does nothing beyond starting the service.
 */
package com.braviren.trueyoga.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

import java.util.Calendar;

public class NotificationIntentService extends IntentService {
    private String token;
    private final String TEST_NOTIFY_ID = "1";

    public NotificationIntentService(){
        super("NotificationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIClient mAPIClient = new APIClient();
        token = mAPIClient.loadToken(this);

        // Runs only on O and later, and only with a non-empty token; 2 is the id of the ongoing
        // notification.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
            if(!token.equals(""))
            startForeground(2, notification().build());

        // If getMessage throws, the exception is printed and alarm() is skipped, so no follow-up
        // broadcast is scheduled.
        try {
            mAPIClient.getMessage(getApplicationContext(),token);
            alarm(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    private Notification.Builder notification(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.lbl_notification));

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            // NotificationService registers a channel with this same id and name, so both services
            // post to one channel.
            String CHANNEL_ID = TEST_NOTIFY_ID;
            String CHANNEL_NAME = "Notification Settings";
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);

            mBuilder.setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.drawable.ty_small_n_icon);
            mNotificationManager.createNotificationChannel(chan);
        }

        return mBuilder;
    }

    private void alarm(Context context) {
        Log.d("res","alarm");
        // Trigger time is the current wall-clock time plus 15 seconds; RTC_WAKEUP wakes the device
        // when that time arrives.
        long time = 15;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, (int) time);
        Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching pending broadcast, so
        // setting it again moves the existing alarm instead of adding a second one.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // setExact on KitKat and later keeps the 15-second timing, since set() there may be
        // deferred and batched with other alarms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), mPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), mPendingIntent);
        }

        Log.d("res", "time:" + calendar.getTimeInMillis());
    }
}
