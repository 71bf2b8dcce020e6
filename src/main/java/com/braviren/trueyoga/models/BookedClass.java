/*
 * Model of one booked class, built from a server JSON object whose keys start with resp_. Each
 * field has a plain getter and setter. The no-argument constructor sets every string to empty,
 * typeID to 0 and allowCancel to false. The JSON constructor calls it first, so any key missing
 * from the response keeps those defaults. As a Parcelable, CREATOR rebuilds an instance through
 * the Parcel constructor, which reads a string array, then an int array, then a boolean array, in
 * that order.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookedClass implements Parcelable {
    /**
     * _day is filled from resp_classDateOfWeek, _date from resp_classDay and _month from
     * resp_classMonth, so field names and keys do not line up word for word.
     */
    private String _day, _date, endTime, _month, startTime, category, club, endDate, name, startDate, studio, trainer, bookedID, bookedStatus;
    private int typeID;
    /**
     * Boxed, but every constructor leaves it non-null (false by default); only setAllowCancel can
     * store null.
     */
    private Boolean allowCancel;

    /**
     * Because of these defaults, getters on a JSON-built object return "", 0 or false rather than
     * null when a key was absent.
     */
    public BookedClass() {
        allowCancel = false;
        _day = "";
        _date = "";
        endTime = "";
        _month = "";
        typeID = 0;
        startTime = "";
        category = "";
        club = "";
        endDate = "";
        name = "";
        startDate = "";
        studio = "";
        trainer = "";
        bookedID = "";
        bookedStatus = "";
    }

    public BookedClass(JSONObject jsonObject){
        // Defaults run first, so a null object, a missing key or an early exception still leaves
        // every field initialised.
        this();
        if (jsonObject!=null){
            // All reads share one try block. A JSONException stops parsing at that key, so later
            // fields keep their defaults and earlier ones keep their parsed values. For example, a
            // non-numeric resp_class_type_id leaves startTime through bookedStatus at "".
            try {

                if (jsonObject.has("resp_allow_cancel")) {
                    allowCancel = jsonObject.getBoolean("resp_allow_cancel");
                }
                if (jsonObject.has("resp_classDateOfWeek")) {
                    _day = jsonObject.getString("resp_classDateOfWeek");
                }
                if (jsonObject.has("resp_classDay")) {
                    _date = jsonObject.getString("resp_classDay");
                }
                if (jsonObject.has("resp_classEndTime")) {
                    endTime = jsonObject.getString("resp_classEndTime");
                }
                if (jsonObject.has("resp_classMonth")) {
                    _month = jsonObject.getString("resp_classMonth");
                }
                if (jsonObject.has("resp_class_type_id")) {
                    // getInt also accepts a numeric string, so "3" becomes 3; anything non-numeric
                    // throws and ends parsing here.
                    typeID = jsonObject.getInt("resp_class_type_id");
                }
                if (jsonObject.has("resp_classStartTime")) {
                    startTime = jsonObject.getString("resp_classStartTime");
                }
                if (jsonObject.has("resp_class_category")) {
                    category = jsonObject.getString("resp_class_category");
                }
                if (jsonObject.has("resp_class_club")) {
                    club = jsonObject.getString("resp_class_club");
                }
                if (jsonObject.has("resp_class_endDate")) {
                    endDate = jsonObject.getString("resp_class_endDate");
                }
                if (jsonObject.has("resp_class_name")) {
                    name = jsonObject.getString("resp_class_name");
                }
                if (jsonObject.has("resp_class_startDate")) {
                    startDate = jsonObject.getString("resp_class_startDate");
                }
                if (jsonObject.has("resp_class_studio")) {
                    studio = jsonObject.getString("resp_class_studio");
                }
                // The key must match the response exactly, so it is kept as resp_class_tranner.
                if (jsonObject.has("resp_class_tranner")) {
                    trainer = jsonObject.getString("resp_class_tranner");
                }
                // resp_id becomes the booking identifier; getString turns a numeric value into its
                // text form.
                if (jsonObject.has("resp_id")) {
                    bookedID = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_status")) {
                    bookedStatus = jsonObject.getString("resp_status");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public Boolean getAllowCancel() {
        return allowCancel;
    }

    public void setAllowCancel(Boolean allowCancel) {
        this.allowCancel = allowCancel;
    }

    public String get_day() {
        return _day;
    }

    public void set_day(String _day) {
        this._day = _day;
    }

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String get_month() {
        return _month;
    }

    public void set_month(String _month) {
        this._month = _month;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClub() {
        return club;
    }

    public void setClub(String club) {
        this.club = club;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getBookedID() {
        return bookedID;
    }

    public void setBookedID(String bookedID) {
        this.bookedID = bookedID;
    }

    public String getStatus() {
        return bookedStatus;
    }

    public void setStatus(String bookedStatus) {
        this.bookedStatus = bookedStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel constructor
     * below.
     */
    public static final Creator<BookedClass> CREATOR = new Creator<BookedClass>() {
        @Override
        public BookedClass createFromParcel(Parcel source) {
            return new BookedClass(source);
        }

        @Override
        public BookedClass[] newArray(int size) {
            return new BookedClass[size];
        }
    };

    /**
     * Static access to the same CREATOR instance.
     */
    public static Creator<BookedClass> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
    /**
     * Reads in a fixed order: a 15-element string array, a one-element int array for typeID, then
     * a one-element boolean array for allowCancel. readStringArray fills the array it is given and
     * fails when the stored length differs from that array's size.
     */
    public BookedClass (Parcel parcel){
        String[] strings = new String[15];
        parcel.readStringArray(strings);
        _day = strings[0];
        _date = strings[1];
        endTime = strings[2];
        _month = strings[3];
        startTime = strings[4];
        startTime = strings[5];
        category = strings[6];
        club = strings[7];
        endDate = strings[8];
        name = strings[9];
        startDate = strings[10];
        studio = strings[11];
        trainer = strings[12];
        bookedID = strings[13];
        bookedStatus = strings[14];

        // typeID has its own int array rather than a slot in the string array, so the three reads
        // must stay in this sequence.
        int[] ints = new int[1];
        parcel.readIntArray(ints);
        typeID = ints[0];

        boolean[] booleanValues = new boolean[1];
        parcel.readBooleanArray(booleanValues);
        // Unboxed from the array, so allowCancel is never null after a parcel read.
        allowCancel = booleanValues[0];
    }
}
