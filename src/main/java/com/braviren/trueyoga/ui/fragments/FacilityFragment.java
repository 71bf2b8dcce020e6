/*
 * Lists facilities. The list first shows the copies stored in the local database, then is brought
 * up to date from a club-listing request. The request sends the last stored cache point and club
 * count. When the server answers with new rows, each row replaces any stored facility with the
 * same club id, in both the list and the database, and the cache point is saved for the next call.
 * facilityList is shared between onCreateView and the loader callback, which edits it in place and
 * then attaches a new adapter. Back navigation always returns to a fresh home fragment.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.FacilityAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacilityFragment extends BaseFragment {
	private ArrayList<Facilities> facilityList;
	private FacilityAdapter facilityAdapter;
	private ListView lv_facilities;
	/**
	 * Loader id for the club-listing request. It is only unique within this fragment's own
	 * LoaderManager.
	 */
	public static int LOADER_GET_CLUB_LISTING = 1;
	private ArrayList<String> clubID;
	private ArrayList<String> clubTel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View facilityView = inflater.inflate(R.layout.fragment_facility,
				container, false);
		((MainPanelActivity) getActivity()).getTvBarTitle().setText(
				getResources().getString(R.string.lbl_facilities));

		lv_facilities = (ListView) facilityView.findViewById(R.id.lv_facilities);
		((MainPanelActivity) getActivity()).sendTracker("Facility Screen");
		// Load stored facilities from DB
		DatabaseHelper db = new DatabaseHelper(getActivity());
		db.open();
		// This list is kept and later edited in place by the loader callback, so it must be filled
		// before restartLoader is called.
		facilityList = db.getAllFacilities();
		facilityAdapter = new FacilityAdapter(getActivity(), facilityList);
		lv_facilities.setAdapter(facilityAdapter);
		db.close();
		// The request starts after the stored list is on screen, so cached facilities stay visible
		// while the update loads.
		getLoaderManager().restartLoader(LOADER_GET_CLUB_LISTING, null,
				reqApis());
		return facilityView;
	}

	/**
	 * Reads the sg_Facilities cache point to decide what to ask for. With no cache point it sends
	 * an empty date and a count of "0", which amounts to a full fetch.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqApis() {
		DatabaseHelper db = new DatabaseHelper(getActivity());
		CachePoint currentCachePoint = db.getCachePointByModule(
				"sg_Facilities");
		String latestUpdate = "";
		String clubCount = "0";
		// Use the stored cache point if there is one
		if (currentCachePoint != null) {
			latestUpdate = currentCachePoint.getLastUpdate();
			clubCount = currentCachePoint.getContent();
		} else {
			// The progress dialog appears only on this first, uncached fetch. onLoadFinished hides
			// it in every case.
			DialogUtils.showProgressDialog(getActivity());
		}
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("LastModifiedDate", latestUpdate);
		param.put("ClubCount", clubCount);
		param.put("imgDimension", "small");

		return new ApiLoader.Request(getActivity(), Config.GET_CLUB_LISTING, param) {
			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					// Unlike the detail requests, this response carries its code and resp_type at
					// the top level rather than inside json_response.
					int respstateCode = Integer.parseInt(data.getString(Config.WS.Response.Parameters.CODE));
					if (respstateCode == Config.WS.Response.Codes.SUCCESS) {
						String respType = data.getString("resp_type");
						// Only a PULL response carries rows. Any other type leaves the list and
						// the database unchanged.
						if (respType.equals("PULL")) {
							JSONArray jsonResponse = data
									.getJSONArray("json_response");
							Facilities fac;
							ArrayList<Facilities> clubListing = new ArrayList<Facilities>();
							ArrayList<Facilities> spaListing = new ArrayList<Facilities>();
							ArrayList<Facilities> packageListing = new ArrayList<Facilities>();
							ArrayList<Facilities> promotionListing = new ArrayList<Facilities>();
							DatabaseHelper db = new DatabaseHelper(
									getActivity());
							db.open();
							DatabaseHelper dbHelper = new DatabaseHelper(
									getActivity());
							CachePoint cp = dbHelper.getCachePointByModule(
									"sg_Facilities");

							// Saves the response's club count and cache point under the
							// sg_Facilities module, where the next call to reqApis reads them. It
							// is inserted the first time and updated after that.
							CachePoint currentCachePoint = new CachePoint(
									data.getString("resp_club_count"),
									data.getString("resp_cache_point"),
									"sg_Facilities");
							// Insert the cache point or update the existing one
							if (cp == null) {
								db.insert(currentCachePoint, getActivity());
							} else {
								db.updateCachePointByModule(currentCachePoint);
							}
							for (int i = 0; i < jsonResponse.length(); i++) {
								JSONObject row = jsonResponse.getJSONObject(i);
								fac = new Facilities(row);
								// Type "1" is a club, "2" a spa and "4" a promotion. Every other
								// value, including an empty one, goes into the package group.
								if (fac.getClubType().equals("1")) {
									clubListing.add(fac);
								} else if (fac.getClubType().equals(
										"2")) {
									spaListing.add(fac);
								} else if (fac.getClubType().equals(
										"4")) {
									promotionListing.add(fac);
								} else {
									packageListing.add(fac);
								}
								// A facility sent again replaces its stored copy in the list and
								// the database.
								for (int j = facilityList.size() - 1; j >= 0; j--) {
									// The loop runs backwards so that removing an entry does not
									// shift the indices still to be checked. Every duplicate of
									// the id is removed, not only the first.
									if (fac.getClubId().equals(facilityList.get(j).getClubId())) facilityList.remove(j);
								}
								// Deleting and then inserting turns a returned row into a
								// replacement of its stored copy.
								db.remove(DatabaseHelper.sg_Facilities, "clubId", fac.getClubId());
								db.insert(fac, getActivity());
							}
							db.close();
							// Show club type 4 entries first
							facilityList.addAll(promotionListing);
							// The new groups are appended after the stored entries that remain.
							// For example, with stored [A, B] and a response of B (type 1) and C
							// (type 4), B is removed, leaving [A], and the result is [A, C, B].
							facilityList.addAll(clubListing);
							facilityList.addAll(spaListing);
							facilityList.addAll(packageListing);
							// A new adapter is built over the same list instead of notifying the
							// old one.
							facilityAdapter = new FacilityAdapter(getActivity(),
									facilityList);
							lv_facilities.setAdapter(facilityAdapter);
						} 
					} else {
						DialogUtils.showGeneralErrorAlert(
								getActivity(),
								getString(R.string.err_connection),
								"Warning");
					}
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getString(R.string.err_connection),
							"Warning");
				}
			}

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// destroy the loader id
				getLoaderManager()
						.destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}
		};
	}

	@Override
	public boolean onBackPressed() {
		// Any existing HOME fragment is removed and replaced by a new HomeFragment under the same
		// tag. The method returns true in every case.
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = getActivity()
				.getSupportFragmentManager().findFragmentByTag("HOME");
		if (fragment == null) {
			fragment = new HomeFragment();
		} else {
			ft.remove(fragment);
			fragment = new HomeFragment();
		}
		ft.replace(R.id.fl_content, fragment, "HOME");
		ft.commit();
		return true;
	}
}
