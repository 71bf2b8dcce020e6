/*
 * Lists privileges in a paged banner with a circle indicator and promotions in a ListView. The
 * rows stored in SQLite are shown first, then the screen syncs with the server as a chain: the
 * privilege request runs first, and its onLoadFinished starts the promotion request. Each request
 * sends its module's stored cache point (last update and count), and a "PULL" reply is merged into
 * both the in-memory list and the database, then the cache point row is inserted or updated. The
 * progress dialog opens only when no privilege cache point exists and closes at the end of the
 * promotion load.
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
import android.widget.ListView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.PrivilegePagerAdapter;
import com.braviren.trueyoga.adapters.PromotionAdapter;
import com.braviren.trueyoga.api.ApiLoader;
import com.braviren.trueyoga.api.Config;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.dialogs.DialogUtils;
import com.braviren.trueyoga.models.CachePoint;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFragment extends BaseFragment {

    /**
     * The two ids must differ because both loaders share this fragment's LoaderManager; they also
     * run one after the other, never at once.
     */
    public static int LOADER_GET_PROMO = 1;
    public static int LOADER_GET_PRIVILEGE = 2;

    private PromotionAdapter promotionAdapter;

    private ViewPager mpager;
    private PrivilegePagerAdapter mPagerAdapter;
    private PageIndicator mIndicator;

    private ListView lv_promotion;

    /**
     * This list is shared between the pager adapter and the privilege merge in reqPrivilegeApis,
     * and the database read below replaces it.
     */
    private ArrayList<Privileges> arrPrivileges = new ArrayList<Privileges>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promotion, container, false);

        ((MainPanelActivity) getActivity()).getTvBarTitle().setText(getResources().getString(R.string.lbl_privileges));
        ((MainPanelActivity)getActivity()).sendTracker("Promotion Screen");

        mpager = (ViewPager) view.findViewById(R.id.priviImgBanner);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        lv_promotion = (ListView) view.findViewById(R.id.lv_promotion);

        // The adapter is attached before the database is read; setPrivilegeList and
        // notifyDataSetChanged then swap in the stored rows.
        mPagerAdapter = new PrivilegePagerAdapter(getActivity().getSupportFragmentManager(), arrPrivileges);

        mpager.setAdapter(mPagerAdapter);
        mIndicator.setViewPager(mpager);

        // One helper serves both reads and is closed only after the promotion adapter is set.
        DatabaseHelper db= new DatabaseHelper(getActivity());
        db.open();
        arrPrivileges = db.getAllPrivilege();
        mPagerAdapter.setPrivilegeList(arrPrivileges);
        mPagerAdapter.notifyDataSetChanged();

        // Load from DB first
        ArrayList<PromotionClass>arrPromo = db.getAllPromotions(getContext());
        // Setting Adapter to ListView
        promotionAdapter = new PromotionAdapter(getActivity(), arrPromo);
        lv_promotion.setAdapter(promotionAdapter);
        db.close();


        // Only the privilege loader starts here; the promotion loader is chained from its
        // onLoadFinished, so the two requests never overlap.
        getLoaderManager().restartLoader(LOADER_GET_PRIVILEGE, null, reqPrivilegeApis());
        return view;
    }

    /**
     * With no stored cache point the request sends an empty date and a count of "0", which marks a
     * first sync. Otherwise it sends the stored values; for example, a cache point whose content
     * is "12" sends PrivilegeCount "12".
     */
    public LoaderManager.LoaderCallbacks<JSONObject> reqPrivilegeApis(){
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        CachePoint cp = dbh.getCachePointByModule("sg_Privileges");
        String lastDate = "";
        String count = "0";
        // The dialog appears only on a first sync, when no cached content exists to show yet;
        // later syncs run quietly behind the stored list. It is closed in reqApis' onLoadFinished,
        // at the end of the chain.
        if (cp == null) {
            DialogUtils.showProgressDialog(getActivity());
        } else {
            lastDate = cp.getLastUpdate();
            count = cp.getContent();
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("LastModifiedDate", lastDate);
        param.put("PrivilegeCount", count);
        param.put("imgDimension", "xlarge");
        return new ApiLoader.Request(getActivity(), Config.GET_PRIVILEGES,param){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                // The promotion request starts once the privilege load finishes, whatever the
                // status was, so the chain always reaches the step that closes the dialog.
                getLoaderManager().restartLoader(LOADER_GET_PROMO, null, reqApis());
            }
            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
                try {
                    // In this reply the status code sits at the top level of the response, not
                    // inside "json_response".
                    int statCode = Integer.parseInt(response.getString(Config.WS.Response.Parameters.CODE));
                    if(statCode==Config.WS.Response.Codes.SUCCESS){

                        String rType = response.getString("resp_type");
                        // Any other reply type leaves both the cached list and the cache point
                        // unchanged.
                        if(rType.equals("PULL")){

                            JSONArray arr = response.getJSONArray("json_response");
                            DatabaseHelper dbh = new DatabaseHelper(getActivity());
                            dbh.open();
                            // This lookup only decides whether the cache point row is inserted or
                            // updated; the new values come from the reply, and the next request
                            // sends them.
                            CachePoint cpa = new DatabaseHelper(getActivity()).getCachePointByModule("sg_Privileges");
                            CachePoint cp = new CachePoint(response.getString("resp_privilege_count"),response.getString("resp_cache_point"), "sg_Privileges");
                            if(cpa==null){
                                dbh.insert(cp,getActivity());
                            }else{
                                dbh.updateCachePointByModule(cp);
                            }

                            // Example: the list holds ids 1, 2 and 3 and the server sends 2 and 4.
                            // The list becomes 1, 3, 2, 4; the database row for 2 is deleted and
                            // inserted again, and the row for 4 is inserted.
                            for(int i=0; i<arr.length(); i++){
                                JSONObject rObj = arr.getJSONObject(i);
                                Privileges pn = new Privileges(rObj);
                                // New rows are appended to the list already loaded from the
                                // database and also inserted into it; a row sent again replaces
                                // its stored copy.
                                for (int j = arrPrivileges.size() - 1; j >= 0; j--) {
                                    // Walking the list from the end means removing an item never
                                    // shifts an index that has not been checked yet.
                                    if (pn.getPrivilegeID().equals(arrPrivileges.get(j).getPrivilegeID())) arrPrivileges.remove(j);
                                }
                                dbh.remove(DatabaseHelper.sg_Privileges, "privilegeID", pn.getPrivilegeID());
                                arrPrivileges.add(pn);
                                dbh.insert(pn, getActivity());
                            }
                            dbh.close();
                            // The pager is refreshed only once the whole reply is merged and the
                            // database is closed.
                            mPagerAdapter.setPrivilegeList(arrPrivileges);
                            mPagerAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // A non-success code and malformed JSON both end in the same connection
                        // alert.
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
                }
            }
        };
    }
    // After retrieve Privileges Api, invoke promotion loader
    public LoaderManager.LoaderCallbacks<JSONObject> reqApis(){
        // Same cache-point scheme as the privilege request, but with no dialog of its own; a first
        // sync's dialog is already open.
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        CachePoint cp = dbh.getCachePointByModule("sg_PromotionClass");
        String lastDate = "";
        String count = "0";
        if (cp != null) {
            lastDate = cp.getLastUpdate();
            count = cp.getContent();
        }
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("LastModifiedDate", lastDate);
        param.put("PromotionCount", count);
        param.put("imgDimension", "xlarge");
        return new ApiLoader.Request(getActivity(), Config.GET_PROMO,param){
            @Override
            public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
                super.onLoadFinished(loader, data);
                getLoaderManager().destroyLoader(loader.getId());
                // The chain ends here, so this is the one place that closes the dialog opened by
                // the privilege request.
                DialogUtils.hideProgressDialog(getActivity());
            }
            @Override
            public void onLoadComplete(ApiLoader loader, JSONObject response) {
            // New rows join the promotions already stored, each replacing its stored copy.
            ArrayList<PromotionClass> arrPromotion = new DatabaseHelper(getActivity()).getAllPromotions(getContext());
                // The base list is read fresh from the database, not from the adapter, so it holds
                // every stored promotion before the merge.
                try {
                    int statCode = Integer.parseInt(response.getString(Config.WS.Response.Parameters.CODE));
                    if(statCode==Config.WS.Response.Codes.SUCCESS){

                        String rType = response.getString("resp_type");
                        if(rType.equals("PULL")){

                            JSONArray arr = response.getJSONArray("json_response");
                            DatabaseHelper dbh = new DatabaseHelper(getActivity());
                            dbh.open();

                            CachePoint cpa = new DatabaseHelper(getActivity()).getCachePointByModule("sg_PromotionClass");
                            CachePoint cp = new CachePoint(response.getString("resp_promotion_count"),response.getString("resp_cache_point"), "sg_PromotionClass");
                            if(cpa==null){
                                dbh.insert(cp,getActivity());
                            }else{
                                dbh.updateCachePointByModule(cp);
                            }

                            for(int i=0; i<arr.length(); i++){
                                JSONObject rObj = arr.getJSONObject(i);
                                PromotionClass pc = new PromotionClass(rObj);
                                // Same merge as for privileges: a promotion sent again is removed
                                // from the list and from the database, then appended and inserted
                                // as new.
                                for (int j = arrPromotion.size() - 1; j >= 0; j--) {
                                    if (pc.getPromoID().equals(arrPromotion.get(j).getPromoID())) arrPromotion.remove(j);
                                }
                                dbh.remove(DatabaseHelper.sg_PromotionClass, "promoID", pc.getPromoID());
                                arrPromotion.add(pc);
                                dbh.insert(pc, getActivity());
                            }
                            dbh.close();
                            // Setting Adapter to ListView
                            promotionAdapter = new PromotionAdapter(getActivity(), arrPromotion);
                            // A new adapter holding the merged list replaces the one built from
                            // the database in onCreateView.
                            lv_promotion.setAdapter(promotionAdapter);
                        }
                    }else{
                        DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
                    }
                } catch (JSONException e) {
                    DialogUtils.showGeneralErrorAlert(getActivity(), getString(R.string.err_connection),"Warning");
                }
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // Back from this screen always shows a new HomeFragment tagged "HOME" in fl_content
        // instead of popping the back stack; the transaction is not added to the back stack.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment existingFragment = fm.findFragmentByTag("HOME");

        HomeFragment hf;

        if (existingFragment == null) {
            hf = new HomeFragment();
        } else {
            // An existing "HOME" fragment is removed and a fresh instance takes its place, so the
            // home screen is always rebuilt.
            ft.remove(existingFragment);
            hf = new HomeFragment();

        }

        ft.replace(R.id.fl_content, hf, "HOME");
        ft.commit();
        return true;
    }
}
