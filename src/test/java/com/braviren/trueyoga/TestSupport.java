package com.braviren.trueyoga;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.HttpRequest;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: requests to the replacement server, the drawer menu, the alerts and the page
 * a WebView shows.
 */
public final class TestSupport {

    /** One request to the booking service, sent as the app sends it; the answer's text. */
    public static String ws(String method, Object... keysAndValues) {
        Map<String, Object> data = new HashMap<>();
        // Arguments alternate key and value: an odd count throws ArrayIndexOutOfBoundsException, a
        // key that is not a String throws ClassCastException, and a repeated key keeps its last
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Config.BASE_URL is the endpoint the app itself calls.
        return HttpRequest.post(Config.BASE_URL, method, data).toString();
    }

    /** Today moved by days, in the pattern. */
    public static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries over into month and year; negative days go back.
        c.add(Calendar.DAY_OF_MONTH, days);
        // The default locale is used, so only numeric patterns give the same text everywhere.
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Cancels the members' bookings and wait-list places of one class (club, start HH:mm, day). */
    public static void release(String club, String start, int days, String... membersAndPasswords) throws Exception {
        // Members and passwords alternate: m is the barcode and m + 1 its password.
        for (int m = 0; m < membersAndPasswords.length; m += 2) {
            for (String list : new String[]{"ws_GetMemberClassListing", "ws_GetMemberWaitingList"}) {
                JSONArray rows = new JSONObject(ws(list, "strMemberBarcode", membersAndPasswords[m])).getJSONArray("json_response");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject r = rows.getJSONObject(i);
                    // Compares "club yyyy-MM-dd HH:mm:00", e.g. "Marina Bay <day> 18:30:00", with
                    // the row's club and start date; start is given without seconds.
                    if ((club + " " + day(days, "yyyy-MM-dd") + " " + start + ":00").equals(
                            r.getString("resp_class_club") + " " + r.getString("resp_class_startDate"))) {
                        // Booking rows and wait-list rows are both released with ws_CancelClass.
                        ws("ws_CancelClass", "strBookingID", r.getString("resp_id"), "strMemberBarcode", membersAndPasswords[m],
                                "strMemberPassword", membersAndPasswords[m + 1]);
                    }
                }
            }
        }
    }

    /** Waits until the club list has rebuilt the panel's menu (Setting last); gives the panel. */
    public static MainPanelActivity awaitClubMenu(MainPanelActivity panel) throws InterruptedException {
        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);
        String setting = panel.getString(R.string.lbl_setting);
        // The menu is rebuilt once the club list arrives; Setting as the last entry is the sign
        // that this has happened.
        MainLooper.idleUntil(() -> setting.equals(menu.getAdapter().getItem(menu.getAdapter().getCount() - 1)), 30000);
        return panel;
    }

    /** Taps the drawer menu entry with that label. */
    public static void clickMenu(MainPanelActivity panel, String label) {
        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** What the content's WebView was last given, or null. */
    public static ShadowWebView.LoadDataWithBaseURL loaded(MainPanelActivity panel) {
        WebView web = (WebView) panel.findViewById(R.id.webView);
        // Null while the content has no WebView, e.g. before any page is open.
        return web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
    }

    /** Waits until the content's WebView has loaded url and checks it shows the page the server makes. */
    public static void assertShows(MainPanelActivity panel, String url) throws Exception {
        // The URL must match, because the previous page's load stays the last one until it is
        // replaced.
        MainLooper.idleUntil(() -> loaded(panel) != null && url.equals(loaded(panel).baseUrl), 20000);
        // Compared with a fresh download, so the server must send the same page both times.
        assertEquals(new HttpDownloader().DownloadString(url), loaded(panel).data);
    }

    /** The last alert shown that is not a progress dialog. */
    public static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is an AlertDialog, so it is excluded by name.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Answers YES to the confirmation and waits for the answer's alert. */
    public static void yes() throws Exception {
        AlertDialog confirm = alert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Compares by identity: any other alert, even one with the same text, ends the wait.
        MainLooper.idleUntil(() -> alert() != confirm, 30000);
    }
}
