/* Stand-in for the Facebook SDK's login error; Facebook sign-in is not rebuilt. */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
