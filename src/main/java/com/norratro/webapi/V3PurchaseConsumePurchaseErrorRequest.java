/*
 * Builds the purchase error report. Every field goes through setParam, so none is required and a
 * null slot is simply left out of the form. The error code is always sent, and so is the token,
 * under session_id for social callers. The request is always sent as POST.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 購入処理のエラー通知(v3.purchase.consumePurchaseError)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: productsJson=商品ID(product_id)、
 * countryCode=決済種別(settlement_type)、currencyCode=注文ID(order_id)、purchaseAmount=購入データ
 * (receipt)、receiptData=署名(signature)、itemOrCoinId=エラーコード(error_code)、signature=アプリID
 * (app_id)。consumableの枠はソーシャルかどうかで、ソーシャルではアクセストークンの枠がセッションID。
 */
public class V3PurchaseConsumePurchaseErrorRequest extends WebApiRequestBase {

    public V3PurchaseConsumePurchaseErrorRequest(Context context, String url, String accessToken,
            String productsJson, String countryCode, String currencyCode, String purchaseAmount,
            String receiptData, int itemOrCoinId, String signature, boolean consumable) {
        super(context, url, accessToken, WebApiRequestType.V3_PURCHASE_CONSUME_PURCHASE_ERROR);
        setParam("product_id", productsJson);
        setParam("settlement_type", countryCode);
        setParam("order_id", currencyCode);
        setParam("receipt", purchaseAmount);
        setParam("signature", receiptData);
        // The int is sent as decimal text, so 7 becomes "7". Because it is never null, error_code
        // is always present.
        setParam("error_code", String.valueOf(itemOrCoinId));
        setParam("app_id", signature);
        if (consumable) {
            // Without this the token goes out under the default access_token name.
            setTokenName("session_id");
        }
        setPost(true);
    }
}
