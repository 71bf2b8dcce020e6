/*
 * Describes one scheduled class from a JSON response, including booked and wait-list flags, and
 * carries it between components as a Parcelable. The JSON constructor leaves any field whose key
 * is missing at its Java default: null for the strings and both Boolean flags, and 0 for typeID.
 * writeToParcel stores seven strings, a one-element int array and a two-element boolean array. The
 * Parcel constructor reads the same three arrays back in that order.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSchedule implements Parcelable {
    /**
     * endTime and startTime are filled from resp_class_endDate and resp_class_startDate, and
     * trainer from resp_alias_name.
     */
    private String trainer, endTime, classID, className, startTime, clubName, status;

    /**
     * Boxed, so an absent key leaves null, which is distinct from false.
     */
    private Boolean isBooked, isInWaitList;

    /**
     * This getter has no matching setter, so the wait-list flag comes only from the JSON or Parcel
     * constructor.
     */
    public Boolean getIsInWaitList() {
        return isInWaitList;
    }

    private int typeID;

    public ClassSchedule(JSONObject jsonObject) {
        if (jsonObject != null) {
            // One try block covers every key. A resp_is_booked value of 1, which getBoolean
            // rejects, throws and leaves resp_is_in_wait_list unread.
            try {
                if (jsonObject.has("resp_alias_name")) {
                    this.trainer = jsonObject.getString("resp_alias_name");
                }
                if (jsonObject.has("resp_class_endDate")) {
                    this.endTime = jsonObject.getString("resp_class_endDate");
                }
                if (jsonObject.has("resp_class_id")) {
                    classID = jsonObject.getString("resp_class_id");
                }
                if (jsonObject.has("resp_class_name")) {
                    className = jsonObject.getString("resp_class_name");
                }
                if (jsonObject.has("resp_class_startDate")) {
                    startTime = jsonObject.getString("resp_class_startDate");
                }
                if (jsonObject.has("resp_class_type_id")) {
                    // getInt also accepts numeric text such as "2"; other values throw and skip
                    // the keys after it.
                    typeID = jsonObject.getInt("resp_class_type_id");
                }
                if (jsonObject.has("resp_club_name")) {
                    clubName = jsonObject.getString("resp_club_name");
                }
                if (jsonObject.has("resp_status")) {
                    status = jsonObject.getString("resp_status");
                }
                if (jsonObject.has("resp_is_booked")) {
                    isBooked = jsonObject.getBoolean("resp_is_booked");
                }
                if (jsonObject.has("resp_is_in_wait_list")) {
                    isInWaitList = jsonObject.getBoolean("resp_is_in_wait_list");
                }


            } catch (JSONException ignored) {
            }
        }
    }


    public String getTrainer() {
        return trainer;
    }

    public void setTrainer(String trainer) {
        this.trainer = trainer;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getClassID() {
        return classID;
    }

    public void setClassID(String classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsBooked() {
        return isBooked;
    }

    public void setIsBooked(Boolean isBooked) {
        this.isBooked = isBooked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClassSchedule> CREATOR = new Creator<ClassSchedule>() {
        @Override
        public ClassSchedule createFromParcel(Parcel source) {
            return new ClassSchedule(source);
        }

        @Override
        public ClassSchedule[] newArray(int size) {
            return new ClassSchedule[size];
        }
    };

    public static Creator<ClassSchedule> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // String order fixes the indexes the Parcel constructor uses, from trainer at 0 through
        // status at 6.
        dest.writeStringArray(new String[]{trainer, endTime, classID, className, startTime, clubName, status});
        dest.writeIntArray(new int[]{typeID});
        // Flags are written as isBooked then isInWaitList, matching read indexes 0 and 1.
        dest.writeBooleanArray(new boolean[]{isBooked, isInWaitList});
    }

    /**
     * Layout read: seven strings, then one int array, then a boolean array of isBooked and
     * isInWaitList.
     */
    public ClassSchedule(Parcel parcel) {
        // Each array is sized to the length written, because the typed read calls fill a
        // caller-supplied array of that exact length.
        String[] strings = new String[7];
        parcel.readStringArray(strings);
        trainer = strings[0];
        endTime = strings[1];
        classID = strings[2];
        className = strings[3];
        startTime = strings[4];
        clubName = strings[5];
        status = strings[6];

        int[] ints = new int[1];
        parcel.readIntArray(ints);
        typeID = ints[0];

        // Values read here are unboxed into non-null Booleans for both flags.
        boolean[] booleanValues = new boolean[2];
        parcel.readBooleanArray(booleanValues);
        isBooked = booleanValues[0];
        isInWaitList = booleanValues[1];


    }

}
