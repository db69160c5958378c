/*
 * Singleton that connects a Cocos2d-x activity to third-party SDKs: Facebook login, sharing and
 * app-event logging, Google Play Games sign-in, an account-picker token login, Tapjoy and
 * AppsFlyer start-up, and forwarding of purchase calls to PaymentManager. init must run first,
 * because it stores the activity that most other methods, including the static device-info
 * getters, reach through the singleton. The host activity forwards its lifecycle and
 * onActivityResult calls here, and results from Facebook, the account picker, sign-in resolution
 * and purchases all arrive through onActivityResult before ending in the LoginCallback or
 * PaymentManager. Device id, game device id and install time are computed once and cached in
 * static fields, and the latter two are also persisted in SharedPreferences.
 */
package com.dravitia.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dravitia.resources.GleeResources;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implements the GoogleApiClient callbacks so that the Play Games client built in init reports
 * connection, suspension and failure back to this same instance.
 */
public class GleeCore implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * onFacebookLoginBtnClick sets Facebook, googleLoginV2 sets GoogleV2 and googleLoginV1 sets
     * Google; onStart, onStop and clearGoogleLoginRecord branch on the current value.
     */
    public enum LoginType {Facebook, Google, GoogleV2}

    /**
     * Created on the first getInstance call, without synchronization.
     */
    static private GleeCore Ins = null;

    /**
     * True while a resolution started by onConnectionFailed is pending, so a second failure cannot
     * launch another one; cleared when the RC_SIGN_IN result arrives or when the resolution could
     * not be started.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Starts as true so the first connection failure starts the resolution flow even without a
     * click; onConnectionFailed clears it after that first attempt.
     */
    private boolean mAutoStartSignInflow = true;
    private boolean mSignInClicked = false;
    /**
     * Request code handed to the sign-in resolution and matched again in onActivityResult.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Player from the last successful connection; while it is non-null, reconnects do not report a
     * login again, and clearGoogleLoginRecord resets it.
     */
    private Player mPlayer;

    protected LoginType mLoginType;
    protected Cocos2dxActivity mAct;
    protected Context mCtx;
    protected LoginCallback mLoginCallback;
    protected PayCallback mPayCallback;

    /**
     * Static caches filled by getDeviceId and getGameDeviceId and kept for the life of the
     * process.
     */
    protected static String mDeviceId;
    protected static String mGameDeviceId;
    /**
     * -1 marks that getInstallTime has not loaded or stored a value yet.
     */
    static long mInstallTime = -1;
    /**
     * Set to true only when getGameDeviceId has to generate and store a new id in this process.
     */
    static boolean mIsNewInstall;

    /**
     * Request codes for the account picker and recovery activities, matched in onActivityResult.
     */
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    public static final int GET_ACCOUNTS = 80001;

    /**
     * OAuth2 scope passed to GoogleTokenTask whenever the account-picker flow fetches a token.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    private String mEmail; // Received from newChooseAccountIntent(); passed to GoogleTokenTask

    //region facebook login submodule
    private CallbackManager mFbCallbackManager;
    private ShareDialog mShareDialog;
    private AppEventsLogger mFbLogger;
    //endregion

    //region google login submodule
    private GoogleApiClient mGoogleApiClient;
    //endregion

    private GleeCore() {
    }

    /**
     * Every static helper reaches the activity through this instance, so they need init to have
     * run on it first.
     */
    static public GleeCore getInstance() {
        if (Ins == null) {
            Ins = new GleeCore();
        }
        return Ins;
    }

    /**
     * Order matters here: the Facebook SDK is initialised before its CallbackManager and
     * ShareDialog are created, and the share and login callbacks are registered on the same
     * CallbackManager that onActivityResult feeds, otherwise Facebook results would never reach
     * them.
     */
    public void init(Cocos2dxActivity activity) {
        mCtx = activity;
        mAct = activity;

        FacebookSdk.sdkInitialize(mCtx.getApplicationContext());
        mFbCallbackManager = CallbackManager.Factory.create();

        mShareDialog = new ShareDialog(mAct);
        // Share outcomes are only logged or shown as toasts and are never passed on to the game.
        mShareDialog.registerCallback(mFbCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("Test", result.toString());
            }

            @Override
            public void onCancel() {
                Toast.makeText(mAct, "Share cancel", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Test", "Share error:" + error.toString());
                Toast.makeText(mAct, GleeResources.StringIds.facebook_share_error, Toast.LENGTH_LONG).show();
            }
        });

        // Every login outcome calls mLoginCallback, so setLoginCallback must have been called
        // before any login starts; the reported type is whatever mLoginType holds at that moment.
        LoginManager.getInstance().registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("Test", "onSuccess");
                AccessToken accessToken = loginResult.getAccessToken();
                // Storing the token as current lets a later onFacebookLoginBtnClick(true) reuse it
                // without showing the login screen.
                AccessToken.setCurrentAccessToken(accessToken);
                mLoginCallback.onLoginSuccess(mLoginType, accessToken.getUserId(), accessToken.getToken(), accessToken.getUserId(), "", "");
            }

            @Override
            public void onCancel() {
                Log.d("Test", "LoginCancel");
                mLoginCallback.onLoginFailed(mLoginType);
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Test", "onError");
                // On an authorization error with a cached token, logging out drops that token so
                // auto login does not keep offering it.
                if (error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                }
                Toast.makeText(mAct, "LoginError:" + error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                mLoginCallback.onLoginFailed(mLoginType);
            }
        });

        mFbLogger = AppEventsLogger.newLogger(mCtx);
        // Test mode set by LogReporter.configure suppresses the activation event, so configure
        // must run before init for this check to take effect.
        if (!LogReporter.logTest) {
            mFbLogger.logEvent("fb_mobile_activate_app");
        }
        PaymentManager.getInstance().setup();

        // The client is built here but not connected; connecting starts in googleLoginV2, or in
        // onStart once the login type is GoogleV2.
        mGoogleApiClient = new GoogleApiClient.Builder(mCtx)
            .useDefaultAccount()
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .build();

        Hashtable<String, String> tapJoyFlags = new Hashtable<String, String>();
        tapJoyFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

        try {
            // SDK keys come from manifest meta-data: a missing key skips only that SDK, while an
            // exception during the lookup, such as a null metaData bundle when the manifest
            // declares none, is caught and skips both.
            ApplicationInfo ai = mAct.getPackageManager().getApplicationInfo(mAct.getPackageName(), PackageManager.GET_META_DATA);
            String tapJoyKey = ai.metaData.getString("com.dravitia.gleesdk.GleeActivity.TAP_JOY_SDK_KEY");
            if(tapJoyKey != null) {
                Tapjoy.connect(mCtx.getApplicationContext(),
                        tapJoyKey,
                        tapJoyFlags,
                        new TJConnectListener() {
                            @Override
                            public void onConnectSuccess() {
                                Log.d("Tapjoy", "Tapjoy onConnectSuccess");
                            }
                            @Override
                            public void onConnectFailure() {
                                Log.d("Tapjoy", "Tapjoy onConnectFailure");
                            }
                        });

                Tapjoy.setDebugEnabled(false);
            }

            String appsFlyerKey = ai.metaData.getString("com.dravitia.gleesdk.GleeActivity.APPS_FLYER_KEY");
            if(appsFlyerKey != null) {
                // The cast holds because init stores the Cocos2dxActivity itself as mCtx.
                AppsFlyerLib.getInstance().startTracking(((Activity) mCtx).getApplication(), appsFlyerKey);
                Log.d("AppsFlyer", "AppsFlyer startTracking");
            }else {
                Log.d("AppsFlyer", "AppsFlyer no config");
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setLoginCallback(LoginCallback cb) {
        mLoginCallback = cb;
    }

    /**
     * Only mAct is replaced; mCtx and the ShareDialog keep the activity given to init.
     */
    public void setActivity(Cocos2dxActivity act) {
        mAct = act;
    }

    /**
     * Releases the payment manager that init set up.
     */
    public void onDestroy() {
        PaymentManager.getInstance().dispose();
    }

    /**
     * Reconnects only after a Play Games login has been chosen, so Facebook and account-picker
     * users never touch the games client.
     */
    public void onStart() {
        if (mLoginType == LoginType.GoogleV2) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects only a connected client, and only for Play Games logins, matching onStart.
     */
    public void onStop() {
        if (mLoginType == LoginType.GoogleV2) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Each fbLogger overload returns at once in test mode and otherwise forwards to the logger
     * created in init; Currency.getInstance throws IllegalArgumentException for a code it does not
     * know, and the float amount is widened to double before it becomes a BigDecimal.
     */
    public void fbLoggerPurchase(float purchaseAmount, String currencyCode) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode));
    }
    public void fbLoggerPurchase(float purchaseAmount, String currencyCode, Bundle parameters) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currencyCode), parameters);
    }
    /**
     * The event overloads differ only in whether a summed value and a parameter bundle are passed
     * along to the Facebook logger.
     */
    public void fbLoggerEvent(String eventName, double valueToSum, Bundle parameters) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logEvent(eventName, valueToSum, parameters);
    }
    public void fbLoggerEvent(String eventName, double valueToSum) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logEvent(eventName, valueToSum);
    }
    public void fbLoggerEvent(String eventName, Bundle parameters) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logEvent(eventName, parameters);
    }
    public void fbLoggerEvent(String eventName) {
        if (LogReporter.logTest) {
            return;
        }
        mFbLogger.logEvent(eventName);
    }

    protected void setLoginType(LoginType type) {
        mLoginType = type;
    }

    /**
     * autoLogin reuses an existing token without UI when one exists and it has not expired.
     * Otherwise the SDK login screen opens.
     */
    public void onFacebookLoginBtnClick(boolean autoLogin) {
        // The type is set first so that every callback from this attempt reports Facebook.
        setLoginType(LoginType.Facebook);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // Auto login succeeds at once only for a cached token that has not expired; any other
        // case, including autoLogin false, opens the login screen.
        if (autoLogin && accessToken != null && !accessToken.isExpired()) {
            // 无需登录
            Log.d("Test", "auto login");
            mLoginCallback.onLoginSuccess(mLoginType, accessToken.getUserId(), accessToken.getToken(), accessToken.getUserId(), "", "");
        } else {
            Log.d("Test", "logInWithPermission");
            // An empty permission list is passed, so the request names no extra read permissions.
            List<String> permissions = new ArrayList<String>();
            LoginManager.getInstance().logInWithReadPermissions(mAct, permissions);
        }
    }

    /**
     * Runs on the UI thread. clearGoogleLoginRecord reads the type before googleLoginV2 changes
     * it, so a repeated Play Games login signs out and drops the old session, while a first one
     * after another login type only removes the saved account name.
     */
    public void onGoogleLoginBtnClick() {
        mAct.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                clearGoogleLoginRecord();
                googleLoginV2();
            }
        });
    }

    /**
     * The outcome arrives through the share callback registered in init, which only logs it or
     * shows a toast.
     */
    public void doFacebookShare(Bitmap b) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(b).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        mShareDialog.show(content);
    }

    /**
     * Setting mSignInClicked lets onConnectionFailed start the resolution flow when this
     * connection fails.
     */
    private void googleLoginV2() {
        setLoginType(LoginType.GoogleV2);
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    /**
     * Reads the account name saved by onGoogleUserInfoGet so that a returning user skips the
     * picker; when Play Services is unavailable, a recoverable error shows the platform dialog,
     * any other a toast, and no login callback is made.
     */
    private void googleLoginV1(Activity act) {
        setLoginType(LoginType.Google);
        SharedPreferences pref = mAct.getSharedPreferences("GoogleAccountName", act.MODE_PRIVATE);
        mEmail = pref.getString("Name", null);

        int availabilityCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCtx);
        if (availabilityCode == ConnectionResult.SUCCESS) {
            getGoogleAccount(act);
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(availabilityCode)) {
                GooglePlayServicesUtil.getErrorDialog(availabilityCode, mAct, 0).show();
            } else {
                Toast.makeText(mAct, "Unrecoverable Play Services error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void clearGoogleLoginRecord() {
        if(mLoginType == LoginType.GoogleV2) {
            mSignInClicked = false;
            if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Games.signOut(mGoogleApiClient); //登出
                mGoogleApiClient.disconnect();
            }
            // Clearing the player makes the next successful connection report a login again.
            mPlayer = null;
        }else {
            mAct.runOnUiThreadSafe(new Runnable() {
                @Override
                public void run() {
                    // commit writes synchronously, so the name is gone before the runnable
                    // returns.
                    mAct.getSharedPreferences("GoogleAccountName", mAct.MODE_PRIVATE)
                            .edit().remove("Name").commit();
                }
            });
        }
    }

    public void clearFacebookLoginRecord() {
        mAct.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    /**
     * Without an account name it opens the picker and returns; onActivityResult stores the chosen
     * name and calls this again, and then a network check decides between fetching a token with
     * GoogleTokenTask and showing an offline toast.
     */
    private void getGoogleAccount(Activity act) {
        if (mEmail == null) {
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    false, null, null, null, null);
            act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
            return;
        }

        if (isDeviceOnline()) {
            new GoogleTokenTask(mAct,
                    mEmail,
                    SCOPE).execute();
        } else {
            Toast.makeText(mAct, "No network connection available", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Every result first goes to the Facebook CallbackManager, which drives the login and share
     * callbacks registered in init; the branches below handle the Google flows, and purchase
     * results are checked separately at the end.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Test", "----------------onActivityResult--------------resultCode:" + resultCode);
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == mAct.RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                getGoogleAccount(mAct);
            } else if (resultCode == mAct.RESULT_CANCELED) {
                Toast.makeText(mAct, "You must pick an account", Toast.LENGTH_SHORT).show();
                // A cancelled picker reports failure with a null type; any other non-OK result
                // code is ignored.
                mLoginCallback.onLoginFailed(null);
            }
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == mAct.RESULT_OK) {
            // Recovery results reach here only with RESULT_OK, and this branch returns early, so
            // it skips the payment check below.
            handleAuthorizeResult(resultCode, data);
            return;
        } else if (requestCode == RC_SIGN_IN) {
            // Both flags are cleared so that a later failure can start a fresh resolution.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                // Avoids a second connect while one is already in progress.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            } else {
                GameSignInUtils.showActivityResultError(mAct, requestCode, resultCode, GleeResources.StringIds.signin_other_error);
            }
        }

        // 支付流程的回调
        if (requestCode == PaymentManager.REQUEST_CODE_BUY) {
            // Purchase results are forwarded whatever happened above, unless the recovery branch
            // returned first.
            PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ignores a null intent; an OK result retries the token fetch for the stored account, while a
     * cancel does nothing and no login callback is made.
     */
    private void handleAuthorizeResult(int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        if (resultCode == mAct.RESULT_OK) {
            Log.i("Test", "Retrying");
            new GoogleTokenTask(mAct, mEmail, SCOPE).execute();
            return;
        } else if (resultCode == mAct.RESULT_CANCELED) {
            return;
        }
    }

    /**
     * Each request replaces the stored callback, so only the most recent caller's PayCallback is
     * kept.
     */
    public void requestPay(int payIndex, PayCallback cb) {
        mPayCallback = cb;
        PaymentManager.getInstance().requestPay(payIndex);
    }

    public void requestPay(String productId, PayCallback cb) {
        mPayCallback = cb;
        PaymentManager.getInstance().requestPay(productId);
    }

    public void consumePurchase(String purchaseToken, ConsumeCallback cb) {
        PaymentManager.getInstance().consumePurchase(purchaseToken, cb);
    }

    public void queryItemInfo(String productId, String type, ItemInfoCallback cb) {
        PaymentManager.getInstance().queryItemInfo(productId, type, cb);
    }

    //region Google User Log Get Callback
    protected void onGoogleUserInfoGet(final String name, final String id) {
        // Saving the name lets googleLoginV1 skip the account picker next time; success is
        // reported with a null login type, and the name and id are passed along.
        mAct.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                mAct.getSharedPreferences("GoogleAccountName", mAct.MODE_PRIVATE)
                    .edit().putString("Name", name).commit();
                getInstance().mLoginCallback.onLoginSuccess(null, name, id, "", "", "");
            }
        });

    }
    //endregion

    private boolean isDeviceOnline() {
        // True only when an active network exists and reports itself connected.
        ConnectivityManager connMgr =
                (ConnectivityManager) mAct.getSystemService(mAct.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Only the two recoverable exception types get a UI, and any other exception is ignored; both
     * launch with REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, so an OK result comes back to
     * onActivityResult and retries the token fetch.
     */
    public void handleException(final Exception e) {
        mAct.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            mAct,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    mAct.startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from any thread once init has stored the
     * activity.
     */
    static void showToast(final String message) {
        final Cocos2dxActivity activity = GleeCore.getInstance().mAct;
        activity.runOnUiThreadSafe(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    //region Google Play Game Service submodule
    private boolean isSignedIn() {
        // Connection state stands for Play Games sign-in here.
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    //region Implement GoogleApiClient Callbacks
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A resolution is already showing, so this failure is dropped to avoid stacking sign-in
        // screens.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow，只有做完这一步才会回调onActivityResult
        if (mSignInClicked || mAutoStartSignInflow) {
            // Flags are reset before resolving so that a later failure without a click does not
            // start the flow again.
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure.
            // The signin_other_error value should reference a generic
            // error string, such as "There was
            // an issue with sign in, please try again later."
            if (!GameSignInUtils.resolveConnectionFailure(mAct,
                    mGoogleApiClient, connectionResult, RC_SIGN_IN, mAct.getString(GleeResources.StringIds.signin_other_error))) {
                // If the resolution could not be started, the guard is released at once, because
                // no RC_SIGN_IN result will arrive to clear it.
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int code) {
        // Reconnecting makes onConnected fire again, and the mPlayer check in googleLoginCallback
        // stops that from reporting a second login.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("Test", "---------OnConnected-------------");
        googleLoginCallback();
    }

    /**
     * Without the GET_ACCOUNTS permission, the literal "Player" is used in place of the account
     * name.
     */
    public void googleLoginCallback() {
        String email = "";
        if(android.support.v4.content.ContextCompat.checkSelfPermission(mCtx, "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
            email = Games.getCurrentAccountName(mGoogleApiClient);
        }else {
            email = "Player";
        }
        Log.d("Test", "the email is " + email);

        Player currentPlayer = Games.Players.getCurrentPlayer(mGoogleApiClient);
        String id = currentPlayer.getPlayerId();
        String avatarUrl = currentPlayer.getIconImageUri().toString();

        //避免登陆后的重复回调
        if(mPlayer == null) {
            Log.d("Test", "NewPlayerID:" + id);
            // Reported only on the first connection since the last clear: a reconnect after
            // onStart or a suspension finds mPlayer set and stays silent.
            getInstance().mLoginCallback.onLoginSuccess(mLoginType, id, "", currentPlayer.getDisplayName(), email, avatarUrl);
        }

        mPlayer = currentPlayer;
    }
    //endregion

    //region Achievement Method
    public native static float getOnlineLoopTime();

    /**
     * Unlocks are silently dropped while the games client is not connected.
     */
    public void achievementUnlock(String id) {
        if(isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, id);
        }
    }
    //endregion
    //endregion

    public static String getDeviceId() {
        // Built once from ANDROID_ID followed by Build.SERIAL and then cached; a null ANDROID_ID
        // contributes nothing.
        if (mDeviceId != null) {
            return mDeviceId;
        }

        ContentResolver cr = GleeCore.getInstance().mAct.getContentResolver();
        String androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // 截断过长的 id
        if (androidId.length() > 100) {
            // Any part longer than 100 characters keeps only its first 99 characters, so a
            // 120-character id contributes 99.
            androidId = androidId.substring(0, 99);
        }
        String serialNum = Build.SERIAL;
        if (serialNum.length() > 100) {
            serialNum = serialNum.substring(0, 99);
        }
        mDeviceId = androidId + serialNum;
        return mDeviceId;
    }

    /**
     * Resolves in order from the static cache, then from stored preferences, and otherwise
     * generates and stores a new id; a stored id is reused across runs, so the value stays stable
     * after the first launch.
     */
    public static String getGameDeviceId() {
        if (mGameDeviceId != null) {
            return mGameDeviceId;
        }

        GleeCore ins = GleeCore.getInstance();
        SharedPreferences pref = ins.mAct.getSharedPreferences("game_device_id", Context.MODE_PRIVATE);
        String id = pref.getString("game_device_id", null);
        if (id != null) {
            mGameDeviceId = id;
            return id;
        }

        // The current time in milliseconds is written in base 36 and upper-cased, so 1000 ms
        // becomes "RS", because 27×36 + 28 = 1000 and 27 and 28 are the digits r and s.
        id = Long.toString(System.currentTimeMillis(), 36).toUpperCase();
        mGameDeviceId = getDeviceId() + id;

        SharedPreferences.Editor editor = pref.edit();
        editor.putString("game_device_id", mGameDeviceId);
        // apply writes asynchronously, but the static cache already holds the value for the rest
        // of this process.
        editor.apply();
        // Marks the run that created the id, which isNewInstall reports.
        mIsNewInstall = true;

        return mGameDeviceId;
    }

    public static Long getInstallTime() {
        if (mInstallTime != -1) {
            return mInstallTime;
        }

        GleeCore ins = GleeCore.getInstance();
        SharedPreferences pref = ins.mAct.getSharedPreferences("game_install_time", Context.MODE_PRIVATE);
        // -1 is the sentinel for no stored time; the first call in a fresh install stores the
        // current time, and later runs reuse it.
        Long installTime = pref.getLong("game_install_time", -1);
        if (installTime != -1) {
            mInstallTime = installTime;
            return mInstallTime;
        }

        installTime = System.currentTimeMillis();
        mInstallTime = installTime;

        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("game_install_time", mInstallTime);
        editor.apply();

        return mInstallTime;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
    public static String getModel() {
        return Build.MODEL;
    }
    public static String getBrand() {
        return Build.BRAND;
    }
    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName() {
        PackageManager pm = GleeCore.getInstance().mAct.getPackageManager();
        String verName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(GleeCore.getInstance().mAct.getPackageName(), 0);
            verName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            verName = "";
        }
        return verName;
    }
    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode() {
        PackageManager pm = GleeCore.getInstance().mAct.getPackageManager();
        int verCode = 0;
        try {
            PackageInfo pi = pm.getPackageInfo(GleeCore.getInstance().mAct.getPackageName(), 0);
            verCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            verCode = 0;
        }
        return verCode;
    }

    /**
     * Calling getGameDeviceId first ensures the flag is settled; it is true only in the run that
     * generated the id and false in every later run.
     */
    public static boolean isNewInstall() {
        getGameDeviceId();
        return mIsNewInstall;
    }
}
