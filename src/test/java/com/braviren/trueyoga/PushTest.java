/*
 * Drives push notifications end to end against the test server. A device login registers with the
 * notify service, which starts NotificationService. A booking followed by a cancellation then
 * queues a message, and the tests idle the main looper until notification id 1 carries that
 * message's title. One test runs the service and follows the notification's tap into the panel's
 * detail page. Another fires the scheduled alarm, which must lead to one poll by
 * NotificationIntentService and to a later alarm. The third checks that the history notice appears
 * only while no token is stored.
 */
package com.braviren.trueyoga;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braviren.trueyoga.api.HttpRequest;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.service.NotificationIntentService;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.NotificationDetailFragment;
import com.braviren.trueyoga.webservice.APIClient;
import com.braviren.trueyoga.webservice.dto.login.LoginRequstDTO;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.assertShows;
import static com.braviren.trueyoga.TestSupport.clickMenu;
import static com.braviren.trueyoga.TestSupport.loaded;

/**
 * Jobs 17 and 18: the notification history screen and push. Messages come from member M1002
 * booking and cancelling the Tanglin (club 5) class two days ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String BOOKING = "https://booking-sg.example/Service.svc/";
    /**
     * The stored token is appended after t=; with no token registered the page opens at this bare
     * prefix.
     */
    private static final String HISTORY = "https://www.gym-sg.example/mobileapp/history?t=";

    @Test
    public void servicePollPostsNotificationWhoseTapOpensDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // register leaves the service start queued; it is taken here and its intent is reused to
        // build the same service.
        String token = register(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The message is queued after registration so that the poll can deliver it to the
        // registered device.
        String message = queueMessage();

        // Only create() is run, so whatever posts the notification has to start from the service's
        // creation.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create();
        try {
            MainLooper.idleUntil(() -> posted(app) != null, 20000);
        } finally {
            // destroy runs even when the wait fails, so the service is torn down before the test
            // ends.
            service.destroy();
        }
        assertEquals(message, shadowOf(posted(app)).getContentTitle().toString());

        // Firing the content PendingIntent is what a tap on the notification does; it must start
        // MainActivity.
        posted(app).contentIntent.send();
        MainLooper.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // MainActivity, set up with that intent, starts MainPanelActivity; the started intent is
        // passed on so that the panel opens the notification detail.
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        MainLooper.idleUntil(() -> loaded(panel) != null, 20000);
        assertTrue(panel.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof NotificationDetailFragment);
        // The detail page is the history URL for this device's token, and it must list the message
        // just queued.
        assertEquals(HISTORY + token, loaded(panel).baseUrl);
        assertTrue(loaded(panel).data.contains(message));
    }

    @Test
    public void alarmPollsOnceAndSetsNextAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register(app);
        // Clears the NotificationService start left by register, so the next started service
        // checked below can only come from the alarm.
        shadowOf(app).clearStartedServices();
        String message = queueMessage();
        // Setting up the panel must schedule the polling alarm; the assertNotNull fails if it does
        // not.
        Robolectric.buildActivity(MainPanelActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);

        // Firing the alarm's PendingIntent must lead to a start of NotificationIntentService.
        alarm.operation.send();
        MainLooper.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 10000);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentService.class, started).create();
        MainLooper.idleUntil(() -> posted(app) != null, 20000);
        assertEquals(message, shadowOf(posted(app)).getContentTitle().toString());
        // After the poll, a new alarm must target AlarmReceiver and fire later than the first, so
        // that polling goes on after one run.
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.triggerAtTime > alarm.triggerAtTime);
    }

    @Test
    public void historyShowsNoticeOnlyWithoutToken() throws Exception {
        // No register has run in this test, so no token is stored: the page opens at the bare
        // prefix and the notice is shown.
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        clickMenu(panel, panel.getString(R.string.lbl_history_notification));
        assertShows(panel, HISTORY);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.tv_notice).getVisibility());

        // After registering, the same menu entry must load the URL with the token and hide the
        // notice.
        String token = register(panel.getApplication());
        clickMenu(panel, panel.getString(R.string.lbl_history_notification));
        assertShows(panel, HISTORY + token);
        assertEquals(View.GONE, panel.findViewById(R.id.tv_notice).getVisibility());
    }

    /** Logs M1002 in to the notify service and registers the device as LoginActivity does; gives the stored token. */
    private static String register(Context context) throws Exception {
        LoginRequstDTO login = new LoginRequstDTO();
        // Only the barcode is set; the DTO is sent as JSON to the login endpoint, and
        // LoginAndRegister also registers the device for push.
        login.setBarcodeId("M1002");
        new APIClient().LoginAndRegister(context, "https://notify-service.example/api/customer/login", new Gson().toJson(login));
        // The service starts once the push API has registered the device.
        MainLooper.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null, 10000);
        // The token is read from where LoginAndRegister stored it; the tests append it to the
        // history URL.
        return new APIClient().loadToken(context);
    }

    /** Books and cancels the Tanglin class two days ahead; gives the title of the last message this queues. */
    private static String queueMessage() throws Exception {
        Calendar day = Calendar.getInstance();
        // The day is computed once, so the search, the booking match and the message title all use
        // the same date.
        day.add(Calendar.DATE, 2);
        Map<String, Object> search = member();
        search.put("strDateTime", new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(day.getTime()));
        search.put("strClubID", "5");
        search.put("strClassCategory", "All");
        // Takes the first class the search returns; an empty answer makes getJSONObject(0) throw
        // JSONException.
        JSONObject c = HttpRequest.post(BOOKING, "ws_ClassScheduleList", search).getJSONArray("json_response").getJSONObject(0);
        Map<String, Object> book = member();
        book.put("intBookType", 1);
        book.put("strClassID", c.getString("resp_class_id"));
        HttpRequest.post(BOOKING, "ws_BookClass", book);

        Map<String, Object> cancel = member();
        JSONArray booked = HttpRequest.post(BOOKING, "ws_GetMemberClassListing", member()).getJSONArray("json_response");
        // Listing start dates begin with yyyy-MM-dd, while the search was sent as yyyy/MM/dd.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        // If several bookings match club and day, the last one's ID wins; if none match, the
        // cancel is sent without strBookingID.
        for (int i = 0; i < booked.length(); i++) {
            JSONObject b = booked.getJSONObject(i);
            if (b.getString("resp_class_club").equals(c.getString("resp_club_name"))
                    && b.getString("resp_class_startDate").startsWith(date)) {
                cancel.put("strBookingID", b.getString("resp_id"));
            }
        }
        JSONObject cancelled = HttpRequest.post(BOOKING, "ws_CancelClass", cancel).getJSONObject("json_response");
        // The state code must be the string 200; a failed cancel stops the test before any message
        // is awaited.
        assertEquals("200", cancelled.getString("resp_stateCode"));
        // Rebuilds the title the pushed notification must have. The pattern dd MMM under Locale.US
        // gives a two-digit day and an English month abbreviation, followed by the class's start
        // time.
        return String.format("Cancelled: %s at %s, %s %s", c.getString("resp_class_name"), c.getString("resp_club_name"),
                new SimpleDateFormat("dd MMM", Locale.US).format(day.getTime()), c.getString("resp_class_startDate"));
    }

    private static Map<String, Object> member() {
        // A fresh map is built for each call, so keys added for one request (class ID, booking ID)
        // never carry over into the next.
        Map<String, Object> data = new HashMap<>();
        data.put("strMemberBarcode", "M1002");
        data.put("strMemberPassword", "secret2");
        data.put("strDeviceID", "push-test");
        return data;
    }

    /** The push message's notification (id 1; the services' own foreground notification is id 2). */
    private static Notification posted(Application app) {
        // Only id 1 is read, so the foreground notification (id 2) can never satisfy the waits.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }
}
