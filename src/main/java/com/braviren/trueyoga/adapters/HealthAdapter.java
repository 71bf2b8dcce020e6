/*
 * Shows the title of each HealthTipsListing as a single text row in a list view; item ids are the
 * positions themselves.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.models.HealthTipsListing;

import java.util.ArrayList;

public class HealthAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HealthTipsListing> arrFitness;
	LayoutInflater inflater;

	public HealthAdapter(Context context, ArrayList<HealthTipsListing> arrFitness) {
		this.context = context;
		this.arrFitness = arrFitness;

	}

	@Override
	public int getCount() {
		return arrFitness.size();
	}

	@Override
	public HealthTipsListing getItem(int pos) {
		return arrFitness.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row_fitness view and sets its label from the entry's title, so
		// the list must hold an entry at this position and the context must supply the layout
		// inflater service.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_fitness, parent,false);
		TextView label = (TextView) rowView.findViewById(R.id.label);
		label.setText(arrFitness.get(position).getTitle());
		return rowView;
	}
}
