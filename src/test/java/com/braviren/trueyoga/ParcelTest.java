/*
 * Checks that the app's parcelable models and banner-page fragments survive the save-and-restore
 * path. Each value is put into a Bundle, flattened into a Parcel, read back with the test's class
 * loader and then inspected. The first test round-trips five models and checks every getter by
 * joining the results into one string. The second test nests each page's arguments Bundle in an
 * outer Bundle and parcels that. It then re-creates the fragment by class name through
 * Fragment.instantiate, as the system does when it restores a page.
 */
package com.braviren.trueyoga;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.braviren.trueyoga.models.ClassSchedule;
import com.braviren.trueyoga.models.ClubLocation;
import com.braviren.trueyoga.models.HealthTipsBanner;
import com.braviren.trueyoga.models.Privileges;
import com.braviren.trueyoga.models.PromotionClass;
import com.braviren.trueyoga.ui.fragments.HealthBannerTemplateFragment;
import com.braviren.trueyoga.ui.fragments.HomePromoTemplateFragment;
import com.braviren.trueyoga.ui.fragments.PrivilegeTemplateFragment;
import com.braviren.trueyoga.ui.fragments.PromoTemplateFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What goes through a Bundle as the system saves it: the parcelable models, and the banner pages
 * that the system re-creates with their arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void modelsComeBackFromAParcel() throws Exception {
        // The two booleans are set to different values (false for booked, true for wait list), so
        // if they were swapped on write or read the joined string would no longer match.
        ClassSchedule cs = (ClassSchedule) parceled(new ClassSchedule(new JSONObject("{\"resp_class_id\": \"1-0-20240520\","
                + " \"resp_class_type_id\": 3, \"resp_status\": \"FULL\", \"resp_is_booked\": false, \"resp_is_in_wait_list\": true}")));
        // Joining the getters with spaces checks every field in one assertion; a field that is
        // lost or shifted shows up as a wrong token.
        assertEquals("1-0-20240520 3 FULL false true",
                cs.getClassID() + " " + cs.getTypeID() + " " + cs.getStatus() + " " + cs.getIsBooked() + " " + cs.getIsInWaitList());
        ClubLocation club = (ClubLocation) parceled(new ClubLocation(new JSONObject(
                "{\"resp_id\": \"2\", \"resp_name\": \"Pavilion\", \"resp_type\": \"True Yoga\"}")));
        assertEquals("2 Pavilion True Yoga", club.getClubID() + " " + club.getClubName() + " " + club.getClub_type());
        HealthTipsBanner banner = (HealthTipsBanner) parceled(new HealthTipsBanner("7", "tip.png"));
        assertEquals("7 tip.png", banner.getBannerID() + " " + banner.getBannerUrl());
        Privileges privileges = (Privileges) parceled(new Privileges("8", "privilege.png"));
        assertEquals("8 privilege.png", privileges.getPrivilegeID() + " " + privileges.getPrivilegeUrl());
        // The third argument is kept as the cache point; the fragment test passes null here, so a
        // page rebuilds without it.
        PromotionClass promotion = (PromotionClass) parceled(new PromotionClass("9", "promo.png", "2024-05-20 08:00:00"));
        assertEquals("9 promo.png 2024-05-20 08:00:00",
                promotion.getPromoID() + " " + promotion.getPromoUrl() + " " + promotion.getCachePoint());
    }

    @Test
    public void bannerPagesAreRecreatedWithTheirItem() throws Exception {
        // Three pages take their item in a constructor and one through create(). Either way the
        // item must land in getArguments(), because instantiate below builds the page through its
        // no-argument constructor and only the arguments come back.
        Fragment[] pages = {new HealthBannerTemplateFragment(new HealthTipsBanner("7", "tip.png")),
                new PrivilegeTemplateFragment(new Privileges("8", "privilege.png")),
                new PromoTemplateFragment(new PromotionClass("9", "promo.png", null)),
                HomePromoTemplateFragment.create(new PromotionClass("10", "home.png", null))};
        // Parallel to pages by index: each page must store an item of this class under a key equal
        // to the class's simple name.
        Class<?>[] items = {HealthTipsBanner.class, Privileges.class, PromotionClass.class, PromotionClass.class};
        for (int i = 0; i < pages.length; i++) {
            Bundle saved = new Bundle();
            // Nesting the arguments under a key makes parceled() take its Bundle branch and return
            // the whole outer Bundle.
            saved.putBundle("args", pages[i].getArguments());
            Fragment again = Fragment.instantiate(RuntimeEnvironment.getApplication(), pages[i].getClass().getName(),
                    ((Bundle) parceled(saved)).getBundle("args"));
            // Only the item's type is checked; its fields are covered by the first test.
            assertTrue(items[i].isInstance(again.getArguments().getParcelable(items[i].getSimpleName())));
        }
    }

    /** The object after a trip through a Bundle and a Parcel. */
    private static Object parceled(Object object) {
        Bundle bundle = new Bundle();
        // A Bundle is parcelled as given; any other object is cast to Parcelable, which throws
        // ClassCastException if the cast fails.
        if (object instanceof Bundle) {
            bundle = (Bundle) object;
        } else {
            bundle.putParcelable("item", (Parcelable) object);
        }
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end, so the Parcel must be rewound before the
        // Bundle can be read back.
        parcel.setDataPosition(0);
        // The test's class loader is used to find the app's model classes when the items are
        // unparcelled.
        Bundle back = parcel.readBundle(ParcelTest.class.getClassLoader());
        parcel.recycle();
        return object instanceof Bundle ? back : back.getParcelable("item");
    }
}
