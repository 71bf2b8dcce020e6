/*
 * Shows the member's booked classes as list rows, one per BookedClass, and sends each row's
 * actions back to the owning BookedClassFragment. The member is read once from the hosting
 * MainPanelActivity at construction, so the context passed in must be that activity. A row's
 * Cancel button, and its Book button when the class is AVAILABLE, each open a YES/NO dialog. YES
 * builds a request map from the class's booking ID, the member's barcode and password and the
 * stored device token, then hands it to the fragment's cancelClass or bookClass.
 */
package com.braviren.trueyoga.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.models.BookedClass;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.BookedClassFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookedClassAdapter extends BaseAdapter {
	/**
	 * Backing list read directly by getCount and getItem; replacing it through setArr_source does
	 * not redraw the rows by itself.
	 */
	private ArrayList<BookedClass> arr_source ;
	private Context context ;
	LayoutInflater inflater;
	/**
	 * These row views are reassigned on every getView call, so they only ever point at the row
	 * bound most recently.
	 */
	public TextView txtTrainer,txtStudio,txtClassName, lblMonth,lblDate,lblDay;
	public TextView txtStatus;
	/**
	 * Cached member whose barcode and password go into every request map built by the dialogs
	 * below.
	 */
	private Member m;
	public Button btnCancel;
	private BookedClassFragment f;

	/**
	 * Casts the context to MainPanelActivity; any other context throws ClassCastException here.
	 */
	public BookedClassAdapter(Context context, ArrayList<BookedClass> arr_source, BookedClassFragment f) {
	    this.context = context;
	    this.arr_source = arr_source;
	    this.f = f;
	    
	    //Get member
	    m = ((MainPanelActivity)context).getMember();
	}
	
	public ArrayList<BookedClass> getArr_source() {
		return arr_source;
	}

	public void setArr_source(ArrayList<BookedClass> arr_source) {
		this.arr_source = arr_source;
	}

	@Override
	public int getCount() {
		return arr_source.size();
	}

	@Override
	public BookedClass getItem(int position) {
		return arr_source.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the ID, so rows have no identity that survives a data
		// change.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final BookedClass bc = getItem(position);
	    View vi = convertView;
	    // Only a null convertView is inflated; a recycled row keeps its old view state, so every
	    // property set below must be set for both outcomes.
	    if (convertView == null) {
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi = inflater.inflate(R.layout.row_booked_class, parent, false);
	    }

	    lblMonth = (TextView) vi.findViewById(R.id.lblMonth);
		lblDate = (TextView) vi.findViewById(R.id.lblDate);
		lblDay = (TextView) vi.findViewById(R.id.lblDay);
		
	    txtClassName = (TextView) vi.findViewById(R.id.className);
	    TextView txtCategory = (TextView) vi.findViewById(R.id.category);
	    TextView txtTiming = (TextView) vi.findViewById(R.id.timing);
	    TextView txtClubName = (TextView) vi.findViewById(R.id.clubName);
	    txtStudio = (TextView) vi.findViewById(R.id.studio);
	    txtTrainer = (TextView) vi.findViewById(R.id.trainer);
	    txtStatus = (TextView) vi.findViewById(R.id.status);   
	    btnCancel = (Button) vi.findViewById(R.id.btnCancel);
	    
	    // INVISIBLE rather than GONE keeps the row's layout the same whether or not the button is
	    // shown.
	    if(bc.getAllowCancel()) {
	    	btnCancel.setVisibility(View.VISIBLE);
	    } else {
	    	btnCancel.setVisibility(View.INVISIBLE);
	    }
	    
	    // The listener is replaced on every bind, so a recycled row's button always acts on the
	    // class now in that row, captured as bc.
	    btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
				.setTitle("Confirmation")
				.setMessage("Proceed with cancellation of " + bc.getName() + " ?\n" + "Any cancellation within the Class Booking Policy will be labeled as a \"No Show\". (Not Applicable for Wait List)")
				.setIcon(R.drawable.icon_cancel)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Map<String, Object> map = new HashMap<String, Object>();
						// Same keys as the booking request except strDeviceOS; the fragment's
						// cancelClass receives only this map.
						map.put("strBookingID", bc.getBookedID());
						map.put("strMemberBarcode", m.getBarcode());
						map.put("strMemberPassword", m.getPassword());
						map.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));
						f.cancelClass(map);
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							}
						}).show();
			}
		});
	    
	    // The status match ignores case here, so "available" and "AVAILABLE" both show the Book
	    // button.
	    if(bc.getStatus().equalsIgnoreCase("AVAILABLE")) {	    	
	    	//Book Class button
		    Button btn = (Button) vi.findViewById(R.id.btnBooking);
		    
		    //Button Visible
		    btn.setVisibility(View.VISIBLE);
		    btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(context)
					.setTitle("Confirmation")
					.setMessage("Are you sure want to book " + bc.getName() + " class?")
					.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("strBookingID", bc.getBookedID());
							map.put("strMemberBarcode", m.getBarcode());
							map.put("strMemberPassword", m.getPassword());
							map.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));
							// Only the booking request carries strDeviceOS; the cancel request
							// built above does not.
							map.put("strDeviceOS", "ANDROID");
							
							f.bookClass(map);
						}
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
				}
		    });
	    } else {
	    	// A recycled row may still show the button of the AVAILABLE class it held before.
	    	vi.findViewById(R.id.btnBooking).setVisibility(View.GONE);
	    }
	    
	    // A null from any of these getters throws NullPointerException at toUpperCase or string
	    // building.
	    lblMonth.setText(bc.get_month().toUpperCase());
	    lblDate.setText(bc.get_date());
		lblDay.setText(bc.get_day().toUpperCase());
		
	    txtClassName.setText(bc.getName().toUpperCase());
	    txtStudio.setText(bc.getStudio());
	    txtTrainer.setText(bc.getTrainer());    
	    // The status is shown as received after a prefix, e.g. a status of AVAILABLE reads
	    // "Status: AVAILABLE".
	    txtStatus.setText("Status: " + bc.getStatus());
	    
	    txtCategory.setText(bc.getCategory());
	    txtTiming.setText(bc.getStartTime() + " - " + bc.getEndTime());
	    txtClubName.setText(bc.getClub());
	    
	    return vi;
	}


}
