/*
 * Adds nothing to JsonResponse; only the inherited success flag and error code are read.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン購入開始(purchase.coinPurchaseStart)のレスポンス。
 */
public class PurchaseCoinStartResponse extends JsonResponse {

    public PurchaseCoinStartResponse(String json) throws JSONException {
        super(json);
    }
}
