/*
 * Shows one health-tip banner as a pager page: the banner image is downloaded into the view, and a
 * tap opens the banner's detail page in the main content area.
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
import com.braviren.trueyoga.models.HealthTipsBanner;

public class HealthBannerTemplateFragment extends Fragment {
    private HealthTipsBanner htBanner;
    private View view;

    public HealthBannerTemplateFragment() {
    }

    /**
     * The banner is kept in the arguments, so a fragment the system re-creates from saved state
     * gets it back.
     */
    public HealthBannerTemplateFragment(HealthTipsBanner _htb){
        Bundle args = new Bundle();
        args.putParcelable(HealthTipsBanner.class.getSimpleName(), _htb);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner is read from the arguments on each view creation, so it is the same whether
        // the fragment came from the one-argument constructor or was restored.
        htBanner = getArguments().getParcelable(HealthTipsBanner.class.getSimpleName());
        view = inflater.inflate(R.layout.row_promotion,container,false);
        final ImageView promoBanner = (ImageView)view.findViewById(R.id.promoImgBanner);
        promoBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fmt = getFragmentManager();
                FragmentTransaction ft = fmt.beginTransaction();
                // A tap navigates only when the banner has an id; the detail page replaces the
                // content and goes on the back stack, so Back returns here.
                if(htBanner.getBannerID()!=null)
                {
                    ft.replace(R.id.fl_content, DetailPageFragment.newInstance(htBanner), "DetailPageFragment");
                    ft.addToBackStack("DetailPageFragment");

                    ft.commit();
                }
            }
        });
        new ImageAsyncTask(htBanner.getBannerUrl(), new ImageAsyncTask.OnImageLoadingListener() {
            @Override
            public void onLoadSuccess(Bitmap image) {
                // A null bitmap leaves the image view empty.
                if (null != image) {
                    promoBanner.setImageBitmap(image);
                }
            }
        }).execute("");
        return view;
    }

}
