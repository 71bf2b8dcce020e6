/*
 * Pages through Privileges entries, building a PrivilegeTemplateFragment for each page from the
 * entry at that position.
 */
package com.braviren.trueyoga.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.ui.fragments.PrivilegeTemplateFragment;

import java.util.ArrayList;

public class PrivilegePagerAdapter extends FragmentStatePagerAdapter {
	
	private ArrayList<Privileges> arrPrivileges;

	public PrivilegePagerAdapter(FragmentManager fm, ArrayList<Privileges> arrPrivileges) {
		super(fm);
		this.arrPrivileges = arrPrivileges;
	}

	public ArrayList<Privileges> getPrivilegeList() {
		return arrPrivileges;
	}

	/**
	 * Stores the new list without notifying the pager; call notifyDataSetChanged afterwards so the
	 * page count follows it.
	 */
	public void setPrivilegeList(ArrayList<Privileges> arrPrivileges) {
		this.arrPrivileges = arrPrivileges;
	}

	@Override
	public Fragment getItem(int position) {
		return new PrivilegeTemplateFragment(arrPrivileges.get(position));
	}

	@Override
	public int getCount() {
		return arrPrivileges.size();
	}
}
