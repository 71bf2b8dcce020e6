/*
 * Holds a health-tips article's id and title, taken from a JSON object's resp_id and resp_title or
 * given directly, and is passed between Android components as a Parcelable. writeToParcel packs
 * both strings into one string array, and the Parcel constructor used by CREATOR unpacks it by
 * position, so the two must change together.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A health-tips (fitness) article, identified by its id and title.
 */
public class HealthTipsListing implements Parcelable {

    private String fitnessID, title;

    /**
     * A null object or a missing key leaves that field null; a JSONException ends parsing quietly
     * and keeps any field already set.
     */
    public HealthTipsListing(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_id")) {
                    this.fitnessID = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_title")) {
                    this.title = jsonObject.getString("resp_title");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public HealthTipsListing(String fitnessID, String title){
        this.fitnessID = fitnessID;
        this.title = title;
    }

    public String getFitnessID() {
        return fitnessID;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HealthTipsListing> CREATOR = new Creator<HealthTipsListing>() {
        @Override
        public HealthTipsListing createFromParcel(Parcel source) {
            return new HealthTipsListing(source);
        }

        @Override
        public HealthTipsListing[] newArray(int size) {
            return new HealthTipsListing[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id at index 0 and title at index 1.
        dest.writeStringArray(new String[]{fitnessID, title});
    }

    /**
     * Reads the id and the title in the order writeToParcel writes them.
     */
    public HealthTipsListing (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[2];
        // readStringArray fills the given array, so its length must equal the two strings
        // writeToParcel writes.
        parcel.readStringArray(strings);
        fitnessID = strings[0];
        title = strings[1];
    }
}
