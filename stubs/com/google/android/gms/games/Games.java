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
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    /**
     * Only logs here, whereas Play Games' signOut returns a pending result and ends the session.
     */
    public static void signOut(GoogleApiClient client) {
        Log.i("Games", "signed out " + client.getSignedInAccount().name);
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getSignedInAccount().name;
    }

    public static class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            return new Player(client.getSignedInAccount());
        }
    }

    public static class Achievements {
        /**
         * Only logs the unlock; nothing is sent to or stored by Play Games.
         */
        public void unlock(GoogleApiClient client, String id) {
            Log.i("Games", "achievement " + id + " unlocked for " + client.getSignedInAccount().name);
        }
    }
}
