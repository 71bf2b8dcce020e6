// A small replacement for support-v4's DrawerLayout (newer than support-v4 r7), which no registry serves.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Children laid out with gravity left/start or right/end are drawers: hidden until opened, drawn above the
 * content while open. Open and close are instant.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * The listener has only the opened and closed callbacks, and this layout calls only those two.
     * The support library's DrawerListener also declares onDrawerSlide and onDrawerStateChanged.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private DrawerListener mListener;
    private int mShadowResId;
    private int mShadowGravity;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A drawer starts closed.
        if (drawerSide(child) != 0) {
            child.setVisibility(GONE);
        }
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    /**
     * The shadow resource and gravity are only stored and never drawn, whereas the support library
     * draws that drawable along the edge of an open drawer.
     */
    public void setDrawerShadow(int resId, int gravity) {
        mShadowResId = resId;
        mShadowGravity = gravity;
    }

    public void openDrawer(int gravity) {
        openDrawer(requireDrawer(gravity));
    }

    public void openDrawer(View drawerView) {
        checkDrawer(drawerView);
        if (isDrawerOpen(drawerView)) {
            return;
        }
        drawerView.setVisibility(VISIBLE);
        // Drawn (and touched) above the content.
        bringChildToFront(drawerView);
        if (mListener != null) {
            mListener.onDrawerOpened(drawerView);
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(requireDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        checkDrawer(drawerView);
        if (!isDrawerOpen(drawerView)) {
            return;
        }
        drawerView.setVisibility(GONE);
        if (mListener != null) {
            mListener.onDrawerClosed(drawerView);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawerView = findDrawer(gravity);
        return drawerView != null && isDrawerOpen(drawerView);
    }

    public boolean isDrawerOpen(View drawerView) {
        checkDrawer(drawerView);
        return drawerView.getVisibility() == VISIBLE;
    }

    /** Gravity.LEFT or Gravity.RIGHT for a drawer child, 0 for any other child. */
    private int drawerSide(View child) {
        if (child == null || child.getParent() != this
                || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return 0;
        }
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        return horizontalSide(gravity);
    }

    private int horizontalSide(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    private View findDrawer(int gravity) {
        int side = horizontalSide(gravity);
        for (int i = 0; side != 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) == side) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawerView = findDrawer(gravity);
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer with gravity " + "0x" + Integer.toHexString(gravity));
        }
        return drawerView;
    }

    private void checkDrawer(View drawerView) {
        if (drawerSide(drawerView) == 0) {
            throw new IllegalArgumentException("View " + drawerView + " is not a drawer of this layout");
        }
    }
}
