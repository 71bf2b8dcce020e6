/*
 * Lists plain strings, one per row, in the row_dialog_language layout; getItem returns the string
 * itself and the item id is its position.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviren.trueyoga.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> arr_source;

	public LanguageAdapter(Context context, ArrayList<String> arr_menu) {
		this.context = context;
		this.arr_source = arr_menu;
	}

	@Override
	public int getCount() {
		return arr_source.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and sets its tv_language text from the string at this
		// position, so the list must still hold that index.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_dialog_language, parent, false);
		TextView label = (TextView) rowView.findViewById(R.id.tv_language);
		label.setText(arr_source.get(position));
		return rowView;
	}
}
