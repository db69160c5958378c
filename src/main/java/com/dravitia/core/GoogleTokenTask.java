/*
 * Fetches an OAuth token for one account in doInBackground, because GoogleAuthUtil.getToken blocks
 * on the network and may not run on the main thread. On success it passes the email and token to
 * GleeCore.onGoogleUserInfoGet.
 */
package com.dravitia.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

/**
 * Gets the account's OAuth token off the UI thread and hands it to GleeCore. An error that a screen
 * can resolve, GooglePlayServicesAvailabilityException included, goes to GleeCore.handleException.
 */
public class GoogleTokenTask extends AsyncTask<Void, Void, Void> {
    private final Activity mActivity;
    private final String mEmail;
    private final String mScope;

    public GoogleTokenTask(Activity activity, String email, String scope) {
        mActivity = activity;
        mEmail = email;
        mScope = scope;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
            // This runs on the background thread, not the UI thread.
            GleeCore.getInstance().onGoogleUserInfoGet(mEmail, token);
        } catch (UserRecoverableAuthException e) {
            // GleeCoreTest expects a recovery screen to open from here when the account has no
            // token yet.
            GleeCore.getInstance().handleException(e);
        }
        return null;
    }
}
