/*
 * Login screen. Tapping login restarts a loader that sends barcode, password, device token and OS
 * to the member-login endpoint while a progress dialog shows. On a success code, the reply and
 * password are saved to shared preferences, the barcode is sent to a notification login service,
 * and the screen closes. A custom-error code shows the server's message, any other outcome shows a
 * generic failure, and close just finishes the activity.
 */
package com.braviren.trueyoga.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.webservice.APIClient;
import com.braviren.trueyoga.webservice.dto.login.LoginRequstDTO;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loader id: restartLoader with this id replaces any earlier login request, so only the latest
     * tap's result is delivered.
     */
    public static int LOADER_GET_MEMBER_LOGIN = 1;
    public Button btnClose,btnLogin;
    public EditText userName;
    public EditText password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隱藏標題
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_login);

        btnClose = (Button)super.findViewById(R.id.btnClose);
        userName = (EditText)super.findViewById(R.id.etUsername);
        password = (EditText)super.findViewById(R.id.password);
        btnLogin=(Button)super.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        if(v==btnClose){
            finish();
        }
        if(v==btnLogin){
            // reqMemberLogin runs at tap time, so each tap reads the current field text and shows
            // a fresh progress dialog.
            getSupportLoaderManager().restartLoader(LOADER_GET_MEMBER_LOGIN, null, reqMemberLogin());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }


    /**
     * Builds the parameters and opens the progress dialog before returning the callbacks;
     * onLoadFinished hides the dialog again.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqMemberLogin(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("strMemberBarcode", userName.getText().toString());
        params.put("strMemberPassword", password.getText().toString());
        params.put("strDeviceID", SharePreferenceUtils.getDeviceToken(this));
        params.put("strDeviceOS", "ANDROID");

        DialogUtils.showProgressDialog(this);
        return new ApiLoader.Request(this, Config.GET_MEMBER_LOGIN, params){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);

                // Destroying the finished loader drops its cached result, so it is not delivered a
                // second time.
                getSupportLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(LoginActivity.this);
            }

            // Expects a json_response object whose code is a string parsed to int. A missing key
            // throws JSONException, which ends in the generic failure alert.
            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                try {
                    JSONObject jsonObject = data.getJSONObject("json_response");
                    int stateCode = Integer.parseInt(jsonObject.getString(Config.WS.Response.Parameters.CODE));
                    if(stateCode==Config.WS.Response.Codes.SUCCESS){
                        SharedPreferences sharedPref = getSharedPreferences(Config.PREF_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        // The whole response object is stored as text under "memberLogin" and the
                        // typed password under "userPassword"; commit writes synchronously before
                        // the next step.
                        editor.putString("memberLogin", jsonObject.toString());
                        editor.putString("userPassword", password.getText().toString());
                        editor.commit();
                        // Runs before finish() so the barcode is read while the field still holds
                        // the typed value.
                        loginAPI(userName.getText().toString());
                        finish();
                    }else if(stateCode==Config.WS.Response.Codes.CUSTOM_ERROR){
                        DialogUtils.showGeneralErrorAlert(LoginActivity.this, jsonObject.getString(Config.WS.Response.Parameters.MESSAGE), "Warning");
                    }else{
                        DialogUtils.showGeneralErrorAlert(LoginActivity.this, getString(R.string.login_failed), "Error");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(LoginActivity.this, getString(R.string.login_failed), "Error");
                }
            }
        };
    }

    /**
     * Serialises a DTO holding only the barcode with Gson and hands it, with the notification
     * service's login address, to APIClient.LoginAndRegister.
     */
    private void loginAPI(String id){
        LoginRequstDTO data = new LoginRequstDTO();
        APIClient mAPIClient = new APIClient();
        Gson gson = new Gson();
        data.setBarcodeId(id);
        mAPIClient.LoginAndRegister(LoginActivity.this, "https://notify-service.example/api/customer/login", gson.toJson(data));
    }
}
