/*
 * Stand-in for the Cocos2d-x engine's activity; the engine is not rebuilt. Like the engine's, it
 * loads the game's native library (stubs/native/game.c here) when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds no GL view, unlike the engine's activity.
        super.onCreate(savedInstanceState);
        System.loadLibrary("cocos2dcpp");
    }

    public void runOnUiThreadSafe(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
