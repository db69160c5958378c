/*
 * Stand-in for Google Play services' GoogleApiClient; Google sign-in is not rebuilt. Connecting
 * signs in, on the main thread, with the device's first Google account in Android's AccountManager;
 * without one it fails with a result whose resolution opens the add-account screen.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        /** The stand-in always uses the default account. */
        public Builder useDefaultAccount() {
            return this;
        }

        /** The stand-in serves every API it has. */
        public Builder addApi(Api api) {
            // build never checks that an API was added, while the library's build throws when none
            // was.
            return this;
        }

        /** The stand-in grants every scope. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private Account account;
    private boolean connecting;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
        if (connecting || account != null) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            connecting = false;
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = accounts[0];
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
                return;
            }
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
            ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE));
            for (OnConnectionFailedListener listener : failedListeners) {
                listener.onConnectionFailed(result);
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The signed-in account, or null when not connected. */
    public Account getSignedInAccount() {
        return account;
    }
}
