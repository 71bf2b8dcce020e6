/*
 * Robolectric tests of MainPanelActivity's home screen, driven against the real fitness site. Each
 * test builds a fresh activity and polls the main looper with MainLooper.idleUntil until the
 * pagers reach an expected state. Expected banners come from fetching the same answers over HTTP
 * and turning them into "image link" strings with banners(). The tests share the app's database
 * tables, its preferences and, for the offline case, JVM-wide proxy properties that must be
 * cleared afterwards.
 */
package com.braviren.trueyoga;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.models.response.PromotionResponse;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.assertShows;
import static com.braviren.trueyoga.TestSupport.clickMenu;

/** Job 5: the home screen's two banner pagers, their caches, their turning, their taps and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Base of the site pages; the tests append main-banner, small-banner or a page path.
     */
    private static final String SITE = "https://www.gym-sg.example/mobileapp/";

    @Test
    public void bannersAreCachedAndTurnByThemselves() throws Exception {
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        ViewPager main = (ViewPager) panel.findViewById(R.id.viewpager);
        ViewPager small = (ViewPager) panel.findViewById(R.id.vp_promo_bottom);
        // Fetched at test time, so the expectations follow whatever the site serves.
        List<String> mainBanners = banners(new HttpDownloader().DownloadString(SITE + "main-banner"));
        List<String> smallBanners = banners(new HttpDownloader().DownloadString(SITE + "small-banner"));
        // Waits up to 20000 ms until both adapters hold as many pages as the site answered.
        MainLooper.idleUntil(() -> main.getAdapter().getCount() == mainBanners.size()
                && small.getAdapter().getCount() == smallBanners.size(), 20000);

        List<String> rows = new ArrayList<>();
        for (PromotionClass p : new DatabaseHelper(panel).getAllPromotions(panel)) {
            // Built as promo URL then promo id so it matches the "image link" form; the test thus
            // expects the image in getPromoUrl and the link in getPromoID.
            rows.add(p.getPromoUrl() + " " + p.getPromoID());
            assertNotNull(p.getCachePoint());
        }
        // List equality, so the stored rows must also keep the site's order.
        assertEquals(mainBanners, rows);
        // Small banners are kept as a whole JSON answer in the "small_banner_en" preference rather
        // than in the database, and are parsed with the same helper.
        assertEquals(smallBanners, banners(SharePreferenceUtils.get(panel, "small_banner_en")));

        // Main banner turns 7 s in, small banner 10 s in.
        MainLooper.idleUntil(() -> main.getCurrentItem() == 1, 20000);
        MainLooper.idleUntil(() -> small.getCurrentItem() == 1, 20000);

        // Once another screen replaces Home, its pagers turn no more.
        clickMenu(panel, panel.getString(R.string.lbl_about_us));
        // The small pager's old view is still held here, so its current item can be checked after
        // the swap.
        MainLooper.idleFor(6000);
        assertEquals(1, small.getCurrentItem());
    }

    /** Under Thai the main banners stored in tw_PromotionClass are replaced by the ones just loaded. */
    @Test
    public void thaiBannerCacheKeepsOnlyTheLatestBanners() throws Exception {
        // Session.getLocale reads lang_locale first, so the app starts in Thai and Utils.isEn is
        // false.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREF_NAME, 0).edit()
                .putString("lang_locale", "th_TH").commit();
        // Seeds a stale banner row before the activity loads, so the test can see whether the load
        // replaces or appends.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO " + DatabaseHelper.tw_PromotionClass + " VALUES (?, ?, '')", new Object[]{"old-link", "old-image"});
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        ViewPager main = (ViewPager) panel.findViewById(R.id.viewpager);
        // Only the number of banners is compared, not their contents.
        int banners = banners(new HttpDownloader().DownloadString(SITE + "main-banner")).size();
        MainLooper.idleUntil(() -> main.getAdapter().getCount() == banners, 20000);

        List<String> links = new ArrayList<>();
        for (PromotionClass p : new DatabaseHelper(panel).getAllPromotions(panel)) {
            links.add(p.getPromoID());
        }
        assertEquals(banners, links.size());
        // Together with the count check, this shows the seeded row was removed rather than kept
        // beside the new ones.
        assertFalse(links.contains("old-link"));
    }

    @Test
    public void bannerTapsOpenTheirLinks() throws Exception {
        List<String> mainBanners = banners(new HttpDownloader().DownloadString(SITE + "main-banner"));
        List<String> smallBanners = banners(new HttpDownloader().DownloadString(SITE + "small-banner"));
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        // A fresh activity for each pager, so the second tap starts from Home and not from the
        // screen the first one opened.
        assertShows(panel, tapCurrentPage(panel, R.id.viewpager, mainBanners));
        panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        assertShows(panel, tapCurrentPage(panel, R.id.vp_promo_bottom, smallBanners));
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        // Parallel arrays: button i must open page i.
        int[] buttons = {R.id.btnAbout, R.id.btnFacility, R.id.btnPromotion, R.id.btnNews, R.id.btnHealth};
        String[] pages = {"aboutus", "facilities", "promotions", "news", "health-tips"};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh activity per button, so each click starts from Home.
            MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
            panel.findViewById(buttons[i]).performClick();
            assertShows(panel, SITE + pages[i]);
        }
        // Schedule is tested apart because it opens ClassListingFragment, not a site page, and its
        // activity is destroyed afterwards.
        ActivityController<MainPanelActivity> controller = Robolectric.buildActivity(MainPanelActivity.class).setup();
        controller.get().findViewById(R.id.btnSchedule).performClick();
        // Not laid out: Robolectric's Spinner calls onItemSelected on the schedule's still empty club spinner.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ClassListingFragment);
        // Ends the schedule's loaders and progress dialog here rather than in a later test.
        DialogUtils.hideProgressDialog(controller.get());
        controller.destroy();
    }

    @Test
    public void offlineHomeShowsCachedBannersAndWarning() throws Exception {
        MainPanelActivity online = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        ViewPager main = (ViewPager) online.findViewById(R.id.viewpager);
        ViewPager small = (ViewPager) online.findViewById(R.id.vp_promo_bottom);
        // The online run fills the caches that the offline run must then show.
        MainLooper.idleUntil(() -> main.getAdapter().getCount() > 0 && small.getAdapter().getCount() > 0, 20000);

        // The device goes offline: every HTTPS connection is sent to a closed local port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // The finally block clears both properties so later tests in the same JVM connect
        // normally.
        try {
            MainPanelActivity offline = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
            // Matches the literal title "Warning", so it depends on the English text of the
            // warning title.
            MainLooper.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && "Warning".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))), 20000);
            // Equal page counts with no network show the offline pagers were filled from the
            // cache.
            assertEquals(main.getAdapter().getCount(),
                    ((ViewPager) offline.findViewById(R.id.viewpager)).getAdapter().getCount());
            assertEquals(small.getAdapter().getCount(),
                    ((ViewPager) offline.findViewById(R.id.vp_promo_bottom)).getAdapter().getCount());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void homeOpensAgainFromMenu() throws Exception {
        MainPanelActivity panel = Robolectric.buildActivity(MainPanelActivity.class).setup().get();
        ViewPager small = (ViewPager) panel.findViewById(R.id.vp_promo_bottom);
        MainLooper.idleUntil(() -> small.getAdapter().getCount() > 0, 20000);

        // Reopening Home inflates a new pager, so it is looked up again on each poll.
        clickMenu(panel, panel.getString(R.string.lbl_home));
        MainLooper.idleUntil(() -> {
            ViewPager pager = (ViewPager) panel.findViewById(R.id.vp_promo_bottom);
            // The identity check proves a new view, not the old one, holds the banners.
            return pager != small && pager.getAdapter() != null
                    && pager.getAdapter().getCount() == small.getAdapter().getCount();
        }, 20000);
    }

    /** Taps the image of the pager's current page once it holds all banners; gives that banner's link. */
    private static String tapCurrentPage(MainPanelActivity panel, int pagerId, List<String> banners) throws Exception {
        MainLooper.idleUntil(() -> {
            ViewPager pager = (ViewPager) panel.findViewById(pagerId);
            // More than one child means the neighbouring pages are laid out too, so the current
            // one must be picked by position.
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == banners.size()
                    && pager.getChildCount() > 1;
        }, 20000);
        ViewPager pager = (ViewPager) panel.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's scroll offset, so
            // the loop does not rely on child order.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.promoImgBanner).performClick();
                // The second word of "image link" is the link; for "a.jpg promo" it gives "promo",
                // which holds only while the image URL has no space.
                return banners.get(pager.getCurrentItem()).split(" ")[1];
            }
        }
        // Reached when no child sits at the pager's scroll offset.
        throw new AssertionError("current page not laid out");
    }

    /** "image link" of each banner of a main-banner or small-banner answer. */
    private static List<String> banners(String json) {
        List<String> out = new ArrayList<>();
        // Gson maps the answer onto PromotionResponse, whose promotions keep the answer's order.
        for (HomePromotion b : new Gson().fromJson(json, PromotionResponse.class).getPromotions()) {
            out.add(b.getImageUrl() + " " + b.getUrl());
        }
        return out;
    }
}
