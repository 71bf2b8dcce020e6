/*
 * Runs MainActivity and MainPanelActivity as a guest under Robolectric and checks locale handling,
 * the drawer menu built from the club list, the branch spinner, the free-trial and refer-a-friend
 * forms, the language dialog and where the back key leads. Most tests start from panel(), which
 * waits for the club-driven menu, then act through the drawer ListView by label or index and let
 * queued work run with MainLooper.idleFor or idleUntil. Results are read from the TRUEYOGA
 * preferences, the fragment in fl_content, the latest alert or dialog, and the loaders held by the
 * support LoaderManager.
 */
package com.braviren.trueyoga;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.dialogs.LanguageDialog;
import com.braviren.trueyoga.ui.activity.MainActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.braviren.trueyoga.TestSupport.awaitClubMenu;

/**
 * The start (job 1), the main panel's menu and branch spinner (job 2), the right-drawer forms
 * (jobs 15 and 16), the language dialog (job 19) and the back key (job 20), as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPanelTest {

    /**
     * Robolectric's application, used for the preferences and for SharePreferenceUtils lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsEnglishStoresRegistrationIdAndOpensPanel() throws Exception {
        // Thai is stored first, so the test shows that the start screen replaces it with en.
        prefs().edit().putString("lang_locale", "th_TH").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("en", prefs().getString("lang_locale", null));
        // The process default locale is switched as well, not only the stored choice.
        assertEquals("en", Locale.getDefault().toString());
        // MainActivity starts the panel by itself during setup; reading the intent here consumes
        // it.
        assertEquals(MainPanelActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // registration_id is written asynchronously; appVersion is compared once it has appeared.
        MainLooper.idleUntil(() -> SharePreferenceUtils.get(app, "registration_id") != null, 30000);
        assertEquals(Utils.getAppVersionName(app), SharePreferenceUtils.get(app, "appVersion"));

        // The Enter button must start the panel again; the earlier intent was consumed, so this
        // one is new.
        main.findViewById(R.id.btnEnter).performClick();
        assertEquals(MainPanelActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clubListRebuildsMenuWithOneEntryPerClubAndFillsBranches() throws Exception {
        // Club names come from stubs/data.json, read relative to the working directory.
        JSONArray data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8"))
                .getJSONArray("clubs");
        List<String> clubs = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            clubs.add(data.getJSONObject(i).getString("name"));
        }
        MainPanelActivity panel = panel();
        List<String> menu = menu(panel);
        // The clubs sit just before the last entry: with 10 entries and 3 clubs the sublist runs
        // from 10-1-3 = 6 to 9 exclusive, so indices 6 to 8, and entry 9 stays outside.
        assertEquals(clubs, menu.subList(menu.size() - 1 - clubs.size(), menu.size() - 1));

        Spinner branch = (Spinner) panel.findViewById(R.id.spinnerBranch);
        // The branch list loads later than the menu, so the wait ends once the spinner has an
        // adapter.
        MainLooper.idleUntil(() -> branch.getAdapter() != null, 30000);
        List<String> branches = new ArrayList<>();
        for (int i = 0; i < branch.getAdapter().getCount(); i++) {
            branches.add((String) branch.getAdapter().getItem(i));
        }
        // The branch names must equal the club names in the same order.
        assertEquals(clubs, branches);
    }

    @Test
    public void freeTrialIsSentWithTheChosenBranchAndItsAnswerShown() throws Exception {
        MainPanelActivity panel = panel();
        Spinner branch = (Spinner) panel.findViewById(R.id.spinnerBranch);
        MainLooper.idleUntil(() -> branch.getAdapter() != null, 30000);
        // Index 2 needs at least three branches in the spinner.
        branch.setSelection(2);
        fill(panel, R.id.name, "Tess Trial", R.id.contact, "91234567", R.id.email, "tess@example.com");
        panel.findViewById(R.id.btnSubmitTrial).performClick();
        // postData is private to ApiLoader, so reflection reads the map the free-trial loader was
        // built with, found by its loader id.
        Field postData = ApiLoader.class.getDeclaredField("postData");
        postData.setAccessible(true);
        Map<?, ?> sent = (Map<?, ?>) postData.get(panel.getSupportLoaderManager()
                .getLoader(MainPanelActivity.LOADER_GET_FREE_TRIAL));
        assertEquals(panel.getString(R.string.free_trial), answer());
        // The strBranch value sent must be the spinner's selected item.
        assertEquals(branch.getSelectedItem(), sent.get("strBranch"));
    }

    @Test
    public void referFriendIsSentAndItsAnswerShown() throws Exception {
        MainPanelActivity panel = panel();
        fill(panel, R.id.friendName, "Fay Friend", R.id.friendContact, "98765432", R.id.yourName, "Tess Trial");
        panel.findViewById(R.id.btnReferFriend).performClick();
        // The answer alert must carry the refer_friend string.
        assertEquals(panel.getString(R.string.refer_friend), answer());
    }

    @Test
    public void emptyFormFieldGivesValidationAlertAndSendsNothing() throws Exception {
        MainPanelActivity panel = panel();
        // The same validation message is expected for a missing field on either form.
        String validation = panel.getString(R.string.validation);

        // The email is left empty here, and friendContact in the second form below.
        fill(panel, R.id.name, "Tess Trial", R.id.contact, "91234567");
        panel.findViewById(R.id.btnSubmitTrial).performClick();
        assertEquals(validation, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No loader under the form's id means nothing was sent.
        assertNull(panel.getSupportLoaderManager().getLoader(MainPanelActivity.LOADER_GET_FREE_TRIAL));

        fill(panel, R.id.friendName, "Fay Friend", R.id.yourName, "Tess Trial");
        panel.findViewById(R.id.btnReferFriend).performClick();
        assertEquals(validation, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(panel.getSupportLoaderManager().getLoader(MainPanelActivity.LOADER_GET_REFER_FRIEND));
    }

    @Test
    public void changeLanguageStoresChoiceAndRestartsPanelInIt() throws Exception {
        prefs().edit().putString("lang_locale", "th_TH").commit();
        MainPanelActivity panel = panel();
        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);
        // Under Thai, item 2 of the menu must be the change-language label.
        assertEquals(panel.getString(R.string.lbl_change_language), menu.getAdapter().getItem(2));
        click(menu, 2);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog);
        // Item 1 of the language list is the one that must store en.
        click((ListView) dialog.findViewById(R.id.lv_language), 1);
        assertEquals("en", prefs().getString("lang_locale", null));

        Intent restart = shadowOf(panel).getNextStartedActivity();
        assertEquals(MainPanelActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is tested with a mask, since the intent may carry other flags too.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The restart intent builds a fresh panel, whose configuration locale must now be en.
        MainPanelActivity again = Robolectric.buildActivity(MainPanelActivity.class, restart).setup().get();
        assertEquals("en", again.getResources().getConfiguration().locale.toString());
        // Under English the change-language entry must not be in the menu.
        assertFalse(menu(again).contains(again.getString(R.string.lbl_change_language)));
    }

    @Test
    public void backOnHomeOrFromAPageShowsHome() throws Exception {
        MainPanelActivity panel = panel();
        // Waits until small_banner_en is stored, so home has loaded before back is pressed.
        MainLooper.idleUntil(() -> SharePreferenceUtils.get(app, "small_banner_en") != null, 30000);
        back(panel);
        assertTrue(content(panel) instanceof HomeFragment);
        // Back on home keeps the activity open instead of finishing it.
        assertFalse(panel.isFinishing());

        open(panel, R.string.lbl_about_us);
        // About us then news: back from news must lead home, not to about us.
        open(panel, R.string.lbl_news_event);
        assertEquals("NewsFragment", content(panel).getTag());
        back(panel);
        assertTrue(content(panel) instanceof HomeFragment);
    }

    @Test
    public void backFromAScreenWithoutRuleGoesToThePreviousOne() throws Exception {
        MainPanelActivity panel = panel();
        // History notification has no back rule of its own, so back returns to the screen before
        // it, here home.
        open(panel, R.string.lbl_history_notification);
        assertEquals("HistoryNotificationFragment", content(panel).getTag());
        back(panel);
        assertTrue(content(panel) instanceof HomeFragment);
    }

    @Test
    public void backFromAClubInfoPageShowsFacilities() throws Exception {
        MainPanelActivity panel = panel();
        List<String> menu = menu(panel);
        // The second-to-last entry is the last club, since the clubs end just before Setting;
        // tapping it opens a club info page.
        click((ListView) panel.findViewById(R.id.lv_drawer), menu.size() - 2);
        MainLooper.idleFor(200);
        back(panel);
        assertEquals("FacilityFragment", content(panel).getTag());
    }

    @Test
    public void backUnderThaiShowsHome() throws Exception {
        // Same path as from about us, but under Thai, where back must still lead home.
        prefs().edit().putString("lang_locale", "th_TH").commit();
        MainPanelActivity panel = panel();
        open(panel, R.string.lbl_about_us);
        back(panel);
        assertTrue(content(panel) instanceof HomeFragment);
    }

    /** Starts the main panel and waits until the club list has rebuilt its menu (Setting last). */
    private MainPanelActivity panel() throws InterruptedException {
        // setup runs create, start and resume before the wait for the club menu.
        return awaitClubMenu(Robolectric.buildActivity(MainPanelActivity.class).setup().get());
    }

    private static List<String> menu(MainPanelActivity panel) {
        ListView menu = (ListView) panel.findViewById(R.id.lv_drawer);
        List<String> items = new ArrayList<>();
        // The count comes from the ListView while the labels come from its adapter; each label is
        // cast to String.
        for (int i = 0; i < menu.getCount(); i++) {
            items.add((String) menu.getAdapter().getItem(i));
        }
        return items;
    }

    private static void click(ListView list, int i) {
        // performItemClick needs a row view, so one is built from the adapter; i is passed as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Taps the menu entry with that label. */
    private static void open(MainPanelActivity panel, int label) throws InterruptedException {
        // The label is looked up as a string under the panel's current locale, so it must be in
        // the menu at that moment.
        click((ListView) panel.findViewById(R.id.lv_drawer), menu(panel).indexOf(panel.getString(label)));
        // Gives posted work 200 ms to run before the caller checks the content.
        MainLooper.idleFor(200);
    }

    /** Presses and releases the back key. */
    private static void back(MainPanelActivity panel) throws InterruptedException {
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent, as a real key press would send them.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        MainLooper.idleFor(200);
    }

    private static Fragment content(MainPanelActivity panel) {
        // The fragment currently shown in fl_content.
        return panel.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static void fill(MainPanelActivity panel, Object... idsAndTexts) {
        // Arguments alternate view id and text, so the count must be even; for (R.id.name, "Tess
        // Trial") i takes only the value 0.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) panel.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** Waits for the alert that shows the server's answer to a form just sent and gives its message. */
    private static String answer() throws InterruptedException {
        // The alert showing when this is called is taken as the progress dialog; the wait needs a
        // different alert that is not a ProgressDialog.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 30000);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this file holds lang_locale.
        return app.getSharedPreferences("TRUEYOGA", 0);
    }
}
