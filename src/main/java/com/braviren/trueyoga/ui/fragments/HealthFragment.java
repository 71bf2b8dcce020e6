/*
 * Shows health tips as a pager of banners above a list of entries, first from the local database
 * and then refreshed from the server. onCreateView fills both views from the database and starts
 * the banner request; when that loader finishes it starts the listing request, so the two calls
 * run in that order. Each request sends its module's cache point, the last update and a count, and
 * a "PULL" response is merged into the in-memory list and the database before a new cache point is
 * stored. Tapping a listing opens its detail fragment, and Back returns to a fresh home screen.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.HealthAdapter;
import com.braviren.trueyoga.adapters.HealthBannerPagerAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.HealthTipsListing;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthFragment extends BaseFragment {
    /**
     * Loader ids for the listing and banner requests; they differ so both can live in the same
     * LoaderManager, and each callback destroys its own id when done.
     */
    public static int LOADER_GET_FITNESS =1;
    public static int LOADER_GET_HEALTH_BANNER=2;
    private HealthAdapter fitnessAdapter;
    private HealthBannerPagerAdapter mPagerAdapter;
    private View view;
    private ListView lv_promotion;
    private ViewPager mpager;
    private PageIndicator mIndicator;
    /**
     * Listing entries: loaded from the database, merged with server entries, and indexed by list
     * position in selectItem.
     */
    private ArrayList<HealthTipsListing> htListing;
    /**
     * Starts empty so the pager adapter has a list before the database read replaces this
     * reference.
     */
    private ArrayList<HealthTipsBanner> htBannerList = new ArrayList<>();

    public HealthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_promotion, container,false);
        ((MainPanelActivity)getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_health_tips));
        ((MainPanelActivity)getActivity()).sendTracker( "Health Tips Screen");

        mpager = (ViewPager) view.findViewById(R.id.priviImgBanner);
        mIndicator=(CirclePageIndicator)view.findViewById(R.id.indicator);
        // The adapter starts with the empty field list; the cached banners below then replace it.
        mPagerAdapter =  new HealthBannerPagerAdapter(getActivity().getSupportFragmentManager(),htBannerList);
        mpager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mpager);
        // The helper is opened once for both reads and closed after the list is set up, so both
        // views show cached data before any request returns.
        DatabaseHelper dh = new DatabaseHelper(getActivity());
        dh.open();
        htBannerList = dh.getAllHealthBanners();
        // The field now points at a new list, so the adapter is given it explicitly and told to
        // refresh.
        mPagerAdapter.setBannerList(htBannerList);
        mPagerAdapter.notifyDataSetChanged();

        htListing = dh.getAllHealthListing();
        lv_promotion = (ListView)view.findViewById(R.id.lv_promotion);
        fitnessAdapter = new HealthAdapter(getActivity(), htListing);
        lv_promotion.setAdapter(fitnessAdapter);
        lv_promotion.setOnItemClickListener(onItemClickListener);
        dh.close();
        // The banner request starts first; the listing request starts only when the banner load
        // finishes.
        getLoaderManager().restartLoader(LOADER_GET_HEALTH_BANNER, null, reqBannerApis());
        return view;
    }
    /**
     * Builds the banner request from the stored "sg_HealthTipsBanner" cache point; with none
     * stored, as on a first launch, it sends an empty date and a count of "0".
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqBannerApis(){
        DatabaseHelper dh = new DatabaseHelper(getActivity());
        CachePoint cp = dh.getCachePointByModule("sg_HealthTipsBanner");
        String last = "";
        String count = "0";
        if(cp!=null){
            last = cp.getLastUpdate();
            count = cp.getContent();
        }else{
            // The dialog appears only on a first load with no cache; the listing loader hides it.
            DialogUtils.showProgressDialog(getActivity());
        }
        Map<String, Object> request = new HashMap<>();
        request.put("LastModifiedDate",last);
        request.put("HTipsCount",count);
        request.put("imgDimension","xlarge");
        return new ApiLoader.Request(getActivity(),Config.GET_HEALTH_TIPS_LISTING,request){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                // Destroying the banner loader and then starting the listing loader chains the two
                // requests; this runs whatever the response code was, so the listing is requested
                // even after a failed banner load.
                getLoaderManager().destroyLoader(loader.getId());
                getLoaderManager().restartLoader(LOADER_GET_FITNESS, null, reqApis());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
                try {
                    int state= Integer.parseInt(response.getString(Config.WS.Response.Parameters.CODE));
                    if(state ==Config.WS.Response.Codes.SUCCESS){
                        // Only a "PULL" response carries entries; any other resp_type leaves the
                        // pager, the list and the database as they are.
                        String s = response.getString("resp_type");
                        if (s.equals("PULL")){
                            JSONArray jsonArr = response.getJSONArray("json_response");
                            DatabaseHelper dh = new DatabaseHelper(getActivity());
                            dh.open();

                            for (int x = 0; x < jsonArr.length(); x++) {
                                JSONObject json = jsonArr.getJSONObject(x);
                                HealthTipsBanner htBanner = new HealthTipsBanner(json);
                                // New banners are appended to the list already loaded from the
                                // database and are also inserted in the database; a banner the
                                // server sends again replaces its stored copy.
                                for (int j = htBannerList.size() - 1; j >= 0; j--) {
                                    // Scanning from the end lets remove(j) run without skipping
                                    // items; e.g. a list A, B with B sent again becomes A, then A
                                    // followed by the new B.
                                    if (htBanner.getBannerID().equals(htBannerList.get(j).getBannerID())) htBannerList.remove(j);
                                }
                                // The database copy is removed by id before the insert, so a
                                // resent banner leaves one row.
                                dh.remove(DatabaseHelper.sg_HealthTipsBanner, "bannerID", htBanner.getBannerID());
                                htBannerList.add(htBanner);
                                dh.insert(htBanner, getActivity());
                            }
                            // The old cache point is looked up only to choose between inserting a
                            // first one and updating the existing one.
                            CachePoint cp = new DatabaseHelper(getActivity()).getCachePointByModule("sg_HealthTipsBanner");
                            // The new cache point holds the server's count and cache-point value;
                            // the next reqBannerApis sends them back as HTipsCount and
                            // LastModifiedDate.
                            CachePoint newCp = new CachePoint(response.getString("resp_healthTips_count"), response.getString("resp_cache_point"), "sg_HealthTipsBanner");
                            if (cp == null) {
                                dh.insert(newCp, getActivity());
                            } else {
                                dh.updateCachePointByModule(newCp);
                            }

                            // The pager is refreshed once, after all banners are merged.
                            mPagerAdapter.setBannerList(htBannerList);
                            mPagerAdapter.notifyDataSetChanged();
                            dh.close();
                        }
                    }
                    else {
                        // A failure code shows a warning and leaves the cached data on screen.
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }

            }
        };
    }

    /**
     * Builds the listing request the same way from the "sg_HealthTipsListing" cache point, sending
     * FitnessCount; unlike the banner request, it never shows the dialog.
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis(){
        DatabaseHelper dh = new DatabaseHelper(getActivity());
        CachePoint cp = dh.getCachePointByModule("sg_HealthTipsListing");
        String last = "";
        String count = "0";
        if(cp!=null){
            last = cp.getLastUpdate();
            count = cp.getContent();
        }
        Map<String, Object> request = new HashMap<>();
        request.put("LastModifiedDate",last);
        request.put("FitnessCount",count);
        return new ApiLoader.Request(getActivity(),Config.GET_FITNESS,request){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                // Closes the progress dialog that reqBannerApis opens when no banner cache exists;
                // this is the last step of the chain.
                DialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
                try {
                    int state= Integer.parseInt(response.getString(Config.WS.Response.Parameters.CODE));
                    if(state ==Config.WS.Response.Codes.SUCCESS){
                        String s = response.getString("resp_type");
                        if (s.equals("PULL")){
                            JSONArray jsonArr = response.getJSONArray("json_response");
                            DatabaseHelper dh = new DatabaseHelper(getActivity());
                            dh.open();

                            for (int x = 0; x < jsonArr.length(); x++) {
                                JSONObject json = jsonArr.getJSONObject(x);
                                HealthTipsListing listing = new HealthTipsListing(json);
                                // An entry sent again replaces its stored copy.
                                for (int j = htListing.size() - 1; j >= 0; j--) {
                                    // Same merge by fitnessID as for banners: a resent entry is
                                    // removed from the list and the database, then appended.
                                    if (listing.getFitnessID().equals(htListing.get(j).getFitnessID())) htListing.remove(j);
                                }
                                dh.remove(DatabaseHelper.sg_HealthTipsListing, "fitnessID", listing.getFitnessID());
                                htListing.add(listing);
                                dh.insert(listing, getActivity());
                            }
                            CachePoint cp = new DatabaseHelper(getActivity()).getCachePointByModule("sg_HealthTipsListing");
                            // The count comes from resp_fitness_count and is sent back on the next
                            // request as FitnessCount.
                            CachePoint newCp = new CachePoint(response.getString("resp_fitness_count"), response.getString("resp_cache_point"), "sg_HealthTipsListing");
                            if (cp == null) {
                                dh.insert(newCp, getActivity());
                            } else {
                                dh.updateCachePointByModule(newCp);
                            }
                            dh.close();
                            lv_promotion = (ListView) view.findViewById(R.id.lv_promotion);
                            // A new adapter is built over the merged list and the click listener
                            // set again, so the list shows server entries after the merge.
                            fitnessAdapter = new HealthAdapter(getActivity(), htListing);
                            lv_promotion.setAdapter(fitnessAdapter);
                            lv_promotion.setOnItemClickListener(onItemClickListener);
                        }
                    }
                    else {
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection), "Warning");
                }

            }
        };
    }
    /**
     * Shared by the list set up in onCreateView and the one rebuilt after a listing response.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            selectItem(position);
        }

    };

    /**
     * position indexes htListing, the same list the adapter shows; the detail fragment opens
     * through the activity, and the local transaction adds a back-stack entry named
     * "FitnessListing".
     */
    public void selectItem(int position) {
        FragmentManager fmt = getFragmentManager();
        FragmentTransaction ft = fmt.beginTransaction();
        HealthTipsListing f = htListing.get(position);
        ((MainPanelActivity) getActivity()).replaceContentFragment(FitnessFragment.newInstance(f));
        ft.addToBackStack("FitnessListing");
        ft.commit();
    }


    @Override
    public boolean onBackPressed() {
        FragmentManager fmt = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fmt.beginTransaction();

        Fragment home = getActivity().getSupportFragmentManager().findFragmentByTag("HOME");
        if (home == null) {
            ft.replace(R.id.fl_content, new HomeFragment(), "HOME");
        } else {
            ft.remove(home);
            ft.replace(R.id.fl_content, new HomeFragment(), "HOME");
        }

        ft.commit();
        return true;
    }
}
