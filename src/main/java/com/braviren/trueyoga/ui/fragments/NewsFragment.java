/*
 * Shows news and events as HTML in a WebView, backed by a locally stored copy. reqNews first loads
 * any cached page for the news module and sends its last-update value as LastModifiedDate. With no
 * cache it sends an empty date and shows a progress dialog instead. When the server answers with a
 * PULL reply, the new content is saved over any stored copy and displayed. Back navigation swaps
 * in a new home fragment.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment  {


    private WebView webView;
    public static int LOADER_GET_NEWS = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_news_event));
        ((MainPanelActivity) getActivity()).sendTracker("News Screen");
        webView = (WebView)view.findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Together these make the page honour its viewport settings and start zoomed out to fit
        // the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);


        // webView must already be assigned, because reqNews writes the cached page into it while
        // building the request.
        getLoaderManager().restartLoader(LOADER_GET_NEWS, null, reqNews());
        return view;
    }

    /**
     * Builds the callbacks for the news request. Any cached page is shown before the network reply
     * comes back.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqNews() {
    String timestamp = "";
        CachePoint cp = new DatabaseHelper(getActivity()).getCachePointByModule(DatabaseHelper.MODULE_NEWS);

        if(cp != null){
            timestamp = cp.getLastUpdate();
            webView.loadDataWithBaseURL(null, cp.getContent(), "text/html", "utf-8", null);
        }else {
            // The dialog is shown only when there is no cached page to look at.
            DialogUtils.showProgressDialog(getActivity());
        }

        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("LastModifiedDate", timestamp);

        return new ApiLoader.Request(getActivity(), Config.GET_NEWS,
                mapParams) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader,
                                       JSONObject data) {
                super.onLoadFinished(loader, data);

                // Destroying the loader after delivery keeps the same result from being delivered
                // again on re-attach.
                getLoaderManager().destroyLoader(
                        loader.getId());

                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                String stateCode, content;
                JSONObject jsonObj;
                String responseType;

                try {
                    jsonObj = data.getJSONObject("json_response");
                    stateCode = jsonObj.getString(Config.WS.Response.Parameters.CODE);
                    int stateC = Integer.parseInt(stateCode);
                    content = jsonObj.getString("resp_content");
                    if (stateC == Config.WS.Response.Codes.SUCCESS) {
                        responseType = jsonObj.getString("resp_type");
                        // Only a PULL reply stores and shows content; a successful reply of any
                        // other type leaves the cached page in place.
                        if(responseType.equals("PULL")){
                            DatabaseHelper db  = new DatabaseHelper(getActivity());
                            db.open();
                            // The server's cache point becomes the LastModifiedDate for the next
                            // request; a stored copy is updated rather than added again.
                            CachePoint page = new CachePoint(content, jsonObj.getString("resp_cache_point"),DatabaseHelper.MODULE_NEWS);
                            if (db.getCachePointByModule(DatabaseHelper.MODULE_NEWS) == null) {
                                db.insert(page, getActivity());
                            } else {
                                db.updateCachePointByModule(page);
                            }
                            db.close();

                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }

                    } else {
                        DialogUtils
                                .showGeneralErrorAlert(
                                        getActivity(),
                                        getString(R.string.err_connection),
                                        "Warning");
                    }

                } catch (JSONException e) {
                    // A missing field ends here; any cached page already loaded stays in the
                    // WebView.
                    DialogUtils.showGeneralErrorAlert(getActivity(),
                            getString(R.string.err_connection), "Warning");
                }

            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // The home fragment is always placed under this tag, and the same tag is how an existing
        // one is found.
        final String tag = "HOME";

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        Fragment lastFragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // Check if the Fragment exists
        HomeFragment fragment;
        if (null == lastFragment) {
            fragment = new HomeFragment();

        } else { // If the Fragment already exist.Remove it
            // The remove and the replace share one transaction, so an existing home instance is
            // swapped for a fresh one; both branches create a new HomeFragment.
            ft.remove(lastFragment);
            fragment = new HomeFragment();
        }

        ft.replace(R.id.fl_content, fragment, tag);
        ft.commit();

        // Reports the back press as handled, whichever branch ran.
        return true;
    }

}
