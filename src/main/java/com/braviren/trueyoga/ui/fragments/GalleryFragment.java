/*
 * Shows one club's detail screen: a banner, a brand logo, buttons for map, info and calling, and a
 * grid of photos fetched from the server. The club passed to newInstance is read back from the
 * arguments in onCreateView, which wires the buttons, starts the gallery loader and a banner
 * download, and picks fallback images from the club id and type. When the loader's response
 * succeeds, onLoadComplete appends the photos to the gallery list and calls loadGallery, which
 * builds rows of four thumbnails. Tapping a thumbnail opens the full-screen gallery with the whole
 * list and the tapped position.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.ui.activity.FullGalleryActivity;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment{
    /**
     * Loader id for the gallery request; the callback destroys the loader with this id when
     * loading finishes, so each restartLoader starts a fresh request.
     */
    public static int LOADER_GET_GALLERY=1;
    private  Button btnMap, btnCall, btnInfo;

    private ImageView imgBanner,imgLogo;
    WebView webViewInfo;
    /**
     * The club shown; it is set from the arguments and used by the buttons, the request id and the
     * logo choice.
     */
    private Facilities f;
    /**
     * Club id parsed from the club, e.g. a club id of "23" gives 23; it goes into the request map
     * and selects the banner background.
     */
    private int pageId;
    /**
     * Photos from the server; filled by onLoadComplete, laid out by loadGallery, and passed whole
     * to the full-screen gallery on a tap.
     */
    private ArrayList<GalleryImage> gallery;
    /**
     * Container that receives one horizontal row for every four photos.
     */
    private LinearLayout ll_gallery;
    /**
     * Stores the club in the arguments under the class's simple name, the same key onCreateView
     * reads, so the fragment still has it after being re-created.
     */
    public static GalleryFragment newInstance(Facilities _f){
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putParcelable(Facilities.class.getSimpleName(),_f);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_gallery, container, false);
        ((MainPanelActivity)getActivity()).sendTracker("Gallery Screen");

        Bundle b = getArguments();
        if(b!=null){
            f = b.getParcelable(Facilities.class.getSimpleName());
        }

        if(f!=null){
            pageId = Integer.parseInt(f.getClubId());

        }
        imgBanner=(ImageView)v.findViewById(R.id.galleryImgBanner);
        imgLogo=(ImageView)v.findViewById(R.id.galleryImgLogo);
        btnMap = (Button) v.findViewById(R.id.fragmentBtnMap);
        btnCall = (Button) v.findViewById(R.id.fragmentBtnCall);
        btnInfo = (Button) v.findViewById(R.id.fragmentBtnInfo);
       ll_gallery = (LinearLayout) v.findViewById(R.id.ll_gallery);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity)getActivity()).replaceContentFragment(MapFragment.newInstance(f));
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainPanelActivity)getActivity()).replaceContentFragment(InfoFragment.newInstance(f));
            }
        });

        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Spaces are escaped so the tel: URI parses with them, e.g. "12 34" becomes
                // "tel:12%2034"; ACTION_DIAL opens the dialer with the number filled in rather
                // than placing the call.
                intent.setData(Uri.parse("tel:" + f.getContactNo().replaceAll(" ", "%20")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        });
        webViewInfo = (WebView)v.findViewById(R.id.txtInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // ALWAYS_ALLOW lets the WebView load mixed http and https content; the setter exists
            // only from API 21.
            webViewInfo.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if(f!=null) {
            // pageId must be set before reqGalleryApi runs, because the request map copies its
            // value at that moment.
            pageId = Integer.parseInt(f.getClubId());
            getLoaderManager().restartLoader(LOADER_GET_GALLERY,null,reqGalleryApi());
            // Downloads the club's banner off the main thread; a null bitmap leaves the banner as
            // it was, with the background chosen below showing.
            new ImageAsyncTask(f.getImageLink(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap image) {
                    if (null != image) {

                        imgBanner.setImageBitmap(image);
                    }

                }
            }).execute("");


        }
        // Each known club id from 21 to 31 gets a bundled banner background; any other id leaves
        // the background unset.
        switch (pageId){
            case 21:
                imgBanner.setBackgroundResource(R.drawable.pacific_plaza);
                break;
            case 22:
                imgBanner.setBackgroundResource(R.drawable.ocean);
                break;
            case 23:
                imgBanner.setBackgroundResource(R.drawable.bikram);
                break;

            case 24:
                imgBanner.setBackgroundResource(R.drawable.chevron);
                break;
            case 25:
                imgBanner.setBackgroundResource(R.drawable.china_square);
                break;
            case 26:
                imgBanner.setBackgroundResource(R.drawable.great_world);
                break;
            case 27:
                imgBanner.setBackgroundResource(R.drawable.parkway);
                break;
            case 28:
                imgBanner.setBackgroundResource(R.drawable.suntec);
                break;
            case 29:
                imgBanner.setBackgroundResource(R.drawable.harbour);
                break;
            case 30:
                imgBanner.setBackgroundResource(R.drawable.tampines);
                break;
            case 31:
                imgBanner.setBackgroundResource(R.drawable.djitsun);
                break;

        }
            gallery = new ArrayList<>();

        // Club type "1" to "4" selects the brand logo; any other value leaves the logo empty.
        if(f.getClubType().equals("1")){
            imgLogo.setBackgroundResource(R.drawable.img_bikram_logo);
        }
        else if(f.getClubType().equals("2")){
            imgLogo.setBackgroundResource(R.drawable.img_true_yoga_logo);
        }
        else if(f.getClubType().equals("3")){
            imgLogo.setBackgroundResource(R.drawable.img_true_fitness_logo);
        }
        else if(f.getClubType().equals("4")){
            imgLogo.setBackgroundResource(R.drawable.img_true_dance_logo);
        }
        return v;
    }

    /**
     * Lays out gallery as rows of four: a new row starts at every index divisible by four, and the
     * previous row is added only then, so the last row is added after the loop. For 6 photos, row
     * one gets indices 0 to 3 and is added at i = 4; row two gets 4 and 5 plus two empty cells. An
     * empty list creates no row.
     */
    public void loadGallery(){
       LinearLayout layout =null;
        for(int i = 0; i<gallery.size(); i++){
            if(i%4==0){
                if(i!=0) {
                    ll_gallery.addView(layout);
                }
                layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.gravity = Gravity.TOP;
                layout.setLayoutParams(layoutParams);
                layout.setOrientation(LinearLayout.HORIZONTAL);
            }
            final GalleryImage galleryImage = gallery.get(i);
            final ImageView iv = new ImageView(getActivity());
            // Converts 100 dp and 5 dp to pixels, rounding to nearest; at density 1.5, 100 * 1.5 +
            // 0.5 = 150.5 gives 150, and 5 * 1.5 + 0.5 = 8.0 gives 8.
            int pixelHeight = (int)((100 * this.getResources().getDisplayMetrics().density) + 0.5f);
            int pixelMargin = (int)((5 * this.getResources().getDisplayMetrics().density) + 0.5f);
            // Fixed height with weight 1, so the cells in a row share the leftover width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixelHeight, 1);
            lp.gravity = Gravity.TOP;
            lp.setMargins(0,0,pixelMargin,0);
            iv.setPadding(pixelMargin,0,pixelMargin,0);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The placeholder stays until the download delivers a bitmap, and stays for good if it
            // delivers null.
            iv.setImageResource(R.drawable.loading_image);
            // The index in gallery, read back on click as the position sent to the full-screen
            // gallery.
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), FullGalleryActivity.class);
                    // The position is sent as a string, e.g. "5" for the sixth photo.
                    i.putExtra("pos", view.getTag().toString());
                    i.putParcelableArrayListExtra(GalleryImage.class.getSimpleName(), gallery);
                    startActivity(i);
                }
            });

            new ImageAsyncTask(galleryImage.getImage_url(), new ImageAsyncTask.OnImageLoadingListener() {
                @Override
                public void onLoadSuccess(Bitmap image) {
                    if (null != image) {

                        iv.setImageBitmap(image);
                    }

                }
            }).execute("");
            layout.addView(iv);
        }

        if(layout!=null) {
            // fill the last row with empty cells so every row has four equal columns
            if(gallery.size()%4!=0) {
                // For 6 photos, 6 % 4 = 2, so 4 - 2 = 2 empty cells are added; they copy the size
                // and margins of a photo cell but have no image or click handler.
                int addEmpty = 4 - gallery.size() % 4;
                for (int i = 0; i <addEmpty; i++){
                    ImageView iv = new ImageView(getActivity());
                    int pixelHeight = (int) ((100 * this.getResources().getDisplayMetrics().density) + 0.5f);
                    int pixelMargin = (int) ((5 * this.getResources().getDisplayMetrics().density) + 0.5f);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pixelHeight, 1);
                    lp.gravity = Gravity.TOP;
                    lp.setMargins(0, 0, pixelMargin, 0);
                    iv.setPadding(pixelMargin, 0, pixelMargin, 0);
                    iv.setLayoutParams(lp);
                    layout.addView(iv);

                }
            }
            ll_gallery.addView(layout);
        }

    }
    /**
     * Builds the gallery request for the current pageId and returns the callbacks for
     * restartLoader; the progress dialog appears when this method runs and is hidden when loading
     * finishes.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqGalleryApi(){
        Map<String, Object> request = new HashMap<>();

        request.put("id",pageId);
        request.put("ImageCount","4");
        request.put("LastModifiedDate","2013-09-16 16:59:41");
        request.put("imgDimension","normal");
        DialogUtils.showProgressDialog(getActivity());
        return new ApiLoader.Request(getActivity(),Config.GET_IMAGE_GALLERY,request){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroying the loader drops its result, so a later restartLoader with this id
                // sends a new request.
                getLoaderManager().destroyLoader(loader.getId());
                DialogUtils.hideProgressDialog(getActivity());
            }
            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
                try {
                    int state= Integer.parseInt(response.getString(Config.WS.Response.Parameters.CODE));
                    // json_response is read before the code is checked, so a response without that
                    // array goes to the catch and shows the same error as a failure code.
                    JSONArray jsonArr = response.getJSONArray("json_response");
                    if(state ==Config.WS.Response.Codes.SUCCESS){
                        for (int x = 0; x <jsonArr.length(); x++) {
                            JSONObject json = jsonArr.getJSONObject(x);
                            GalleryImage g = new GalleryImage(json);
                            // Photos are appended to whatever gallery already holds, in server
                            // order, which is also their index order in the grid.
                            gallery.add(g);
                        }
                        loadGallery();
                    }
                    else{
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "ERROR");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "ERROR");
                }

            }

        };
    }
}
