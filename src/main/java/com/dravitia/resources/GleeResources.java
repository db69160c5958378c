/*
 * Exposes the SDK's resource ids as plain static fields, so SDK code names them through one class.
 */
package com.dravitia.resources;

import com.dravitia.gleesdk.R;

/**
 * Ids of the SDK's own resources in res/values. A game overrides the values with resources of the
 * same names.
 */
public class GleeResources {
    public static class StringIds {
        /**
         * GleeCoreTest expects these texts in the share-error toast and the sign-in error dialog.
         */
        public static final int facebook_share_error = R.string.facebook_share_error;
        public static final int signin_other_error = R.string.signin_other_error;
    }

    public static class ArrayIds {
        /** The product ids that PaymentManager.requestPay(int) picks from by index. */
        public static final int product_ids = R.array.product_ids;
    }
}
