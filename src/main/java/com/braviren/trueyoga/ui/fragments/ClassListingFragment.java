/*
 * Shows a class schedule list and handles the club, schedule and booking requests behind it.
 * Creating the view starts a chain: the club location request runs first, its finish starts the
 * club type request, and that request hides the progress dialog the location step opened. A
 * schedule search runs only when searchClass is called. Each search response replaces
 * arrClassSchedule and hands that list to the adapter. Row selection and bookClass read that list
 * by position, and a successful booking changes an entry's status in place so the adapter shows
 * it.
 */
package com.braviren.trueyoga.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.ClassListingAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListingFragment extends Fragment {
	
	/**
	 * Stays null until setSelectedDate is called. It is passed unchanged to ClassDetailFragment
	 * when a row is opened.
	 */
	private Calendar selectedDate;
	private View view; 
	private ListView lv_class_listing;
	/**
	 * Each request kind has its own loader id, so restartLoader replaces only a pending request of
	 * the same kind and leaves the others running.
	 */
	public static int LOADER_GET_CLUB_LOCATION = 1;
	public static int LOADER_GET_CLUB_TYPE = 2;
	public static int LOADER_GET_CLASS_SCHEDULE = 3;
	public static int LOADER_BOOK_CLASS_SCHEDULE = 4;

	public Button btnBookClass;
	private ClassListingAdapter classListingAdapter;
	/**
	 * Replaced by every schedule response. Positions used by selectItem, addListenerOnButton and
	 * bookClass index into whichever list is current.
	 */
	private ArrayList<ClassSchedule> arrClassSchedule;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class_listing, container, false);
		
		((MainPanelActivity) getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_class_schedule));
		TextView tv_selectedDate = (TextView) view.findViewById(R.id.tv_selectedDate);
		lv_class_listing = (ListView) view.findViewById(R.id.lv_classListing);

		((MainPanelActivity) getActivity()).sendTracker("Class Listing Screen") ;
		
		// Starts empty until the first search response replaces it.
		arrClassSchedule = new ArrayList<ClassSchedule>();
		
		// The adapter gets its own empty list plus this fragment and the date view. Schedule rows
		// reach it only through setArr_source after a search.
		classListingAdapter = new ClassListingAdapter(getActivity(),new ArrayList<ClassSchedule>(), this, tv_selectedDate);
		lv_class_listing.setAdapter(classListingAdapter);

		lv_class_listing.setOnItemClickListener(onItemClickListener);
		// Uses restartLoader rather than initLoader, so a recreated view starts a fresh location
		// request instead of reattaching to an old one.
		getLoaderManager().restartLoader(LOADER_GET_CLUB_LOCATION, null, reqLocApi());
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The member may not be ready when the view is built. This fills it the first time the
		// activity has one and never replaces a member already set.
		if(classListingAdapter.getM() == null){
			Member m = ((MainPanelActivity) getActivity()).getMember();
			if(m!=null) classListingAdapter.setM(m);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> myAdapter, View myView, int position, long mylng) {
			
			selectItem(position);
		}

	};

	public void selectItem(int position) {
		
        // Open the class detail for the selected schedule
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        
        Fragment prev = getFragmentManager().findFragmentByTag("");
        
        // List row positions are one ahead of arrClassSchedule indexes here: tapping row 3 opens
        // arrClassSchedule.get(2).
        ClassSchedule cs = arrClassSchedule.get(position-1);
        
        // A schedule without a class ID neither opens the detail screen nor marks its row checked.
        if(cs.getClassID() != null){
	        ClassDetailFragment myFrag = ClassDetailFragment.newInstance(cs,selectedDate);
	        
	        // The tag and the back stack name are the same string, so pressing back pops the
	        // detail screen and returns to this listing.
	        ft.replace(R.id.fl_content, ClassDetailFragment.newInstance(cs,selectedDate),"ClassDetailFragment");
	
	        // Add the transaction to the back stack so the user can navigate back
	        ft.addToBackStack("ClassDetailFragment");
	        ft.commit();
	        lv_class_listing.setItemChecked(position, true);
        }
	}
    
    /**
     * btnBookClass is only dereferenced, never assigned, in this class, so it has to be set before
     * this runs. The listener is attached only when the class name at pos matches the literal.
     */
    public void addListenerOnButton(int pos) {
    	// Only for the Tampiness Junction class
    	if (arrClassSchedule.get(pos).getClassName().equals("Tampiness Junction")) {	
    	btnBookClass.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View arg0) {
    						
    			Intent gotoClassDetail = new Intent(getActivity(), MainPanelActivity.class);
    			startActivity(gotoClassDetail);
    			
    		}
    		
    	});
    	}
    } 

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(Calendar selectedDate) {
		this.selectedDate = selectedDate;
	}
	
	/**
	 * The progress dialog opens when these callbacks are built, not when the load runs. It stays
	 * up until the club type request finishes in reqClassTypeApi.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqLocApi() {

		// Setup loader parameter
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("LastModifiedDate", "2013-09-16 16:59:41");
		params.put("ClubCount", "2");
		
		DialogUtils.showProgressDialog(getActivity());
		
		return new ApiLoader.Request(getActivity(), Config.GET_CLUB_LISTING, params) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
				super.onLoadFinished(loader, json);
				
				// Destroying the finished loader stops the LoaderManager from redelivering this
				// result to these callbacks later.
				getLoaderManager().destroyLoader(loader.getId());
				
				// The club type request follows whenever the location loader finishes, whether or
				// not its response parsed.
				getLoaderManager().restartLoader(LOADER_GET_CLUB_TYPE, null, reqClassTypeApi());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject json) {		

				ArrayList<ClubLocation> arrClublocation = new ArrayList<ClubLocation>();
				try {
					int stateCode = Integer.parseInt(json.getString(Config.WS.Response.Parameters.CODE));
					// json_response is read before the code is checked, so a response without that
					// array lands in the catch block with the same connection error.
					JSONArray arrJsonCol = json.getJSONArray("json_response");
					
					if (stateCode == Config.WS.Response.Codes.SUCCESS) {
						JSONObject colData;

						// Bikram clubs first, then True Yoga, then the rest
						ArrayList<ClubLocation> mCLocA = new ArrayList<ClubLocation>(); 
						ArrayList<ClubLocation> mCLocB = new ArrayList<ClubLocation>();
						ArrayList<ClubLocation> mCLocC = new ArrayList<ClubLocation>();
						
						ClubLocation cl;
						
						// Locations are split into three buckets by club type, and each bucket
						// keeps response order. Types [True Yoga, Other, Bikram] end up ordered
						// Bikram, True Yoga, Other.
						for (int i = 0; i < arrJsonCol.length(); i++) {
							colData = arrJsonCol.getJSONObject(i);
							
							cl = new ClubLocation(colData);
							
							if (cl.getClub_type().equals("Bikram")){	
								mCLocA.add(cl);
							} else if (cl.getClub_type().equals("True Yoga")){	
								mCLocB.add(cl);
							} else {
								mCLocC.add(cl);
							}	
								
						}
						
						arrClublocation.addAll(mCLocA);
						arrClublocation.addAll(mCLocB);
						arrClublocation.addAll(mCLocC);
								
						// Set only on success, so a failed response leaves the adapter's previous
						// location list in place.
						classListingAdapter.setClubLocListing(arrClublocation);
						classListingAdapter.notifyDataSetChanged();

					}
					else
						DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection),"Warning");
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection), "Warning");
				}

			}

		};
	}
	
	public void searchClass(Map<String, Object> params){
		// The params go straight to the schedule service. Each call replaces any pending search
		// under the same loader id.
		getLoaderManager().restartLoader(LOADER_GET_CLASS_SCHEDULE, null, reqClassScheduleApi(params));
	}
	
	public LoaderManager.LoaderCallbacks<JSONObject> reqClassScheduleApi(Map<String, Object> params) {

		// Shown for every search and hidden in onLoadFinished.
		DialogUtils.showProgressDialog(getActivity());
		
		return new ApiLoader.Request(getActivity(), Config.GET_CLASS_SCHEDULE, params) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
				super.onLoadFinished(loader, json);
				getLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject json) {		
								
				// A fresh list is made before parsing, so positions from an earlier search stop
				// being valid once this response arrives.
				arrClassSchedule = new ArrayList<ClassSchedule>();
				try {
					int stateCode = Integer.parseInt(json.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrJsonCol = json.getJSONArray("json_response");
					
					if (stateCode == Config.WS.Response.Codes.SUCCESS) {
						JSONObject colData;
						ClassSchedule cs;
						
						for (int i = 0; i < arrJsonCol.length(); i++) {
							colData = arrJsonCol.getJSONObject(i);
							cs = new ClassSchedule(colData);
							
							// The booked check runs second, so an entry flagged both ways ends as
							// BOOKED. An entry flagged neither way keeps the status set by its
							// constructor.
							if (cs.getIsInWaitList())
								cs.setStatus("WAIT_LIST");
							if (cs.getIsBooked())
								cs.setStatus("BOOKED");
							
							arrClassSchedule.add(cs);

						}
					}
					else
						DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.class_not_found),"Warning");
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.class_not_found),"Warning");
				}
				// The adapter receives the same list instance, so status changes made later by
				// bookClass show up after notifyDataSetChanged; a failed search leaves it empty.
				classListingAdapter.setArr_source(arrClassSchedule);
				classListingAdapter.notifyDataSetChanged();
			}

		};
	}

	
	/**
	 * Sends no parameters and opens no dialog of its own. Its onLoadFinished hides the dialog
	 * opened in reqLocApi.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqClassTypeApi() {

		// Setup loader parameter
		Map<String, Object> params = new HashMap<String, Object>();
		
		return new ApiLoader.Request(getActivity(), Config.GET_CLUB_TYPE, params) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
				super.onLoadFinished(loader, json);
				getLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject json) {		
								
				ArrayList<String> arrClubType = new ArrayList<String>();
				try {
					int stateCode = Integer.parseInt(json.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrJsonCol = json.getJSONArray("json_response");
					
					if (stateCode == Config.WS.Response.Codes.SUCCESS) {
						JSONObject colData;
						
						for (int i = 0; i < arrJsonCol.length(); i++) {
							colData = arrJsonCol.getJSONObject(i);				
							// Each element adds its resp_category string in response order, and
							// duplicates are kept.
							arrClubType.add(colData.getString("resp_category"));
						}
						classListingAdapter.setClubTypeListing(arrClubType);
						classListingAdapter.notifyDataSetChanged();
					}
					else
						DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection),"Warning");
				} catch (JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.err_connection), "Warning");
				}

			}

		};
	}
	
	/**
	 * Unlike selectItem, position is used directly as an arrClassSchedule index with no offset. It
	 * is final so the anonymous callbacks can read it.
	 */
	public void bookClass(Map<String, Object> params, final int position){
		
		DialogUtils.showProgressDialog(getActivity());
		getLoaderManager().restartLoader(LOADER_BOOK_CLASS_SCHEDULE, null, new ApiLoader.Request(getActivity(), Config.GET_BOOK_CLASS, params) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject json) {
				super.onLoadFinished(loader, json);
				getLoaderManager().destroyLoader(loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject m_json) {
				
				try {
					// optJSONObject gives null when json_response is missing or not an object. The
					// code then stays 0 and is compared like any other code.
					JSONObject sucData = m_json.optJSONObject("json_response");
					int stateCodeSuc = 0;
					if(sucData != null)
						stateCodeSuc = Integer.parseInt(sucData.getString(Config.WS.Response.Parameters.CODE));
					
					if (stateCodeSuc == Config.WS.Response.Codes.SUCCESS){
						
						// An entry whose status is WAITING moves to the wait list, and every other
						// status becomes BOOKED. The change is made in the shared list, so
						// notifyDataSetChanged alone refreshes the row.
						if(arrClassSchedule.get(position).getStatus().equals("WAITING")) {
							arrClassSchedule.get(position).setStatus("WAIT_LIST");
							classListingAdapter.notifyDataSetChanged();
							DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.in_wait_list),"Successful");
						} else {
							arrClassSchedule.get(position).setStatus("BOOKED");
							classListingAdapter.notifyDataSetChanged();
							DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.booked_success),"Successful");
						}
					}
					else if(stateCodeSuc == Config.WS.Response.Codes.CUSTOM_ERROR)
						DialogUtils.showGeneralErrorAlert(getActivity(),sucData.getString(Config.WS.Response.Parameters.MESSAGE),"Warning");
					else
						DialogUtils.showGeneralErrorAlert(getActivity(),getActivity().getString(R.string.booked_failed),"Warning");

				} catch (JSONException e) {
					// A malformed booking response shows the connection error under the title
					// ERROR instead of Warning.
					DialogUtils.showGeneralErrorAlert(getActivity(),getActivity().getString(R.string.err_connection),"ERROR");
				}
								
			}
		});
	}
}
