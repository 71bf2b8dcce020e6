/*
 * Full-screen image gallery. It builds one FullGalleryFragment per GalleryImage in the intent
 * extras, pages them with a ViewPager, and opens at the position given in the string extra "pos".
 * If the extras or the list are missing, the pager gets no adapter.
 */
package com.braviren.trueyoga.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.braviren.trueyoga.R;
import com.braviren.trueyoga.adapters.PagerAdapter;
import com.braviren.trueyoga.base.BaseActivity;
import com.braviren.trueyoga.models.GalleryImage;
import com.braviren.trueyoga.ui.fragments.FullGalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class FullGalleryActivity extends BaseActivity {

    private ViewPager mpager;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_gallery);

        mpager = (ViewPager) super.findViewById(R.id.vp_gallery);
        Bundle extras = getIntent().getExtras();

        if(extras != null){
            // The list is read under GalleryImage's simple class name, so a sender must store it
            // under that key.
            ArrayList<GalleryImage> images = extras.getParcelableArrayList(GalleryImage.class.getSimpleName());
            if(images != null){
                List<Fragment> fragments = new ArrayList<>();

                for (GalleryImage galleryImage: images){
                    fragments.add(FullGalleryFragment.newInstance(galleryImage));
                }

                mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),fragments);
                mpager.setAdapter(mPagerAdapter);
                // "pos" arrives as a string, e.g. "2" opens the third image; a missing or
                // non-numeric value makes parseInt throw.
                int currentpos =  Integer.parseInt(extras.getString("pos"));
                mpager.setCurrentItem(currentpos);

            }
        }

    }
}
