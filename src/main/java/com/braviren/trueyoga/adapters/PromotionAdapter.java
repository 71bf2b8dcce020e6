/*
 * Lists promotions as image rows. Each row starts a background load of the promotion's image and,
 * when tapped, opens that promotion's detail fragment through MainPanelActivity, so the context
 * passed in must be that activity.
 */
package com.braviren.trueyoga.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;
import com.braviren.trueyoga.ui.fragments.PromoDetailPageFragment;

import java.util.ArrayList;

public class PromotionAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PromotionClass> arrPromoList;
	LayoutInflater inflater;

	public PromotionAdapter(Context context, ArrayList<PromotionClass> pList) {
		this.context = context;
		this.arrPromoList = pList;

	}

	@Override
	public int getCount() {
		return arrPromoList.size();
	}

	@Override
	public PromotionClass getItem(int pos) {
		return arrPromoList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.row_promotion, parent, false);
		final ImageView promoBanner = (ImageView) rowView.findViewById(R.id.promoImgBanner);

		// The position rides on the banner's tag so the click handler can look up the entry in
		// arrPromoList at tap time; the list must still hold that index then.
		promoBanner.setTag(position);
		promoBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int tag = (Integer) v.getTag();
				PromotionClass pc = arrPromoList.get(tag);
				((MainPanelActivity) context).replaceContentFragment(PromoDetailPageFragment.newInstance(pc));
				
			}
		});
		
		// The image at getPromoUrl is fetched in the background and set on this row's banner when
		// the listener fires; a null bitmap leaves the banner as inflated.
		new ImageAsyncTask(arrPromoList.get(position).getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {

			@Override
			public void onLoadSuccess(Bitmap bMap) {
				if (bMap != null)
					promoBanner.setImageBitmap(bMap);
			}
		}).execute("");
		return rowView;
	}
}
