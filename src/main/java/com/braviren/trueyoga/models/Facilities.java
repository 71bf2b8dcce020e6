/*
 * Describes one club for a facilities listing: type and type image, contact number, id, image
 * link, name and category. Instances come from the seven-argument constructor, from a JSON object
 * with resp_ keys, or from a Parcel. The Parcel form is a single array of the seven strings in
 * declaration order. writeToParcel writes it and the Parcel constructor reads it back by index.
 * Parcel readers reach the class through the public CREATOR field.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Facilities implements Parcelable {
    /**
     * clubType and clubCategory come from different keys, resp_club_type and resp_type, so they
     * hold separate values.
     */
    private String clubType, clubTypeImage, contactNo, clubId, imageLink, clubName, clubCategory;


    /**
     * Argument order matches the parcel array order, so index i in writeToParcel is the i-th
     * argument here.
     */
    public Facilities(String clubType, String clubTypeImage, String contactNo, String clubId, String imageLink, String clubName, String clubCategory){
        this.clubType = clubType;
        this.clubTypeImage = clubTypeImage;
        this.contactNo = contactNo;
        this.clubId = clubId;
        this.imageLink = imageLink;
        this.clubName = clubName;
        this.clubCategory = clubCategory;
    }
    /**
     * A null object or any absent key leaves the matching fields null. A JSONException skips every
     * key after the failing one.
     */
    public Facilities(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_club_type")) {
                    this.clubType = jsonObject.getString("resp_club_type");
                }
                if (jsonObject.has("resp_club_type_image")) {
                    this.clubTypeImage = jsonObject.getString("resp_club_type_image");
                }
                if (jsonObject.has("resp_contact_no")) {
                    this.contactNo = jsonObject.getString("resp_contact_no");
                }
                // The club id is the response's resp_id, read as text even if the server sends a
                // number.
                if (jsonObject.has("resp_id")) {
                    this.clubId = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_image_link")) {
                    this.imageLink = jsonObject.getString("resp_image_link");
                }
                if (jsonObject.has("resp_name")) {
                    this.clubName = jsonObject.getString("resp_name");
                }
                if (jsonObject.has("resp_type")) {
                    // resp_type feeds clubCategory, not clubType.
                    this.clubCategory = jsonObject.getString("resp_type");
                }

            } catch (JSONException ignored) {
            }
        }
    }


    public String getClubType() {
        return clubType;
    }

    public void setClubType(String clubType) {
        this.clubType = clubType;
    }

    public String getClubTypeImage() {
        return clubTypeImage;
    }

    public void setClubTypeImage(String clubTypeImage) {
        this.clubTypeImage = clubTypeImage;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClubCategory() {
        return clubCategory;
    }

    public void setClubCategory(String clubCategory) {
        this.clubCategory = clubCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances; it delegates to the Parcel constructor, which
     * expects the seven-string array written below.
     */
    public static final Creator<Facilities> CREATOR = new Creator<Facilities>() {
        @Override
        public Facilities createFromParcel(Parcel source) {
            return new Facilities(source);
        }

        @Override
        public Facilities[] newArray(int size) {
            return new Facilities[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor: clubType at 0 through
        // clubCategory at 6.
        dest.writeStringArray(new String[]{clubType, clubTypeImage, contactNo, clubId, imageLink, clubName, clubCategory});
    }

    public Facilities (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[7];
        // The array must be sized 7, the length writeToParcel stores.
        parcel.readStringArray(strings);
        clubType = strings[0];
        clubTypeImage = strings[1];
        contactNo = strings[2];
        clubId = strings[3];
        imageLink = strings[4];
        clubName = strings[5];
        clubCategory = strings[6];
    }
}
