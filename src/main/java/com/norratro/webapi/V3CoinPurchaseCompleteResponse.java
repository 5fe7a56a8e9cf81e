/*
 * Hands the JSON body to JsonResponse and reads no field of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン購入完了、v3版(v3.coin.purchaseComplete)のレスポンス。成功フラグだけが読まれる。
 */
public class V3CoinPurchaseCompleteResponse extends JsonResponse {

    public V3CoinPurchaseCompleteResponse(String json) throws JSONException {
        super(json);
    }
}
