/*
 * Privilege entry with an id and an image link, built from the JSON keys resp_id and
 * resp_image_link or from the two values directly. It is passed between components as a
 * Parcelable. writeToParcel stores both in one two-string array, id first, and the Parcel
 * constructor reads that array back by index.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Privileges implements Parcelable {

    private String privilegeID, privilegeUrl;

    /**
     * A null object or a missing key leaves the matching field null; a JSONException skips the key
     * after it.
     */
    public Privileges(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_id")) {
                    this.privilegeID = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_image_link")) {
                    this.privilegeUrl = jsonObject.getString("resp_image_link");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public Privileges(String privilegeID, String privilegeUrl){
        this.privilegeID = privilegeID;
        this.privilegeUrl = privilegeUrl;
    }

    public String getPrivilegeID() {
        return privilegeID;
    }

    public void setPrivilegeID(String privilegeID) {
        this.privilegeID = privilegeID;
    }

    public String getPrivilegeUrl() {
        return privilegeUrl;
    }

    public void setPrivilegeUrl(String privilegeUrl) {
        this.privilegeUrl = privilegeUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Privileges> CREATOR = new Creator<Privileges>() {
        @Override
        public Privileges createFromParcel(Parcel source) {
            return new Privileges(source);
        }

        @Override
        public Privileges[] newArray(int size) {
            return new Privileges[size];
        }
    };

    public static Creator<Privileges> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index 0 is the id and index 1 the link; changing this order means changing the reads
        // below.
        dest.writeStringArray(new String[]{privilegeID, privilegeUrl});
    }

    public Privileges (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[2];
        // The array is sized 2 to match the length written; a different size makes the read fail.
        parcel.readStringArray(strings);
        privilegeID = strings[0];
        privilegeUrl = strings[1];
    }
}
