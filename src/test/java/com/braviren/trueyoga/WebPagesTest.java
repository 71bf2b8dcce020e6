/*
 * Checks that drawer menu entries load the fitness site's pages into the panel's WebView, and that
 * About us falls back to a stored copy when the network fails. Each test first waits for the club
 * list to rebuild the menu. It then taps entries by label and compares what the WebView got with
 * what the server returns for the same URL. The offline tests route HTTPS to a closed local port
 * through system proxy properties and clear those properties afterwards. One offline test also
 * seeds both cache tables and switches the locale to Thai, to check which table is read and
 * written.
 */
package com.braviren.trueyoga;

import android.app.AlertDialog;
import android.widget.ListView;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.assertShows;
import static com.braviren.trueyoga.TestSupport.clickMenu;
import static com.braviren.trueyoga.TestSupport.loaded;
import static com.braviren.trueyoga.TestSupport.awaitClubMenu;

/** Job 6: the fitness site's pages in WebViewFragment, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Each page is this prefix plus a path; under the Thai locale the other site root is passed to
     * offlineFallsBack instead.
     */
    private static final String SITE = "https://www.gym-sg.example/mobileapp/";

    @Test
    public void menuEntriesShowTheirPages() throws Exception {
        MainPanelActivity panel = started();
        int[] labels = {R.string.lbl_about_us, R.string.lbl_facilities, R.string.lbl_privileges,
                R.string.lbl_news_event, R.string.lbl_health_tips};
        // Parallel to labels: the Privileges entry opens promotions and News & events opens news.
        String[] pages = {"aboutus", "facilities", "promotions", "news", "health-tips"};
        for (int i = 0; i < labels.length; i++) {
            clickMenu(panel, panel.getString(labels[i]));
            assertShows(panel, SITE + pages[i]);
        }
    }

    @Test
    public void clubEntriesShowTheirInfoPages() throws Exception {
        MainPanelActivity panel = started();
        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);
        // Club entries sit after Facilities and before the last entry, Setting; last > first means
        // at least one club is listed.
        int first = indexOf(menu, panel.getString(R.string.lbl_facilities)) + 1;
        int last = menu.getAdapter().getCount() - 1;
        assertTrue(last > first);
        String previous = "";
        for (int i = first; i < last; i++) {
            String club = (String) menu.getAdapter().getItem(i);
            clickMenu(panel, club);
            // A final copy of previous, which the lambda can capture; the wait then ends only when
            // a different page has loaded.
            String before = previous;
            MainLooper.idleUntil(() -> loaded(panel) != null && !loaded(panel).baseUrl.equals(before), 20000);
            previous = loaded(panel).baseUrl;
            assertTrue(previous, previous.startsWith(SITE + "facilities-info/"));
            assertShows(panel, previous);
            // The page must also carry this club's name as a heading, so a click that lands on
            // another club's page fails.
            assertTrue(club, loaded(panel).data.contains("<h1>" + club + "</h1>"));
        }
    }

    @Test
    public void offlinePageFallsBackToStoredCopyElseAlert() throws Exception {
        offlineFallsBack(started(), SITE);
    }

    /** Under Thai the older copy in the tw_ table is replaced and read back; the sg_ copy stays. */
    @Test
    public void offlineThaiPageFallsBackToItsStoredCopy() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String table : new String[]{DatabaseHelper.sg_CachePoint, DatabaseHelper.tw_CachePoint}) {
            // Values are in the column order CachePoint's constructor uses: content, an empty
            // second column, then the module.
            helper.getWritableDatabase().execSQL("INSERT INTO " + table + " VALUES (?, '', 'About')",
                    new Object[]{"old copy in " + table});
        }
        // Set before the panel is built, so the panel uses the Thai site root and the tw_ table.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_NAME, 0).edit()
                .putString("lang_locale", "th_TH").commit();
        offlineFallsBack(started(), "https://www.gym-tw.example/mobileapp/");
        assertEquals("old copy in sg_CachePoint",
                helper.getCachePointByModule(DatabaseHelper.sg_CachePoint, "About").getContent());

        // an opened helper stays open through a lookup, and updates the Thai copy
        helper.open();
        helper.getCachePointByModule(DatabaseHelper.tw_CachePoint, "About");
        // No table is named in this call; the read after close shows that it updated the tw_ row
        // while Thai is set.
        helper.updateCachePointByModule(new CachePoint("updated", "", "About"));
        helper.close();
        assertEquals("updated", helper.getCachePointByModule(DatabaseHelper.tw_CachePoint, "About").getContent());
    }

    /** About us seen online, then offline: News & events gives the connection alert, About us its stored copy. */
    private static void offlineFallsBack(MainPanelActivity panel, String site) throws Exception {
        clickMenu(panel, panel.getString(R.string.lbl_about_us));
        assertShows(panel, site + "aboutus");
        // About us is loaded online first, so a copy is stored and its HTML is kept for
        // comparison.
        String about = loaded(panel).data;
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The device goes offline: every HTTPS connection is sent to a closed local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            // News & events has not been loaded in this method, so offline it must raise the
            // warning with the connection error and give the WebView nothing.
            clickMenu(panel, panel.getString(R.string.lbl_news_event));
            MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(panel.getString(R.string.title_warning), shadowOf(alert).getTitle().toString());
            assertEquals(panel.getString(R.string.err_connection), shadowOf(alert).getMessage().toString());
            assertNull(loaded(panel));

            // About us must now come from the stored copy, with the same base URL and the same
            // HTML as the online load.
            clickMenu(panel, panel.getString(R.string.lbl_about_us));
            MainLooper.idleUntil(() -> loaded(panel) != null, 20000);
            assertEquals(site + "aboutus", loaded(panel).baseUrl);
            assertEquals(about, loaded(panel).data);
        } finally {
            // Cleared in finally even if an assertion fails, so later tests reach the server
            // again.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /** The main panel once the club list has rebuilt its menu (Setting last). */
    private static MainPanelActivity started() throws Exception {
        return awaitClubMenu(Robolectric.buildActivity(MainPanelActivity.class).setup().get());
    }

    private static int indexOf(ListView menu, String label) {
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (label.equals(menu.getAdapter().getItem(i))) {
                return i;
            }
        }
        // Fails the test when the label is missing, instead of returning -1, which would start the
        // club range at index 0.
        throw new AssertionError("no menu entry " + label);
    }
}
