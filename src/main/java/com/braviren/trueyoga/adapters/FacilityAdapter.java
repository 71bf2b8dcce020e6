/*
 * Feeds a list of Facilities into a list view, one row per entry, each showing a logo picked by
 * club type, a banner image loaded in the background, and four buttons. Each button carries its
 * row position as a tag, and its click handler reads the tag back to find the entry in the shared
 * list. The info, gallery and map handlers cast the context to MainPanelActivity and hand it a
 * fragment built from the entry, so the context passed in must be that activity. The call handler
 * opens the dialer instead.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.Facilities;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.GalleryFragment;
import com.braviren.trueyoga.ui.fragments.InfoFragment;
import com.braviren.trueyoga.ui.fragments.MapFragment;

import java.util.ArrayList;

public class FacilityAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference as passed in, not copied; getCount, getItem, getView and every click
	 * handler index into it, so it must still hold the tapped position when a button is clicked.
	 */
	private ArrayList<Facilities> arrFacilityList;
	LayoutInflater inflater;

	public FacilityAdapter(Context context, ArrayList<Facilities> arrFList) {
		this.context = context;
		this.arrFacilityList = arrFList;

	}

	@Override
	public int getCount() {
		return arrFacilityList.size();
	}

	@Override
	public Facilities getItem(int pos) {
		return arrFacilityList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_facility, parent, false);
		final ImageView imgBanner = (ImageView) rowView.findViewById(R.id.clubImgBanner);
		ImageView logo = (ImageView) rowView.findViewById(R.id.clubImgLogo);

		Button btnInfo = (Button) rowView.findViewById(R.id.btnInfo);
		Button btnCall = (Button) rowView.findViewById(R.id.btnCall);
		Button btnMap = (Button) rowView.findViewById(R.id.btnMap);
		Button btnGallery = (Button) rowView.findViewById(R.id.btnGallery);

		// The click handlers read the entry's index back from these tags when a button is tapped.
		btnInfo.setTag(position);
		btnCall.setTag(position);
		btnMap.setTag(position);
		btnGallery.setTag(position);

		Facilities facilities = arrFacilityList.get(position);

		// Club type codes "1" to "4" each pick a logo drawable, and any other value leaves the
		// logo background as inflated; getClubType must not return null, since equals is called on
		// it.
		if (facilities.getClubType().equals("1")){
			logo.setBackgroundResource(R.drawable.img_bikram_logo);
		}else if(facilities.getClubType().equals("2")){
			logo.setBackgroundResource(R.drawable.img_true_yoga_logo);
		}else if(facilities.getClubType().equals("3")){
			logo.setBackgroundResource(R.drawable.img_true_fitness_logo);
		}else if(facilities.getClubType().equals("4")) {
			logo.setBackgroundResource(R.drawable.img_true_dance_logo);
		}

		// Loading Image Banner
		new ImageAsyncTask(arrFacilityList.get(position).getImageLink(), new ImageAsyncTask.OnImageLoadingListener() {

			@Override
			public void onLoadSuccess(Bitmap bMap) {
				// A null bitmap means no image was delivered, and the banner keeps its layout
				// default.
				if (bMap != null)
					imgBanner.setImageBitmap(bMap);
			}
		}).execute("");

		btnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int tag = (Integer) v.getTag();
				Facilities facilities = arrFacilityList.get(tag);
				((MainPanelActivity) context).replaceContentFragment(InfoFragment.newInstance(facilities));

			}
		});

		btnCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_DIAL);
				int tag = (Integer) v.getTag();
				// Spaces in the contact number become %20 before the tel: URI is built, so "02 123
				// 4567" turns into "tel:02%20123%204567"; ACTION_DIAL only fills in the dialer and
				// does not place the call.
				intent.setData(Uri.parse("tel:" + arrFacilityList.get(tag).getContactNo().replaceAll(" ", "%20")));
				// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		btnGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				Facilities facilities = arrFacilityList.get(tag);
				((MainPanelActivity) context).replaceContentFragment(GalleryFragment.newInstance(facilities));

			}
		});

		// This is the same btnMap view tagged above, found again by id, so onClick reads the
		// position set on btnMap.
		rowView.findViewById(R.id.btnMap).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				Facilities facilities = arrFacilityList.get(tag);
				((MainPanelActivity) context).replaceContentFragment(MapFragment.newInstance(facilities));
			}
		});
		
		// Scales the row from zero to full height over 800 ms, pivoting at the top edge by
		// default, on every getView call, so a row animates again each time it is rebuilt.
		Animation a = new ScaleAnimation(1, 1, 0, 1);
		a.setDuration(800);
		rowView.startAnimation(a);

		return rowView;
	}
}
