/*
 * Shows one scheduled class for a chosen day, colours its card and book button by the class
 * status, and lets a logged-in member book the class or join its wait list. onCreateView reads the
 * schedule and date from the arguments set by newInstance, fills the labels, then starts a loader
 * that fetches the class-type description into classDesc. A tap on the button sends a visitor with
 * no member to LoginActivity; for AVAILABLE or WAITING classes a confirmation dialog leads to
 * bookThisClass, which starts a second loader that posts the booking. Each loader shows a progress
 * dialog when its callbacks are built, then hides it and destroys the loader by id once loading
 * finishes.
 */
package com.braviren.trueyoga.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailFragment extends Fragment {
	/**
	 * The two ids keep the description request and the booking request apart in this fragment's
	 * LoaderManager.
	 */
	public static int LOADER_GET_CLASS_DETAIL_PAGE = 1;
	public static int LOADER_BOOK_CLASS_SCHEDULE = 2; 
	private TextView lblMonth;
	private TextView lblDate;
	private TextView lblDay;
	private TextView lblClassName;
	private TextView lblTime;
	private TextView lblStudio;
	private TextView lblTrainer;
	private TextView lblClassType;
	
	private TextView titleDesc;
	private TextView classDesc;
	private String _month;
	private String _date;
	private String _day;
	
 	private Calendar cal;
 	private ClassSchedule c_schedule;
	private Member m;
	private ClassListingFragment f;
	
	private int typeID;
	private String bookType = "1";
	
	private Calendar selectedDate;	
	
	/**
	 * Both values are stored under their class's simple name, the same keys onCreateView uses to
	 * read them back.
	 */
	public static ClassDetailFragment newInstance(ClassSchedule classSchedule,Calendar selectedDate){
		ClassDetailFragment fragment = new ClassDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable(ClassSchedule.class.getSimpleName(), classSchedule);
		bundle.putSerializable(Calendar.class.getSimpleName(), selectedDate);
		fragment.setArguments(bundle);
		return fragment;
	} 
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_class_detail,container, false);
		
		((MainPanelActivity)getActivity()).sendTracker("Class Detail Screen");
		
		Bundle arguments = getArguments();
		if (arguments != null) {
			c_schedule = arguments.getParcelable(ClassSchedule.class.getSimpleName());
			cal = (Calendar) arguments.getSerializable(Calendar.class.getSimpleName());
		}
		
		// This is null when no member is logged in, and the click handler relies on that to choose
		// between login and booking.
		m = ((MainPanelActivity)getActivity()).getMember();
		
		// Without a schedule in the arguments, the inflated view is returned with no labels bound
		// and no request started.
		if(c_schedule != null){
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.container);
			
			lblMonth = (TextView) view.findViewById(R.id.lblMonth);
			lblDate = (TextView) view.findViewById(R.id.lblDate);
			lblDay = (TextView) view.findViewById(R.id.lblDay);
			lblClassName = (TextView) view.findViewById(R.id.lblClassName);
			lblStudio = (TextView) view.findViewById(R.id.lblStudio);
			lblTrainer = (TextView) view.findViewById(R.id.lblTrainer);
			lblClassType = (TextView) view.findViewById(R.id.lblClassType);
			lblTime = (TextView) view.findViewById(R.id.lblTime);
			
			titleDesc = (TextView) view.findViewById(R.id.titleDesc); 
			classDesc = (TextView) view.findViewById(R.id.classDesc);
			
			final Button button = (Button) view.findViewById(R.id.btnBookClassDetail);
			// The status tests are separate exact string matches, so AVAILABLE matches none of
			// them and keeps the layout's default drawables; WAITING also sets bookType to 2.
			if(c_schedule.getStatus().equals("WAITING")){
				button.setBackgroundResource(R.drawable.btn_book_class_waiting);
				bookType = "2";
				lblMonth.setBackgroundResource(R.color.waiting);
				layout.setBackgroundResource(R.drawable.layout_border_waiting);
			}
			if(c_schedule.getStatus().equals("FULL")){
				button.setBackgroundResource(R.drawable.btn_book_class_full);
				lblMonth.setBackgroundResource(R.color.full);
				layout.setBackgroundResource(R.drawable.layout_border_red);
			}
			if(c_schedule.getStatus().equals("BOOKED")){
				button.setBackgroundResource(R.drawable.btn_book_class_booked);
				lblMonth.setBackgroundResource(R.color.booked);
				layout.setBackgroundResource(R.drawable.layout_border_booked);
			}
			
			if(c_schedule.getStatus().equals("NOT_AVAILABLE")){
				lblMonth.setBackgroundResource(R.color.booked);
				layout.setBackgroundResource(R.drawable.layout_border_booked);
				button.setVisibility(View.INVISIBLE);
			}
			if(c_schedule.getStatus().equals("CLOSED")){
				button.setBackgroundResource(R.drawable.btn_book_class_closed);
				lblMonth.setBackgroundResource(R.color.booked);
				layout.setBackgroundResource(R.drawable.layout_border_booked);
			}
			// UNPUBLISHED hides the whole root layout, whatever styling the earlier checks
			// applied.
			if(c_schedule.getStatus().equals("UNPUBLISHED")){
				LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
				ll_root.setVisibility(View.GONE);
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A logged-in member who taps on a FULL, BOOKED, CLOSED or NOT_AVAILABLE class
					// gets no dialog and nothing happens.
					if(m == null){
						Intent i = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(i); 
					}
					else {
						if(c_schedule.getStatus().equals("AVAILABLE") || c_schedule.getStatus().equals("WAITING")){
							String msg = "";
							if(c_schedule.getStatus().equals("AVAILABLE"))
								msg = "Are you sure want to book " + c_schedule.getClassName() + " class?";
							else
								msg = "Are you sure you want to join the WAIT LIST for "+ c_schedule.getClassName() +  " class?";
							
							new AlertDialog.Builder(getActivity())
						    .setTitle("Confirmation")
						    .setMessage(msg)
						    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						        	// Only YES starts a network request; NO just dismisses the
						        	// dialog.
						        	bookThisClass();
						        }
						     })
						    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int id) {
						    		dialog.dismiss();
						        }
						    }).show();
							
						}
					}
				}
			});
			
			// The patterns give a short month name, a zero-padded day of month (day 5 shows as 05)
			// and the full weekday name, with month and weekday upper-cased below.
			if(cal != null){
				_month = Utils.formatDate(cal, "MMM");
				_date = Utils.formatDate(cal, "dd");
				_day = Utils.formatDate(cal, "EEEE");
			}
					
			lblMonth.setText(_month.toUpperCase());
			lblDate.setText(_date);
			lblDay.setText(_day.toUpperCase());
			
			lblClassName.setText(c_schedule.getClassName());
			lblStudio.setText(c_schedule.getClubName());
			lblTrainer.setText(c_schedule.getTrainer());
			lblClassType.setText("YOGA");
			lblTime.setText(c_schedule.getStartTime() +" - "+ c_schedule.getEndTime());
			
			titleDesc.setText("BEGINNER'S LEVEL, MULTI-LEVEL");
			
			// typeID must be set before reqClassDetailApi is called, because that method reads it
			// while building the request parameters; restartLoader discards any earlier loader
			// with the same id.
			typeID = c_schedule.getTypeID();
			getLoaderManager().restartLoader(LOADER_GET_CLASS_DETAIL_PAGE, null, reqClassDetailApi());
		}	
		
		return view;
	}
	
	/**
	 * Reached only from the confirmation dialog, after the click handler has checked that a member
	 * exists.
	 */
	public void bookThisClass(){		
		getLoaderManager().restartLoader(LOADER_BOOK_CLASS_SCHEDULE, null, reqBookClassScheduleApi());
	}
		
	/**
	 * The progress dialog appears as soon as this method builds the callbacks, not when the loader
	 * starts, and onLoadFinished hides it.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqClassDetailApi() {
		Map<String, Object> extraParams = new HashMap<String, Object>(); 
		extraParams.put("intClassTypeID", typeID); 
		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(), Config.GET_CLASS_DETAIL_DESC, extraParams) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(loader.getId()); 
				DialogUtils.hideProgressDialog(getActivity());
			}
			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject response) {
				try
        		{					
					// The reply is expected to wrap a code and resp_content inside json_response;
					// the code arrives as a string and is parsed to an int before comparison.
					JSONObject object = response.getJSONObject("json_response");
					int resp_state_code = Integer.parseInt(object.getString(Config.WS.Response.Parameters.CODE));
					String respContent = object.getString("resp_content");
					
					if(resp_state_code == Config.WS.Response.Codes.SUCCESS){
						// On success the description is rendered as HTML; any other code, or a
						// missing key, shows the connection-error alert instead.
						classDesc.setText(Html.fromHtml(respContent));
					} 
					else{						
						DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");					
					}
        		}
				catch(JSONException e)
				{
					DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
				}  
			}
		};
	}
	
	public LoaderManager.LoaderCallbacks<JSONObject> reqBookClassScheduleApi() {
		Map<String, Object> extraParams = new HashMap<String, Object>(); 
		// 1 books the class directly, 2 joins the wait list
		extraParams.put("intBookType", c_schedule.getStatus().equals("AVAILABLE") ? 1 : 2);
		// The member's barcode and password go with the class id and the stored device token; m is
		// non-null here because booking is reachable only after the login check.
		extraParams.put("strClassID", c_schedule.getClassID());     
		extraParams.put("strMemberBarcode", m.getBarcode()); 
		extraParams.put("strMemberPassword", m.getPassword());
		extraParams.put("strDeviceID",SharePreferenceUtils.getDeviceToken(getActivity()));		
		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(), Config.GET_BOOK_CLASS, extraParams) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
				super.onLoadFinished(loader, data);
				// Destroying the loader once it has delivered means a later booking tap always
				// runs a fresh request.
				getLoaderManager().destroyLoader(loader.getId()); 
				DialogUtils.hideProgressDialog(getActivity());
			}
			
			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject response) {
				try
				{					
					JSONObject object = response.getJSONObject("json_response");					
					int resp_state_code = Integer.parseInt(object.getString(Config.WS.Response.Parameters.CODE));
					
					if(resp_state_code == Config.WS.Response.Codes.SUCCESS){ 
						// The status changes only in this in-memory schedule, so a second tap on
						// the button no longer passes the AVAILABLE or WAITING test and offers no
						// dialog.
						c_schedule.setStatus("BOOKED");
						DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.booked_success), "Successful");
					} else { 
						// A reply that parses but carries a non-success code shows the
						// booking-failed message, while a JSON error falls to the connection-error
						// message below.
						DialogUtils.showGeneralErrorAlert(getActivity(), getActivity().getString(R.string.booked_failed),"Warning");
					}
				}
				catch(JSONException e) {
					DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
				} 
			}
	   };
	}
}
