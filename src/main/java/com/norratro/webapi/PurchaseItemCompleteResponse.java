/*
 * Has no parse override, so only the inherited success flag and error code are exposed.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * アイテム購入完了(purchase.itemPurchaseComplete)のレスポンス。
 */
public class PurchaseItemCompleteResponse extends JsonResponse {

    public PurchaseItemCompleteResponse(String json) throws JSONException {
        super(json);
    }
}
