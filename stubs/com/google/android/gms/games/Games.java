/*
 * Stand-in for Google Play Games; Play Games are not rebuilt. It answers for the account that the
 * GoogleApiClient stand-in signed in with, and writes achievement unlocks to the log.
 */
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    /** The Games API. */
    public static final Api d = new Api();
    /** The Games scope. */
    public static final Scope b = new Scope();
    /** The players API. */
    public static final Players m = new Players();
    /** The achievements API. */
    public static final Achievements g = new Achievements();

    /** Sign out. */
    public static void c(GoogleApiClient client) {
        Log.i("Games", "signed out " + client.getSignedInAccount().name);
    }

    /** The signed-in account's name. */
    public static String b(GoogleApiClient client) {
        return client.getSignedInAccount().name;
    }

    public static class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(client.getSignedInAccount());
        }
    }

    public static class Achievements {
        public void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "achievement " + id + " unlocked for " + client.getSignedInAccount().name);
        }
    }
}
