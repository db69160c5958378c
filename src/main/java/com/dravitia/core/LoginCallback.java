/*
 * Reports each login's outcome with its type; slots the provider lacks arrive empty or null.
 */
package com.dravitia.core;

/**
 * The game's login listener, handed in through GleeCore.setLoginCallback.
 */
public interface LoginCallback {
    void onLoginSuccess(GleeCore.LoginType type, String userId, String token, String name, String email, String avatarUrl);

    void onLoginFailed(GleeCore.LoginType type);
}
