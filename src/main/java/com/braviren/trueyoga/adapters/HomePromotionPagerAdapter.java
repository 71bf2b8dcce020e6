/*
 * Pages through PromotionClass entries for the home screen, one page per entry, each built by
 * HomePromoTemplateFragment.create from the entry at that position.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.fragments.HomePromoTemplateFragment;

import java.util.ArrayList;

public class HomePromotionPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<PromotionClass> promotionList;

    public HomePromotionPagerAdapter(FragmentManager fm, ArrayList<PromotionClass> pList) {
        super(fm);
        this.promotionList = pList;
    }

    /**
     * Replaces the list without notifying the pager; the caller has to call notifyDataSetChanged
     * afterwards.
     */
    public void setPromotionList(ArrayList<PromotionClass> pList) {
        this.promotionList = pList;
    }

    @Override
    public Fragment getItem(int position) {
        return HomePromoTemplateFragment.create(promotionList.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the adapter can be built before any promotions
        // arrive.
        return promotionList == null ? 0 : promotionList.size();
    }
}
