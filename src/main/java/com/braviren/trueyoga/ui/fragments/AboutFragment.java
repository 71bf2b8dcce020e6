/*
 * Shows the About page in a WebView, refreshing it from the server and keeping a local cached
 * copy. Creating the view records an analytics screen view, then starts a loader built by
 * reqAbout, which renders any cached HTML at once or shows a progress dialog when nothing is
 * cached. The request sends the cached last-update value. A success response of type "PULL" is
 * saved to the database and rendered, while other codes raise an error alert. Back navigation
 * swaps in a new HomeFragment tagged "HOME".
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
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends BaseFragment {

	/**
	 * Loader id used to start the request and, through loader.getId(), to destroy it once it
	 * finishes.
	 */
	public static int LOADER_GET_ABOUT = 1;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		// Must be assigned before reqAbout runs, because reqAbout renders cached content into this
		// view.
		webView = (WebView) view.findViewById(R.id.webView);
		// allow mixed content HTTP/HTTPS
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
	    }
	    
		// Google Analytics ---------------
    	Tracker t = GoogleAnalytics.getInstance(getActivity()).getTracker("UA-00000000-0");
    	// Anonymous HashMap subclass whose instance initializer fills in the hit parameters.
    	t.send(new HashMap<String, String>() {
    	    {
    	        // In the Measurement Protocol "&t" is the hit type and "&cd" the screen name.
    	        put("&t", "appview");
    	        put("&cd", "About Screen");
    	    }
    	});
    	// --------------------------------------
		getLoaderManager().restartLoader(LOADER_GET_ABOUT, null,
				reqAbout());
		
		((MainPanelActivity)getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_about_us));
		((MainPanelActivity)getActivity()).sendTracker("About Screen");
		return view;
	}

	@Override
	public boolean onBackPressed() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment f = getActivity().getSupportFragmentManager()
				.findFragmentByTag("HOME");
		// Either way a fresh HomeFragment replaces this screen; an existing "HOME" fragment is
		// removed first in the same transaction.
		if (f == null) {
			ft.replace(R.id.fl_content, new HomeFragment(),
					"HOME");
		} else {
			ft.remove(f);
			ft.replace(R.id.fl_content, new HomeFragment(),
					"HOME");
		}
		ft.commit();
		return true;
	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqAbout() {
		// Stays empty when nothing is cached, so the request then carries an empty
		// LastModifiedDate.
		String lastModifiedDate = "";
		CachePoint cp = new DatabaseHelper(getActivity()).getCachePointByModule(DatabaseHelper.MODULE_ABOUT);
		if(cp != null) {
			lastModifiedDate = cp.getLastUpdate();
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			// A null base URL means relative links in the cached HTML have no base to resolve
			// against.
			webView.loadDataWithBaseURL(null, cp.getContent(), "text/html", "utf-8", null);
		} else {
			// The dialog is only shown when there is no cached page to display during the request.
			DialogUtils.showProgressDialog(getActivity());
		}
		
		Map<String, String> param = new HashMap<String, String>();
		param.put("LastModifiedDate", lastModifiedDate);

		return new ApiLoader.Request(getActivity(), Config.GET_ABOUT, param) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
				super.onLoadFinished(loader, json);
				
				// Destroying the loader after its result means the next restartLoader with this id
				// issues a new request; the dialog is hidden even when it was never shown.
				getLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader,
					JSONObject jo) {
				try {
					JSONObject resp = jo.getJSONObject("json_response");
					String stateCode = resp.getString(Config.WS.Response.Parameters.CODE);
					String content = resp.getString("resp_content");

					// The state code arrives as a string; a non-numeric value is ignored like a
					// malformed response.
					if(Integer.parseInt(stateCode) == Config.WS.Response.Codes.SUCCESS) {
						String type = resp.getString("resp_type");
						// A successful response of any other type leaves the cached page on screen
						// unchanged.
						if(type.equals("PULL")) {
							//Store to database
							DatabaseHelper helper = new DatabaseHelper(getActivity());
							// The helper is opened for the insert or update and closed right
							// after.
							helper.open();
							// A stored copy is updated rather than added again.
							CachePoint page = new CachePoint(content, resp.getString("resp_cache_point"), DatabaseHelper.MODULE_ABOUT);
							if (helper.getCachePointByModule(DatabaseHelper.MODULE_ABOUT) == null) {
								helper.insert(page, getActivity());
							} else {
								helper.updateCachePointByModule(page);
							}
							helper.close();
							
							webView.getSettings().setDefaultTextEncodingName("utf-8");
	        				webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						}
					} else {
						// Any non-success code shows the connection error, even if a cached page
						// is already displayed.
						DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
					}
				} catch (JSONException | NumberFormatException e) {
					// malformed response is ignored
				}
			}
		};
	}
}
