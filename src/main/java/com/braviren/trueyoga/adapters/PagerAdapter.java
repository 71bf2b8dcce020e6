/*
 * Supplies a ViewPager with fragments from a list given at construction: a page position indexes
 * straight into that list, and the page count is the list's size.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one per page.
 */
public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so later changes to the caller's list show up as pages once the adapter
	 * is told its data changed.
	 */
	private List<Fragment> fragments;

	public PagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
