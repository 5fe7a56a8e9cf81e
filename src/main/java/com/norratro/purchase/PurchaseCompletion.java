/*
 * Persists the running purchase's payment id from PurchaseMain into preferences so it outlives the
 * purchase screen and the process.
 */
package com.norratro.purchase;

import android.content.Context;

import com.norratro.utils.android.PreferenceUtil;
import com.norratro.utils.android.RuntimeLog;

/**
 * Runs when the server has completed a purchase: the running purchase's payment id becomes the
 * saved payment id (preferences), which com.norratro.Purchase reads and clears.
 */
public class PurchaseCompletion {
    public static final String STORE_KEY = "GGEE_PURCHASE_STORE";
    public static final String SAVED_PAYMENT_ID_KEY = "SAVED_PAYMENT_ID";

    public static void onPurchaseCompleted(Context context) {
        String paymentId = PurchaseMain.getCurrentPaymentId();
        RuntimeLog.d("onPurchaseCompleted() paymentId:" + paymentId);
        // A null or empty id leaves any previously saved id unchanged.
        if (paymentId != null && paymentId.length() > 0) {
            PreferenceUtil.putString(context, SAVED_PAYMENT_ID_KEY, paymentId, STORE_KEY);
        }
    }
}
