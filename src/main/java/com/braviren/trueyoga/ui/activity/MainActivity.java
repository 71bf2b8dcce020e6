/*
 * Launch screen. It forces English in preferences, the session and the resource configuration,
 * then starts MainPanelActivity at once, passing along any extras it was launched with, such as
 * those from a notification. It then checks Google Play services and registers for a GCM id in the
 * background when no usable one is stored. It also styles the country spinner and wires an enter
 * button that saves English again and opens MainPanelActivity; without Play services, an alert's
 * OK closes this screen.
 */
package com.braviren.trueyoga.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

public class MainActivity extends BaseActivity {
    private Button btnEnter;
    /**
     * Request code handed to the Play services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getActionBar().hide();
        setContentView(R.layout.activity_main);

        // Both locale keys are saved as "en" and committed synchronously before the panel is
        // started below.
        SharedPreferences sharedPref = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("locale", "en");
        editor.putString("lang_locale", "en");
        editor.commit();
        Session.getInstance().setLocale("en");
        // Setting the default locale and updating the base resources makes later resource lookups
        // resolve English strings.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Intent intent = new Intent(this, MainPanelActivity.class);
        // When extras exist they are all copied onto the panel intent; the panel is started in
        // every case, before the rest of this setup runs.
        if(getIntent()!=null){
            Intent myIntent = getIntent();
            if(myIntent.getExtras()!=null){
                Bundle bundle = myIntent.getExtras();
                Bundle mNotifyBundle = new Bundle();
                mNotifyBundle.putString("notification", bundle.getString("notification"));
                intent.putExtras(bundle);
                Log.d("res","通知轉跳首頁");
            }
            startActivity(intent);
        } else {
            startActivity(intent);
            Log.d("res","一般首頁啟動");
        }
        gcmChecking();

        addListenerOnButton();

        Spinner spnCountry=(Spinner)findViewById(R.id.spnCountries);
        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view can be null or not a TextView, so the spinner's first child is
                // tried instead; if neither is a TextView nothing is styled.
                TextView tv = null;
                if (view instanceof TextView) {
                    tv = (TextView) view;
                } else {
                    if (parent.getCount() > 0) {
                        View child = parent.getChildAt(0);
                        if (child instanceof TextView) {
                            tv = (TextView) child;
                        }
                    }
                }
                if (tv != null) {
                    tv.setTextColor(Color.WHITE);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                    tv.setGravity(Gravity.CENTER);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void addListenerOnButton() {
        btnEnter=(Button)findViewById(R.id.btnEnter);

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner spnCountry=(Spinner)findViewById(R.id.spnCountries);
                String selectedCountry=spnCountry.getSelectedItem().toString().toLowerCase();

                SharedPreferences sharedPref = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                // Saves the same English values as onCreate before opening the panel.
                editor.putString("locale", "en");
                editor.putString("lang_locale", "en");
                editor.commit();
                Session.getInstance().setLocale("en");

                Intent intent = new Intent(MainActivity.this, MainPanelActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     *  GCM相關
     */
    private void gcmChecking(){
        // Registration runs only when Play services is available and no usable id is stored;
        // otherwise the alert's OK finishes this activity.
        if(checkPlayServices()) {
            if (Utils.isEmpty(getRegistrationId())) {
                registerDeviceId();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.google_play_not_found))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MainActivity.this.finish();
                        }
                    }).show();
        }
    }

    private boolean checkPlayServices(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any non-success result gives false. A resolvable error first shows Play services' own
        // dialog, so the user sees it together with the alert from gcmChecking.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                return false;
            }

            return false;
        }
        return true;
    }

    /**
     *  Google 服務註冊ID
     */
    private String getRegistrationId(){
        // An id counts only while its saved version name equals the current one, ignoring case.
        // For example, an id saved under version name X is returned until the app reports another
        // name, and then "" forces a new registration. A missing saved version becomes "".
        String devId = SharePreferenceUtils.get(getApplicationContext(), SharePreferenceUtils.GCM_REGISTRATION_ID, null);
        if(devId != null){
            String savedVersion = SharePreferenceUtils.get(getApplicationContext(), SharePreferenceUtils.GCM_APP_VERSION, null);
            String appVersion = Utils.getAppVersionName(this);

            if(TextUtils.isEmpty(savedVersion)){
                savedVersion = "";
            }
            return savedVersion.equalsIgnoreCase(appVersion) ? devId : "";
        }
        return "";
    }


    private void registerDeviceId(){
        new AsyncTask<Object, Object, String>(){
            // register blocks on the network, so it runs off the main thread. The id is saved with
            // the current version name for getRegistrationId to compare. An empty result means
            // success; otherwise it holds the exception's message.
            @Override
            protected String doInBackground(Object... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(MainActivity.this);
                    String regid = gcm.register(Config.GCM_SENDER_ID);
                    SharePreferenceUtils.save(getApplicationContext(), SharePreferenceUtils.GCM_REGISTRATION_ID, regid);
                    SharePreferenceUtils.save(getApplicationContext(), SharePreferenceUtils.GCM_APP_VERSION,
                            Utils.getAppVersionName(getApplicationContext()));

                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = ex.getMessage();
                }catch(Exception e){
                    e.printStackTrace();
                    msg = e.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Only a non-empty error message is shown as a toast; a successful registration
                // shows nothing.
                if(!Utils.isEmpty(msg)) {
                    Utils.showToast(MainActivity.this, msg);
                }
            }
        }.execute(null, null, null);
    }
}
