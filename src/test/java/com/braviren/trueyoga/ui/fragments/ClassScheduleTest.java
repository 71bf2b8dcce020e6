package com.braviren.trueyoga.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.MainLooper;
import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.ClassListingAdapter;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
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
 * Jobs 7-9: the class schedule (clubs, categories, two-week calendar, search, row status), the
 * class detail, and booking from a row or the detail, as a guest and as member M1002, against
 * the replacement server. Each test uses its own class (club, slot, day) and first releases what
 * earlier runs left there, so the tests hold in any order and on a server that keeps its state.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassScheduleTest {

    // Robolectric's own spinner selection calls the listener at once, even on an empty spinner,
    // which the schedule header's club spinner does not survive; a device selects on layout.
    @Before
    public void realSpinners() {
        // Robolectric runs this before every test, so each test starts with real spinner
        // selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clearing the property gives later test classes in the same JVM Robolectric's default spinner
     * behaviour again.
     */
    @After
    public void legacySpinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Job 7: clubs in the Bikram / True Yoga / rest order, categories, 14 days, rows with their status. */
    @Test
    public void scheduleListsClubsCategoriesTwoWeeksAndRowsWithStatus() throws Exception {
        // The last assertion expects this class to be the first row of the day-1 Pavilion search
        // and shown as BOOKED.
        book(1, "2-0-" + day(1, "yyyyMMdd"), "M1002", "secret2");
        ListView lv = schedule(panel("secret2"));

        List<String> clubs = new ArrayList<>();
        JSONArray all = new JSONObject(ws("ws_GetClubListing", "LastModifiedDate", "")).getJSONArray("json_response");
        // Expected order: the Bikram clubs, then the True Yoga clubs, then every other type.
        // Within each group the server's order is kept.
        for (String group : new String[]{"Bikram", "True Yoga", null}) {
            for (int i = 0; i < all.length(); i++) {
                String type = all.getJSONObject(i).getString("resp_type");
                if (group == null ? !type.equals("Bikram") && !type.equals("True Yoga") : type.equals(group)) {
                    clubs.add(all.getJSONObject(i).getString("resp_name"));
                }
            }
        }
        assertEquals(clubs, items(header(lv).findViewById(R.id.selectLocation)));
        List<String> categories = new ArrayList<>();
        all = new JSONObject(ws("ws_ClassCategory")).getJSONArray("json_response");
        for (int i = 0; i < all.length(); i++) {
            categories.add(all.getJSONObject(i).getString("resp_category"));
        }
        assertEquals(categories, items(header(lv).findViewById(R.id.selectClassType)));

        Calendar day = Calendar.getInstance();
        // Rewinds to the locale's first day of the week. With Sunday first (1) and today Wednesday
        // (4), (4-1+7)%7 = 3 days back. With Monday first (2) and today Sunday (1), the +7 gives 6
        // rather than -1.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        List<String> want = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 14; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            // Two-digit day of month, such as "05", so the cells must show the same padding.
            want.add(String.format("%1$td", day));
            // Cells 0-6 are in the first week row and cells 7-13 in the second, each at index i %
            // 7.
            ViewGroup week = header(lv).findViewById(i < 7 ? R.id.ll_calendarRow1 : R.id.ll_calendarRow2);
            shown.add(((TextView) week.getChildAt(i % 7)).getText().toString());
        }
        assertEquals(want, shown);

        search(lv, 1, "Pavilion", "All");
        // The member barcode makes the server fill in M1002's booked and wait-list flags for each
        // row.
        JSONArray rows = new JSONObject(ws("ws_ClassScheduleList", "strDateTime", day(1, "yyyy/MM/dd"), "strClubID", "2",
                "strClassCategory", "All", "strMemberBarcode", "M1002")).getJSONArray("json_response");
        want.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            want.add(r.getString("resp_class_startDate") + " " + r.getString("resp_class_endDate") + " "
                    + r.getString("resp_class_name") + " " + r.getString("resp_club_name") + " " + r.getString("resp_alias_name")
                    + " " + (r.getBoolean("resp_is_booked") ? "BOOKED" : r.getBoolean("resp_is_in_wait_list") ? "WAIT_LIST" : r.getString("resp_status")));
        }
        // rowTexts skips adapter position 0, the header, so want[0] is adapter position 1.
        assertEquals(want, rowTexts(lv));
        // the class booked above shows BOOKED, with the booked button
        assertTrue(rowTexts(lv).get(0).endsWith(" BOOKED"));
        // Adapter position 1 is the first class, the same row as rowTexts(lv).get(0).
        assertEquals(R.drawable.btn_booked, shadowOf(row(lv, 1).findViewById(R.id.btnBookClass).getBackground()).getCreatedFromResId());
    }

    /** Job 7: a search that finds nothing (no Fitness class at the Bikram club) says class_not_found. */
    @Test
    public void searchWithoutClassesShowsClassNotFound() throws Exception {
        ListView lv = schedule(panel(null));
        search(lv, 1, "Suntec City", "All");
        // More than the header alone, so this search did find classes.
        assertTrue(lv.getAdapter().getCount() > 1);
        search(lv, 1, "Bikram Orchard", "Fitness");
        assertEquals(lv.getContext().getString(R.string.class_not_found), shadowOf(alert()).getMessage().toString());
        // Only the header is left after the empty search.
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** Job 8: a row opens the detail with date, name, studio, trainer, time and the type's description. */
    @Test
    public void rowOpensClassDetail() throws Exception {
        MainPanelActivity panel = panel(null);
        ListView lv = schedule(panel);
        search(lv, 1, "Suntec City", "All");
        lv.performItemClick(row(lv, 1), 1, 1);
        MainLooper.idleUntil(() -> panel.findViewById(R.id.classDesc) != null
                && ((TextView) panel.findViewById(R.id.classDesc)).length() > 0, 30000);

        // The expected values come from club 3's first class on day 1, which is what the clicked
        // row 1 of the Suntec City search must be.
        JSONObject r = new JSONObject(ws("ws_ClassScheduleList", "strDateTime", day(1, "yyyy/MM/dd"), "strClubID", "3",
                "strClassCategory", "All")).getJSONArray("json_response").getJSONObject(0);
        String desc = new JSONObject(ws("ws_ClassTypeDesc", "intClassTypeID", r.getInt("resp_class_type_id")))
                .getJSONObject("json_response").getString("resp_content");
        // The detail shows the description as text, so tags are stripped here. Entities are left
        // as they are.
        assertEquals(day(1, "MMM").toUpperCase() + " " + day(1, "dd") + " " + day(1, "EEEE").toUpperCase() + " "
                        + r.getString("resp_class_name") + " " + r.getString("resp_club_name") + " " + r.getString("resp_alias_name")
                        + " " + r.getString("resp_class_startDate") + " - " + r.getString("resp_class_endDate") + " "
                        + desc.replaceAll("<[^>]*>", ""),
                text(panel, R.id.lblMonth, R.id.lblDate, R.id.lblDay, R.id.lblClassName, R.id.lblStudio, R.id.lblTrainer,
                        R.id.lblTime, R.id.classDesc));
    }

    /** Job 9: a guest tapping Book, on a row or in the detail, is sent to log in. */
    @Test
    public void guestBookingGoesToLogin() throws Exception {
        MainPanelActivity panel = panel(null);
        ListView lv = schedule(panel);
        search(lv, 1, "Bikram Orchard", "All");
        row(lv, 2).findViewById(R.id.btnBookClass).performClick();
        // getNextStartedActivity takes the intent off the queue, so the check below sees only the
        // start made from the detail.
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        lv.performItemClick(row(lv, 2), 2, 2);
        MainLooper.idleUntil(() -> panel.findViewById(R.id.btnBookClassDetail) != null, 30000);
        panel.findViewById(R.id.btnBookClassDetail).performClick();
        next = shadowOf(panel).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 9: a member confirms a row's Book; the class is booked on the server and the row shows BOOKED. */
    @Test
    public void memberBooksFromRow() throws Exception {
        // Frees the class first, so the booking below starts from an unbooked class whatever
        // earlier runs left.
        release("Bikram Orchard", "12:00", 3, "M1002", "secret2");
        ListView lv = schedule(panel("secret2"));
        search(lv, 3, "Bikram Orchard", "All");
        // Looks the row up by start time rather than by position, which depends on the server's
        // other classes.
        int i = rowAt(lv, "12:00 PM");
        row(lv, i).findViewById(R.id.btnBookClass).performClick();
        assertEquals("Are you sure want to book Bikram Hot 90 class?", shadowOf(alert()).getMessage().toString());
        yes();

        assertEquals(lv.getContext().getString(R.string.booked_success), shadowOf(alert()).getMessage().toString());
        assertEquals(R.drawable.btn_booked, shadowOf(row(lv, i).findViewById(R.id.btnBookClass).getBackground()).getCreatedFromResId());
        // The list's start date holds date and time, which gives the "club yyyy-MM-dd HH:mm:ss"
        // lines bookings() builds.
        assertTrue(bookings("ws_GetMemberClassListing").contains("Bikram Orchard " + day(3, "yyyy-MM-dd") + " 12:00:00"));

        // back from a class detail, the schedule does not answer the booking again
        MainPanelActivity panel = (MainPanelActivity) lv.getContext();
        // The success dialog is kept so that any new dialog after the round trip would be a
        // different instance.
        AlertDialog booked = alert();
        lv.performItemClick(row(lv, i), i, i);
        MainLooper.idleUntil(() -> panel.findViewById(R.id.btnBookClassDetail) != null, 30000);
        panel.getSupportFragmentManager().popBackStack();
        MainLooper.idleUntil(() -> panel.findViewById(R.id.lv_classListing) != null, 30000);
        // Gives a repeated booking answer time to raise a dialog before the identity check.
        MainLooper.idleFor(500);
        assertTrue(alert() == booked);
    }

    /** Job 9: a member confirms Book in the detail; the class is booked on the server. */
    @Test
    public void memberBooksFromDetail() throws Exception {
        release("Marina Bay", "07:30", 3, "M1002", "secret2");
        MainPanelActivity panel = panel("secret2");
        ListView lv = schedule(panel);
        search(lv, 3, "Marina Bay", "All");
        int i = rowAt(lv, "07:30 AM");
        lv.performItemClick(row(lv, i), i, i);
        MainLooper.idleUntil(() -> panel.findViewById(R.id.btnBookClassDetail) != null, 30000);
        panel.findViewById(R.id.btnBookClassDetail).performClick();
        assertEquals("Are you sure want to book Body Pump class?", shadowOf(alert()).getMessage().toString());
        yes();

        assertEquals(panel.getString(R.string.booked_success), shadowOf(alert()).getMessage().toString());
        assertTrue(bookings("ws_GetMemberClassListing").contains("Marina Bay " + day(3, "yyyy-MM-dd") + " 07:30:00"));
    }

    /**
     * Job 9: a full class (its one place held by M1001) is offered as the wait list; confirming
     * puts M1002 on it and the row shows WAIT_LIST. Both bookings are released afterwards.
     */
    @Test
    public void fullClassJoinsWaitList() throws Exception {
        // Both members are released, so M1001's booking below takes the one place and leaves the
        // class full.
        release("Bikram Orchard", "07:00", 2, "M1002", "secret2", "M1001", "secret1");
        // Booked by M1001 outside the app, so M1002 sees the class as full.
        book(1, "1-0-" + day(2, "yyyyMMdd"), "M1001", "secret1");
        try {
            ListView lv = schedule(panel("secret2"));
            search(lv, 2, "Bikram Orchard", "All");
            int i = rowAt(lv, "07:00 AM");
            row(lv, i).findViewById(R.id.btnBookClass).performClick();
            assertEquals("Are you sure you want to join the WAIT LIST for Bikram Hot 90 class?", shadowOf(alert()).getMessage().toString());
            yes();

            assertEquals(lv.getContext().getString(R.string.in_wait_list), shadowOf(alert()).getMessage().toString());
            assertEquals(R.drawable.btn_wait_list, shadowOf(row(lv, i).findViewById(R.id.btnBookClass).getBackground()).getCreatedFromResId());
            assertTrue(bookings("ws_GetMemberWaitingList").contains("Bikram Orchard " + day(2, "yyyy-MM-dd") + " 07:00:00"));
        } finally {
            // Runs even when an assertion fails, so later runs find the class free.
            release("Bikram Orchard", "07:00", 2, "M1002", "secret2", "M1001", "secret1");
        }
    }

    /** Job 9: a booking the server refuses (999) shows the server's own message. */
    @Test
    public void refusedBookingShowsServerMessage() throws Exception {
        // The stored profile is M1002's real login, but the stored password is wrong, so only the
        // booking call is refused.
        ListView lv = schedule(panel("not-the-password"));
        search(lv, 4, "Suntec City", "All");
        row(lv, 1).findViewById(R.id.btnBookClass).performClick();
        yes();

        // Sends the same request the app sends for row 1 of the day-4 Suntec City search, so the
        // expected text is the server's and not fixed here.
        String refusal = new JSONObject(ws("ws_BookClass", "intBookType", 1, "strClassID", "3-0-" + day(4, "yyyyMMdd"),
                "strMemberBarcode", "M1002", "strMemberPassword", "not-the-password")).getJSONObject("json_response").getString("resp_stateMsg");
        assertEquals(refusal, shadowOf(alert()).getMessage().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The main panel, with member M1002 stored as LoginActivity stores it when password is given. */
    private static MainPanelActivity panel(String password) throws Exception {
        if (password != null) {
            // The profile always comes from a real login. The password argument only decides what
            // is stored next to it.
            JSONObject login = new JSONObject(ws("ws_MemberLogin", "strMemberBarcode", "M1002", "strMemberPassword", "secret2"));
            // commit writes at once, so the activity built below already finds the member. A null
            // password stores nothing, and the panel starts as a guest.
            RuntimeEnvironment.getApplication().getSharedPreferences("TRUEYOGA", 0).edit()
                    .putString("memberLogin", login.getJSONObject("json_response").toString())
                    .putString("userPassword", password).commit();
        }
        return awaitClubMenu(Robolectric.buildActivity(MainPanelActivity.class).setup().get());
    }

    /** Opens the schedule from the menu and waits for its clubs and categories. */
    private static ListView schedule(MainPanelActivity panel) throws Exception {
        clickMenu(panel, panel.getString(R.string.lbl_class_schedule));
        // Clubs and categories arrive from the server after the menu click, so both spinners must
        // be filled before any search.
        MainLooper.idleUntil(() -> {
            ListView lv = panel.findViewById(R.id.lv_classListing);
            View h = lv == null ? null : header(lv);
            return h != null && ((Spinner) h.findViewById(R.id.selectLocation)).getCount() > 0
                    && ((Spinner) h.findViewById(R.id.selectClassType)).getCount() > 0;
        }, 30000);
        return panel.findViewById(R.id.lv_classListing);
    }

    /** The header row on screen (rebuilt at each change of the list). */
    private static View header(ListView lv) {
        // The header is child 0 only while the list is scrolled to the top. Otherwise this gives
        // null, and callers then throw.
        return lv.getChildCount() > 0 && lv.getFirstVisiblePosition() == 0 ? lv.getChildAt(0) : null;
    }

    private static View row(ListView lv, int position) {
        // With no view to reuse, the adapter builds a fresh view from its current item, even for a
        // row that is off screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** Taps the day (days from today) in the calendar, picks club and category, taps Search. */
    private static void search(ListView lv, int days, String club, String category) throws Exception {
        for (int week : new int[]{R.id.ll_calendarRow1, R.id.ll_calendarRow2}) {
            ViewGroup g = header(lv).findViewById(week);
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each day cell is tagged with its date. A day outside the two weeks matches no
                // cell, and no day is tapped.
                if (String.format("%1$tY%1$tm%1$td", g.getChildAt(i).getTag()).equals(day(days, "yyyyMMdd"))) {
                    g.getChildAt(i).performClick();
                }
            }
        }
        // The header is looked up again after this, because a day tap can rebuild it.
        MainLooper.idleFor(100);
        Spinner clubs = header(lv).findViewById(R.id.selectLocation);
        clubs.setSelection(items(clubs).indexOf(club));
        Spinner categories = header(lv).findViewById(R.id.selectClassType);
        categories.setSelection(items(categories).indexOf(category));
        MainLooper.idleFor(100);
        // The search counts as done when the adapter holds a different list object or a new dialog
        // has appeared, as with class_not_found.
        Object rows = ((ClassListingAdapter) lv.getAdapter()).getArr_source();
        AlertDialog before = alert();
        header(lv).findViewById(R.id.btnSearch).performClick();
        MainLooper.idleUntil(() -> ((ClassListingAdapter) lv.getAdapter()).getArr_source() != rows || alert() != before, 30000);
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** Each class row as shown: start, end, name, club, trainer, and the row's status. */
    private static List<String> rowTexts(ListView lv) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header. The status is read from the adapter item, not from the
        // row's views.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            rows.add(text(row(lv, i), R.id.startTime, R.id.endTime, R.id.className, R.id.studio, R.id.trainer) + " "
                    + ((ClassListingAdapter) lv.getAdapter()).getItem(i).getStatus());
        }
        return rows;
    }

    private static int rowAt(ListView lv, String start) {
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            if (text(row(lv, i), R.id.startTime).equals(start)) {
                return i;
            }
        }
        // Fails the test with the start time that was looked for.
        throw new AssertionError("no class at " + start);
    }

    private static String text(Object parent, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // parent is either a View or the activity. Any other object throws ClassCastException.
            View v = parent instanceof View ? ((View) parent).findViewById(id) : ((MainPanelActivity) parent).findViewById(id);
            // Each text is trimmed and joined with single spaces. Empty texts still add a
            // separator after the first.
            s.append(s.length() > 0 ? " " : "").append(((TextView) v).getText().toString().trim());
        }
        return s.toString();
    }

    private static void book(int type, String classId, String barcode, String password) throws Exception {
        ws("ws_BookClass", "intBookType", type, "strClassID", classId, "strMemberBarcode", barcode, "strMemberPassword", password);
    }

    /** M1002's bookings of one list as "club yyyy-MM-dd HH:mm:ss". */
    private static String bookings(String list) throws Exception {
        // Only M1002's list is read, so M1001's bookings never show here.
        JSONArray rows = new JSONObject(ws(list, "strMemberBarcode", "M1002")).getJSONArray("json_response");
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            s.append(rows.getJSONObject(i).getString("resp_class_club")).append(' ')
                    .append(rows.getJSONObject(i).getString("resp_class_startDate")).append('\n');
        }
        return s.toString();
    }
}
