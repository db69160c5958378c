/*
 * Stand-in for the Facebook SDK's CallbackManager; Facebook's services are not rebuilt. Login and
 * share register here by request code, and the activity result of their screen is turned into a
 * callback: an "error" extra into onError, RESULT_OK into onSuccess, anything else into onCancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A class here; in the SDK CallbackManager is an interface whose Factory returns an internal
 * implementation.
 */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private interface ResultHandler {
        void handle(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> success,
                             Function<String, FacebookException> error) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (data != null && data.hasExtra("error")) {
                callback.onError(error.apply(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                callback.onSuccess(success.apply(data));
            } else {
                callback.onCancel();
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.handle(resultCode, data);
        return true;
    }
}
