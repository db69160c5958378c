/*
 * Turns a failed Google API connection into the next step for the user. If the result has a
 * resolution, that screen is launched; otherwise an error dialog is shown. The return value tells
 * the caller whether a screen was launched, whose outcome comes back to the activity's
 * onActivityResult under requestCode. showActivityResultError is for the case where that screen
 * returned without success.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Helpers for resolving Google Play Games sign-in failures.
 */
public class GameSignInUtils {
    /**
     * Starts the result's resolution for result and returns true when it has one. Otherwise shows an
     * error dialog, with fallbackMessage when Play services offer none better, and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackMessage) {
        if (result.hasResolution()) {
            try {
                // The screen's outcome arrives in the activity's onActivityResult with this
                // requestCode, so the caller must route that code back to its sign-in handling.
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone; connect again for a fresh result.
                client.connect();
                return false;
            }
        }

        // getErrorDialog gives null when Play services have no dialog for the code, which is when
        // the fallback text is used.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, requestCode);
        if (dialog == null) {
            dialog = makeSimpleDialog(activity, fallbackMessage);
        }
        dialog.show();
        return false;
    }

    /**
     * Shows the string messageResId after a sign-in screen came back without success.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int resultCode, int messageResId) {
        makeSimpleDialog(activity, activity.getString(messageResId)).show();
    }

    private static Dialog makeSimpleDialog(Activity activity, String text) {
        // The neutral OK button with a null listener only dismisses the dialog.
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }
}
