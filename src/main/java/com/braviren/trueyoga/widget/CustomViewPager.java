package com.braviren.trueyoga.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.braviren.trueyoga.utils.Log;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes can be slowed down: its private scroller is replaced by one that
 * multiplies every scroll duration by a factor.
 */
public class CustomViewPager extends ViewPager {

    private DurationScroller scroller;

    public CustomViewPager(Context context) {
        super(context);
        replaceScroller();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceScroller();
    }

    /**
     * ViewPager keeps its Scroller in the private field mScroller and its easing in the static
     * sInterpolator; both are reached by reflection. If that fails the pager keeps its own speed.
     */
    private void replaceScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, hence get(null); reusing it keeps the pager's easing and
            // changes only its speed.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));

            // If the library renames either field, the lookup throws and lands in the catch below.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            // Done in the constructors, before any page change, so every scroll goes through
            // DurationScroller.
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            Log.w(e);
            // null turns setScrollDurationFactor into a no-op.
            scroller = null;
        }
    }

    /**
     * A factor of 3 makes each page change take three times as long.
     */
    public void setScrollDurationFactor(double factor) {
        if (scroller != null) {
            scroller.factor = factor;
        }
    }

    private static class DurationScroller extends Scroller {

        /**
         * 1 keeps the normal duration until setScrollDurationFactor is called.
         */
        private double factor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A 250 ms scroll at factor 3 takes 750 ms; fractions of a millisecond are dropped by
            // the cast.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
