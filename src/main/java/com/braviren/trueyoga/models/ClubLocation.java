/*
 * Club entry with an id, a name and a type, parsed from resp_id, resp_name and resp_type, and
 * passed between screens as a Parcelable. A missing key leaves its field null. writeToParcel and
 * the Parcel constructor agree on one three-string array ordered id, name, type.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubLocation implements Parcelable {
    private String clubID, clubName, club_type;

    /**
     * A JSONException stops parsing at the failing key; fields already read keep their values.
     */
    public ClubLocation(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_id")) {
                    this.clubID = jsonObject.getString("resp_id");
                }
                if (jsonObject.has("resp_name")) {
                    this.clubName = jsonObject.getString("resp_name");
                }
                if (jsonObject.has("resp_type")) {
                    this.club_type = jsonObject.getString("resp_type");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public String getClubID() {
        return clubID;
    }

    public void setClubID(String clubID) {
        this.clubID = clubID;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClubLocation> CREATOR = new Creator<ClubLocation>() {
        @Override
        public ClubLocation createFromParcel(Parcel source) {
            return new ClubLocation(source);
        }

        @Override
        public ClubLocation[] newArray(int size) {
            return new ClubLocation[size];
        }
    };

    public static Creator<ClubLocation> getCreator() {
        return CREATOR;
    }

    /**
     * Accessors for the type field, which is parsed from resp_type and is third in the parcel
     * array.
     */
    public String getClub_type() {
        return club_type;
    }

    public void setClub_type(String club_type) {
        this.club_type = club_type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Index order (0 id, 1 name, 2 type) must match the reads below. Adding a field means
        // changing both sides and the array size.
        dest.writeStringArray(new String[]{clubID, clubName, club_type});
    }
    
    public ClubLocation (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[3];
        parcel.readStringArray(strings);
        clubID = strings[0];
        clubName = strings[1];
        club_type = strings[2];
    }
}
