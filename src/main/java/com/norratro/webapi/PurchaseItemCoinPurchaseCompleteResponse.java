/*
 * Adds nothing to JsonResponse; the outcome is read through the inherited isSuccess and error
 * accessors.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン・アイテム購入完了(purchase.itemCoinPurchaseComplete)のレスポンス。成功フラグだけが読まれる。
 */
public class PurchaseItemCoinPurchaseCompleteResponse extends JsonResponse {

    public PurchaseItemCoinPurchaseCompleteResponse(String json) throws JSONException {
        super(json);
    }
}
