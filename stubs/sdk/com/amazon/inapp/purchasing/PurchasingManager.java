// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Entry point of the billing service. Every request returns a fresh request id at once and its
 * answer is posted to the registered observer on the main looper. A purchase is unpaid (FAILED)
 * unless a test has called setPaying(true).
 */
public final class PurchasingManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The signed-in store user of this process. */
    private static final String USER_ID = "amzn1.account." + UUID.randomUUID().toString().replace("-", "");

    private static PurchasingObserver observer;
    private static boolean paying = false;

    private PurchasingManager() {
    }

    /** Test control: true lets purchases be paid (SUCCESSFUL); the default false answers FAILED. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    public static void registerObserver(PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        final PurchasingObserver target = purchasingObserver;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onSdkAvailable(false);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final PurchasingObserver target = registered();
        final String requestId = newId();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onGetUserIdResponse(new GetUserIdResponse(requestId,
                        GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, USER_ID));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final PurchasingObserver target = registered();
        final String requestId = newId();
        // Always SUCCESSFUL and one position later, with no purchase history behind it, unlike the
        // SDK, which answers from the account's records.
        final Offset next = offset.next();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, next));
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final PurchasingObserver target = registered();
        final String requestId = newId();
        // No purchase screen is shown, unlike the SDK, which asks the user; here the outcome comes
        // only from setPaying, and a paid receipt gets a random token.
        final PurchaseResponse response = paying
                ? new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL,
                        new Receipt(sku, newId()))
                : new PurchaseResponse(requestId, USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                target.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    private static PurchasingObserver registered() {
        if (observer == null) {
            throw new IllegalStateException("No PurchasingObserver registered");
        }
        return observer;
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }
}
