package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.utils.Utils;
import com.braviren.trueyoga.webservice.APIClient;

/**
 * The history of the push messages sent to the stored token, as a page of the fitness site. A
 * notice strip shows while no token is stored (no member has registered for push).
 */
public class HistoryNotifcationFragment extends WebViewFragment {

    private String token;

    /**
     * Set in the constructor, so NotificationDetailFragment gets the same arguments and a
     * recreated instance builds them again.
     */
    public HistoryNotifcationFragment() {
        setArguments(arguments(Config.API_HISTORY_NOTIFICATION, null, "History Notification Screen",
                DatabaseHelper.MODULE_History, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the page URL is built; the stored token is already URL-encoded.
        token = new APIClient().loadToken(getActivity());
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // tvNotice exists only after super.onCreateView, so this line must come after it.
        tvNotice.setVisibility(Utils.isEmpty(token) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected String getUrl() {
        // With no stored token this gives "?t=" or "?t=null"; the notice strip is shown then.
        return super.getUrl() + "?t=" + token;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.lbl_history_notification);
    }
}
