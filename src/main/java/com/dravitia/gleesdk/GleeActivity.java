/*
 * Ties GleeCore to the activity's lifecycle. It initializes GleeCore on create and forwards each
 * lifecycle step after the superclass step. It forwards activity results so billing and sign-in
 * screens reach GleeCore. A game's subclass has to call super in these overrides to keep the
 * forwarding.
 */
package com.dravitia.gleesdk;

import android.content.Intent;
import android.os.Bundle;

import com.dravitia.core.GleeCore;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity extends this one. It starts GleeCore and forwards the lifecycle and activity
 * results to it.
 */
public class GleeActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so the activity is fully set up before GleeCore takes
        // it.
        GleeCore.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GleeCore.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GleeCore.getInstance().onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GleeCore.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GleeCore.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // GleeCore is told first, while the activity is not yet destroyed, so it can still use the
        // activity to release what it holds.
        GleeCore.getInstance().onDestroy();
        super.onDestroy();
    }
}
