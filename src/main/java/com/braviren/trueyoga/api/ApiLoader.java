/*
 * Runs one POST through HttpRequest.post on a background thread, using the support-library loader
 * framework. The JSON result is kept, so a restarted loader redelivers it without a new request.
 * Request supplies the callback half: onCreateLoader builds an ApiLoader from its stored base URL,
 * path and post data. onLoadFinished sends a null result to onLoadFailure and any other result to
 * onLoadComplete, which does nothing unless a subclass overrides it.
 */
package com.braviren.trueyoga.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.dialogs.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiLoader extends AsyncTaskLoader<JSONObject> {
    private final String baseUrl;
    private final String path;
    private final Map<String, ?> postData;

    /**
     * Both fields are volatile because loadInBackground writes them on a worker thread while
     * onStartLoading reads them on the main thread.
     */
    private volatile JSONObject mData;
    private volatile boolean isLoaded;

    public ApiLoader(Context context, String baseUrl, String path, Map<String, ?> postData) {
        super(context);
        this.baseUrl = baseUrl;
        this.path = path;
        this.postData = postData;
    }

    @Override
    protected void onStartLoading() {
        // Once a result is stored, a restart redelivers it, including a null result. Only onReset
        // clears it and allows a fresh request.
        if (isLoaded) {
            deliverResult(mData);
            return;
        }

        forceLoad();
    }

    @Override
    public JSONObject loadInBackground() {
        isLoaded = false;
        // isLoaded goes true even when post returns null, so a null result is cached and reported
        // as a failure again on restart.
        mData = HttpRequest.post(baseUrl, path, postData);
        isLoaded = true;
        return mData;
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mData = null;
        isLoaded = false;
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public interface OnLoadCompleteListener {
        void onLoadFailure(ApiLoader loader, JSONObject response);

        void onLoadComplete(ApiLoader loader, JSONObject response);
    }

    public static abstract class Request implements LoaderManager.LoaderCallbacks<JSONObject>, ApiLoader.OnLoadCompleteListener {
        private Map<String, ?> postData;
        private String path;
        private String baseUrl;
        private Context context;

        public Request(Context context, String path, Map<String, ?> postData) {
            // A null map is replaced with an empty one, so the loader always receives a map.
            if (postData == null) {
                postData = new HashMap<>();
            }
            this.path = path;
            this.postData = postData;
            this.context = context;
            // The base URL is read from Session once, when the request is constructed.
            baseUrl = Session.getInstance().getBaseUrl(context);
            Log.d("API","path1: "+ path);
        }

        public Request(Context context, String baseUrl, String path, Map<String, ?> postData) {
            if (postData == null) {
                postData = new HashMap<>();
            }
            this.path = path;
            this.postData = postData;
            this.context = context;
            this.baseUrl = baseUrl;
            Log.d("API","path2: "+ path);
        }

        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            return new ApiLoader(context, baseUrl, path, postData);
        }

        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
            if (data == null) {
                // data is always null here and is passed through as the response argument.
                onLoadFailure((ApiLoader) loader, data);
                return;
            }

            onLoadComplete((ApiLoader) loader, data);
        }

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {

        }

        @Override
        public void onLoadFailure(ApiLoader loader, JSONObject data) {
            // The cast throws ClassCastException unless the context given to the constructor is a
            // FragmentActivity.
            DialogUtils.showGeneralErrorAlert((FragmentActivity) context, context.getString(R.string.err_connection), "");
        }

        @Override
        public void onLoadComplete(ApiLoader loader, JSONObject data) {

        }
    }
}
