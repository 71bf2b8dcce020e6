/*
 * Shows a member's class bookings in one list that switches among booked classes, waiting list and
 * history, each filled from a server request run through the support LoaderManager. Opening the
 * view requests booked classes; when that request finishes it destroys its loader and starts the
 * waiting-list, history and no-show-count requests. Each request is an ApiLoader.Request whose
 * onLoadComplete parses json_response into the shared listing fields or labels and whose
 * onLoadFinished destroys its loader so the id can be restarted. Cancel and book calls reload the
 * lists afterwards, and the isRefreshWaiting flag lets the next list response take over the
 * display.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.BookedClassAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.dialogs.TYDatePickerDialog;
import com.braviren.trueyoga.models.BookedClass;
import com.braviren.trueyoga.models.Member;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by MainPanelActivity, because onCreateView casts the activity to it for the
 * tracker and the signed-in member, whose barcode or ID every list request sends.
 */
public class BookedClassFragment extends Fragment {

	// loader ids
	public static int LOADER_GET_BOOKED_CLASS = 1;
	public static int LOADER_GET_WAITING_LIST = 2;
	/**
	 * The date-filtered history request uses this id too, so picking a date restarts it and the
	 * newer request replaces any history request still running under it.
	 */
	public static int LOADER_GET_HISTORY_LIST = 3;
	public static int LOADER_GET_CANCEL_CLASS = 4;
	public static int LOADER_GET_BOOK_CLASS = 5;
	public static int LOADER_GET_COUNT_NOT_SHOW = 6;

	private ListView lv_booked_class;
	private Button btnFilter;
	private BookedClassAdapter bookedClassAdapter;

	/**
	 * Read once in onCreateView, and the request builders read it, so none of them may run before
	 * onCreateView.
	 */
	private Member member;

	private Button btnBookedClass;
	private Button btnWaitingList;
	private Button btnHistory;
	private TextView tvNotShow;

	private Button dateView;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * True after the booked tab is pressed and false after the waiting tab; it decides which list
	 * a successful cancel reloads.
	 */
	private boolean isBookedView = true;
	/**
	 * Set just before a reload whose result should replace what the list shows; the waiting,
	 * history or filtered-history response that finds it set clears it and points the adapter at
	 * its own list.
	 */
	public boolean isRefreshWaiting;

	/**
	 * Each response replaces these fields with new list objects instead of clearing them, so the
	 * adapter shows fresh data only after it is handed the current field again.
	 */
	private ArrayList<BookedClass> bookedClassListing;
	private ArrayList<BookedClass> waitingClassListing;
	private ArrayList<BookedClass> historyClassListing;

	public BookedClassFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_booked_class,
				container, false);

		((MainPanelActivity) getActivity()).sendTracker("Booked Class Screen");

		lv_booked_class = (ListView) rootView
				.findViewById(R.id.lv_booked_class);

		member = ((MainPanelActivity) getActivity()).getMember();

		bookedClassListing = new ArrayList<BookedClass>();
		waitingClassListing = new ArrayList<BookedClass>();
		historyClassListing = new ArrayList<BookedClass>();

		// Date view
		final Calendar c = Calendar.getInstance();
		// The history filter starts at today; Calendar.MONTH is zero-based, which
		// reqFilterHistoryListApi adjusts for when it builds the date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		dateView = (Button) rootView.findViewById(R.id.btnFilter);
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (datePickerDialog != null)
					datePickerDialog = null;
				// A new dialog is built on each click so it opens on the last picked date; the
				// arguments go in day, month, year order.
				datePickerDialog = TYDatePickerDialog.newInstance(mDay, mMonth,
						mYear);
				datePickerDialog.setListener(datePickerListener);
				datePickerDialog.show(getActivity()
						.getSupportFragmentManager(), "datePicker");
			}
		});
		bookedClassAdapter = new BookedClassAdapter(getActivity(),
				bookedClassListing, this);
		bookedClassAdapter = new BookedClassAdapter(getActivity(),
				waitingClassListing, this);
		bookedClassAdapter = new BookedClassAdapter(getActivity(),
				historyClassListing, this);
		lv_booked_class.setAdapter(bookedClassAdapter);

		// Not show class
		tvNotShow = (TextView) rootView.findViewById(R.id.tv_notShow);

		// Button
		btnBookedClass = (Button) rootView.findViewById(R.id.btnBookedClass);
		btnWaitingList = (Button) rootView.findViewById(R.id.btnWaitingList);
		btnHistory = (Button) rootView.findViewById(R.id.btnHistory);

		btnBookedClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBookedView = true;
				// The date filter button is visible only while the history tab is showing.
				dateView.setVisibility(View.GONE);
				// Passing the field on each click picks up whatever list object the latest
				// booked-class response stored there.
				bookedClassAdapter.setArr_source(bookedClassListing);
				bookedClassAdapter.notifyDataSetChanged();

			}
		});

		btnWaitingList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBookedView = false;
				dateView.setVisibility(View.GONE);
				bookedClassAdapter.setArr_source(waitingClassListing);
				bookedClassAdapter.notifyDataSetChanged();

			}
		});

		btnHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateView.setVisibility(View.VISIBLE);
				bookedClassAdapter.setArr_source(historyClassListing);
				bookedClassAdapter.notifyDataSetChanged();

			}
		});

		// request for listing of booked class
		getLoaderManager().restartLoader(LOADER_GET_BOOKED_CLASS, null,
				reqBookedClassApi());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resumed screen starts with no pending refresh, so an earlier flag cannot redirect the
		// next list response.
		isRefreshWaiting = false;
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	};

	private TYDatePickerDialog datePickerDialog;

	/**
	 * Reads the item at position from bookedClassListing, puts a ClassDetailFragment in
	 * R.id.fl_content by attaching it if detached or replacing the container otherwise, and adds
	 * the transaction to the back stack so Back returns to this list.
	 */
	public void selectItem(int position) {

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Fragment fragment = null;
		FragmentManager fragmentManager = getFragmentManager();
		fragment = fragmentManager.findFragmentByTag(null);

		String TAGS = null;
		BookedClass menuItem = bookedClassListing.get(position);
		if (menuItem.equals("id_1001")) {
			if (fragment == null) {
				fragment = new ClassDetailFragment();
			}
			if (fragment.isDetached()) {
				System.out.println("menu item detached");
				transaction.attach(fragment);
			} else {
				System.out.println("menu item replaced");
				transaction.replace(R.id.fl_content, fragment, "id_1001");
			}
			TAGS = "id_1001";
		}

		else if (menuItem.equals("id_1002")) {
			if (fragment == null) {
				fragment = new ClassDetailFragment();
			}
			if (fragment.isDetached()) {
				System.out.println("menu item detached");
				transaction.attach(fragment);
			} else {
				System.out.println("menu item replaced");
				transaction.replace(R.id.fl_content, fragment, "id_1002");
			}
			TAGS = "id_1002";
		} else if (menuItem.equals("id_1003")) {
			if (fragment == null) {
				fragment = new ClassDetailFragment();
			}
			if (fragment.isDetached()) {
				System.out.println("menu item detached");
				transaction.attach(fragment);
			} else {
				System.out.println("menu item replaced");
				transaction.replace(R.id.fl_content, fragment, "id_1003");
			}
			TAGS = "id_1003";
		}

		// remember previous fragment, 1 layer
		transaction.addToBackStack(TAGS);
		transaction.commit();

		lv_booked_class.setItemChecked(position, true);

	}

	/**
	 * Shows the progress dialog, which this request's onLoadFinished hides and the chained no-show
	 * request hides again when it finishes.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqBookedClassApi() {
		DialogUtils.showProgressDialog(getActivity());

		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("strMemberBarcode", member.getBarcode());

		DialogUtils.showProgressDialog(getActivity());
		return new ApiLoader.Request(getActivity(),
				Config.GET_BOOKED_CLASS, mapParam) {

			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				// Destroying the finished loader first lets a later restartLoader with this id
				// start fresh; the three follow-up requests use their own ids and run side by
				// side.
				getLoaderManager().destroyLoader(
						loader.getId());
				getLoaderManager().restartLoader(LOADER_GET_WAITING_LIST, null,
						reqWaitingListApi());
				getLoaderManager().restartLoader(LOADER_GET_HISTORY_LIST, null,
						reqHistoryListApi());
				getLoaderManager().restartLoader(LOADER_GET_COUNT_NOT_SHOW,
						null, reqNotShowApi());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					// The adapter gets a new empty list before parsing, so a non-success response
					// leaves the booked view empty instead of stale, and the display switches to
					// booked classes whichever tab was showing.
					bookedClassListing = new ArrayList<BookedClass>();
					bookedClassAdapter.setArr_source(bookedClassListing);
					bookedClassAdapter.notifyDataSetChanged();
					// The status code sits at the top level of the response while the entries are
					// the json_response array; any code other than SUCCESS leaves the list empty.
					int status_code = Integer.parseInt(data
							.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrBookedClass = data
							.getJSONArray("json_response");

					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						// Fetch booked class response
						if (arrBookedClass != null) {
							for (int i = 0; i < arrBookedClass.length(); i++) {
								JSONObject obj = arrBookedClass
										.getJSONObject(i);
								BookedClass bookedClass = new BookedClass(obj);
								bookedClassListing.add(bookedClass);
							}
						}

						bookedClassAdapter.setArr_source(bookedClassListing);
						bookedClassAdapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {
				}
			}
		};
	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqWaitingListApi() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("strMemberBarcode", member.getBarcode());

		return new ApiLoader.Request(getActivity(),
				Config.GET_WAITING_LIST, mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					// The new list is stored but not shown; the adapter keeps its old list until
					// the waiting tab is pressed or the refresh flag below repoints it.
					waitingClassListing = new ArrayList<BookedClass>();

					int status_code = Integer.parseInt(data
							.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrBookedClass = data
							.getJSONArray("json_response");
					// Handle waiting list response
					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						if (arrBookedClass != null) {
							for (int i = 0; i < arrBookedClass.length(); i++) {
								JSONObject obj = arrBookedClass
										.getJSONObject(i);
								BookedClass bookedClass = new BookedClass(obj);
								// Waiting and history entries also take their status from
								// resp_status, on top of what the BookedClass constructor reads
								// from the same object.
								bookedClass.setStatus(obj
										.getString("resp_status"));
								waitingClassListing.add(bookedClass);
							}
						}

					}
					// show the refreshed list when a refresh was requested

					if (isRefreshWaiting) {
						isRefreshWaiting = false;
						bookedClassAdapter.setArr_source(waitingClassListing);
						bookedClassAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A parse failure only hides the progress dialog; the field keeps the new list
					// with whatever entries were added before the failure.
					DialogUtils.hideProgressDialog(getActivity());
				}
			}
		};
	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqHistoryListApi() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("strMemberID", member.getMemberID());

		return new ApiLoader.Request(getActivity(),
				Config.GET_HISTORY_LIST, mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					historyClassListing = new ArrayList<BookedClass>();

					int status_code = Integer.parseInt(data
							.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrBookedClass = data
							.getJSONArray("json_response");
					// Handle history list response
					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						if (arrBookedClass != null) {
							for (int i = 0; i < arrBookedClass.length(); i++) {
								JSONObject obj = arrBookedClass
										.getJSONObject(i);
								BookedClass bookedClass = new BookedClass(obj);
								bookedClass.setStatus(obj
										.getString("resp_status"));
								historyClassListing.add(bookedClass);
							}
						}

					}
					// show the refreshed list when a refresh was requested

					if (isRefreshWaiting) {
						// Waiting and history responses test the same flag, so after a chained
						// reload whichever of them completes first with the flag set takes over
						// the display and clears it for the other.
						isRefreshWaiting = false;
						bookedClassAdapter.setArr_source(historyClassListing);
						bookedClassAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					DialogUtils.hideProgressDialog(getActivity());
				}
			}
		};
	}

	/**
	 * Requests history for the single date held in mYear, mMonth and mDay, sent as strFilterDate
	 * with the member ID; the date picker starts it under the history loader id.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqFilterHistoryListApi() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		// Date parts are joined without zero padding, the month one-based. For example, year 2015,
		// month 2 (March) and day 7 give "2015-3-7".
		String date = String.valueOf(mYear) + "-"
				+ String.valueOf(mMonth + 1) + "-" + String.valueOf(mDay);
		mapParam.put("strMemberID", member.getMemberID());
		mapParam.put("strFilterDate", date);
		return new ApiLoader.Request(getActivity(),
				Config.GET_FILTER_HISTORY_LIST, mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					historyClassListing = new ArrayList<BookedClass>();

					int status_code = Integer.parseInt(data
							.getString(Config.WS.Response.Parameters.CODE));
					JSONArray arrBookedClass = data
							.getJSONArray("json_response");
					// Handle filtered history response
					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						if (arrBookedClass != null) {
							for (int i = 0; i < arrBookedClass.length(); i++) {
								JSONObject obj = arrBookedClass
										.getJSONObject(i);
								BookedClass bookedClass = new BookedClass(obj);
								bookedClass.setStatus(obj
										.getString("resp_status"));
								historyClassListing.add(bookedClass);
							}
						}

					}
					// The adapter is pointed at the new list even when it is empty, so a date
					// without history shows none.
					bookedClassAdapter.setArr_source(historyClassListing);
					bookedClassAdapter.notifyDataSetChanged();
					// show the refreshed list when a refresh was requested

					if (isRefreshWaiting) {
						// The adapter already shows this list from the lines above, so this branch
						// only clears the flag, keeping it from reaching another response.
						isRefreshWaiting = false;
						bookedClassAdapter.setArr_source(historyClassListing);
						bookedClassAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					DialogUtils.hideProgressDialog(getActivity());
				}
			}
		};
	}

	public LoaderManager.LoaderCallbacks<JSONObject> reqNotShowApi() {
		Map<String, Object> mapParam = new HashMap<String, Object>();
		mapParam.put("strMemberBarcode", member.getBarcode());

		return new ApiLoader.Request(getActivity(),
				Config.GET_NOT_SHOW, mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
				// The no-show request runs in the chain started by the booked-class load, so
				// hiding the dialog here covers the case where it outlasts that load.
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					// Unlike the list requests, json_response is an object here; a missing object
					// or count raises JSONException, which only hides the progress dialog and
					// leaves the label unchanged.
					JSONObject noShowObj = data
							.getJSONObject("json_response");

					int status_code = Integer.parseInt(data
							.getString(Config.WS.Response.Parameters.CODE));
					String notShowCount = noShowObj
							.getString("resp_noshow_count");

					// Handle no-show count response
					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						// The label is set only on success, so a non-success code keeps the
						// previous count.
						tvNotShow.setText("No. of No Show: " + notShowCount);
					}
				} catch (JSONException e) {
					DialogUtils.hideProgressDialog(getActivity());
				}
			}
		};
	}

	/**
	 * Sends the parameters exactly as given; restarting the fixed id replaces any cancel request
	 * still running.
	 */
	public void cancelClass(Map<String, Object> mapParam) {
		getLoaderManager().restartLoader(LOADER_GET_CANCEL_CLASS, null,
				reqCancelApi(mapParam));
	}

	public void bookClass(Map<String, Object> mapParam) {
		getLoaderManager().restartLoader(LOADER_GET_BOOK_CLASS, null,
				reqBookApi(mapParam));
	}

	/**
	 * The progress dialog is shown while the callbacks are built and hidden in onLoadFinished once
	 * the loader is destroyed.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqCancelApi(
			Map<String, Object> mapParam) {
		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(), Config.GET_CANCEL_CLASS,
				mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject classObj = data.getJSONObject("json_response");
					// For cancel and book the status code is read from inside json_response rather
					// than from the top level as the list requests do.
					int status_code = Integer.parseInt(classObj
							.getString(Config.WS.Response.Parameters.CODE));

					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity().getString(
										R.string.class_cancel_success),
								"Successful");
						// A cancel from the booked view reloads the whole chain starting with
						// booked classes; otherwise only the waiting list is reloaded, with the
						// flag set so its response replaces the display.
						if (isBookedView) {
							getLoaderManager().restartLoader(
									LOADER_GET_BOOKED_CLASS, null,
									reqBookedClassApi());
						} else {
							isRefreshWaiting = true;
							getLoaderManager().restartLoader(
									LOADER_GET_WAITING_LIST, null,
									reqWaitingListApi());
						}

					} else {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity()
										.getString(R.string.class_cancel_err),
								"ERROR");
					}
				} catch (JSONException e) {
					// On a parse failure the dialog is hidden here as well as in onLoadFinished,
					// and the same error alert as a failed cancel is shown.
					DialogUtils.hideProgressDialog(getActivity());
					DialogUtils.showGeneralErrorAlert(getActivity(),
							getActivity().getString(R.string.class_cancel_err),
							"ERROR");
				}
			}
		};
	}

	/**
	 * Confirms a place through Config.GET_CONFIRMED_WAITINGLIST with the caller's parameters and
	 * shows the progress dialog until onLoadFinished.
	 */
	public LoaderManager.LoaderCallbacks<JSONObject> reqBookApi(
			Map<String, Object> mapParam) {
		DialogUtils.showProgressDialog(getActivity());

		return new ApiLoader.Request(getActivity(),
				Config.GET_CONFIRMED_WAITINGLIST, mapParam) {
			@Override
			public void onLoadFinished(Loader<JSONObject> loader,
					JSONObject data) {
				super.onLoadFinished(loader, data);
				getLoaderManager().destroyLoader(
						loader.getId());
				DialogUtils.hideProgressDialog(getActivity());
			}

			@Override
			public void onLoadComplete(ApiLoader loader, JSONObject data) {
				try {
					JSONObject classObj = data.getJSONObject("json_response");
					int status_code = Integer.parseInt(classObj
							.getString(Config.WS.Response.Parameters.CODE));

					if (status_code == Config.WS.Response.Codes.SUCCESS) {
						// On success the whole chain reloads from booked classes with the flag
						// set, so the first waiting or history response that sees the flag takes
						// over the display.
						isRefreshWaiting = true;
						getLoaderManager().restartLoader(LOADER_GET_BOOKED_CLASS,
								null, reqBookedClassApi());

					} else {
						DialogUtils.showGeneralErrorAlert(getActivity(),
								getActivity().getString(R.string.booked_failed),
								"Warning");
					}
				} catch (JSONException e) {
					// A response that cannot be parsed is reported as a connection error, unlike a
					// non-success code, which gets the booking-failed warning.
					DialogUtils.showGeneralErrorAlert(
							getActivity(),
							getActivity().getString(R.string.err_connection),
							"ERROR");
				}
			}
		};
	}

	private TYDatePickerDialog.TYDatePickerDialogListener datePickerListener = new TYDatePickerDialog.TYDatePickerDialogListener() {
		@Override
		public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
			mDay = dayOfMonth;
			mYear = year;
			// Kept zero-based, as the picker gives it and takes it back when it opens again.
			mMonth = monthOfYear;

			// Reusing the history loader id means a plain history load still running is replaced
			// by this filtered one, and the filtered response always repoints the adapter.
			getLoaderManager().restartLoader(LOADER_GET_HISTORY_LIST, null,
					reqFilterHistoryListApi());

		}
	};

}
