/*
 * Shows one privilege's banner image, fetched in the background, and opens the privilege's detail
 * page when the banner is tapped. The privilege travels in the fragment arguments and is read back
 * in onCreateView.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.api.ImageAsyncTask.OnImageLoadingListener;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.ui.activity.MainPanelActivity;

public class PrivilegeTemplateFragment extends Fragment {

	private View view;
	private Privileges privileges;
	private ImageView promoBanner;

	/**
	 * The empty constructor is the one the system uses when it re-creates the fragment, and the
	 * arguments set by the other constructor are restored with it.
	 */
	public PrivilegeTemplateFragment() {
	}

	/**
	 * The privilege is kept in the arguments, so the system can re-create this fragment from
	 * saved state.
	 */
	public PrivilegeTemplateFragment(Privileges privileges) {
		Bundle args = new Bundle();
		args.putParcelable(Privileges.class.getSimpleName(), privileges);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Reads the privilege under the same key the constructor stored it with.
		privileges = getArguments().getParcelable(Privileges.class.getSimpleName());

		view = inflater.inflate(R.layout.row_promotion, container, false);
		promoBanner = (ImageView) view.findViewById(R.id.promoImgBanner);

		((MainPanelActivity) getActivity()).sendTracker("Privileges Screen");

		promoBanner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				FragmentTransaction transactionLeft = getFragmentManager().beginTransaction();
				Fragment privilegesFragmentLeft = getFragmentManager().findFragmentByTag("PrivilegesFragment");

				// Only a privilege with an id opens a detail page. The swap is added to the back
				// stack, so Back undoes it.
				if (privileges.getPrivilegeID() != null) {

					DetailPageFragment.newInstance(privileges);
					transactionLeft.replace(R.id.fl_content, DetailPageFragment.newInstance(privileges),
							"PrivilegesFragment");
					transactionLeft.addToBackStack("PrivilegesFragment");
					transactionLeft.commit();

				}

			}

		});

		// load image
		new ImageAsyncTask(privileges.getPrivilegeUrl(),
				new OnImageLoadingListener() {

					@Override
					public void onLoadSuccess(Bitmap bitmap) {

						// A null bitmap leaves the banner empty.
						if (bitmap != null) {

							promoBanner.setImageBitmap(bitmap);

						}

					}

				}).execute("");

		return view;

	}

}
