/*
 * Holds one home-page promotion entry, made of an id, an image URL and a cache marker, and passes
 * it between Android components as a Parcelable. The JSON constructor copies only the fields whose
 * keys are present. Across a Parcel the three fields travel as one string array, so writeToParcel
 * and the Parcel constructor must agree on its element order.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首頁檔期資訊物件
 */

public class PromotionClass implements Parcelable {
    private String promoID;     // 檔期id
    private String promoUrl;     // 檔期圖片網址
    private String cachePoint; // 圖片快取資訊
    /**
     * Any field whose key is absent stays null, and a null object gives an all-null instance. A
     * JSONException is swallowed, so fields read before the failing key keep their values and
     * later ones stay null.
     */
    public PromotionClass(JSONObject propObj){
        if(propObj != null) {
            try {
                if (propObj.has("resp_id")) {
                    promoID = propObj.getString("resp_id");
                }
                if (propObj.has("resp_image_link")) {
                    promoUrl = propObj.getString("resp_image_link");
                }
                if (propObj.has("resp_cache_point")) {
                    cachePoint = propObj.getString("resp_cache_point");
                }
            } catch (JSONException jex) {
            }
        }
    }

    public PromotionClass() {

    }

    public PromotionClass(String id, String url,String cache) {
        this.promoID = id;
        this.promoUrl = url;
        this.cachePoint = cache;
    }

    public PromotionClass(String url){
        this.promoUrl = url;
    }

    public String getPromoID() {
        return promoID;
    }

    public void setPromoID(String promoID) {
        this.promoID = promoID;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    public String getCachePoint() {
        return cachePoint;
    }

    public void setCachePoint(String cachePoint) {
        this.cachePoint = cachePoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the order id, URL, cache marker, which are the positions the Parcel
        // constructor reads back.
        dest.writeStringArray(new String[]{promoID, promoUrl, cachePoint});
    }

    public PromotionClass(Parcel parcel) {

        // Sized to three because writeToParcel always writes exactly three elements, and
        // readStringArray fills a caller-sized array.
        String[] data = new String[3];

        parcel.readStringArray(data);
        // Order of reading: MUST READ THE SAME AS WE WRITTEN.
        this.promoID = data[0];
        this.promoUrl = data[1];
        this.cachePoint = data[2];
    }

    /**
     * Parcel-based containers such as Bundles and Intent extras use this to rebuild instances
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<PromotionClass> CREATOR = new Parcelable.Creator<PromotionClass>() {

        @Override
        public PromotionClass createFromParcel(Parcel parcel) {
            return new PromotionClass(parcel);
        }

        @Override
        public PromotionClass[] newArray(int i) {
            return new PromotionClass[i];
        }
    };
}
