/*
 * Builds a class timetable list whose first row is a date and search header and whose other rows
 * are ClassSchedule entries, shifted by one so list position p shows arr_source[p-1]. The header
 * draws two weeks of day buttons and fills the club-location and class-type spinners from
 * clubLocListing and clubTypeListing. Picking a day goes through setSelectedDate, which also
 * updates the owning ClassListingFragment; the search button sends date, club, category and
 * barcode to its searchClass. Class buttons confirm, then pass a booking map and the class's index
 * to the fragment's bookClass.
 */
package com.braviren.trueyoga.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.LoginActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.ClassListingFragment;
import com.braviren.trueyoga.utils.SharePreferenceUtils;
import com.braviren.trueyoga.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ClassListingAdapter extends BaseAdapter {
	private FragmentActivity context ;
	private String bookType = "1";
	private ArrayList<ClassSchedule> arr_source;
	LayoutInflater inflater;
	/**
	 * Club chosen in the location spinner, taken by index from clubLocListing inside the spinner
	 * callback.
	 */
	private ClubLocation selectedClubLocation;
	
	private TextView txtTrainer, txtStudio, txtClassName, txtStartTime, txtEndTime;
	private Member m;
	private Calendar selectedDate;
	private Button btnBookClass;
	private ClassListingFragment f;
	/**
	 * Both lists are only read when the header row is built, so setting them takes effect on the
	 * next getView for position 0.
	 */
	private List<ClubLocation> clubLocListing;
	private List<String> clubTypeListing;
	private Spinner clubLocation;
	private Spinner clubType;
	private TextView tv;
	
	// Global variable
	private int clubLocationSelectedRow = 0;
	/**
	 * Spinner rows saved by the selection callbacks; each header rebuild makes new spinner
	 * adapters and restores the selection from these indices.
	 */
	private int clubTypeSelectedRow = 0;

	/**
	 * Calls setSelectedDate, which calls f.setSelectedDate, so f must be non-null; the member
	 * taken from MainPanelActivity may be null, which the click and search handlers allow for.
	 */
	public ClassListingAdapter(FragmentActivity context, ArrayList<ClassSchedule> arr_source, ClassListingFragment f, TextView tv) {
	    this.context = context;
	    this.arr_source = arr_source;
	    this.f = f;
	    this.tv = tv;
	    
	    setSelectedDate(Utils.getTodayDate());
	    
	    clubLocListing = new ArrayList<ClubLocation>();
	    clubTypeListing = new ArrayList<String>();
		
		//Get member
	    m = ((MainPanelActivity)context).getMember();
	}
	
	public List<String> getClubTypeListing() {
		return clubTypeListing;
	}

	public void setClubTypeListing(List<String> clubTypeListing) {
		this.clubTypeListing = clubTypeListing;
	}

	public List<ClubLocation> getClubLocListing() {
		return clubLocListing;
	}

	public void setClubLocListing(List<ClubLocation> clubLocListing) {
		this.clubLocListing = clubLocListing;
	}

	public ArrayList<ClassSchedule> getArr_source() {
		return arr_source;
	}

	public void setArr_source(ArrayList<ClassSchedule> arr_source) {
		this.arr_source = arr_source;
	}

	@Override
	public int getCount() {
		// One extra row for the header at position 0, so an empty schedule still gives a count of
		// 1.
		return arr_source.size()+1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public ClassSchedule getItem(int position) {
		// Offset by one to skip the header; position 0 would ask for index -1 and throw.
		return arr_source.get(position-1);
	}
	
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
	    // Type 0 is the header and type 1 a class row, matching getViewTypeCount of 2.
	    return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassSchedule bc;
		View vi = null;
		final int rowType = getItemViewType(position);
	    
	    // convertView is never used: each call inflates a fresh view for its row type, so no state
	    // carries over between rows.
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    if (rowType == 0) {
	    	vi = inflater.inflate(R.layout.row_calendar, parent, false);
	    } else if(rowType == 1) {
	    	vi = inflater.inflate(R.layout.row_class_listing, parent, false);
	    }
	    
	    if (rowType == 0) {
			LinearLayout ll_calendarRow1 = (LinearLayout) vi.findViewById(R.id.ll_calendarRow1);
			LinearLayout ll_calendarRow2 = (LinearLayout) vi.findViewById(R.id.ll_calendarRow2);
			
			Locale locale = Session.getInstance().getLocale(context);
			
			//Selected date header
			if(locale.toString().equals("zh_TW") || locale.toString().equals("zh_CN")) {
				// zh_TW and zh_CN get a year-first date and all other locales a day-first one,
				// both uppercased.
				tv.setText(Utils.formatDate(getSelectedDate(), "yyyy/MM/dd (EEEE)").toUpperCase());		
			} else {
				tv.setText(Utils.formatDate(getSelectedDate(), "dd/MM/yyyy (EEEE)").toUpperCase());			
			}

			// The header is rebuilt on every call, so the old day buttons are cleared before
			// fourteen new ones are added.
			ll_calendarRow1.removeAllViews();
			ll_calendarRow2.removeAllViews();
			
			// One Calendar is advanced a day per button, so each button's tag must be a clone or
			// every tag would point at the same final date.
			Calendar thisWeek = Utils.getFirstDayOfTheWeek();			
			
			// Fourteen days in two rows: i from 0 to 6 fills the first row and 7 to 13 the second.
			for(int i=0; i < 14; i++) {
				Button btn = new Button(context);
				btn.setText(Utils.formatDate(thisWeek, "dd"));
				// Weight 1 on every button makes the seven buttons in a row share its width
				// equally.
				btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				btn.setTag(thisWeek.clone());
				
				if(i < 7) {
					ll_calendarRow1.addView(btn);
				} else {
					ll_calendarRow2.addView(btn);
				}
				
				// "ddMMyyyy"
				if(Utils.formatDate(selectedDate, "ddMMyyyy").equals(Utils.formatDate(thisWeek, "ddMMyyyy"))) {
					// Comparing ddMMyyyy strings matches on the calendar day alone, so the
					// highlight ignores the time of day each Calendar holds.
					btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_cal_selected));				
				} else {
					btn.setBackgroundDrawable(null);
				}	
				
				btn.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Button b = (Button) v;
						// Stores the tapped day, which also forwards it to the fragment, and
						// redraws the list so the highlight moves; no search runs until the search
						// button is pressed.
						setSelectedDate((Calendar)b.getTag());
						refresh();
						
						// Sets a day-and-month header text; a later rebuild of the header row sets
						// it again in the locale-dependent format above.
						tv.setText(Utils.formatDate(getSelectedDate(), "dd MMMM (EEEE)"));
					}
				});
				
				// Moves the shared Calendar to the next day for the next button.
				thisWeek.add(Calendar.DAY_OF_MONTH, 1); 
			
				//Search button
				ImageButton searchButton = (ImageButton) vi.findViewById(R.id.btnSearch);    
				// This spinner and search setup sits inside the day loop, so it runs for each of
				// the 14 days, and each pass replaces the adapters and listeners of the one
				// before.
				clubLocation = (Spinner) vi.findViewById(R.id.selectLocation);
				clubType = (Spinner) vi.findViewById(R.id.selectClassType);
				
				//set club location
				addItemsOnClubLocation();
				
				//set club type
				addItemsOnClassType();
				
				// Restores the rows saved by the spinner callbacks so a rebuilt header keeps the
				// user's choices.
				clubLocation.setSelection(clubLocationSelectedRow);
				clubType.setSelection(clubTypeSelectedRow);			
				
				//set button listener
				searchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Map<String, Object> map = new HashMap<String, Object>();
						// The date is always sent as yyyy/MM/dd, whatever the display locale.
						map.put("strDateTime", Utils.formatDate(selectedDate, "yyyy/MM/dd"));
						// selectedClubLocation is only set by the location spinner's selection
						// callback; until that fires there is no club to search.
						if (selectedClubLocation == null) {
							return;
						}
						map.put("strClubID", selectedClubLocation.getClubID());
						// The category is sent as the displayed text of the selected class type.
						map.put("strClassCategory", clubType.getSelectedItem().toString());
							
						// Searches without a member omit the barcode, and no password is sent for
						// a search.
						if (m != null) {
							map.put("strMemberBarcode", m.getBarcode());						
						}
						
						f.searchClass(map);
					}				
				});
			}
			
	    } else {
	    	// The class for this row sits one index below the list position.
	    	bc = arr_source.get(position-1);
	    	Button lineImg = (Button) vi.findViewById(R.id.lineImg);
	    	txtStartTime = (TextView) vi.findViewById(R.id.startTime);
		    txtEndTime = (TextView) vi.findViewById(R.id.endTime);
		    txtClassName = (TextView) vi.findViewById(R.id.className);
		    txtStudio = (TextView) vi.findViewById(R.id.studio);
		    txtTrainer = (TextView) vi.findViewById(R.id.trainer); 
		    btnBookClass = (Button) vi.findViewById(R.id.btnBookClass);
		    
		    //Set tag
		    btnBookClass.setTag(position-1);
		    
		    // Statuses are exact, case-sensitive matches; a status matching none of these, such as
		    // AVAILABLE, keeps the layout's default line and button.
		    if(bc.getStatus().equals("WAITING")) {
		    	lineImg.setBackgroundResource(R.drawable.line_waiting);
		    	btnBookClass.setBackgroundResource(R.drawable.btn_waiting);
		    }
		    
		    if(bc.getStatus().equals("FULL")) {
		    	lineImg.setBackgroundResource(R.drawable.line_full);
		    	btnBookClass.setBackgroundResource(R.drawable.btn_full);
		    }
		    
		    if(bc.getStatus().equals("BOOKED")) {
		    	lineImg.setBackgroundResource(R.drawable.line_booked);
		    	btnBookClass.setBackgroundResource(R.drawable.btn_booked);
		    }
		    
		    //Wait List
		    if(bc.getStatus().equals("WAIT_LIST")) {
		    	lineImg.setBackgroundResource(R.drawable.line_booked);
		    	btnBookClass.setBackgroundResource(R.drawable.btn_wait_list);
		    }
		    
		    if(bc.getStatus().equals("NOT_AVAILABLE")) {
		    	lineImg.setBackgroundResource(R.drawable.line_booked);
		    	// INVISIBLE keeps the button's space in the row; since rows are never recycled,
		    	// other statuses need not reset it.
		    	btnBookClass.setVisibility(View.INVISIBLE);
		    }
		    
		    if(bc.getStatus().equals("CLOSED")) {
		    	lineImg.setBackgroundResource(R.drawable.line_closed);
		    	btnBookClass.setBackgroundResource(R.drawable.btn_closed);
		    }
		    
		    // Unpublished classes are hidden
		    if(bc.getStatus().equals("UNPUBLISHED")) {
		    	// The list still counts and creates this row; only its ll_root layout is removed
		    	// from view.
		    	LinearLayout layout = (LinearLayout) vi.findViewById(R.id.ll_root);
		    	layout.setVisibility(View.GONE);	
		    }
		    
		    btnBookClass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Reads back the arr_source index stored in the tag when the row was built.
					final int selectedPosition = Integer.parseInt(view.getTag().toString());
					final ClassSchedule cs = arr_source.get(selectedPosition);
					
					if(cs.getStatus().equals("WAITING")) {
						bookType = "2";
					}
					
					// Without a member the tap only opens LoginActivity, and no booking is
					// attempted.
					if(m == null) {
						Intent intent = new Intent(context, LoginActivity.class);					
						context.startActivity(intent);						
					} else {
						// Only AVAILABLE and WAITING classes react; taps on any other status do
						// nothing, even where the button is shown.
						if (cs.getStatus().equals("AVAILABLE") || cs.getStatus().equals("WAITING")) {
							String msg = "";
							if (cs.getStatus().equals("AVAILABLE")) {
								msg = "Are you sure want to book " + cs.getClassName() + " class?";
							} else {
								msg = "Are you sure you want to join the WAIT LIST for " + cs.getClassName() + " class?";
							}

							new AlertDialog.Builder(context)
							.setTitle("Confirmation")
							.setMessage(msg)
							.setPositiveButton("YES", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									Map<String, Object> map = new HashMap<String, Object>();
									// 1 books a seat and 2 joins the wait list, chosen from the
									// class status when YES is pressed.
									map.put("intBookType", cs.getStatus().equals("AVAILABLE") ? 1 : 2);
									map.put("strClassID", cs.getClassID());
									map.put("strMemberBarcode", m.getBarcode());
									map.put("strMemberPassword", m.getPassword());
									map.put("strDeviceID", SharePreferenceUtils.getDeviceToken(context));
									
									// The index lets the fragment locate the booked entry in its
									// own data.
									f.bookClass(map, selectedPosition);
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
	    	
	    	txtStartTime.setText(bc.getStartTime());
	    	txtEndTime.setText(bc.getEndTime());
	    	txtClassName.setText(bc.getClassName());
	        txtStudio.setText(bc.getClubName());
	        txtTrainer.setText(bc.getTrainer());    
	    }
	    
	    return vi;
	}

	public Calendar getSelectedDate() {
		return selectedDate;
	}

	/**
	 * Every change is copied to the fragment, so the fragment's date matches the highlighted day.
	 */
	public void setSelectedDate(Calendar selectedDate) {
		this.selectedDate = selectedDate;
		f.setSelectedDate(getSelectedDate());
	}
	
	/**
	 * Spinner rows are club names in clubLocListing order, so a spinner position maps back to its
	 * ClubLocation by the same index.
	 */
	public void addItemsOnClubLocation() {
		List<String> list = new ArrayList<String>();
		
		for (ClubLocation loc : clubLocListing) {
			list.add(loc.getClubName());
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clubLocation.setAdapter(dataAdapter);
		
		clubLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// Keeps both the ClubLocation and its row; the row is applied again when the
				// header is rebuilt.
				selectedClubLocation = clubLocListing.get(pos);
				
				//Set global variable
				clubLocationSelectedRow = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	public void addItemsOnClassType() {
		// The spinner shows clubTypeListing as it is, and its selected text becomes
		// strClassCategory in the search.
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, clubTypeListing);
		dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clubType.setAdapter(dataAdapter2);
		
		clubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				
				//Set global variable
				clubTypeSelectedRow = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public Member getM() {
		return m;
	}

	/**
	 * Row and header listeners read m when clicked, so a new member applies to the next click or
	 * search without rebuilding rows.
	 */
	public void setM(Member m) {
		this.m = m;
	}
}
