/*
 * Drives GleeCore through a real GleeActivity lifecycle and checks what reaches the game. It looks
 * at the login lines GleeTestBase records, toasts, dialogs, started activities and log lines under
 * each wrapped SDK's tag. Each test starts from the fresh singleton GleeTestBase prepares, calls
 * GleeCore's entry points, then feeds results back through the shadow activity as Android would.
 * The Google tests call idle() after each step so posted work is done before a check.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;

import com.dravitia.gleesdk.R;
import com.facebook.AccessToken;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

public class GleeCoreTest extends GleeTestBase {
    /**
     * The token login is expected to ask for this scope; setting a token under this same scope is
     * what lets the later getToken succeed.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private static final Account ANN = new Account("ann@example.com", "com.google");

    @Test
    public void startConnectsTapjoyAndAppsFlyerOnlyWithManifestKeys() {
        start();
        assertFalse(logged("Tapjoy", "onConnectSuccess"));
        assertFalse(logged("AppsFlyerLib", "startTracking"));
        // finish() destroys the first activity; the second start() reads the meta-data set below
        // while reusing the same GleeCore, since only newProcess resets it.
        finish();

        Bundle keys = new Bundle();
        keys.putString("com.dravitia.gleesdk.GleeActivity.TAP_JOY_SDK_KEY", "tj-key");
        keys.putString("com.dravitia.gleesdk.GleeActivity.APPS_FLYER_KEY", "af-key");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData = keys;
        start();
        assertTrue(logged("Tapjoy", "connect tj-key"));
        assertTrue(logged("Tapjoy", "onConnectSuccess"));
        assertTrue(logged("AppsFlyerLib", "startTracking af-key"));
    }

    @Test
    public void facebookLoginReachesLoginCallback() {
        GleeCore core = start();
        core.onFacebookLoginBtnClick(true);
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.LOGIN", login.intent.getAction());
        // The expiry is an hour ahead (3600000 ms), so the token is still live for the next click.
        // The record "Facebook u1 tok u1  " shows the user id also in the name slot, with email
        // and avatar empty.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra("user_id", "u1").putExtra("access_token", "tok")
                .putExtra("expires", System.currentTimeMillis() + 3600000L));
        assertEquals(Collections.singletonList("Facebook u1 tok u1  "), logins);

        core.onFacebookLoginBtnClick(true);
        assertNull("a live token logs in without a screen", shadowOf(activity).getNextStartedActivityForResult());
        // The silent login is still reported, so there are now two.
        assertEquals(2, logins.size());

        // With false a screen opens even though the token is live; cancelling it with no data
        // reports a failure.
        core.onFacebookLoginBtnClick(false);
        login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("failed Facebook", logins.get(2));

        core.clearFacebookLoginRecord();
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void facebookLoginErrorLogsOutAndFails() {
        GleeCore core = start();
        // An expiry of Date(0) makes this saved token expired from the start.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u0", new java.util.Date(0)));
        core.onFacebookLoginBtnClick(true);
        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("an expired token opens the login screen", "com.facebook.LOGIN", login.intent.getAction());
        // A cancel carrying an error extra drops the token and shows "LoginError:" plus the
        // message, besides reporting the failure.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("LoginError:denied", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("failed Facebook"), logins);
    }

    @Test
    public void facebookShareCancelAndErrorShowToasts() {
        GleeCore core = start();
        core.doFacebookShare(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.SHARE", share.intent.getAction());
        // A plain cancel gives the fixed "Share cancel" toast, while an OK result carrying an
        // error extra shows the facebook_share_error string.
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Share cancel", ShadowToast.getTextOfLatestToast());

        core.doFacebookShare(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        share = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent().putExtra("error", "offline"));
        assertEquals(activity.getString(R.string.facebook_share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAnalyticsAreMutedInTestMode() {
        GleeCore core = start();
        // start() has already logged the activation event; until test mode, events and purchases
        // are forwarded with their values.
        assertTrue(logged("AppEventsLogger", "event fb_mobile_activate_app"));
        core.fbLoggerEvent("level_up", 2.0);
        core.fbLoggerPurchase(1.5f, "USD");
        assertTrue(logged("AppEventsLogger", "event level_up value 2.0"));
        assertTrue(logged("AppEventsLogger", "purchase 1.5 USD"));

        // Turning test mode on mutes both the one-argument event and the purchase.
        LogReporter.configure("http://localhost/", "app", true);
        core.fbLoggerEvent("muted");
        core.fbLoggerPurchase(3f, "EUR");
        assertFalse(logged("AppEventsLogger", "muted"));
        assertFalse(logged("AppEventsLogger", "EUR"));
    }

    @Test
    public void googleGamesSignInAfterAddingAccount() {
        GleeCore core = start();
        core.onGoogleLoginBtnClick();
        idle();
        assertEquals("no account: the sign-in screen opens", 9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // With the account added, answering the 9001 request with OK lets the next connect
        // succeed.
        shadowOf(AccountManager.get(activity)).addAccount(ANN);
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        idle();
        // The expected id is the name-based UUID of the email bytes, and the icon URI ends in it.
        // The token slot is empty and the name is "ann". Without GET_ACCOUNTS the email slot holds
        // "Player".
        String id = UUID.nameUUIDFromBytes("ann@example.com".getBytes()).toString();
        String icon = "content://com.google.android.gms.games/icon/" + id;
        assertEquals(Collections.singletonList("GoogleV2 " + id + "  ann Player " + icon), logins);

        core.clearGoogleLoginRecord();
        assertTrue(logged("Games", "signed out ann@example.com"));
        // With GET_ACCOUNTS granted after signing out, the next login carries the real address in
        // the email slot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        core.onGoogleLoginBtnClick();
        idle();
        assertEquals("GoogleV2 " + id + "  ann ann@example.com " + icon, logins.get(1));

        controller.pause().stop();
        core.achievementUnlock("while_stopped");
        assertFalse("the activity's stop disconnects", logged("Games", "while_stopped"));
        controller.start().resume();
        // idle() lets the reconnect finish before the achievement call.
        idle();
        core.achievementUnlock("first_win");
        assertTrue(logged("Games", "achievement first_win unlocked for ann@example.com"));
        assertEquals("a reconnect reports no second login", 2, logins.size());
    }

    @Test
    public void cancelledGoogleSignInShowsError() {
        GleeCore core = start();
        // Before any connection an achievement is dropped, not logged.
        core.achievementUnlock("too_early");
        assertFalse(logged("Games", "too_early"));
        core.onGoogleLoginBtnClick();
        idle();
        // A cancelled sign-in shows signin_other_error in a dialog and reports neither a login nor
        // a failure.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void googleTokenLoginRecoversMissingToken() {
        // Running AsyncTasks inline makes GoogleTokenTask finish inside callOnActivityResult, so
        // its effects can be checked right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        GleeCore core = start();
        AccountManager accounts = AccountManager.get(activity);
        shadowOf(accounts).addAccount(ANN);
        // Picking ANN while it has no token for SCOPE is expected to open the recovery screen
        // instead of logging in.
        shadowOf(activity).callOnActivityResult(GleeCore.REQUEST_CODE_PICK_ACCOUNT, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ANN.name));
        IntentForResult recover = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GleeCore.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, recover.requestCode);
        assertTrue(logins.isEmpty());

        accounts.setAuthToken(ANN, SCOPE, "token-1");
        shadowOf(activity).receiveResult(recover.intent, Activity.RESULT_OK, new Intent());
        // The login line holds a null type, the address as user id, the token, and empty remaining
        // slots.
        assertEquals(Collections.singletonList("null ann@example.com token-1   "), logins);
        // The picked account is saved under "Name" in the "GoogleAccountName" preferences.
        assertEquals(ANN.name, activity.getSharedPreferences("GoogleAccountName", 0).getString("Name", null));

        // A cancelled account pick reports a failure with a null type.
        shadowOf(activity).callOnActivityResult(GleeCore.REQUEST_CODE_PICK_ACCOUNT, Activity.RESULT_CANCELED, null);
        assertEquals("failed null", logins.get(1));
    }

    @Test
    public void deviceInfoIsKeptAcrossLaunches() {
        start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        String deviceId = GleeCore.getDeviceId();
        // deviceId joins ANDROID_ID and Build.SERIAL, e.g. "a1b2" then the serial; gameDeviceId
        // starts with it and adds more.
        assertEquals("a1b2" + android.os.Build.SERIAL, deviceId);
        String gameDeviceId = GleeCore.getGameDeviceId();
        assertTrue(gameDeviceId.startsWith(deviceId) && gameDeviceId.length() > deviceId.length());
        assertTrue(GleeCore.isNewInstall());
        long installTime = GleeCore.getInstallTime();
        assertEquals(Arrays.asList("1.0", 1), Arrays.asList(GleeCore.getVersionName(), GleeCore.getVersionCode()));

        // Forgetting the cache and changing ANDROID_ID stands for a later launch. gameDeviceId,
        // install time and the new-install flag come back from storage, while deviceId is read
        // again and now differs.
        forgetProcessCache();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        assertEquals(gameDeviceId, GleeCore.getGameDeviceId());
        assertFalse(GleeCore.isNewInstall());
        assertEquals(installTime, (long) GleeCore.getInstallTime());
        assertNotEquals(deviceId, GleeCore.getDeviceId());
    }
}
