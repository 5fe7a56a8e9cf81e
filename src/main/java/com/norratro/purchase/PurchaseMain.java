/*
 * Process-wide static holder whose volatile fields are seen across the UI and worker threads.
 * Values last until they are overwritten or the process ends.
 */
package com.norratro.purchase;

import android.content.Context;

import com.norratro.utils.android.RuntimeLog;

/**
 * Shared state of the running purchase: its payment id (fed by PurchaseActivityBase.setPaymentId
 * and the billing tasks) and the last error code passed to PurchaseErrorCode.
 */
public class PurchaseMain {
    private static volatile String currentPaymentId;
    /**
     * -1 is the "none" value that PurchaseActivityBase and GgeeSdk fall back to.
     */
    private static volatile int errorCode = -1;

    public static void setErrorCode(int code) {
        errorCode = code;
    }

    /** The last error code, -1 when none was set. */
    public static int getErrorCode() {
        return errorCode;
    }

    public static void setCurrentPaymentId(Context context, String paymentId) {
        // The context argument is not used; only the static field changes.
        currentPaymentId = paymentId;
    }

    public static String getCurrentPaymentId() {
        return currentPaymentId;
    }

    /** Told when the running purchase's payment id has been obtained. */
    public static void onPaymentIdReady() {
        RuntimeLog.d("onPaymentIdReady() paymentId:" + currentPaymentId);
    }
}
