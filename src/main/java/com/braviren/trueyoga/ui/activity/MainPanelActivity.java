/*
 * This activity is the app's main screen. A left drawer of menu labels swaps fragments into
 * fl_content, and a right drawer holds free-trial and refer-a-friend forms that are sent through
 * ApiLoader requests. onCreate builds a default menu, shows Home and starts a chain of loaders.
 * The club-listing loader fills locationMap and, when it finishes, starts the club-name loader,
 * which rebuilds the menu with club entries and fills the branch spinner. onResume restores the
 * logged-in member from shared preferences and refreshes the booking badge. selectItem picks a
 * screen by matching the clicked label's text, and onKeyDown maps the name of the top back-stack
 * entry to the screen it rebuilds.
 */
package com.braviren.trueyoga.ui.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.MenuListAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.classes.TrueYogaApp;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.dialogs.LanguageDialog;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.receiver.AlarmReceiver;
import com.braviren.trueyoga.service.NotificationService;
import com.braviren.trueyoga.ui.fragments.BookedClassFragment;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.ui.fragments.HealthFragment;
import com.braviren.trueyoga.ui.fragments.HistoryNotifcationFragment;
import com.braviren.trueyoga.ui.fragments.HomeFragment;
import com.braviren.trueyoga.ui.fragments.NotificationDetailFragment;
import com.braviren.trueyoga.ui.fragments.PromotionFragment;
import com.braviren.trueyoga.ui.fragments.WebViewFragment;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.Utils;
import com.braviren.trueyoga.webservice.APIClient;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the drawer, form, member and badge state that the loader callbacks and drawer handlers
 * share. All of them run on the activity's thread, except the unregister call made during logout.
 */
public class MainPanelActivity extends BaseActivity {
    /**
     * Links the action bar home icon to the drawer. It is synced in onPostCreate and given
     * configuration changes in onConfigurationChanged.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView lv_drawer;
    private ScrollView sv_drawer_right;
    private DrawerLayout dl_drawer;
    private MenuListAdapter mMenuAdapter;
    /**
     * Drawer labels in display order. selectItem reads a label by position from this list, so it
     * must stay the same list the adapter shows. reqLocApi replaces it with a new list whose order
     * differs from the one built in onCreate.
     */
    private ArrayList<String> menuList;

    /**
     * Stays null until onResume parses a stored login. Booked Class and the badge request both
     * depend on it being set.
     */
    private Member member;
    private TextView tvBarTitle;
    private TextView tv_notification;
    private EditText name, contact, email;
    private EditText friendName, friendContact, yourName;
    private Spinner clubLocation;
    /**
     * Club names collected by reqLocApi and used as the branch spinner's items.
     */
    private List<String> locationList;
    private ImageButton btn_right;
    private String deviceID;
    private APIClient apiClient;
    private String token = null;
    /**
     * Raw count text from the last badge response, passed to both the title badge and the menu
     * adapter.
     */
    private String badgeCount;
    /**
     * Set to "HistoryNotificationFragment" only when the history entry is chosen in selectItem.
     * onResume compares against it.
     */
    private String tags = "";
    /**
     * Created on the first tap of the change-language entry and reused after that.
     */
    private LanguageDialog languageDialog;

    /**
     * Loader ids. Each request starts with restartLoader under its id, and its onLoadFinished
     * destroys that loader, so the same id serves the next request.
     */
    public static int LOADER_GET_CLUB_LOCATION = 1;
    public static int LOADER_GET_NO_BOOKING = 2;
    public static int LOADER_GET_FREE_TRIAL = 3;
    public static int LOADER_GET_REFER_FRIEND = 4;
    public static int LOADER_GET_FACILITY_LIST = 5;
    /**
     * Maps a club name to its Facilities record, filled by reqFacility. selectItem's final branch
     * treats any unmatched menu label as a key into this map.
     */
    private HashMap<String, Facilities> locationMap;

    /**
     * The client is created at construction so checkToken in onCreate and the logout thread can
     * use it.
     */
    public MainPanelActivity() {
        apiClient = new APIClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // change locale
        Utils.updateLocale(this);

        setContentView(R.layout.activity_main_panel);

        deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Creates locationList and finds the spinner. Both must exist before reqLocApi's result
        // arrives, because that callback appends to the list and sets the spinner's adapter.
        addItemsOnClubLocation();

        // Calling reqFacility builds the callbacks, and restartLoader starts the club-listing
        // request. When it finishes, it starts the club-name loader, so the two requests always
        // run in that order.
        getSupportLoaderManager().restartLoader(LOADER_GET_FACILITY_LIST, null, reqFacility());
        getActionBar().show();
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_custom);
        getActionBar().setBackgroundDrawable(new ColorDrawable(0xFFDFDFDF));
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setLogo(R.drawable.icon_notif);

        tvBarTitle = (TextView) findViewById(R.id.tv_barTitle);

        tv_notification = (TextView) findViewById(R.id.tv_notification);

        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        sv_drawer_right = (ScrollView) findViewById(R.id.sv_drawer_right);

        dl_drawer = (DrawerLayout) findViewById(R.id.dl_drawer);

        btn_right = (ImageButton) findViewById(R.id.btn_right);

        name = (EditText) findViewById(R.id.name);
        contact = (EditText) findViewById(R.id.contact);
        email = (EditText) findViewById(R.id.email);

        friendName = (EditText) findViewById(R.id.friendName);
        friendContact = (EditText) findViewById(R.id.friendContact);
        yourName = (EditText) findViewById(R.id.yourName);

        // reqFacility's onLoadComplete writes into this map, so it must exist before that result
        // is delivered.
        locationMap = new HashMap<>();

        ImageButton btnSubmitTrial = (ImageButton) findViewById(R.id.btnSubmitTrial);
        ImageButton btnReferFriend = (ImageButton) findViewById(R.id.btnReferFriend);
        // Free-trial submit. All three fields must be non-empty. The check compares against ""
        // exactly, so a name of "  " passes and is sent. On a valid form, reqFreeTrial reads the
        // fields again when it builds the request.
        btnSubmitTrial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String nameStr = name.getText().toString();
                String contactStr = contact.getText().toString();
                String emailStr = email.getText().toString();

                if (nameStr.equals("") || contactStr.equals("") || emailStr.equals(""))
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.validation),
                            getResources().getString(R.string.title_error));
                else
                    getSupportLoaderManager().restartLoader(LOADER_GET_FREE_TRIAL, null, reqFreeTrial());
            }
        });

        // Refer-a-friend submit. It uses the same empty-field rule as the free-trial form, then
        // starts reqReferFriend under its own loader id.
        btnReferFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String friendNameStr = friendName.getText().toString();
                String friendContactStr = friendContact.getText().toString();
                String yourNameStr = yourName.getText().toString();

                if (friendNameStr.equals("") || friendContactStr.equals("") || yourNameStr.equals(""))
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.validation),
                            getResources().getString(R.string.title_error));
                else
                    getSupportLoaderManager().restartLoader(LOADER_GET_REFER_FRIEND, null, reqReferFriend());

            }
        });

        // Toggles the right drawer. If the left drawer is open, it is closed first so only one
        // drawer shows at a time.
        btn_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dl_drawer.isDrawerOpen(Gravity.RIGHT)) {
                    dl_drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    if (dl_drawer.isDrawerOpen(Gravity.LEFT)) {
                        dl_drawer.closeDrawer(Gravity.LEFT);
                    }
                    dl_drawer.openDrawer(Gravity.RIGHT);
                }

            }
        });

        dl_drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Default menu before club names load. In the th_TH locale, change-language is inserted at
        // index 2 and every later label moves down one. Without it the order is Login 0, Booked
        // Class 1, Setting 2, Home 3; with it, Home is at 4. That is why the default selection
        // below picks 3 or 4.
        menuList = new ArrayList<>();
        menuList.add(getResources().getString(R.string.lbl_login));
        menuList.add(getResources().getString(R.string.lbl_booked_class));
        if(Session.getInstance().getLocale(this).toString().equals("th_TH")) {
            menuList.add(getResources().getString(R.string.lbl_change_language));
        }
        menuList.add(getResources().getString(R.string.lbl_setting));
        menuList.add(getResources().getString(R.string.lbl_home));
        menuList.add(getResources().getString(R.string.lbl_class_schedule));

        menuList.add(getResources().getString(R.string.lbl_facilities));


        menuList.add(getResources().getString(R.string.lbl_privileges));
        menuList.add(getResources().getString(R.string.lbl_news_event));
        menuList.add(getResources().getString(R.string.lbl_health_tips));
        menuList.add(getResources().getString(R.string.lbl_history_notification));
        menuList.add(getResources().getString(R.string.lbl_about_us));

        mMenuAdapter = new MenuListAdapter(this, menuList);

        lv_drawer.setAdapter(mMenuAdapter);

        lv_drawer.setOnItemClickListener(onItemClickListener);

        // The empty anonymous subclass keeps the toggle's default open and close behaviour.
        mDrawerToggle = new ActionBarDrawerToggle(this, dl_drawer, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
        };

        // Registering the toggle as the drawer listener lets the home icon follow the drawer's
        // slide state.
        dl_drawer.setDrawerListener(mDrawerToggle);

        // select default item to display
        if(!Session.getInstance().getLocale(this).toString().equals("th_TH"))
            selectItem(3);
        else
            selectItem(4);

        // open the notification detail when launched from a notification
        Intent intent = getIntent();
        // When the activity is launched with the extra notification equal to "notification", the
        // notification detail is pushed on top of the default Home screen.
        if (intent != null && intent.getExtras() != null) {
            Bundle b = intent.getExtras();

            // The null check comes first so that the equals call below cannot run on a missing
            // extra.
            if (b.getString("notification") != null) {
                if (b.getString("notification").equals("notification")) {
                    replaceView();
                }
            }
        }
        // schedule the alarm when a notification token is stored
        checkToken();
    }

    /**
     * Reads the stored notification token. Only a non-empty token schedules the wake-up alarm, so
     * devices with no registered token get no alarm.
     */
    private void checkToken() {
        token = apiClient.loadToken(this);
        if (!token.equals("")){
            alarm(this);
        }
    }

    /**
     * Schedules a single broadcast to AlarmReceiver 15 seconds from now, using wall-clock
     * RTC_WAKEUP time. Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
     * for the same receiver, so repeated onCreate calls reschedule one alarm instead of adding
     * more.
     */
    private void alarm(Context context){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 1*15); // 15 seconds from now
        Intent intent = new Intent();
        intent.setClass(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From KitKat on, set() may be deferred and batched by the system, so setExact is used to
        // keep the 15-second delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Pushes NotificationDetailFragment under the tag and back-stack name
     * "HistoryNotificationFragment". On back, onKeyDown finds this fragment by that name and
     * offers it the key. Since no redirect branch matches the name, the default back handling runs
     * afterward.
     */
    private void replaceView(){
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = new NotificationDetailFragment();

        ft.replace(R.id.fl_content, fragment, "HistoryNotificationFragment");
        ft.addToBackStack("HistoryNotificationFragment");

        Log.d("res", "顯示 通知內容");
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reads the friend form when it is called, not when the result arrives. The returned callbacks
     * post the form to the refer-friend endpoint. The progress dialog opens here and closes in
     * onLoadFinished.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqReferFriend() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("strFriendName", friendName.getText().toString());
        data.put("strContactNo", friendContact.getText().toString());
        data.put("strYourName", yourName.getText().toString());

        DialogUtils.showProgressDialog(this);

        return new ApiLoader.Request(this, Config.GET_REFER_FRIEND, data) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);

                // Destroying the loader drops its result, so the LoaderManager does not deliver it
                // again later, for example after a configuration change.
                getSupportLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(MainPanelActivity.this);
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject res) {
                try {
                    final JSONObject data = res.getJSONObject("json_response");
                    // The state code is read from inside json_response. If that object is absent,
                    // getJSONObject throws and the catch below shows the connection error.
                    int stateCode = Integer.parseInt(data.getString(Config.WS.Response.Parameters.CODE));

                    // A success code shows a confirmation alert with a fixed title. Any other code
                    // shows the refer-friend error text.
                    if (stateCode == Config.WS.Response.Codes.SUCCESS) {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.refer_friend),
                                "SUCCESSFUL");
                    } else {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.refer_friend_error),
                                getResources().getString(R.string.title_error));
                    }
                } catch (JSONException jsone) {
                    // JSONException covers a missing json_response object or a missing code key.
                    // Both show the same connection error.
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                            getResources().getString(R.string.title_error));
                }
            }
        };
    }

    /**
     * Same flow as reqReferFriend for the free-trial form. It also sends the spinner's selected
     * branch.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqFreeTrial() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("strName", name.getText().toString());
        data.put("strContact", contact.getText().toString());
        data.put("strEmail", email.getText().toString());
        // strBranch is the club chosen in the branch spinner.
        data.put("strBranch", String.valueOf(clubLocation.getSelectedItem()));

        // The dialog opens before the request starts and is hidden in this request's
        // onLoadFinished.
        DialogUtils.showProgressDialog(this);

        return new ApiLoader.Request(this, Config.GET_FREE_TRIAL, data) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);

                getSupportLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(MainPanelActivity.this);
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject res) {
                try {
                    // Like the refer-friend reply, the status code here is read from inside
                    // json_response, not from the top level.
                    final JSONObject data = res.getJSONObject("json_response");
                    int stateCode = Integer.parseInt(data.getString(Config.WS.Response.Parameters.CODE));

                    if (stateCode == Config.WS.Response.Codes.SUCCESS) {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.free_trial),
                                getResources().getString(R.string.title_successful));
                    } else {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.free_trial_error),
                                getResources().getString(R.string.title_error));
                    }
                } catch (JSONException jsone) {
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                            getResources().getString(R.string.title_error));
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the stored login on every resume means a login completed in LoginActivity takes
        // effect as soon as this activity returns to the front.
        SharedPreferences sharedPreferences = getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE);

        String member_login = sharedPreferences.getString("memberLogin", null);
        String member_pwd = sharedPreferences.getString("userPassword", null);
        String club_listing = sharedPreferences.getString("clubListing", null);

        // If the stored JSON fails to parse, member keeps its previous value, which is null on the
        // first resume. The password comes from a separate key and may be null.
        if (member_login != null) {
            try {
                member = new Member(new JSONObject(member_login));
                member.setPassword(member_pwd);
            } catch (JSONException e) {

            }
        }



        if (club_listing != null) {
            try {
                JSONObject club_opt = new JSONObject();
                int stateCode = Integer.parseInt(club_opt.getString(Config.WS.Response.Parameters.CODE));
                JSONArray club_arr = club_opt.getJSONArray("json_response");
            } catch (JSONException e) {

            }

        }

        // With a member, the first drawer label becomes the member's name, and the badge count is
        // requested again on every resume. Because selectItem only opens login when position 0
        // still reads lbl_login, a logged-in user tapping the name does not reach LoginActivity.
        if (member != null) {
            mMenuAdapter.getArr_source().set(0, member.getName());
            mMenuAdapter.notifyDataSetChanged();
            getSupportLoaderManager().restartLoader(LOADER_GET_NO_BOOKING, null, reqNoBookingApi());

            // Only applies when the last drawer choice recorded in tags was the notification
            // history.
            if(tags.equals("HistoryNotificationFragment")) {
                // check token for notice strip on notification tab is visible
                if(apiClient.loadToken(this) != null){
                    final FragmentManager fm = getSupportFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    Fragment fragment = new HistoryNotifcationFragment();
                    ft.replace(R.id.fl_content, fragment, tags);
                }
            }
        }
    }

    // prepare the club location spinner; its items are set once the club list loads
    public void addItemsOnClubLocation() {

        // A new list is created on each call. reqLocApi appends club names to whatever list this
        // field holds when its result arrives.
        locationList = new ArrayList<String>();

        clubLocation = (Spinner) findViewById(R.id.spinnerBranch);

    }

    /**
     * The action bar home icon toggles the left drawer, closing the right drawer first if it is
     * open.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (item.getItemId() == android.R.id.home) {
            if (dl_drawer.isDrawerOpen(lv_drawer)) {
                dl_drawer.closeDrawer(lv_drawer);
            } else {
                if (dl_drawer.isDrawerOpen(sv_drawer_right)) {
                    dl_drawer.closeDrawer(sv_drawer_right);
                }
                dl_drawer.openDrawer(lv_drawer);
            }
        }
        // Handle action bar actions click
        return super.onOptionsItemSelected(item);
    }

    /**
     * In th_TH, position 2 is change-language in both the default and the rebuilt menu. It opens
     * the language dialog instead of navigating. Every other tap goes to selectItem.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> myAdapter, View myView,
                                int position, long mylng) {

            if(Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH") && position == 2) {
                if (languageDialog == null)
                    languageDialog = new LanguageDialog(MainPanelActivity.this);
                languageDialog.show();
            } else {
                selectItem(position);
            }

        }
    };

    /**
     * Builds one transaction, chooses a branch by the label at the given position, then names the
     * back-stack entry, commits, checks the item and closes the drawer. Branches that add no
     * fragment, such as Login, Setting or Booked Class without a member, still commit an entry
     * under their name.
     */
    public void selectItem(int position) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
        String backStackName = null;

        // get label of item clicked on drawer.
        String itemName = menuList.get(position);

        // Position 0 opens LoginActivity only while it still shows the login label. Once it shows
        // the member's name, the tap only records the "LOGIN" entry.
        if (position == 0) {
            if(itemName.equals(getResources().getString(R.string.lbl_login))) {
                // login member
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            backStackName = "LOGIN";
        } else if(itemName.equals(getResources().getString(R.string.lbl_booked_class))) {

            backStackName = "BOOKED CLASS";

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            // Booked Class needs a logged-in member. Any existing instance is removed and a new
            // one replaces the content, so the list is rebuilt on every visit.
            if (member != null) {
                if (fragment != null) {
                    ft.remove(fragment);
                    fragment = null;
                }

                fragment = new BookedClassFragment();

                ft.replace(R.id.fl_content, fragment, "BOOKED CLASS");
                ft.addToBackStack("BOOKED CLASS");
            } else {
                DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.booked_class),
                        getResources().getString(R.string.title_warning));
            }

        } else if (itemName.equals(getResources().getString(R.string.lbl_setting))) {
            // The setting entry acts as logout. On confirm it clears the stored login, stops the
            // notification service, unregisters the token and returns to MainActivity, closing
            // this panel.
            AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.title_warning))
                .setMessage(getResources().getString(R.string.logout))
                .setPositiveButton(getResources().getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
                    // commit() writes synchronously, so the login keys are already gone when
                    // MainActivity starts below.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor sp = getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).edit();
                        sp.remove("memberLogin");
                        sp.remove("userPassword");
                        sp.commit();

                        // stop service while logout
                        Intent i = new Intent(MainPanelActivity.this, NotificationService.class);
                        stopService(i);

                        // remove notificationToken
                        Thread apiThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    apiClient.unregister(apiClient.loadToken(MainPanelActivity.this));
                                    apiClient.removeToken(MainPanelActivity.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        apiThread.start();

                        // Starting MainActivity and then finishing removes this panel from the
                        // task.
                        Intent intent = new Intent(MainPanelActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            b.show();

            backStackName = "setting";
        } else if(itemName.equals(getResources().getString(R.string.lbl_home))) {

            // Both paths end with a fresh HomeFragment under the "HOME" tag. An existing one is
            // removed first, so Home is rebuilt on every selection.
            backStackName = "HOME";

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            if (fragment == null) {
                fragment = new HomeFragment();

                ft.replace(R.id.fl_content, fragment, backStackName);
            } else {
                ft.remove(fragment);

                fragment = new HomeFragment();

                ft.replace(R.id.fl_content, fragment, backStackName);
            }

        } else if(itemName.equals(getResources().getString(R.string.lbl_class_schedule))) {

            // The class schedule follows the same rule as Home: it is always a fresh
            // ClassListingFragment under "ClassSchedule".
            backStackName = "ClassSchedule";

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            if (fragment == null) {
                fragment = new ClassListingFragment();

                ft.replace(R.id.fl_content, fragment, backStackName);
            } else {
                ft.remove(fragment);

                fragment = new ClassListingFragment();

                ft.replace(R.id.fl_content, fragment, backStackName);
            }

        } else if(itemName.equals(getResources().getString(R.string.lbl_facilities))) {
            // Facilities reuses the fragment found by its tag. It is re-attached if detached and
            // otherwise replaces the content. The page path is relative to the web view's base,
            // unlike the club info link, which is absolute.
            backStackName = "FacilityFragment";

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            if (fragment == null) {
                fragment = WebViewFragment.create(String.format("mobileapp/%s", "facilities"), getResources().getString(R.string.lbl_facilities),
                        "Facility Screen", "sg_Facilities", false);
            }

            if (fragment.isDetached())
                ft.attach(fragment);
            else
                ft.replace(R.id.fl_content, fragment, backStackName);

        } else if(itemName.equals(getResources().getString(R.string.lbl_privileges))) {

            // A new transaction is begun here, replacing the one started at the top of the method.
            // The privileges page is then always recreated under "PromotionFragment".
            backStackName = "PromotionFragment";

            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            if (fragment != null) {
                ft.remove(fragment);
                fragment = null;
            }

            fragment = WebViewFragment.create(String.format("mobileapp/%s", "promotions"), getResources().getString(R.string.lbl_privileges),
                    "Promotion Screen", "sg_Privileges", false);

            ft.replace(R.id.fl_content, fragment, backStackName);
            ft.addToBackStack(backStackName);
        } else if(itemName.equals(getResources().getString(R.string.lbl_news_event))) {

            backStackName = "NewsFragment";

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            // News reuses its tagged fragment in the same way as Facilities.
            if (fragment == null) {
                fragment = WebViewFragment.create(String.format("mobileapp/%s", "news"), getResources().getString(R.string.lbl_news_event),
                    "News Screen", DatabaseHelper.MODULE_NEWS, false);
            }

            if (fragment.isDetached())
                ft.attach(fragment);
            else
                ft.replace(R.id.fl_content, fragment, backStackName);

        } else if(itemName.equals(getResources().getString(R.string.lbl_health_tips))) {

            // Health tips are always recreated, with the same fresh-transaction pattern as
            // Privileges.
            backStackName = "HealthFragment";

            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();

            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);

            if (fragment != null) {
                ft.remove(fragment);
                fragment = null;
            }

            fragment = WebViewFragment.create(String.format("mobileapp/%s", "health-tips"), getResources().getString(R.string.lbl_health_tips),
                    "Health Tips Screen", "sg_HealthTipsBanner", false);

            ft.replace(R.id.fl_content, fragment, backStackName);
            ft.addToBackStack(backStackName);
        } else if(itemName.equals(getResources().getString(R.string.lbl_history_notification))) {

            // The history list is always new. Recording its name in tags lets onResume recognise
            // it later.
            backStackName = "HistoryNotificationFragment";

            fragment = new HistoryNotifcationFragment();
            ft.replace(R.id.fl_content, fragment, backStackName);
            tags = backStackName;
        } else if(itemName.equals(getResources().getString(R.string.lbl_about_us))) {

            backStackName = "AboutFragment";

            // About us reuses its tagged fragment in the same way as Facilities and News.
            fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
            if (fragment == null) {
                fragment = WebViewFragment.create(String.format("mobileapp/%s", "aboutus"), getResources().getString(R.string.lbl_about_us),
                        "About Screen", DatabaseHelper.MODULE_ABOUT, false);
            }

            if (fragment.isDetached())
                ft.attach(fragment);
            else
                ft.replace(R.id.fl_content, fragment, backStackName);

        }
        else {

            // This branch assumes the label is a club name stored by reqFacility. If that request
            // failed or the name is missing, the user gets the connection warning instead.
            Facilities facility = locationMap.get(itemName); // get facility detail
            // Club labels come from reqLocApi and the records come from reqFacility. If a name is
            // not in the map, for example because the listing request failed, the user gets the
            // connection warning and no transaction is committed.
            if (facility == null) {
                DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                        getResources().getString(R.string.title_warning));
                return;
            }

            // Builds the category segment. For a category of " True Sample Club ", trimming gives
            // "True Sample Club", removing the first "True" and trimming gives "Sample Club", and
            // replacing spaces gives "Sample-Club".
            String path = facility.getClubCategory().trim().replaceFirst("True", "").trim().replace(" ", "-").trim();
            // The link is the base URL, then "mobileapp/facilities-info/", then the category, then
            // the club name lowercased with spaces turned into hyphens. For "Sample Club" / "Grand
            // Plaza" this gives base + "mobileapp/facilities-info/Sample-Club/grand-plaza". No
            // separator is added after the base URL.
            String link = String.format("%1$smobileapp/%2$s/%3$s/%4$s", Session.getInstance().getFitnessBaseUrl(getApplicationContext()), "facilities-info", path,
                    facility.getClubName().toLowerCase().replace(" ", "-").trim());

            Log.d("Info link", link);
            // replaceContentFragment commits its own entry, named "WebViewFragment", before this
            // method's transaction commits an empty "Info" entry. As a result, "Info" is on top
            // when back is pressed.
            replaceContentFragment(WebViewFragment.create(link, "", "Info Screen", facility.getClubName(), true));

            backStackName = "Info";
        }

        // Booked Class, Privileges and Health Tips already named the entry. This call sets the
        // same name again, so each of those still commits a single entry.
        ft.addToBackStack(backStackName);
        ft.commit();

        lv_drawer.setItemChecked(position, true);
        dl_drawer.closeDrawer(lv_drawer);
    }

    /**
     * The tag and the back-stack name are both the fragment's simple class name, such as
     * "WebViewFragment", which onKeyDown lists as a name that returns to Home.
     */
    public void replaceContentFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.fl_content, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commit();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after onRestoreInstanceState makes the drawer icon match a drawer restored in
        // the open state.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles only the back key while the back stack has entries. The top entry's name is also
        // used as a fragment tag, which works because the tags and names in this class are kept
        // equal.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() != 0) {
            String backStackName = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackName);
            // A BaseFragment can consume back itself, for example to navigate inside its own
            // content. Redirection below happens only if it returns false.
            if (fragment != null && fragment instanceof BaseFragment) {
                if (((BaseFragment) fragment).onBackPressed())
                    return true;
            }

            // These web and list screens return to Home by rebuilding it through selectItem, using
            // Home's index in whichever menu is currently shown.
            if (backStackName.equals("ClassSchedule") || backStackName.equals("FacilityFragment") || backStackName.equals("PromotionFragment")
                    || backStackName.equals("NewsFragment") || backStackName.equals("HealthFragment") || backStackName.equals("HomePromoFragment")
                    || backStackName.equals("AboutFragment") || backStackName.equals(WebViewFragment.class.getSimpleName())) {
                // Back from any top-level web page rebuilds the Home screen, wherever the menu in
                // use holds it.
                selectItem(menuList.indexOf(getString(R.string.lbl_home)));
                return true;
            } else if (backStackName.equals("Info")) {
                // Back from a club info page goes to the Facilities page.
                selectItem(menuList.indexOf(getString(R.string.lbl_facilities)));
                return true;
            } else if (backStackName.equals("DetailPageFragment") || backStackName.equals("FitnessListing")) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment healthFragment = getSupportFragmentManager().findFragmentByTag("HealthFragment");

                if (healthFragment != null)
                    ft.remove(healthFragment);

                ft.replace(R.id.fl_content, new HealthFragment(), "HealthFragment");
                ft.addToBackStack("HealthFragment");

                ft.commit();

                return true;
            } else if (backStackName.equals("PrivilegesFragment") || backStackName.equals("PromoDetailPageFragment")) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Fragment promotionFragment = getSupportFragmentManager().findFragmentByTag("PromotionFragment");

                if (promotionFragment != null)
                    ft.remove(promotionFragment);

                ft.replace(R.id.fl_content, new PromotionFragment(), "PromotionFragment");
                ft.addToBackStack("PromotionFragment");

                ft.commit();

                return true;
            } else if (backStackName.equals("HOME")) {
                selectItem(menuList.indexOf(getString(R.string.lbl_home)));
                return true;
            }
        }

        // Names not handled above, such as "BOOKED CLASS" or "HistoryNotificationFragment", fall
        // through to the default back handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests the club listing with fixed parameters. Whatever the outcome, onLoadFinished starts
     * the club-name request, so the spinner and menu are still attempted even if this listing
     * fails.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqFacility() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("LastModifiedDate", "2013-09-16 16:59:41");
        data.put("ClubCount", "2");
        data.put("imgDimension", "small");
        return new ApiLoader.Request(this, Config.GET_CLUB_LISTING, data) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);

                getSupportLoaderManager().destroyLoader(loader.getId());
                getSupportLoaderManager().restartLoader(LOADER_GET_CLUB_LOCATION, null, reqLocApi());


            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject res) {
                try {
                    // This response carries its status code at the top level, and json_response is
                    // an array of club records.
                    int stateCode = Integer.parseInt(res.getString(Config.WS.Response.Parameters.CODE));
                    JSONArray arr = res.getJSONArray("json_response");

                    if (stateCode == Config.WS.Response.Codes.SUCCESS) {
                        // Each club is keyed by its name. A duplicate name overwrites the earlier
                        // record.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_data = arr.getJSONObject(i);
                            Facilities clubLocation = new Facilities(json_data);
                            locationMap.put(clubLocation.getClubName(), clubLocation);

                        }
                    } else {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                                getResources().getString(R.string.title_warning));
                    }
                } catch (JSONException jsone) {
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                            getResources().getString(R.string.title_warning));
                }
            }
        };
    }

    /**
     * Requests the club names. On success it rebuilds the whole menu and the spinner from them.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqLocApi() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("LastModifiedDate", "2013-09-16 16:59:41");
        data.put("ClubCount", "2");
        return new ApiLoader.Request(this, Config.GET_CLUB_NAME, data) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);

                getSupportLoaderManager().destroyLoader(loader.getId());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject res) {
                try {
                    int stateCode = Integer.parseInt(res.getString(Config.WS.Response.Parameters.CODE));
                    JSONArray arr = res.getJSONArray("json_response");

                    // The rebuilt order is: name or Login, Booked Class, optional change-language,
                    // Home, Class Schedule, News, History, Privileges, Health Tips, About Us,
                    // Facilities, then one entry per club, then Setting last. Without the Thai
                    // entry, Home moves from index 3 to 2. Positions 0 and 2 keep their meaning.
                    if (stateCode == Config.WS.Response.Codes.SUCCESS) {
                        //Update menu list
                        menuList = new ArrayList<String>();
                        //First item shows the member name when logged in
                        if(member != null){
                            menuList.add(member.getName());
                        } else {
                            menuList.add(getResources().getString(R.string.lbl_login));
                        }
                        menuList.add(getResources().getString(R.string.lbl_booked_class));

                        if(Session.getInstance().getLocale(MainPanelActivity.this).toString().equals("th_TH"))
                            menuList.add(getResources().getString(R.string.lbl_change_language));

                        menuList.add(getResources().getString(R.string.lbl_home));
                        menuList.add(getResources().getString(R.string.lbl_class_schedule));

                        menuList.add(getResources().getString(R.string.lbl_news_event));
                        menuList.add(getResources().getString(R.string.lbl_history_notification));
                        menuList.add(getResources().getString(R.string.lbl_privileges));
                        menuList.add(getResources().getString(R.string.lbl_health_tips));
                        menuList.add(getResources().getString(R.string.lbl_about_us));
                        menuList.add(getResources().getString(R.string.lbl_facilities));

                        // Each club name goes to both the spinner list and the menu. A club tap
                        // reaches selectItem's fallback branch, so these names must match the
                        // names stored in locationMap by reqFacility.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_data = arr.getJSONObject(i);
                            ClubLocation location = new ClubLocation(json_data);
                            locationList.add(location.getClubName());
                            menuList.add(location.getClubName());

                        }

                        menuList.add(getResources().getString(R.string.lbl_setting));

                        // The adapter and menuList now hold the same new list, so selectItem's
                        // position lookup matches what is displayed.
                        mMenuAdapter.setArr_source(menuList);
                        mMenuAdapter.notifyDataSetChanged();
                        // The raw array is kept under "clubListing" with a synchronous commit.
                        SharedPreferences.Editor sp = getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).edit();
                        sp.putString("clubListing", arr.toString());
                        sp.commit();

                        // Posting to a Handler on the current thread's looper runs the spinner
                        // setup after this callback returns. After that, the branch selected for
                        // the free-trial form comes from these names.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainPanelActivity.this,
                                        android.R.layout.simple_spinner_item, locationList);
                                dataAdapter
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                clubLocation.setAdapter(dataAdapter);

                                dataAdapter.notifyDataSetChanged();


                            }
                        });

                    } else {
                        DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                                getResources().getString(R.string.title_warning));
                    }
                } catch (JSONException jsone) {
                    DialogUtils.showGeneralErrorAlert(MainPanelActivity.this, getString(R.string.err_connection),
                            getResources().getString(R.string.title_warning));
                }
            }
        };
    }

    // Update booked class badge
    public LoaderManager.LoaderCallbacks<JSONObject> reqNoBookingApi() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("strMemberBarcode", member.getBarcode());

        return new ApiLoader.Request(this, Config.GET_BADGE_COUNT, data) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
                super.onLoadFinished(loader, json);

                getSupportLoaderManager().destroyLoader(loader.getId());

            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject res) {
                try {
                    // The count sits inside json_response while the status code is at the top
                    // level. A JSONException leaves both the badge and badgeCount's display
                    // unchanged.
                    JSONObject data = res.getJSONObject("json_response");
                    int intState = Integer.parseInt(res.getString(Config.WS.Response.Parameters.CODE));
                    badgeCount = data.getString("resp_badge_count");
                    if (intState == Config.WS.Response.Codes.SUCCESS) {
                        // A count of "0" hides the badge; a later non-zero count shows it again.
                        if (!badgeCount.equals("0")) {
                            getTvNotification().setVisibility(View.VISIBLE);
                            getTvNotification().setText(badgeCount);
                        } else {
                            getTvNotification().setVisibility(View.GONE);
                        }
                        // The menu adapter receives the same count, so the drawer and the title
                        // badge stay in step.
                        mMenuAdapter.setBadgeCount(badgeCount);
                        mMenuAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException jsone) {

                }
            }
        };
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public TextView getTvBarTitle() {
        return tvBarTitle;
    }

    public void setTvBarTitle(TextView tvBarTitle) {
        this.tvBarTitle = tvBarTitle;
    }

    public TextView getTvNotification(){
        return tv_notification;
    }

    // send a screen view.
    public void sendTracker(String name) {
        TrueYogaApp.getGaTracker().send(MapBuilder
                        .createAppView()
                        .set("&cd", name)
                        .build()
        );
    }

    // for custom touch dimension
    public void sendTouchTracker(String action) {
        // Send a touch event.
        TrueYogaApp.getGaTracker().send(MapBuilder
                        .createEvent("UX",     // Event category (required)
                                "touch",  // Event action (required)
                                action,   // Event label
                                null)            // Event value
                        .build()
        );
    }
}
