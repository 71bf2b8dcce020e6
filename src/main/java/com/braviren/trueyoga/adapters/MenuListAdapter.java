/*
 * Draws the navigation menu, turning each string into a row whose icon is chosen by position; the
 * second row can also show a badge count. The icon table depends on the session locale: for th_TH,
 * positions 0 to 6 have their own icons, and otherwise positions 0 to 9 do. Rows after those get a
 * sub-menu icon, and the last row gets the settings icon. setArr_source and setBadgeCount only
 * store values, so the rows change on the next getView pass.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.classes.Session;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> arr_source;
	LayoutInflater inflater;
	/**
	 * The empty string means no badge; any other value is drawn as text on the booked row.
	 */
	private String badgeCount = "";

	public MenuListAdapter(Context context, ArrayList<String> arr_menu) {
		this.context = context;
		this.arr_source = arr_menu;
	}

	@Override
	public int getCount() {
		return arr_source.size();
	}

	public ArrayList<String> getArr_source() {
		return arr_source;
	}

	public void setArr_source(ArrayList<String> arr_source) {
		this.arr_source = arr_source;
	}
	public String getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(String badgeCount) {
		this.badgeCount = badgeCount;
	}

	@Override
	public String getItem(int pos) {
		return arr_source.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_default, parent, false);
		TextView label = (TextView) rowView.findViewById(R.id.nav_title);
		ImageView img = (ImageView) rowView.findViewById(R.id.nav_icon);
		TextView noBook = (TextView) rowView.findViewById(R.id.noBook);

		label.setText(arr_source.get(position));

		// The locale is compared as its toString form, so only exactly th_TH selects this table;
		// "th" alone or en_US fall to the second one.
		if (Session.getInstance().getLocale(context).toString().equals("th_TH")) {
			switch (position) {

			case 0:
				img.setImageResource(R.drawable.icon_profile);
				break;
			case 1:
				img.setImageResource(R.drawable.icon_booked);
				// The badge background and text are set only on the booked row, and only when
				// badgeCount is non-empty.
				if (!"".equals(badgeCount)){
					noBook.setBackgroundResource(R.drawable.notif_bg);
					noBook.setText(badgeCount);
				}
				break;
			case 2:
				img.setImageResource(R.drawable.icon_language);
				break;
			case 3:
				img.setImageResource(R.drawable.icon_setting);
				break;
			case 4:
				img.setImageResource(R.drawable.icon_home);
				break;
			case 5:
				img.setImageResource(R.drawable.icon_menu_first);
				break;
			case 6:
				img.setImageResource(R.drawable.icon_menu);
				break;
			default:
				break;
			}
		} else {
			switch (position) {
			case 0:
				img.setImageResource(R.drawable.icon_profile);
				break;
			case 1:
				img.setImageResource(R.drawable.icon_booked);
				if (!"".equals(badgeCount)){
					noBook.setBackgroundResource(R.drawable.notif_bg);
					noBook.setText(badgeCount);
				}
				break;
			case 2:
				img.setImageResource(R.drawable.icon_home);
				break;
			case 3:
				img.setImageResource(R.drawable.icon_menu_first);
				break;
			case 4:
				img.setImageResource(R.drawable.icon_menu);
				break;
			case 5:
				img.setImageResource(R.drawable.icon_menu);
				break;
			case 6:
				img.setImageResource(R.drawable.icon_menu);
				break;
			case 7:
				img.setImageResource(R.drawable.icon_menu);
				break;
			case 8:
				img.setImageResource(R.drawable.icon_menu);
				break;
			case 9:
				img.setImageResource(R.drawable.icon_menu);
				break;
			default:
				break;
			}
		}

		//Add icon for new menu
		if(!Session.getInstance().getLocale(context).toString().equals("th_TH")&&position>9||position>10){
			if(position<arr_source.size()-1)
				img.setImageResource(R.drawable.icon_sub_menu);
			else if(position==arr_source.size()-1)
				img.setImageResource(R.drawable.icon_setting);
		}

		return rowView;
	}
}
