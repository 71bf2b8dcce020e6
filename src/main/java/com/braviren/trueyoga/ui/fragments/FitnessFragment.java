/*
 * Shows one health-tips listing as HTML in a WebView. The listing arrives through newInstance, and
 * its fitness id is sent to the fitness-detail endpoint. The returned content is rendered scaled
 * to the screen width, and the loader is destroyed and the progress dialog hidden once the result
 * arrives.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FitnessFragment extends Fragment {
	public static int LOADER_GET_FITNESS_LISTING = 1;
	private HealthTipsListing htl;
	private int pageId;
	private WebView webView;
	
	public static FitnessFragment newInstance(HealthTipsListing _htl) {
		FitnessFragment fragment = new FitnessFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(HealthTipsListing.class.getSimpleName(), _htl);
		fragment.setArguments(bdl);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the fragment_about layout, which supplies the webView id used below.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		((MainPanelActivity) getActivity()).sendTracker("Health Tips Screen");
		webView = (WebView) view.findViewById(R.id.webView);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		Bundle bdl = getArguments();
		if(bdl!=null){
			htl = bdl.getParcelable(HealthTipsListing.class.getSimpleName());
		}
	
		
		if(htl!=null){	
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			pageId = Integer.parseInt(htl.getFitnessID());
			// An id of 0 skips the request entirely. Because reqApis is never called, no progress
			// dialog appears either.
			if (pageId != 0) {
				getLoaderManager().restartLoader(
				LOADER_GET_FITNESS_LISTING, null, reqApis());
			}
		}
		
		return view;
	}
	
	/**
	 * Copies pageId into the parameters and shows the dialog at call time, so pageId must be set
	 * before this runs. Only a success code loads content. A JSON error shows the connection
	 * alert.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", "2013-09-16 16:59:41");
		param.put("id", pageId);
	

		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(), Config.GET_FITNESS_DETAIL, param) {

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject jsonResponse = data
							.getJSONObject("json_response");
					int respstateCode = Integer.parseInt(jsonResponse.getString(Config.WS.Response.Parameters.CODE));
					String content = jsonResponse.getString("resp_content");
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {
						
						webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(
							getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}
				
			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				// Removes the finished loader from this fragment's LoaderManager and hides the
				// dialog that reqApis showed, on success and on failure alike.
				super.onLoadFinished(loader, data);
			    //destroy the loader id
				getLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

		};
	}

	
}
