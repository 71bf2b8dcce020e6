/*
 * Shows one gallery image full size, downloading it from the URL of the GalleryImage passed to
 * newInstance.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.GalleryImage;

public class FullGalleryFragment extends Fragment {

	private GalleryImage image;
	private ImageView iv_image;

	public static FullGalleryFragment newInstance(GalleryImage image) {
		FullGalleryFragment fragment = new FullGalleryFragment();
		Bundle bdl = new Bundle();
		bdl.putParcelable(GalleryImage.class.getSimpleName(), image);
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_full_gallery, container,
				false);

		Bundle bdl = getArguments();
		iv_image = (ImageView) view.findViewById(R.id.iv_image);
		if (bdl != null) {
			image = bdl.getParcelable(GalleryImage.class.getSimpleName());
			// Without arguments, a model or a URL, no download starts and the ImageView stays
			// empty.
			if (image != null && image.getImage_url() != null) {
				ImageAsyncTask imageAsyncTask = new ImageAsyncTask(
						image.getImage_url(), new ImageAsyncTask.OnImageLoadingListener() {

							@Override
							public void onLoadSuccess(Bitmap bitmap) {
								// A failed download delivers null here, and the view is left
								// unchanged.
								if (bitmap != null) {
									iv_image.setImageBitmap(bitmap);
								}
							}
						});
				imageAsyncTask.execute("");
			}
		}
		return view;
	}
}
