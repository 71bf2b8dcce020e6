package com.braviren.trueyoga.api;

import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.utils.Log;

import java.util.Map;

import org.json.JSONObject;

/**
 * JSON POST to the booking service.
 */
public class HttpRequest {

    /**
     * POSTs postData as one JSON object to baseUrl plus path and parses the answer. Any failure
     * (connection, HTTP status, empty or non-JSON body) gives null.
     */
    public static JSONObject post(String baseUrl, String path, Map<String, ?> postData) {
        try {
            HttpDownloader downloader = new HttpDownloader();
            // postData becomes one JSON object, and baseUrl and path are joined as they are, so
            // one of them must carry the slash.
            String response = downloader.DownloadString(baseUrl + path, new JSONObject(postData).toString(),
                    HttpDownloader.HTTP_CONTENT_TYPE_JSON);
            if (response == null) {
                return null;
            }
            // A body that is not JSON throws here and is caught below, giving null.
            return new JSONObject(response);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }
}
