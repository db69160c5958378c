/*
 * Stand-in for the Facebook SDK's LoginManager; Facebook sign-in is not rebuilt. Logging in opens
 * the login screen for result; its RESULT_OK data carries "user_id", "access_token" and "expires"
 * (epoch millis). Logging out clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback,
                data -> new LoginResult(new AccessToken(data.getStringExtra("access_token"),
                        data.getStringExtra("user_id"), new Date(data.getLongExtra("expires", 0)))),
                FacebookAuthorizationException::new);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
