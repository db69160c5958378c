/*
 * Stand-in for the Facebook SDK's share dialog; Facebook sharing is not rebuilt. Showing it opens
 * the share screen for result; its RESULT_OK data carries "post_id".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback,
                data -> new Sharer.Result(data.getStringExtra("post_id")), FacebookException::new);
    }

    /**
     * Ignores the content; the SDK's dialog shares it.
     */
    public void show(SharePhotoContent content) {
        activity.startActivityForResult(new Intent("com.facebook.SHARE"), REQUEST_CODE);
    }
}
