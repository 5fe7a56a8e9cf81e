/*
 * Hands the JSON body to JsonResponse and reads no field of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン購入完了、v3版(v3.purchase.coinPurchaseComplete)のレスポンス。成功フラグだけが読まれる。
 */
public class V3PurchaseCoinPurchaseCompleteResponse extends JsonResponse {

    public V3PurchaseCoinPurchaseCompleteResponse(String json) throws JSONException {
        super(json);
    }
}
