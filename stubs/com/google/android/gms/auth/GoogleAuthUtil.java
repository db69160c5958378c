/*
 * Stand-in for Google Play services' token helper; Google sign-in is not rebuilt. The token is the
 * one that Android's AccountManager holds for the Google account and scope; without one, the user
 * must first grant access on the screen that the exception's intent opens.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws UserRecoverableAuthException {
        String token = AccountManager.get(context).peekAuthToken(new Account(accountName, "com.google"), scope);
        if (token == null) {
            Intent grant = new Intent("com.google.android.gms.auth.GRANT_CREDENTIALS")
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", grant);
        }
        return token;
    }
}
