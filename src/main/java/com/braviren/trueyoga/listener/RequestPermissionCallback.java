/*
 * Callback pair that reports whether a requested permission was granted or refused.
 */
package com.braviren.trueyoga.listener;

public interface RequestPermissionCallback {
    void onAccepted();
    void onDenied();
}
