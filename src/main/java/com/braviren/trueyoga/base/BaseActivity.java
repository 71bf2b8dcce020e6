package com.braviren.trueyoga.base;

import android.support.v4.app.FragmentActivity;

/**
 * Common parent of the app's activities; a plain support FragmentActivity.
 */
public class BaseActivity extends FragmentActivity {
}
