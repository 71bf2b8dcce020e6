// A small replacement for support-v4's ActionBarDrawerToggle (newer than support-v4 r7), which no registry serves.
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/** Shows the drawer image as the action bar's home indicator and describes what a tap on it does. */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerImageResource;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageResource = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Brings the home indicator in line with the start drawer's state. */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar == null) {
            return;
        }
        // The image is set as it is, whereas the support library's toggle slides it as the drawer
        // opens.
        actionBar.setHomeAsUpIndicator(mDrawerImageResource);
        actionBar.setHomeActionContentDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        syncState();
    }
}
