package com.braviren.trueyoga.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.core.util.model.HttpDownloader;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.utils.Constants;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.Utils;

import java.util.Date;

/**
 * Shows a page of the fitness site. The page is fetched in the background and kept in the
 * cache table of the current language (sg_CachePoint for English, else tw_CachePoint) under its
 * module; when the fetch fails the kept copy is shown instead.
 */
public class WebViewFragment extends BaseFragment {

    /**
     * Argument keys; arguments() and the getters must use the same ones.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SCREEN_NAME = "screenName";
    private static final String ARG_MODULE = "module";
    private static final String ARG_FULL_URL = "fullUrl";

    private WebView webView;
    /**
     * protected so subclasses can show or hide the notice after super.onCreateView.
     */
    protected TextView tvNotice;

    /**
     * urlOrPath is a whole URL when fullUrl is true, else a path under the fitness site of the
     * current language. module names the cached copy; screenName goes to analytics.
     */
    public static WebViewFragment create(String urlOrPath, String title, String screenName, String module, boolean fullUrl) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments(urlOrPath, title, screenName, module, fullUrl));
        return fragment;
    }

    /**
     * Shared with subclasses, which set their own arguments in their constructors.
     */
    protected static Bundle arguments(String urlOrPath, String title, String screenName, String module, boolean fullUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, urlOrPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SCREEN_NAME, screenName);
        args.putString(ARG_MODULE, module);
        args.putBoolean(ARG_FULL_URL, fullUrl);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        tvNotice = (TextView) view.findViewById(R.id.tv_notice);

        // The cast ties this fragment to MainPanelActivity; in any other activity it throws
        // ClassCastException.
        MainPanelActivity act = (MainPanelActivity) getActivity();
        act.getTvBarTitle().setText(getTitle());
        act.sendTracker(getArguments().getString(ARG_SCREEN_NAME));

        // getUrl() is called here, so any subclass field it uses must be set before
        // super.onCreateView. The application context keeps the background task from holding the
        // activity.
        loadPage(act.getApplicationContext(), getUrl(), getArguments().getString(ARG_MODULE));
        return view;
    }

    protected String getUrl() {
        String path = getArguments().getString(ARG_PATH);
        if (getArguments().getBoolean(ARG_FULL_URL)) {
            return path;
        }
        // Joined without a separator, so either the base or the path must carry the slash.
        return Session.getInstance().getFitnessBaseUrl(getActivity()) + path;
    }

    protected String getTitle() {
        return getArguments().getString(ARG_TITLE);
    }

    /**
     * Fetches url; a page that arrives is stored under module (insert, or update when the module
     * already has a row) and shown, else the stored page is shown, else the connection alert.
     */
    private void loadPage(final Context context, final String url, final String module) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String content = null;
                try {
                    // Any failure leaves content null and falls back to the stored page.
                    content = new HttpDownloader().DownloadString(url);
                } catch (Exception e) {
                    Log.w(e);
                }

                DatabaseHelper helper = new DatabaseHelper(context);
                // Read before writing, to choose between insert and update.
                CachePoint stored = helper.getCachePointByModule(module);
                // An empty answer counts as a failure and never overwrites the stored page.
                if (Utils.isEmpty(content)) {
                    return stored != null ? stored.getContent() : null;
                }

                // Stamped with the fetch time in Constants.DATE_FORMAT.
                CachePoint page = new CachePoint(content, Utils.formatDate(new Date(), Constants.DATE_FORMAT), module);
                helper.open();
                if (stored == null) {
                    helper.insert(page, context);
                } else {
                    helper.updateCachePointByModule(page);
                }
                helper.close();
                return content;
            }

            @Override
            protected void onPostExecute(String content) {
                // The fragment may have been removed while loading; getString and getActivity need
                // it attached.
                if (!isAdded()) {
                    return;
                }
                // null means neither a fresh nor a stored page exists.
                if (content == null) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),
                            getString(R.string.title_warning));
                    return;
                }
                // Also the encoding for resources the page loads without a declared charset.
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                // With url as the base, relative links and images in the page resolve against the
                // site.
                webView.loadDataWithBaseURL(url, content, "text/html", "utf-8", null);
            }
        }.execute();
    }
}
