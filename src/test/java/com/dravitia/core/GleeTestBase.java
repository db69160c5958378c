/*
 * Gives every test a fresh GleeCore and GleeActivity. newProcess clears the singleton, the cached
 * device info, the LogReporter settings and the Facebook token. start() runs the lifecycle and
 * installs a LoginCallback that appends one line per outcome to logins. finish() stops the report
 * timer and destroys the activity. Tests read results through logins, logged() and idle().
 */
package com.dravitia.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravitia.gleesdk.GleeActivity;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts GleeActivity as Android does, on a GleeCore as fresh as a new process's, and records what
 * reaches the game's LoginCallback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GleeTestBase {
    protected ActivityController<GleeActivity> controller;
    protected GleeActivity activity;
    protected final List<String> logins = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        // Ins is private, so reflection clears it; otherwise the previous test's GleeCore, with
        // its activity and callbacks, would serve this one.
        Field ins = GleeCore.class.getDeclaredField("Ins");
        ins.setAccessible(true);
        ins.set(null, null);
        forgetProcessCache();
        // With no base URL nothing is sent until a test calls LogReporter.configure.
        LogReporter.baseUrl = null;
        LogReporter.logTest = false;
        // A token left by an earlier test would let a Facebook click log in without a screen.
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void finish() {
        // Stopping the reporter keeps its timer from sending during the next test.
        LogReporter.stopReporting();
        if (controller != null) {
            // destroy() runs GleeActivity.onDestroy and so GleeCore.onDestroy for every started
            // activity.
            controller.pause().stop().destroy();
        }
    }

    /** What a new process forgets of the device info that GleeCore caches. */
    protected static void forgetProcessCache() {
        GleeCore.mDeviceId = null;
        GleeCore.mGameDeviceId = null;
        GleeCore.mInstallTime = -1;
        GleeCore.mIsNewInstall = false;
    }

    protected GleeCore start() {
        // setup() runs create, start and resume before the callback is set, so an outcome reported
        // during setup would not be recorded.
        controller = Robolectric.buildActivity(GleeActivity.class).setup();
        activity = controller.get();
        GleeCore core = GleeCore.getInstance();
        core.setLoginCallback(new LoginCallback() {
            @Override
            public void onLoginSuccess(GleeCore.LoginType type, String userId, String token, String name,
                                       String email, String avatarUrl) {
                // A null prints as "null" and an empty value leaves two spaces together, as in
                // "Facebook u1 tok u1  ".
                logins.add(type + " " + userId + " " + token + " " + name + " " + email + " " + avatarUrl);
            }

            @Override
            public void onLoginFailed(GleeCore.LoginType type) {
                logins.add("failed " + type);
            }
        });
        return core;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, such as posted service connections.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean logged(String tag, String text) {
        // True when any message under tag contains text as a substring, so tests can check part of
        // a line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
