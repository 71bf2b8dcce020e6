/*
 * Pages through HealthTipsBanner entries, creating a HealthBannerTemplateFragment for each page on
 * demand from the entry at that position; FragmentStatePagerAdapter saves and drops page fragments
 * that leave the pager's range.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.ui.fragments.HealthBannerTemplateFragment;

import java.util.ArrayList;

public class HealthBannerPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<HealthTipsBanner> htBannerList;

    public HealthBannerPagerAdapter(FragmentManager fm, ArrayList<HealthTipsBanner> htBannerList) {
        super(fm);
        this.htBannerList = htBannerList;
    }

    public ArrayList<HealthTipsBanner> getBannerList() {
        return htBannerList;
    }

    /**
     * Only swaps the reference; the pager picks up the new count and pages after
     * notifyDataSetChanged is called.
     */
    public void setBannerList(ArrayList<HealthTipsBanner> htBannerList) {
        this.htBannerList = htBannerList;
    }

    @Override
    public Fragment getItem(int position) {
        return new HealthBannerTemplateFragment(htBannerList.get(position));
    }

    @Override
    public int getCount() {
        // The constructor must be given a non-null list, because the size is read directly.
        return htBannerList.size();
    }
}
