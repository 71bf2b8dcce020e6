/*
 * Shows one main banner promotion as a tappable image, reading it from the parcelable arguments
 * set by create. A tap opens promoID in a WebViewFragment. The image loads from the network, or
 * only from Picasso's cache when NetworkUtils reports no Wi-Fi or mobile connection.
 */
package com.braviren.trueyoga.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.base.BaseFragment;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.utils.NetworkUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public class HomePromoTemplateFragment extends BaseFragment {
    private PromotionClass promotion;
    /**
     * Stays null when the arguments hold no promotion, in which case onCreateView returns null and
     * the fragment has no view.
     */
    private View view;

    public static HomePromoTemplateFragment create(PromotionClass promotion) {
        HomePromoTemplateFragment fragment = new HomePromoTemplateFragment();
        // The promotion is kept in the arguments, so the system can recreate the fragment with
        // it.
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), promotion);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        promotion = getArguments().getParcelable(PromotionClass.class.getSimpleName());
        if (promotion != null) {
            view = inflater.inflate(R.layout.home_promotion_banner, container, false);
            ImageView promoImage = (ImageView) view.findViewById(R.id.promoImgBanner);
            promoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // promoID carries the target page URL and cachePoint carries the fetch time,
                    // as HomeFragment.loadMainBanner fills them.
                    changeFragment(WebViewFragment.create(promotion.getPromoID(), "",
                            "Detail Page Screen", promotion.getCachePoint(), true), true);
                }
            });

            if (!TextUtils.isEmpty(promotion.getPromoUrl())) {
                if (NetworkUtils.availableWifiOr3G(getContext())) {
                    Picasso.with(getContext()).load(promotion.getPromoUrl()).placeholder(R.drawable.loading_image).into(promoImage);
                }
                else {
                    // OFFLINE keeps Picasso off the network, so only an image cached earlier can
                    // replace the placeholder.
                    Picasso.with(getContext()).load(promotion.getPromoUrl()).placeholder(R.drawable.loading_image).networkPolicy(NetworkPolicy.OFFLINE).into(promoImage);
                }
            }
        }
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // On back, the content area is swapped for a fresh HomeFragment tagged HOME, and any
        // existing one is removed first. No back stack entry is added, and the method returns
        // true.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment homeFragment = getActivity().getSupportFragmentManager().findFragmentByTag("HOME");
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        } else {
            transaction.remove(homeFragment);
            homeFragment = new HomeFragment();
        }
        transaction.replace(R.id.fl_content, homeFragment, "HOME");
        transaction.commit();
        return true;
    }
}
