// A small replacement for support-v4's GravityCompat (newer than support-v4 r7), which no registry serves.
package android.support.v4.view;

import android.view.Gravity;

public final class GravityCompat {

    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
