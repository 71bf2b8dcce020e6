package com.braviren.trueyoga.ui.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.MainLooper;
import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.BookedClassAdapter;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.alert;
import static com.braviren.trueyoga.TestSupport.day;
import static com.braviren.trueyoga.TestSupport.release;
import static com.braviren.trueyoga.TestSupport.ws;
import static com.braviren.trueyoga.TestSupport.yes;
import static com.braviren.trueyoga.TestSupport.awaitClubMenu;
import static com.braviren.trueyoga.TestSupport.clickMenu;

/**
 * Jobs 10-13: booked classes of member M1002 (booked, waiting list and history tabs, no-show
 * count), cancelling, taking a freed wait-list place and filtering the history by date, against
 * the replacement server. Expectations come from the server's own answers; each test books its
 * own class (club, slot, day) so that the tests hold in any order.
 */
@RunWith(RobolectricTestRunner.class)
public class BookedClassTest {

    /** Job 10: a guest tapping Booked classes gets the warning and no list. */
    @Test
    public void guestGetsWarning() throws Exception {
        MainPanelActivity panel = panel(false);
        open(panel);
        // A guest loads nothing, so a fixed wait stands in for a condition.
        MainLooper.idleFor(200);
        assertEquals(panel.getString(R.string.booked_class), shadowOf(alert()).getMessage().toString());
        // The list layout is never inflated for a guest.
        assertNull(panel.findViewById(R.id.lv_booked_class));
    }

    /** Job 10: the booked, waiting list and history tabs and the no-show count, as the server has them. */
    @Test
    public void tabsShowBookedWaitingAndHistoryWithNoShowCount() throws Exception {
        // Booked before the panel opens, so the first load already holds it; each test books its
        // own day so the tests don't affect one another.
        ws("ws_BookClass", "intBookType", 1, "strClassID", "3-1-" + day(5, "yyyyMMdd"), "strMemberBarcode", "M1002",
                "strMemberPassword", "secret2");
        MainPanelActivity panel = panel(true);
        open(panel);
        // The no-show count comes from the server, not a fixed value.
        String noShows = new JSONObject(ws("ws_GetMemberBookedNoShow", "strMemberBarcode", "M1002"))
                .getJSONObject("json_response").getString("resp_noshow_count");
        assertEquals("No. of No Show: " + noShows, ((TextView) panel.findViewById(R.id.tv_notShow)).getText().toString());

        assertTrue(show(panel, R.id.btnBookedClass, "ws_GetMemberClassListing").contains(
                "HATHA BASICS Hatha 07:30 PM - 08:30 PM Suntec City Studio 2 Omar Status: BOOKED " + day(5, "dd")));
        show(panel, R.id.btnWaitingList, "ws_GetMemberWaitingList");
        // The filter is hidden on the waiting list and shown on the history tab.
        assertEquals(View.GONE, panel.findViewById(R.id.btnFilter).getVisibility());
        assertFalse(show(panel, R.id.btnHistory, "ws_GetMemberBookingHistory").isEmpty());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btnFilter).getVisibility());
    }

    /** Job 11: a confirmed cancel shows the success alert and the booked list reloads without the class. */
    @Test
    public void cancelConfirmsAndReloads() throws Exception {
        ws("ws_BookClass", "intBookType", 1, "strClassID", "4-0-" + day(6, "yyyyMMdd"), "strMemberBarcode", "M1002",
                "strMemberPassword", "secret2");
        MainPanelActivity panel = panel(true);
        ListView lv = open(panel);
        String row = "BODY PUMP Fitness 07:30 AM - 08:15 AM Marina Bay GX Room Jay Status: BOOKED " + day(6, "dd");
        // show() has asserted the screen equals the server rows, so this index is the list
        // position; -1 if the row is absent, and getView then fails.
        int i = show(panel, R.id.btnBookedClass, "ws_GetMemberClassListing").indexOf(row);
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.btnCancel).performClick();
        yes();

        assertEquals(panel.getString(R.string.class_cancel_success), shadowOf(alert()).getMessage().toString());
        MainLooper.idleUntil(() -> !rows(lv).contains(row), 30000);
        assertEquals(server("ws_GetMemberClassListing"), rows(lv));
    }

    /**
     * Job 12: M1002 waits for the one place of a class that M1001 holds; M1001 cancels, the
     * waiting row turns AVAILABLE and its Book button confirms the place (ws_ConfirmedWaitingListClass).
     */
    @Test
    public void freedWaitListPlaceIsTaken() throws Exception {
        String spin = "4-1-" + day(4, "yyyyMMdd");
        // Both members are released first, so M1001 can hold the single place and M1002 go on the
        // waiting list whatever an earlier run left.
        release("Marina Bay", "18:30", 4, "M1002", "secret2", "M1001", "secret1");
        ws("ws_BookClass", "intBookType", 1, "strClassID", spin, "strMemberBarcode", "M1001", "strMemberPassword", "secret1");
        ws("ws_BookClass", "intBookType", 2, "strClassID", spin, "strMemberBarcode", "M1002", "strMemberPassword", "secret2");
        // The place is freed only after M1002 is waiting, which turns the row AVAILABLE.
        release("Marina Bay", "18:30", 4, "M1001", "secret1");
        try {
            MainPanelActivity panel = panel(true);
            ListView lv = open(panel);
            String row = "SPIN CYCLE Fitness 06:30 PM - 07:15 PM Marina Bay Spin Room Mei Status: ";
            int i = show(panel, R.id.btnWaitingList, "ws_GetMemberWaitingList").indexOf(row + "AVAILABLE " + day(4, "dd"));
            View available = lv.getAdapter().getView(i, null, lv);
            available.findViewById(R.id.btnBooking).performClick();
            // The confirmation uses the class name as the server gives it, while the row shows it
            // upper-cased.
            assertEquals("Are you sure want to book Spin Cycle class?", shadowOf(alert()).getMessage().toString());
            // Confirmed directly rather than through yes(): the wait below is on the server's
            // booked list, not on a further alert.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            MainLooper.idleUntil(() -> server("ws_GetMemberClassListing").contains(row + "BOOKED " + day(4, "dd")), 30000);
            assertTrue(show(panel, R.id.btnBookedClass, "ws_GetMemberClassListing").contains(row + "BOOKED " + day(4, "dd")));
            // the AVAILABLE row's view, recycled for a booked class, no longer offers Book
            assertEquals(View.GONE, lv.getAdapter().getView(0, available, lv).findViewById(R.id.btnBooking).getVisibility());
        } finally {
            // Released in finally so the place is free for the next run.
            release("Marina Bay", "18:30", 4, "M1002", "secret2");
        }
    }

    /**
     * Job 13: the history filter's picker keeps to past dates, and a picked day asks the server for
     * that day as yyyy-M-d: the list then shows that day's history (M1002's seeded class two days ago).
     */
    @Test
    public void historyFilteredByPickedDate() throws Exception {
        MainPanelActivity panel = panel(true);
        ListView lv = open(panel);
        show(panel, R.id.btnHistory, "ws_GetMemberBookingHistory");
        panel.findViewById(R.id.btnFilter).performClick();
        MainLooper.idleFor(200);
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();

        // Picking tomorrow reads back as today, so the picker's maximum is today.
        picker.updateDate(Integer.parseInt(day(1, "yyyy")), Integer.parseInt(day(1, "M")) - 1, Integer.parseInt(day(1, "d")));
        assertEquals(day(0, "yyyy-M-d"), picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
        picker.updateDate(Integer.parseInt(day(-2, "yyyy")), Integer.parseInt(day(-2, "M")) - 1, Integer.parseInt(day(-2, "d")));
        // The adapter's source is held by reference; a new load replaces the object, which the
        // wait below detects by identity.
        Object history = ((BookedClassAdapter) lv.getAdapter()).getArr_source();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        MainLooper.idleUntil(() -> ((BookedClassAdapter) lv.getAdapter()).getArr_source() != history, 30000);
        // The filter date is yyyy-M-d without padding, e.g. month 3 day 5 ends in "-3-5".
        List<String> want = server("ws_GetMemberBookingHistoryFilterByDate", day(-2, "yyyy-M-d"));
        assertEquals(want, rows(lv));
        assertTrue(want.contains("VINYASA FLOW Flow 09:00 AM - 10:00 AM Suntec City Studio 1 Sara Status: ATTENDED " + day(-2, "dd")));

        // a day without history empties the list
        panel.findViewById(R.id.btnFilter).performClick();
        MainLooper.idleFor(200);
        picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        picker.updateDate(Integer.parseInt(day(-3, "yyyy")), Integer.parseInt(day(-3, "M")) - 1, Integer.parseInt(day(-3, "d")));
        // Same identity check as above, for the second pick.
        Object filtered = ((BookedClassAdapter) lv.getAdapter()).getArr_source();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> ((BookedClassAdapter) lv.getAdapter()).getArr_source() != filtered, 30000);
        assertEquals(server("ws_GetMemberBookingHistoryFilterByDate", day(-3, "yyyy-M-d")), rows(lv));
        assertTrue(rows(lv).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** The main panel, with member M1002 stored as LoginActivity stores it when member is true. */
    private static MainPanelActivity panel(boolean member) throws Exception {
        if (member) {
            JSONObject login = new JSONObject(ws("ws_MemberLogin", "strMemberBarcode", "M1002", "strMemberPassword", "secret2"));
            // Stored under "TRUEYOGA" as memberLogin (the json_response object) and userPassword.
            RuntimeEnvironment.getApplication().getSharedPreferences("TRUEYOGA", 0).edit()
                    .putString("memberLogin", login.getJSONObject("json_response").toString())
                    .putString("userPassword", "secret2").commit();
        }
        return awaitClubMenu(Robolectric.buildActivity(MainPanelActivity.class).setup().get());
    }

    /** Taps Booked classes in the menu; for a member, waits for the no-show count. */
    private static ListView open(MainPanelActivity panel) throws Exception {
        clickMenu(panel, panel.getString(R.string.lbl_booked_class));
        // A guest gets no no-show count, so there is nothing to wait for.
        if (panel.getMember() != null) {
            MainLooper.idleUntil(() -> panel.findViewById(R.id.tv_notShow) != null
                    && ((TextView) panel.findViewById(R.id.tv_notShow)).getText().toString().startsWith("No. of No Show"), 30000);
        }
        return panel.findViewById(R.id.lv_booked_class);
    }

    /** Taps the tab until the list shows what the server's list method answers; those rows. */
    private static List<String> show(MainPanelActivity panel, int tab, String method) throws Exception {
        ListView lv = panel.findViewById(R.id.lv_booked_class);
        List<String> want = server(method);
        // Taps again until the rows match, since a load can land after the check; after 10 seconds
        // the assert reports the difference.
        for (long end = System.currentTimeMillis() + 10000; !rows(lv).equals(want) && System.currentTimeMillis() < end; ) {
            panel.findViewById(tab).performClick();
            MainLooper.idleFor(50);
        }
        assertEquals(want, rows(lv));
        return want;
    }

    /** Each row as shown: name, category, times, club, studio, trainer, status and day of month. */
    private static List<String> rows(ListView lv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A fresh row view each time, so no row takes its text from another.
            View v = lv.getAdapter().getView(i, null, lv);
            StringBuilder s = new StringBuilder();
            for (int id : new int[]{R.id.className, R.id.category, R.id.timing, R.id.clubName, R.id.studio, R.id.trainer,
                    R.id.status, R.id.lblDate}) {
                s.append(s.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
            }
            rows.add(s.toString());
        }
        return rows;
    }

    /** M1002's rows of one list method (history filtered by date when one is given), as the screen should show them. */
    private static List<String> server(String method, String... filterDate) {
        try {
            // The filter date is null when none is given; strMemberID is sent alongside the
            // barcode.
            JSONArray a = new JSONObject(ws(method, "strMemberBarcode", "M1002", "strMemberID", "102",
                    "strFilterDate", filterDate.length > 0 ? filterDate[0] : null)).getJSONArray("json_response");
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                JSONObject r = a.getJSONObject(i);
                // The name is upper-cased because the screen shows it that way; resp_classDay
                // matches the row's day of month.
                rows.add(r.getString("resp_class_name").toUpperCase() + " " + r.getString("resp_class_category") + " "
                        + r.getString("resp_classStartTime") + " - " + r.getString("resp_classEndTime") + " "
                        + r.getString("resp_class_club") + " " + r.getString("resp_class_studio") + " "
                        + r.getString("resp_class_tranner") + " Status: " + r.getString("resp_status") + " " + r.getString("resp_classDay"));
            }
            return rows;
        } catch (Exception e) {
            // Wrapped in AssertionError so lambdas passed to idleUntil can call this without
            // handling checked exceptions.
            throw new AssertionError(e);
        }
    }
}
