/*
 * Shows the full page for one promotion: its banner image at the top and server-supplied HTML in a
 * WebView below. onCreateView reads the PromotionClass that newInstance stored in the arguments,
 * parses its id into pageId, starts the detail request built by reqApiPromo and fetches the banner
 * in parallel with ImageAsyncTask. reqApiPromo reads pageId when it builds its parameters, so
 * pageId must be set before the loader is restarted. The progress dialog opens when the callbacks
 * are built and closes in onLoadFinished.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailPageFragment extends Fragment {

    /**
     * Loader id for the detail request; it only has to be unique within this fragment's own
     * LoaderManager.
     */
    public static int LOADER_GET_DETAIL_PAGE = 1;

    private WebView webViewDetailPage;
    private ImageView bannerDetail;

    private PromotionClass pc;
    private Privileges privi;
    private HealthTipsListing htl;
    private HealthTipsBanner htb;

    private int pageId;

    private Fragment myFragment;

    /**
     * Stores the promotion under the class's simple name, which is the key onCreateView reads it
     * back with.
     */
    public static PromoDetailPageFragment newInstance(PromotionClass _pc) {
        PromoDetailPageFragment f = new PromoDetailPageFragment();
        Bundle b = new Bundle();
        b.putParcelable(PromotionClass.class.getSimpleName(), _pc);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_page, container, false);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            pc = mBundle.getParcelable(PromotionClass.class.getSimpleName());
        }

        webViewDetailPage = (WebView) view.findViewById(R.id.webViewDetailPage);

        // setMixedContentMode exists only from API 21, so the guard keeps older devices from
        // calling it; the setting lets a page load http resources even when it came over https.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewDetailPage.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        bannerDetail = (ImageView) view.findViewById(R.id.bannerDetail);

        if (pc != null) {
            // The promo id arrives as a string and must hold an integer, because Integer.parseInt
            // throws on null or on non-digit text.
            pageId = Integer.parseInt(pc.getPromoID());
            // restartLoader drops any loader already running under this id, so the detail request
            // runs again each time the view is created.
            getLoaderManager().restartLoader(LOADER_GET_DETAIL_PAGE, null, reqApiPromo());

            // The banner loads on its own, apart from the HTML request; a null bitmap leaves the
            // ImageView as the layout defined it.
            new ImageAsyncTask(pc.getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap image) {
                    if (image != null) {
                        bannerDetail.setImageBitmap(image);
                    }
                }
            })
                    .execute("");
        }

        return view;
    }

    /**
     * Calling this opens the progress dialog at once, before the request starts; onLoadFinished
     * below closes it. The id sent is pageId as it stands at the time of the call.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApiPromo() {
        Map<String, Object> param = new HashMap<>();
        param.put("LastModifiedDate", "2013-09-16 16:59:41");
        param.put("id", pageId);
        param.put("imgDimension", "xlarge");
        DialogUtils.showProgressDialog(getActivity());
        return new ApiLoader.Request(getActivity(), Config.GET_PROMO_DETAILS, param) {
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroying the loader once its result is delivered means a later restartLoader
                // starts a fresh request instead of handing back the cached result.
                getLoaderManager().destroyLoader(loader.getId());

                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
                String html = null;
                try {
                    // Here the status code and the HTML both sit inside the "json_response"
                    // object, not at the top level of the response.
                    JSONObject jsonResponse = response.getJSONObject("json_response");

                    int statCode = Integer.parseInt(jsonResponse.getString(Config.WS.Response.Parameters.CODE));
                    // The HTML is read before the status is checked, so a response without
                    // "resp_content" goes to the catch block even when its code is not success; it
                    // shows the same alert either way.
                    html = jsonResponse.getString("resp_content");

                    if (statCode == Config.WS.Response.Codes.SUCCESS) {
                        // With a null base URL, WebView resolves relative links in the HTML
                        // against about:blank.
                        webViewDetailPage.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    } else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }
            }

        };
    }
}
