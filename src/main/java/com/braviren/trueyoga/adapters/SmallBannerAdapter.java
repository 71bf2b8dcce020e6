/*
 * Pages through HomePromotion banners, one HomeBannerFragment per page. The banners are kept in
 * the adapter's own list, which callers fill through clear and addAll instead of passing a list
 * in.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.ui.fragments.HomeBannerFragment;

import java.util.ArrayList;
import java.util.List;

public class SmallBannerAdapter extends FragmentStatePagerAdapter {

    /**
     * Owned by the adapter and never null, so getCount returns 0 before any data is added.
     */
    private List<HomePromotion> homePromotions = new ArrayList<>();

    public SmallBannerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        homePromotions.clear();
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. Otherwise the items are appended after any existing ones and the
     * pager is told to refresh, so replacing the set means calling clear and then addAll.
     */
    public void addAll(List<HomePromotion> promotions) {
        if (promotions == null)
            return;

        homePromotions.addAll(promotions);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeBannerFragment.create(homePromotions.get(position));
    }

    @Override
    public int getCount() {
        return homePromotions.size();
    }
}
