package com.braviren.trueyoga.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member, read from the stored json_response of ws_MemberLogin. The password is not
 * in that answer; it is stored apart and set afterwards.
 */
public class Member {

    /**
     * password is never read from JSON and stays null until setPassword.
     */
    private String memberID, name, barcode, password;

    /**
     * Fields stay null for missing keys or for a null object.
     */
    public Member(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                // has() guards each key, so a missing key leaves null; on any other JSONException,
                // the fields read so far are kept.
                if (jsonObject.has("resp_member_id")) {
                    this.memberID = jsonObject.getString("resp_member_id");
                }
                if (jsonObject.has("resp_name")) {
                    this.name = jsonObject.getString("resp_name");
                }
                if (jsonObject.has("resp_barcode")) {
                    this.barcode = jsonObject.getString("resp_barcode");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public String getMemberID() {
        return memberID;
    }

    public String getName() {
        return name;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
