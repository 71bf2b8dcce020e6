/*
 * Shows one promotion as a tappable banner. The image is fetched in the background, and a tap
 * replaces the fl_content container with a DetailPageFragment for the promotion, tagged
 * "DetailPageFragment" and pushed onto the back stack so that Back returns here.
 */
package com.braviren.trueyoga.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.api.ImageAsyncTask;
import com.braviren.trueyoga.models.PromotionClass;

public class PromoTemplateFragment extends Fragment {

    private View view;
    private PromotionClass promotion;

    public PromoTemplateFragment() {
    }

    /**
     * Fragments are re-created through the no-argument constructor, so the promotion is kept in
     * the arguments.
     */
    public PromoTemplateFragment(PromotionClass promo) {
        Bundle args = new Bundle();
        args.putParcelable(PromotionClass.class.getSimpleName(), promo);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This relies on the instance having been built through the promotion constructor, which
        // stores the promotion in the arguments under the class's simple name.
        promotion = getArguments().getParcelable(PromotionClass.class.getSimpleName());
        view = inflater.inflate(R.layout.row_promotion, container, false);

        final ImageView promoBanner = (ImageView) view.findViewById(R.id.promoImgBanner);
        promoBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment existingFragment = fm.findFragmentByTag("DetailPageFragment");

                // A promotion with no id is not opened, so tapping its banner does nothing.
                if (promotion.getPromoID() != null) {
                    DetailPageFragment.newInstance(promotion);
                    ft.replace(R.id.fl_content, DetailPageFragment.newInstance(promotion), "DetailPageFragment");
                    // The back-stack entry makes Back undo the replace and show this banner's
                    // screen again.
                    ft.addToBackStack("DetailPageFragment");
                    ft.commit();
                }
            }
        });
        // The image is fetched again each time the view is created; a null bitmap leaves the
        // ImageView as the layout defined it.
        new ImageAsyncTask(promotion.getPromoUrl(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap image) {
                if (image != null) {
                    promoBanner.setImageBitmap(image);
                }
            }
        })
                .execute("");

        return view;
    }
}
