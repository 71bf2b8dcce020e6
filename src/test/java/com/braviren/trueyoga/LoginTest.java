/*
 * Drives LoginActivity and MainPanelActivity under Robolectric as member M1001 and checks what
 * login, logout and the badge leave behind: the member JSON and password in the TRUEYOGA
 * preferences, the push token in the token preferences, the NotificationService starts and stops,
 * and the drawer menu. Results arrive on the paused main looper, so each step that waits on the
 * network goes through MainLooper.idleUntil with a 30 second bound before asserting. The badge
 * test changes server state through ws calls, cancelling every booking before and after it books
 * one.
 */
package com.braviren.trueyoga;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.adapters.MenuListAdapter;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.webservice.APIClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.ws;
import static com.braviren.trueyoga.TestSupport.awaitClubMenu;

/**
 * Log in (job 3), log out (job 4) and the booked-class badge (job 14), as member M1001 against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Robolectric's application, used to reach the shared preferences and the shadow that records
     * started and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void goodLoginStoresMemberRegistersForPushAndNamesTheMenu() throws Exception {
        LoginActivity login = logIn("secret1");
        // The activity finishing is the sign that the server's answer was handled; resp_name is
        // then read out of the stored memberLogin JSON.
        MainLooper.idleUntil(login::isFinishing, 30000);
        assertEquals("Anna Lee", new JSONObject(prefs().getString("memberLogin", null)).getString("resp_name"));
        assertEquals("secret1", prefs().getString("userPassword", null));

        // peek is used for the wait so the service intent stays queued for getNextStartedService
        // below, which consumes it.
        MainLooper.idleUntil(() -> shadowOf(app).peekNextStartedService() != null, 30000);
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A non-empty token in the token preferences shows that push registration has completed.
        assertFalse(token().isEmpty());

        MainPanelActivity panel = panel().get();
        // Once logged in, drawer entry 0 holds the member's name.
        assertEquals("Anna Lee", menu(panel).getAdapter().getItem(0));
        // tapping the name and then back leaves the panel in place
        click(menu(panel), 0);
        // Runs the work posted by the click before the back key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(panel.isFinishing());
    }

    @Test
    public void refusedLoginShowsTheServersMessageAndStoresNothing() throws Exception {
        // The expected text is fetched straight from the server with the same wrong password, so
        // the refusal message is not written into the test.
        String expected = new JSONObject(ws("ws_MemberLogin", "strMemberBarcode", "M1001", "strMemberPassword", "wrong"))
                .getJSONObject("json_response").getString("resp_stateMsg");
        LoginActivity login = logIn("wrong");
        // A ProgressDialog is also an AlertDialog, so the wait skips it and stops only at the
        // alert with the answer.
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 30000);
        assertEquals(expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored and the login screen stays open.
        assertNull(prefs().getString("memberLogin", null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void settingLogsOutClearingLoginServiceAndToken() throws Exception {
        MainLooper.idleUntil(logIn("secret1")::isFinishing, 30000);
        // Consumes the push service start here, so the stop checked later is the next event on the
        // shadow.
        MainLooper.idleUntil(() -> shadowOf(app).getNextStartedService() != null, 30000);
        // Kept now, because logout empties the stored copy and the old value is needed for the
        // push API call below.
        String token = token();
        MainPanelActivity panel = panel().get();
        ListView menu = menu(panel);
        // The last drawer entry opens a confirmation whose message is the logout string.
        click(menu, menu.getCount() - 1);

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(panel.getString(R.string.logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive click lets the logout handler run before its effects are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(prefs().getString("memberLogin", null));
        assertNull(prefs().getString("userPassword", null));
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        // the logged-out panel is closed, so back does not return to it
        assertTrue(panel.isFinishing());
        // The stored token is emptied asynchronously, so the test waits for that before calling
        // the push API.
        MainLooper.idleUntil(() -> token().isEmpty(), 30000);
        // the push API no longer knows the token: it was unregistered
        String again = new HttpDownloader().DownloadString(APIClient.Host + "/api/device/unregister?t=" + token,
                null, HttpDownloader.RequestMethodType.POST, "application/json");
        // The test expects false from this repeat unregister of the old token.
        assertFalse(new JSONObject(again).getBoolean("result"));
    }

    @Test
    public void badgeIsHiddenAtZeroAndShowsTheBookedClassCount() throws Exception {
        MainLooper.idleUntil(logIn("secret1")::isFinishing, 30000);
        // Cancelling first makes the badge start at 0 whatever earlier runs left booked.
        cancelBookings();
        ActivityController<MainPanelActivity> controller = panel();
        MenuListAdapter adapter = (MenuListAdapter) menu(controller.get()).getAdapter();
        // getBadgeCount returns a string, so the wait compares against "0"; at that count the
        // notification bar must be GONE.
        MainLooper.idleUntil(() -> "0".equals(adapter.getBadgeCount()), 30000);
        assertEquals(View.GONE, controller.get().getTvNotification().getVisibility());

        book();
        try {
            // The expected count comes from the badge web service after booking rather than being
            // assumed to be 1.
            String count = new JSONObject(ws("ws_GetMemberBookedBadge", "strMemberBarcode", "M1001"))
                    .getJSONObject("json_response").getString("resp_badge_count");
            // The pause and resume cycle is what the test relies on to make the panel fetch the
            // badge again.
            controller.pause().resume();
            MainLooper.idleUntil(() -> count.equals(adapter.getBadgeCount()), 30000);

            TextView bar = controller.get().getTvNotification();
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(count, bar.getText().toString());
            // A fresh row 1 is built through getView; its noBook view must show the same count as
            // the bar.
            View row = adapter.getView(1, null, menu(controller.get()));
            assertEquals(count, ((TextView) row.findViewById(R.id.noBook)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so later tests start from a zero badge.
            cancelBookings();
        }
    }

    /** Opens LoginActivity, types M1001 and the password, and taps Log in. */
    private LoginActivity logIn(String password) {
        // setup runs create, start and resume, so the activity's userName, password and btnLogin
        // fields are in place before they are used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.userName.setText("M1001");
        login.password.setText(password);
        login.btnLogin.performClick();
        return login;
    }

    /** Starts the main panel and waits until the club list has rebuilt its menu (Setting last). */
    private ActivityController<MainPanelActivity> panel() throws InterruptedException {
        // The controller rather than the activity is returned so the badge test can pause and
        // resume it.
        ActivityController<MainPanelActivity> controller = Robolectric.buildActivity(MainPanelActivity.class).setup();
        awaitClubMenu(controller.get());
        return controller;
    }

    private static ListView menu(MainPanelActivity panel) {
        return (ListView) panel.findViewById(R.id.lv_drawer);
    }

    private static void click(ListView list, int i) {
        // performItemClick needs a row view, so one is built from the adapter; i is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file holds memberLogin and userPassword.
        return app.getSharedPreferences("TRUEYOGA", 0);
    }

    private String token() {
        // Gives an empty string when no token is stored, which the tests read as not registered.
        return app.getSharedPreferences("token", 0).getString("token", "");
    }

    /** Books M1001 into the Tanglin morning class three days ahead. */
    private void book() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // The class id is 5-0- followed by the date three days after today as yyyyMMdd, so a run
        // on the 10th of a month books the class of the 13th.
        JSONObject res = new JSONObject(ws("ws_BookClass", "intBookType", "1", "strClassID",
                "5-0-" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()),
                "strMemberBarcode", "M1001", "strMemberPassword", "secret1", "strDeviceID", ""));
        // Any state code other than 200 fails the test before the badge is looked at.
        assertEquals(200, res.getJSONObject("json_response").getInt("resp_stateCode"));
    }

    /** Cancels every upcoming booking of M1001, so that its badge is back at 0. */
    private void cancelBookings() throws Exception {
        JSONArray rows = new JSONObject(ws("ws_GetMemberClassListing", "strMemberBarcode", "M1001")).getJSONArray("json_response");
        // Each row's resp_id is the booking to cancel; an empty json_response array cancels
        // nothing.
        for (int i = 0; i < rows.length(); i++) {
            ws("ws_CancelClass", "strBookingID", rows.getJSONObject(i).getString("resp_id"),
                    "strMemberBarcode", "M1001", "strMemberPassword", "secret1", "strDeviceID", "");
        }
    }
}
