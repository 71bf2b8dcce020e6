package com.braviren.trueyoga.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The Class TYDatePickerDialog.
 */
public class TYDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{
	
	/** The listener. */
	private TYDatePickerDialogListener listener;
	/**
	 * The Interface TYDatePickerDialogListener.
	 */
	
	
    public interface TYDatePickerDialogListener {
        
        /**
         * On date set.
         *
         * @param year the year
         * @param monthOfYear the month of year
         * @param dayOfMonth the day of month
         */
        void onDateSet( int year, int monthOfYear, int dayOfMonth);
    }
	
	/** The selected day, month and year. */
	private int mDay, mMonth, mYear;
	
	/**
	 * New instance.
	 *
	 * @param day the day
	 * @param month the month
	 * @param year the year
	 * @return the TY date picker dialog
	 */
	public static TYDatePickerDialog newInstance(int day, int month, int year){
		// Values go through arguments so they survive fragment re-creation; month is zero-based as
		// in Calendar.
		TYDatePickerDialog d = new TYDatePickerDialog();
		Bundle args = new Bundle();
        args.putInt("mDay", day);
        args.putInt("mMonth", month);
        args.putInt("mYear", year);
        d.setArguments(args);
		return d;
	}
	
    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override  
    public Dialog onCreateDialog(Bundle savedInstanceState) {  
    	
    		System.out.println("onCreateDialog sdpicer");
	    Bundle args = getArguments();
	    // Without arguments the picker opens on today's date.
	    if(args != null){
	      mDay = args.getInt("mDay");
	      mMonth = args.getInt("mMonth");
	      mYear = args.getInt("mYear");	
	    }else{
	     Calendar c = Calendar.getInstance();  
	     mYear = c.get(Calendar.YEAR);  
	     mMonth = c.get(Calendar.MONTH);  
	     mDay = c.get(Calendar.DAY_OF_MONTH);
	    }
	    
	    // Dialog that keeps the picked date from going past today
	    return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay) {
           
          @Override
          public void onDateChanged(DatePicker picker, int year, int month, int day) {      
        	  // Today is read on each change so a dialog left open past midnight uses the current
        	  // date.
        	  Calendar c = Calendar.getInstance();  
     		    int mYear1 = c.get(Calendar.YEAR);  
     		    int mMonth1 = c.get(Calendar.MONTH);  
     		    int mDay1 = c.get(Calendar.DAY_OF_MONTH); 
     		    
     		    // Each check resets to today: a later year, a later month in this year, or a later
     		    // day in this month. Months are zero-based on both sides.
     		    if(year > mYear1){
     		    	picker.updateDate(mYear1, mMonth1, mDay1);
     		    }
     		   if((month > mMonth1 && year == mYear1)){
     			  picker.updateDate(mYear1, mMonth1, mDay1); 
     		   }
     		  if((day > mDay1 && year == mYear1 && month == mMonth1)){
     			  picker.updateDate(mYear1, mMonth1, mDay1); 
     		   }
     		   
          }
        };
    }     
    
    /* (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
     */
    @Override  
    public void onDateSet(DatePicker view, int year, int month, int day) {  
    	// Month stays zero-based when passed on, e.g. March arrives as 2.
    	mYear = year;  
        mMonth = month;  
        mDay = day;
        // With no listener set the picked date is only kept in the fields.
        if(listener != null) listener.onDateSet(mYear, mMonth, mDay);
    }

	/**
	 * Gets the listener.
	 *
	 * @return the listener
	 */
	public TYDatePickerDialogListener getListener() {
		return listener;
	}

	/**
	 * Sets the listener.
	 *
	 * @param listener the new listener
	 */
	public void setListener(TYDatePickerDialogListener listener) {
		this.listener = listener;
	}  
    
   
}
