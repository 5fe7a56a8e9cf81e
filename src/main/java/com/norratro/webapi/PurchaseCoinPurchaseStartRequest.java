/*
 * Builds the purchase.coinPurchaseStart request, whose single parameter, transaction_id, goes
 * through setRequiredParam.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン購入開始の登録(purchase.coinPurchaseStart)。
 */
public class PurchaseCoinPurchaseStartRequest extends WebApiRequestBase {

    public PurchaseCoinPurchaseStartRequest(Context context, String url, String accessToken,
            String transactionId) {
        super(context, url, accessToken, WebApiRequestType.PURCHASE_COIN_PURCHASE_START);
        setRequiredParam("transaction_id", transactionId);
    }
}
