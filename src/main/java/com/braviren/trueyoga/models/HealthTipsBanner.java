/*
 * Banner entry with an id and an image link, built from the JSON keys resp_id and resp_image_link
 * or from the two values directly. It is passed between components as a Parcelable. writeToParcel
 * stores both in one two-string array, id first, and the Parcel constructor reads that array back
 * by index.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthTipsBanner implements Parcelable {

    private String bannerID, bannerUrl;

    /**
     * A null object or a missing key leaves the matching field null; a JSONException skips the key
     * after it.
     */
    public HealthTipsBanner(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_id")) {
                    this.bannerID = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_image_link")) {
                    this.bannerUrl = jsonObject.getString("resp_image_link");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public HealthTipsBanner(String bannerID, String bannerUrl){
        this.bannerID = bannerID;
        this.bannerUrl = bannerUrl;
    }

    public String getBannerID() {
        return bannerID;
    }

    public void setBannerID(String bannerID) {
        this.bannerID = bannerID;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HealthTipsBanner> CREATOR = new Creator<HealthTipsBanner>() {
        @Override
        public HealthTipsBanner createFromParcel(Parcel source) {
            return new HealthTipsBanner(source);
        }

        @Override
        public HealthTipsBanner[] newArray(int size) {
            return new HealthTipsBanner[size];
        }
    };

    public static Creator<HealthTipsBanner> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Index 0 is the id and index 1 the link; changing this order means changing the reads
        // below.
        dest.writeStringArray(new String[]{bannerID, bannerUrl});
    }

    public HealthTipsBanner (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[2];
        // The array is sized 2 to match the length written; a different size makes the read fail.
        parcel.readStringArray(strings);
        bannerID = strings[0];
        bannerUrl = strings[1];
    }
}
