/*
 * Shows one facility's info page. The facility comes from the fragment arguments. Its banner is
 * fetched in the background, and a logo drawable is picked from its club type. An HTML description
 * is requested from the server and rendered in a WebView. The request takes its id from pageId,
 * which onCreateView sets before starting the loader. The progress dialog opened while the request
 * is built is closed in onLoadFinished. The Map and Gallery buttons swap MainPanelActivity's
 * content to the matching fragment for the same facility, and Call opens the dialer.
 */
package com.braviren.trueyoga.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends Fragment {

    /**
     * Loader id passed to restartLoader; restarting with the same id drops any earlier request
     * held under that id.
     */
    public static int LOADER_GET_INFO = 1;
    private Button btnMap, btnGallery, btnCall;
    private Facilities f;
    private ImageView imgBanner, imgLogo;
    private int pageId;

    /**
     * Stores the facility as a Parcelable under its class's simple name, the same key onCreateView
     * reads back, so it is restored when the fragment is re-created from its arguments.
     */
    public static InfoFragment newInstance(Facilities f) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(Facilities.class.getSimpleName(), f);
        fragment.setArguments(args);

        return fragment;
    }

    WebView webViewInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no arguments f stays null, and the request, banner and logo steps below are
        // skipped.
        Bundle bundle = getArguments();
        if (bundle != null) {
            f = bundle.getParcelable(Facilities.class.getSimpleName());
        }

        View v = inflater.inflate(R.layout.fragment_info, container, false);

        ((MainPanelActivity) getActivity()).sendTracker("Info Screen");

        imgBanner = (ImageView) v.findViewById(R.id.infoImgBanner);
        imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
        btnMap = (Button) v.findViewById(R.id.fragmentBtnMap);
        btnCall = (Button) v.findViewById(R.id.fragmentBtnCall);
        btnGallery = (Button) v.findViewById(R.id.fragmentBtnGallery);

        btnMap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity) getActivity()).replaceContentFragment(MapFragment.newInstance(f));
            }
        });

        btnGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity) getActivity()).replaceContentFragment(GalleryFragment.newInstance(f));
            }
        });


        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only fills in the dialer and leaves the call to the user; spaces are
                // percent-encoded first, so "6 123 4567" becomes tel:6%20123%204567.
                i.setData(Uri.parse("tel:" + f.getContactNo().replaceAll(" ", "%20")));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            }
        });

        webViewInfo = (WebView) v.findViewById(R.id.txtInfo);
        // setMixedContentMode exists only from API 21, hence the version check; the setting lets
        // http resources inside the rendered page load.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewInfo.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (f != null) {
            // pageId must be set before reqApis runs, because reqApis copies it into the request
            // parameters as it builds the request; a non-numeric club id throws
            // NumberFormatException here.
            pageId = Integer.parseInt(f.getClubId());

            getLoaderManager().restartLoader(LOADER_GET_INFO, null,
                    reqApis());

            // The image address goes to the constructor; a null bitmap leaves the banner as it
            // was.
            new ImageAsyncTask(f.getImageLink(), new ImageAsyncTask.OnImageLoadingListener() {

                @Override
                public void onLoadSuccess(Bitmap bitmap) {

                    if (bitmap != null) {
                        imgBanner.setImageBitmap(bitmap);
                    }
                }
            }).execute("");

            // Club types "1" to "4" each pick a logo drawable; any other value leaves the logo
            // background unchanged.
            if (f.getClubType().equals("1")) {
                imgLogo.setBackgroundResource(R.drawable.img_bikram_logo);
            } else if (f.getClubType().equals("2")) {
                imgLogo.setBackgroundResource(R.drawable.img_true_yoga_logo);
            } else if (f.getClubType().equals("3")) {
                imgLogo.setBackgroundResource(R.drawable.img_true_fitness_logo);
            } else if (f.getClubType().equals("4")) {
                imgLogo.setBackgroundResource(R.drawable.img_true_dance_logo);
            }

        }

        return v;

    }

    /**
     * Builds the callbacks for the info request and opens the progress dialog straight away;
     * onLoadFinished hides it when the loader delivers its result.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis(){

        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("LastModifiedDate", "2013-09-16 16:59:41");
        mapParams.put("id", pageId);

        DialogUtils.showProgressDialog(getActivity());

        return new ApiLoader.Request(getActivity(), Config.GET_CLUB_DETAIL_INFO,
                mapParams) {

            @Override
            public void onLoadFinished(Loader<JSONObject> loader,
                                       JSONObject data) {
                super.onLoadFinished(loader, data);

                // Destroying the loader once its result arrives keeps the LoaderManager from
                // delivering the same result again when the fragment is re-attached.
                getLoaderManager().destroyLoader(
                        loader.getId());

                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject data) {
                String stateCode, content;
                JSONObject jsonObj;
                try {
                    jsonObj = data.getJSONObject("json_response");

                    stateCode = jsonObj.getString(Config.WS.Response.Parameters.CODE);
                    int stateC = Integer.parseInt(stateCode);

                    // resp_content is read before the status check, so a reply without it goes to
                    // the catch block even when its code is an error.
                    content = jsonObj.getString("resp_content");
                    // The HTML is loaded with a null base URL, so relative links inside it have
                    // nothing to resolve against.
                    if (stateC == Config.WS.Response.Codes.SUCCESS) {

                        // Html content
                        webViewInfo.loadDataWithBaseURL(null, content, "text/html",
                                "utf-8", null);

                    } else {
                        DialogUtils
                                .showGeneralErrorAlert(
                                        getActivity(),
                                        getString(R.string.err_connection),
                                        "Warning");
                    }

                } catch (JSONException | NumberFormatException e) {
                    // A missing field or a non-numeric code ends here and shows the same
                    // connection error as a failed status.
                    DialogUtils.showGeneralErrorAlert(getActivity(),
                            getString(R.string.err_connection), "Warning");
                }

            }
        };
    }


}
