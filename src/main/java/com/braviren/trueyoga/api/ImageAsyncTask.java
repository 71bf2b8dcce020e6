package com.braviren.trueyoga.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.utils.Log;

import java.io.ByteArrayOutputStream;

/**
 * Downloads the image at url in the background and hands the decoded bitmap, or null on failure,
 * to the listener on the main thread. The execute parameters are not used.
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private String url;
    private OnImageLoadingListener listener;

    public ImageAsyncTask(String url, OnImageLoadingListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The whole image is held in memory before it is decoded.
            new HttpDownloader().DownloadFile(url, output);
            byte[] data = output.toByteArray();
            // decodeByteArray gives null for bytes that are not an image, an empty download
            // included.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Log.w(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Also called with null on failure, so the listener must check the bitmap before using it.
        listener.onLoadSuccess(bitmap);
    }

    public interface OnImageLoadingListener {
        void onLoadSuccess(Bitmap bitmap);
    }
}
