/*
 * Adds nothing to JsonResponse; the option values stay in the inherited json field.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 購入設定(purchase.getOptions)のレスポンス。
 */
public class PurchaseOptionsResponse extends JsonResponse {

    public PurchaseOptionsResponse(String json) throws JSONException {
        super(json);
    }
}
