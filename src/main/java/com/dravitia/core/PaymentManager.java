/*
 * Binds the billing service on GleeCore's current activity and turns each call into exactly one
 * callback. requestPay asks the service for a buy intent and launches it, and the outcome returns
 * through onActivityResult to GleeCore's mPayCallback. consumePurchase and queryItemInfo call the
 * service synchronously and take their own callbacks. mService is the shared state: only the
 * connection sets it, it is null before connecting and after disconnect or dispose, and every call
 * checks it first. setup must run before any call can succeed.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.vending.billing.IInAppBillingService;
import com.dravitia.resources.GleeResources;

import java.util.ArrayList;

/**
 * Payments through Google Play's in-app billing service (API version 3), on GleeCore's activity.
 * Until the service is bound every call reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE.
 */
public class PaymentManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    static private PaymentManager Ins = null;

    static final int REQUEST_CODE_BUY = 1229;
    static final int BILLING_API_VERSION = 3;

    /**
     * These are codes the service returns in RESPONSE_CODE; this class also reuses 3 for "not
     * bound" and 6 for a failed remote call.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private IInAppBillingService mService;
    /**
     * Records whether bindService accepted the connection, so dispose unbinds only what was bound;
     * Android throws when unbinding a connection that was never bound.
     */
    private boolean mBound = false;

    /**
     * The system calls these on the main thread some time after bindService, so mService can still
     * be null right after setup.
     */
    private final ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private PaymentManager() {
    }

    static public PaymentManager getInstance() {
        if (Ins == null) {
            Ins = new PaymentManager();
        }
        return Ins;
    }

    private Activity activity() {
        // The activity is read anew on each call, so this class follows whichever activity
        // GleeCore holds now.
        return GleeCore.getInstance().mAct;
    }

    public void setup() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package limits the bind to the Play Store app; if that is missing,
        // bindService returns false and mService stays null.
        intent.setPackage("com.android.vending");
        mBound = activity().bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        if (mBound) {
            activity().unbindService(mServiceConn);
            mBound = false;
        }
        // Clearing mService makes later calls fail with 3 instead of using a dead binder.
        mService = null;
    }

    /** Buys the product at payIndex of the game's product_ids array. */
    public void requestPay(int payIndex) {
        // For example, index 1 buys the array's second entry; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        requestPay(activity().getResources().getStringArray(GleeResources.ArrayIds.product_ids)[payIndex]);
    }

    /** Starts Google Play's buy screen; the result arrives in onActivityResult. */
    public void requestPay(String productId) {
        // The callback is read from GleeCore, so the result goes to whichever PayCallback was set
        // last.
        PayCallback cb = GleeCore.getInstance().mPayCallback;
        if (mService == null) {
            cb.onPayFailed(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(BILLING_API_VERSION, activity().getPackageName(),
                    productId, "inapp", "");
            // Bundle.getInt returns 0 when the key is absent, so a bundle without RESPONSE_CODE
            // counts as OK.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                cb.onPayFailed(response);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The result of the buy screen comes back to the activity as REQUEST_CODE_BUY and is
            // passed on to onActivityResult below.
            activity().startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            cb.onPayFailed(BILLING_RESPONSE_RESULT_ERROR);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayCallback cb = GleeCore.getInstance().mPayCallback;
        // Any resultCode other than RESULT_OK reports 1, the cancel code, without reading data.
        int response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with no data reports 6; with data but no RESPONSE_CODE extra it counts as
            // OK.
            response = data == null ? BILLING_RESPONSE_RESULT_ERROR
                    : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            cb.onPayFailed(response);
            return;
        }
        // data is non-null here, because an OK response requires non-null data above.
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The product id and token come from the purchase JSON; purchaseData and signature are
        // passed on unchanged.
        JSONObject purchase = JSON.parseObject(purchaseData);
        cb.onPaySuccess(purchase.getString("productId"), purchase.getString("purchaseToken"), purchaseData, signature);
    }

    public void consumePurchase(String purchaseToken, ConsumeCallback cb) {
        // If the service is not bound, this stays 3 and the failure callback gets it.
        int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        if (mService != null) {
            try {
                // The remote call blocks the calling thread until the service answers.
                response = mService.consumePurchase(BILLING_API_VERSION, activity().getPackageName(), purchaseToken);
            } catch (RemoteException e) {
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        if (response == BILLING_RESPONSE_RESULT_OK) {
            cb.onConsumeSuccess();
        } else {
            cb.onConsumeFailed(response);
        }
    }

    /** type is "inapp" or "subs". */
    public void queryItemInfo(String productId, String type, ItemInfoCallback cb) {
        if (mService == null) {
            cb.onItemInfoFailed(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
            return;
        }
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle skuDetails = mService.getSkuDetails(BILLING_API_VERSION, activity().getPackageName(), type, query);
            int response = skuDetails.getInt("RESPONSE_CODE");
            ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");
            // The response code is checked first, so an OK answer with a missing or empty
            // DETAILS_LIST still fails, with 4.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                cb.onItemInfoFailed(response);
            } else if (details == null || details.isEmpty()) {
                cb.onItemInfoFailed(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            } else {
                // Only one id was asked for, so only the first entry is passed on.
                cb.onItemInfoSuccess(details.get(0));
            }
        } catch (RemoteException e) {
            cb.onItemInfoFailed(BILLING_RESPONSE_RESULT_ERROR);
        }
    }
}
