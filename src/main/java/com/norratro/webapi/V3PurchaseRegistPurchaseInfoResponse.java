/*
 * Hands the JSON body to JsonResponse and reads no field of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 購入情報の登録(v3.purchase.registPurchaseInfo)のレスポンス。
 */
public class V3PurchaseRegistPurchaseInfoResponse extends JsonResponse {

    public V3PurchaseRegistPurchaseInfoResponse(String json) throws JSONException {
        super(json);
    }
}
