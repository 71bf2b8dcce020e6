/*
 * Pages through PromotionClass entries, one PromoTemplateFragment per page, each built from the
 * entry at that position.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.fragments.PromoTemplateFragment;

import java.util.ArrayList;

public class PromotionPagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<PromotionClass> promotionList;


	public PromotionPagerAdapter(FragmentManager fm, ArrayList<PromotionClass> pList) {
		super(fm);
		this.promotionList = pList;
	}

	public ArrayList<PromotionClass> getPromotionList() {
		return promotionList;
	}

	/**
	 * Only replaces the reference; the pager sees the new size once notifyDataSetChanged is
	 * called.
	 */
	public void setPromotionList(ArrayList<PromotionClass> pList) {
		this.promotionList = pList;
	}

	@Override
	public Fragment getItem(int position) {
		return new PromoTemplateFragment(promotionList.get(position));
	}

	@Override
	public int getCount() {
		return promotionList.size();
	}
}
