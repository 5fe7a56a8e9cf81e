/*
 * Hands the JSON body to JsonResponse; no fields of its own are read.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 購入エラー通知(v3.purchase.consumePurchaseError)のレスポンス。
 */
public class V3ConsumePurchaseErrorResponse extends JsonResponse {

    public V3ConsumePurchaseErrorResponse(String json) throws JSONException {
        super(json);
    }
}
