/*
 * One gallery image: its id, its link and a base64 string field. The JSON constructor reads the id
 * and link and sets the base64 field to empty. The three-argument constructor sets all three
 * directly. The parcel order is id, url, base64, which differs from the field declaration order,
 * and writeToParcel and the Parcel constructor both use it.
 */
package com.braviren.trueyoga.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImage implements Parcelable {

    private String image_url, imageID, image_base64;


    public GalleryImage(JSONObject jsonObject){
        if (jsonObject!=null){
            try {
                if (jsonObject.has("resp_gallery_id")) {
                    this.imageID = jsonObject.getString("resp_gallery_id");
                }
                if (jsonObject.has("resp_image_link")) {
                    this.image_url = jsonObject.getString("resp_image_link");
                }
                // Set inside the null check, so a null JSON object leaves image_base64 null rather
                // than empty.
                this.image_base64 = "";

            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Argument order is url, id, base64, which differs from the parcel order of id, url, base64.
     */
    public GalleryImage(String url, String imageID, String imageBase){
        this.image_url = url;
        this.imageID = imageID;
        this.image_base64 = imageBase;
    }

    public String getImage_base64() {
        return image_base64;
    }

    public void setImage_base64(String image_base64) {
        this.image_base64 = image_base64;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GalleryImage> CREATOR = new Creator<GalleryImage>() {
        @Override
        public GalleryImage createFromParcel(Parcel source) {
            return new GalleryImage(source);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };

    public static Creator<GalleryImage> getCreator() {
        return CREATOR;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // imageID goes first here, not image_url, because the Parcel constructor reads index 0 as
        // imageID.
        dest.writeStringArray(new String[]{imageID, image_url, image_base64});
    }

    public GalleryImage (Parcel parcel){
        // Parcel order must be the same.
        String[] strings = new String[3];
        parcel.readStringArray(strings);
        // Indexes mirror writeToParcel; swapping 0 and 1 would put the link into imageID.
        imageID = strings[0];
        image_url = strings[1];
        image_base64 = strings[2];
    }

}
