/*
 * Long-running started service that polls for messages every 15 seconds. On creation it loads the
 * token, goes to the foreground on Android O and later when the token is non-empty, and takes a
 * partial wake lock. It then starts a Timer whose task calls the API client's getMessage.
 * onDestroy undoes this by releasing the lock and cancelling the task and timer, and binding is
 * refused.
 */
package com.braviren.trueyoga.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.APIClient;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    private String token;
    /**
     * Held from onCreate until onDestroy; null whenever no lock is held.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * The task and timer are both created by alarm() and cancelled in onDestroy.
     */
    private TimerTask task;
    private Timer timer;
    private final String TEST_NOTIFY_ID = "1";

    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        APIClient mAPIClient = new APIClient();
        token = mAPIClient.loadToken(this);
        // Only on O and later with a non-empty token; 2 is the id of the ongoing notification,
        // shared in value with NotificationIntentService.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
            if(!token.equals(""))
                 startForeground(2, notification().build());
        // The partial lock keeps the CPU running while the screen is off, so the timer keeps
        // firing.
        aquireLock();
        alarm();
    }

    private Notification.Builder notification(){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder mBuilder = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.lbl_notification));

        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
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

    private void aquireLock(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The class name is the lock tag, and acquire() without a timeout holds the lock until
        // releaseLock runs.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NotificationService.class.getName());
        if (wakeLock != null) {
            wakeLock.acquire();
        }
        Log.d("res","PowerManager:on"+NotificationService.class.getName());
    }

    private void releaseLock(){
        if (wakeLock != null) {
            wakeLock.release();
            // Nulling the field after release makes a second releaseLock call do nothing.
            wakeLock = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLock();
        // Cancelling the timer drops its scheduled runs and lets its thread end.
        if(task != null)
            task.cancel();
        if(timer != null)
            timer.cancel();
        Log.d("res", "Service onDestroy");
    }

    private void alarm(Context context) {
        Log.d("res","alarm");
        long time = 15;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, (int) time);
        Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), mPendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), mPendingIntent);
        }

        Log.d("res", "time:" + calendar.getTimeInMillis());
    }

    private void alarm(){
        task = new TimerTask() {
            // Each run builds a fresh APIClient and uses the token read in onCreate. Exceptions
            // are caught and printed, because one thrown out of a TimerTask would stop the Timer
            // and end all later polls.
            public void run() {
                 try {
                      APIClient mAPIClient = new APIClient();
                      mAPIClient.getMessage(getApplicationContext(),token);
                 } catch (Exception ex) {
                     ex.printStackTrace();
                 }
            }
        };
        timer = new Timer();
        long delay =0;
        long intevalPeriod = 15 * 1000;
        // The first run is immediate and the rest follow at fixed delay, e.g. at 0, 15 and 30
        // seconds; a slow run pushes the later ones back.
        timer.schedule(task, delay, intevalPeriod);
    }
}
