/*
 * Read-only promotion entry whose imageUrl and url fields Gson fills from the JSON names image_url
 * and url. It has no setters, and Serializable lets it be passed as a serialized object.
 */
package com.braviren.trueyoga.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomePromotion implements Serializable {

    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("url")
    private String url;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getUrl() {
        return this.url;
    }
}
