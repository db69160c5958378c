/*
 * Stand-in for a Google Play Games player; Play Games are not rebuilt. The player is made from the
 * signed-in Google account: a stable id from its name, the name's local part, and an icon URI.
 */
package com.google.android.gms.games;

import android.accounts.Account;
import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Player {
    private final Account account;

    Player(Account account) {
        this.account = account;
    }

    public String getPlayerId() {
        // Derived from the account name here, unlike the server-assigned id a real Play Games
        // player has.
        return UUID.nameUUIDFromBytes(account.name.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getDisplayName() {
        return account.name.split("@")[0];
    }

    public Uri getIconImageUri() {
        return Uri.parse("content://com.google.android.gms.games/icon/" + getPlayerId());
    }
}
