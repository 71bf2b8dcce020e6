/*
 * Shows one promotion as a tappable image. The promotion comes from the fragment arguments in
 * onViewCreated, and Picasso loads its image with a placeholder. A tap opens the promotion's link
 * in a WebViewFragment. When NetworkUtils.availableWifiOr3G reports no connection, the image is
 * taken only from Picasso's cache.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.DatabaseHelper;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.models.HomePromotion;
import com.braviren.trueyoga.utils.Log;
import com.braviren.trueyoga.utils.NetworkUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class HomeBannerFragment extends BaseFragment {

    /**
     * Read from the arguments in onViewCreated, which overwrites any value passed to
     * setHomePromotion before then.
     */
    private HomePromotion homePromotion;

    /**
     * The promotion is kept in the fragment arguments, so a fragment recreated by the system gets
     * it back.
     */
    public static HomeBannerFragment create(HomePromotion homePromotion) {
        HomeBannerFragment bannerFragment = new HomeBannerFragment();
        Bundle args = new Bundle();
        // Stored under the class's simple name, the same key onViewCreated reads it back with.
        args.putSerializable(HomePromotion.class.getSimpleName(), homePromotion);
        bannerFragment.setArguments(args);
        return bannerFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_banner, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homePromotion = (HomePromotion) getArguments().getSerializable(HomePromotion.class.getSimpleName());
        final ImageView promoImage = (ImageView) view.findViewById(R.id.promoImgBanner);
        // With no promotion or an empty image URL, no load starts and the view keeps the image
        // from its layout.
        if (homePromotion != null && !TextUtils.isEmpty(homePromotion.getImageUrl())) {
            if (NetworkUtils.availableWifiOr3G(getContext())) {
                Picasso.with(getContext()).load(homePromotion.getImageUrl()).placeholder(R.drawable.loading_image).into(promoImage);
            }
            else {
                // NetworkPolicy.OFFLINE keeps Picasso off the network, so only an image already in
                // its cache can replace the placeholder.
                Picasso.with(getContext()).load(homePromotion.getImageUrl()).placeholder(R.drawable.loading_image).networkPolicy(NetworkPolicy.OFFLINE).into(promoImage);
            }
        }
        promoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the promotion only at tap time; the listener is set even when no
                // image was loaded.
                changeFragment(WebViewFragment.create(homePromotion.getUrl(), "",
                        "Small Banner Details Screen", DatabaseHelper.MODULE_SMALL_BANNER, true), true);
                Log.d("Banner", homePromotion.getUrl());
            }
        });
    }

    public void setHomePromotion(HomePromotion homePromotion) {
        this.homePromotion = homePromotion;
    }
}
