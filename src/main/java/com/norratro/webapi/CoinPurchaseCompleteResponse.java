/*
 * Adds nothing to JsonResponse; the success flag and the error code come from the base class.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン購入完了(coin.purchaseComplete / purchase.coinPurchaseComplete)のレスポンス。成功フラグだけが読まれる。
 */
public class CoinPurchaseCompleteResponse extends JsonResponse {

    public CoinPurchaseCompleteResponse(String json) throws JSONException {
        super(json);
    }
}
