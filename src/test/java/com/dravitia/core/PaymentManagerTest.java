/*
 * Runs PaymentManager through GleeCore, either with a fake billing service bound through
 * Robolectric or with none. All three callbacks append to one results list, so a test checks the
 * order and text of every outcome at once. FakeBilling answers without RESPONSE_CODE, which
 * PaymentManager reads as 0, so every query and buy counts as OK; consume results depend on the
 * token.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PaymentManagerTest extends GleeTestBase {
    /**
     * One list for all callbacks keeps their outcomes in call order.
     */
    private final List<String> results = new ArrayList<>();

    private final PayCallback pay = new PayCallback() {
        @Override
        public void onPaySuccess(String productId, String purchaseToken, String purchaseData, String signature) {
            results.add("paid " + productId + " " + purchaseToken + " " + signature);
        }

        @Override
        public void onPayFailed(int responseCode) {
            results.add("pay failed " + responseCode);
        }
    };

    private final ConsumeCallback consume = new ConsumeCallback() {
        @Override
        public void onConsumeSuccess() {
            results.add("consumed");
        }

        @Override
        public void onConsumeFailed(int responseCode) {
            results.add("consume failed " + responseCode);
        }
    };

    private final ItemInfoCallback itemInfo = new ItemInfoCallback() {
        @Override
        public void onItemInfoSuccess(String details) {
            results.add(details);
        }

        @Override
        public void onItemInfoFailed(int responseCode) {
            results.add("info failed " + responseCode);
        }
    };

    /** A billing service as a test binds it: every product sells, and only "good" tokens consume. */
    private static class FakeBilling extends IInAppBillingService.Stub {
        /**
         * Each getBuyIntent call is recorded as "apiVersion sku type", e.g. "3 gems inapp".
         */
        final List<String> buys = new ArrayList<>();

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle answer = new Bundle();
            // Echoes the first requested id and the type as details JSON, so the test sees both
            // come back unchanged.
            String sku = skus.getStringArrayList("ITEM_ID_LIST").get(0);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<>(Collections.singletonList(
                    "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}")));
            return answer;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            buys.add(apiVersion + " " + sku + " " + type);
            Bundle answer = new Bundle();
            // PaymentManager launches this PendingIntent's IntentSender, so a real one is needed.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // Gives 0 for "good" and 8 for any other token, which PaymentManager passes on as the
            // failure code.
            return "good".equals(purchaseToken) ? 0 : 8;
        }
    }

    private FakeBilling bindBilling() {
        FakeBilling billing = new FakeBilling();
        // Robolectric hands this binder to a bind of that component; it is set before start() so
        // it is in place when the activity binds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        return billing;
    }

    @Test
    public void withoutBillingServiceEveryCallFails() {
        GleeCore core = start();
        // idle() delivers any posted connection; with no service registered mService stays null,
        // so each call fails with 3.
        idle();
        core.requestPay("gems", pay);
        core.consumePurchase("good", consume);
        core.queryItemInfo("gems", "inapp", itemInfo);
        assertEquals(Arrays.asList("pay failed 3", "consume failed 3", "info failed 3"), results);
    }

    @Test
    public void purchaseReachesPayCallback() {
        FakeBilling billing = bindBilling();
        GleeCore core = start();
        idle();
        core.requestPay("gems", pay);
        // The buy uses API version 3 and type "inapp", and the screen starts under 1229,
        // REQUEST_CODE_BUY.
        assertEquals(Collections.singletonList("3 gems inapp"), billing.buys);
        assertEquals(1229, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // An OK result with code 0 reports the product and token parsed from the purchase JSON,
        // plus the signature.
        shadowOf(activity).callOnActivityResult(1229, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gems\",\"purchaseToken\":\"tok-1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // A cancelled result with null data reports 1 without reading the intent.
        shadowOf(activity).callOnActivityResult(1229, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("paid gems tok-1 sig", "pay failed 1"), results);

        core.requestPay(1, pay);
        // Index 1 of product_ids picks "product_2".
        assertEquals("3 product_2 inapp", billing.buys.get(1));
    }

    @Test
    public void consumeAndItemInfoReportTheServiceAnswer() {
        bindBilling();
        GleeCore core = start();
        idle();
        // A consume answered 0 succeeds and any other code is passed on as is; item info passes
        // the first details string through unchanged.
        core.consumePurchase("good", consume);
        core.consumePurchase("spent", consume);
        core.queryItemInfo("vip", "subs", itemInfo);
        assertEquals(Arrays.asList("consumed", "consume failed 8", "{\"productId\":\"vip\",\"type\":\"subs\"}"), results);
    }
}
