package com.braviren.trueyoga.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Alerts and the one progress dialog shown while a request runs.
 */
public class DialogUtils {

    /**
     * Static, so it outlives the activity it was shown for until hideProgressDialog releases it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Shows title, message and an OK button that closes the alert.
     */
    public static void showGeneralErrorAlert(Activity activity, String message, String title) {
        // A finishing activity can no longer show a window, so the alert is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Keeps the dialog already showing, so overlapping requests share one.
     */
    public static void showProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        // A dialog left from another activity is replaced only once it is no longer showing.
        progressDialog = new ProgressDialog(activity);
        progressDialog.show();
    }

    public static void hideProgressDialog(Activity activity) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when it is not showing, so the next show builds a dialog for the current
        // activity.
        progressDialog = null;
    }
}
