/*
 * Holds one cache record from the server: its content, the resp_cache_point stamp kept as
 * lastUpdate, and the module it belongs to. It can be built directly, from JSON, or from a Parcel.
 * writeToParcel and the Parcel constructor share a three-string layout of content, lastUpdate and
 * module.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CachePoint implements Parcelable {

    private String content, lastUpdate, module;

    public CachePoint(String content, String lastUpdate, String module){
        this.content = content;
        this.lastUpdate = lastUpdate;
        this.module = module;
    }

    /**
     * A null object or an absent key leaves the matching field null. A JSONException skips the
     * keys after the failing one.
     */
    public CachePoint(JSONObject jsonObject){
            if (jsonObject != null) {
            try {
                if (jsonObject.has("resp_content")) {
                    this.content = jsonObject.getString("resp_content");
                }
                if (jsonObject.has("resp_cache_point")) {
                    this.lastUpdate = jsonObject.getString("resp_cache_point");
                }
                if (jsonObject.has("resp_module")) {
                    this.module = jsonObject.getString("resp_module");
                }

            } catch (JSONException ignored) {
            }
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<CachePoint> CREATOR = new Creator<CachePoint>() {
        @Override
        public CachePoint createFromParcel(Parcel source) {
            return new CachePoint(source);
        }

        @Override
        public CachePoint[] newArray(int size) {
            return new CachePoint[size];
        }
    };

    public static Creator<CachePoint> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Array order is the contract with the Parcel constructor: index 0 content, 1 lastUpdate,
        // 2 module.
        dest.writeStringArray(new String[]{content, lastUpdate, module});
    }
    public CachePoint (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[3];
        // The array is sized 3 to match the three strings writeToParcel stores.
        parcel.readStringArray(strings);
        content = strings[0];
        lastUpdate = strings[1];
        module = strings[2];
    }
}
