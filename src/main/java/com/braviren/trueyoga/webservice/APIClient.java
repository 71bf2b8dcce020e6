/*
 * Talks to the push service: it logs in, registers the device, fetches pending messages and shows
 * the latest one as a system notification. LoginAndRegister posts on a background thread, keeps
 * the raw reply in response, and hands the returned token to RegisterData. RegisterData
 * URL-encodes the token into encodeToken, saves it in the "token" preferences file, and posts a
 * registration on another thread, which then starts NotificationService. getMessage fetches the
 * push list on its own thread and passes it through messageFromJson to notification. loadToken,
 * saveToken and removeToken share encodeToken with these calls, and unregister runs its request on
 * the caller's thread.
 */
package com.braviren.trueyoga.webservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.receiver.NotificationReceiver;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.webservice.dto.MessageDTO;
import com.braviren.trueyoga.webservice.dto.RegisterRequestDTO;
import com.braviren.trueyoga.webservice.dto.ResponseDTO;
import com.braviren.trueyoga.webservice.dto.login.MessageResponseDTO;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.UUID;

public class APIClient {

    //生产环境
    public static final String Host = "https://push-api.example";

    private AlarmManager alarmManager; //闹钟功能

    /**
     * Holds the raw login reply. The background thread in LoginAndRegister sets it through
     * setResponse after that method has already returned.
     */
    private String response = "";
    /**
     * URL-encoded token used as the t query parameter. It starts as "", which loadToken treats as
     * not yet set.
     */
    private String encodeToken = "";
    private MessageDTO messageDTO = new MessageDTO();

    private final String TEST_NOTIFY_ID = "1"; // 測試用
    /**
     * Every notification is posted with this id, so each new one replaces the one still shown.
     */
    private int testNotifyId = 1; // 顯示同一筆一則

    /**
     * 在背景執行緒 POST 取得 token，再註冊裝置
     * @param context
     * @param url
     * @param request
     * @return
     */
    public String LoginAndRegister(final Context context, final String url, final String request) {
        // The request runs on a new thread, and the method returns getResponse() right after
        // starting it. The returned value is therefore whatever an earlier call stored, or "" on
        // the first call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownloader httpDownloader = new HttpDownloader();
                    Gson gson = new Gson();
                    //POST 有body，GET 沒有body
                    setResponse(httpDownloader.DownloadString(url, request, HttpDownloader.RequestMethodType.POST, HttpDownloader.HTTP_CONTENT_TYPE_JSON));
                    // A reply without a result object skips registration; otherwise the token
                    // comes from result.getToken().
                    ResponseDTO jsonResponse = gson.fromJson(response, ResponseDTO.class);

                    if (jsonResponse.getResult() != null) {
                        RegisterData(context, jsonResponse.getResult().getToken());

                        Log.d("res LoginAndRegister response",response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        return getResponse();
    }

    /**
     * 產生亂數ID
     * @return
     */
    public String Uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 註冊推播
     * @param context
     * @throws UnsupportedEncodingException
     */
    public void RegisterData(Context context, String token) throws UnsupportedEncodingException {
        RegisterRequestDTO registerRequestDTO = new RegisterRequestDTO();
        Gson gson = new Gson();
        //製造UUID
        registerRequestDTO.setToken(Uuid());
        registerRequestDTO.setType("android");
        // Encoding turns a token such as a/b+c into a%2Fb%2Bc so it can sit in the query string.
        // This encoded form is what saveToken stores.
        setEncodeToken(URLEncoder.encode(token,"UTF-8"));

        if (null != encodeToken) {
            saveToken(context);
        }

        String url = Host + "/api/device/register?t=" + encodeToken;

        RegisterDevice(context, url, gson.toJson(registerRequestDTO));
        Log.d("res", "註冊 RegisterData:url" + Host + "/api/device/register");
    }

    /**
     * 執行Register API
     * @param url
     * @param request
     */
    private void RegisterDevice(final Context context, final String url, final String request) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpDownloader httpDownloader = new HttpDownloader();
                    String ret = httpDownloader.DownloadString(url, request, HttpDownloader.RequestMethodType.POST,HttpDownloader.HTTP_CONTENT_TYPE_JSON);
                    
                    Log.d("res", "註冊" + ret);
                    Intent it = new Intent(context, NotificationService.class);
                    // NotificationService is started only after the registration POST returns
                    // without throwing.
                    context.startService(it);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     *
     * 設定10秒後觸發 AlarmReceiver 的鬧鐘
     */
    private void alarm(Context context) {
        // 现在的时间
        Calendar c = Calendar.getInstance();
        // 往后加10秒
        c.add(Calendar.SECOND, 10);
        // 创建一个Intent
        Intent intent = new Intent();
        // Targets AlarmReceiver ten seconds from now. FLAG_CANCEL_CURRENT drops any earlier
        // pending broadcast with request code 0, so only the latest alarm stays set.
        intent.setClass(context, AlarmReceiver.class);
        // 创建PendingIntent
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // 获取AlarmManager服务
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // 设置pendingIntent
        //获取手机当前SDK版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            // From KitKat on, the system may delay alarms made with set, so setExact is used to
            // fire at the requested time.
            am.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }else{
            am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
        }

    }

    public void getMessage(final Context context,final String token){
        // An empty token sends no request.
        if (!token.equals("")) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpDownloader httpDownloader = new HttpDownloader();
                        // The token goes into the URL as given, so it must already be URL-encoded,
                        // as the value from loadToken is.
                        String url = Host + "/api/android/push?t=" + token;
                        Log.d("getMessage", "url" + Host + "/api/android/push");
                        String json = httpDownloader.DownloadString(url);
                        messageFromJson(context,json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
        }
    }

    public void messageFromJson(Context context,String json){
        Gson gson = new Gson();
        MessageResponseDTO messageResponseDTO = gson.fromJson(json,MessageResponseDTO.class);
        if(messageResponseDTO != null){
            // Only a reply whose result array has at least one entry produces a notification.
            if(messageResponseDTO.getResult().length != 0){
                notification(context,messageResponseDTO);
            }
        }
    }

    private void notification(Context context,MessageResponseDTO messageDTO){
        // The title is the last entry of result. With three entries, index 2 is shown and the
        // earlier two are not.
        final int last = messageDTO.getResult().length - 1;
        Log.d("res", "notification messageDTO" + messageDTO.getResult()[last]);
        Notification notification = null;

        //1.获取系统的NOTIFICATION_SERVICE管理者
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //2.获取Notification对象,建造者模式.
        //创建通知
        Notification.Builder builder = new Notification.Builder(context).
                setContentTitle(messageDTO.getResult()[last]).
                setContentText(context.getString (R.string.lbl_notification_detailed));

        // From API 26 a notification needs a channel, so channel "1" is created on each call
        // before notify is reached.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "1";
            final String channelName = "Notification Settings";
            final NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            builder.setChannelId(channelId).setSmallIcon(R.drawable.ty_small_n_icon);
            notificationManager.createNotificationChannel(channel);

            Log.d("res","API26以上 通知");
        }
        else {
            // Below API 26, the default sound, vibration and lights are set through DEFAULT_ALL
            // instead of through channel importance.
            builder.setDefaults(Notification.DEFAULT_ALL).setSmallIcon(R.drawable.ty_small_n_icon);
            Log.d("res","API26以下 通知");
        }

        final int REQUEST_CODE = 1;

        // Tapping the notification broadcasts to NotificationReceiver. Request code 1 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across notifications.
        final Intent intent = new Intent(context, NotificationReceiver.class);

        //使用前个Intent建立 1个PendingIntent对象
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //设置意图
        builder.setContentIntent(pendingIntent);

        notification = builder.build();

        //3.显示通知
        notificationManager.notify(testNotifyId, notification);

    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
        Log.d("response", "response:" + response);
    }

    public String getEncodeToken() {
        return encodeToken;
    }

    public void setEncodeToken(String encodeToken) {
        this.encodeToken = encodeToken;
    }

    /**
     * 取得保存的token值
     * @param context
     */
    public String loadToken(Context context){
        // Reads the same file and key that saveToken writes; a missing token gives "".
        final String PREFS_TOKEN = "token";
        final String PREF_TOKEN_NAME = "token";

        SharedPreferences settings = context.getSharedPreferences(PREFS_TOKEN, Context.MODE_PRIVATE);
        String token = settings.getString(PREF_TOKEN_NAME, "");
        Log.d("res", "loadToken token" + (token.equals("") ? "" : "***"));
        // The loaded value fills encodeToken only while it is still "", so a token already set by
        // RegisterData in this instance is kept.
        if(encodeToken.equals("")) {
            setEncodeToken(token);
        }
        return token;
    }

    /**
     * 保存token值
     * @param context
     */
    public void saveToken(Context context){
        final String PREFS_TOKEN = "token";
        final String PREF_TOKEN_NAME = "token";

        SharedPreferences settings = context.getSharedPreferences(PREFS_TOKEN, Context.MODE_PRIVATE);
        // Saves the current encodeToken, so it must be set before this call, as RegisterData does.
        settings.edit().putString(PREF_TOKEN_NAME, encodeToken).commit();
    }

    /**
     * 刪除token值
     * @param context
     */
    public void removeToken(Context context){
        final String PREFS_TOKEN = "token";
        final String PREF_TOKEN_NAME = "token";

        SharedPreferences settings = context.getSharedPreferences(PREFS_TOKEN, Context.MODE_PRIVATE);
        // Stores "" instead of removing the key; loadToken reads this the same as no token.
        settings.edit().putString(PREF_TOKEN_NAME, "").commit();
    }

    /**
     * 反註冊
     * @param token
     * @throws Exception
     */
    public void unregister(String token) throws Exception {
        // A null or empty token sends nothing. Otherwise the POST runs on the calling thread, and
        // its reply is only logged.
        if(token != null && !token.equals("")) {
            HttpDownloader httpDownloader = new HttpDownloader();
            String url = Host + "/api/device/unregister?t=" + token;

            String ret = httpDownloader.DownloadString(url, null, HttpDownloader.RequestMethodType.POST,HttpDownloader.HTTP_CONTENT_TYPE_JSON);
            Log.d("res", "反註冊" + ret);
        }
    }
}
