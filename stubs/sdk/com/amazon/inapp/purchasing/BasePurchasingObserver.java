// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

import android.content.Context;

/** Observer base with empty answers; apps override the ones they handle. */
public abstract class BasePurchasingObserver implements PurchasingObserver {
    private final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    @Override
    public void onItemDataResponse(ItemDataResponse response) {
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
