/*
 * Builds the purchase info registration. product_id and order_id are required, so execute refuses
 * to send when either is null or empty. The other fields are dropped when null. The token is named
 * session_id for social callers, and the request is always POST.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 購入情報の登録(v3.purchase.registPurchaseInfo)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: productsJson=商品ID(product_id)、
 * countryCode=決済種別(settlement_type)、currencyCode=注文ID(order_id)、purchaseAmount=購入データ
 * (receipt)、signedData=署名(signature)、signature=アプリID(app_id)。consumableの枠はソーシャルか
 * どうかで、ソーシャルではアクセストークンの枠がセッションID(session_id)。
 */
public class V3PurchaseRegistPurchaseInfoRequest extends WebApiRequestBase {

    public V3PurchaseRegistPurchaseInfoRequest(Context context, String url, String accessToken,
            String productsJson, String countryCode, String currencyCode, String purchaseAmount,
            String signedData, String signature, boolean consumable) {
        super(context, url, accessToken, WebApiRequestType.V3_PURCHASE_REGIST_PURCHASE_INFO);
        // setRequiredParam both stores the value and records whether it is missing, so an empty
        // string is still stored but blocks sending.
        setRequiredParam("product_id", productsJson);
        setParam("settlement_type", countryCode);
        setRequiredParam("order_id", currencyCode);
        setParam("receipt", purchaseAmount);
        setParam("signature", signedData);
        setParam("app_id", signature);
        if (consumable) {
            setTokenName("session_id");
        }
        // Always POST, so the form, including any receipt data, travels in the body rather than
        // the URL.
        setPost(true);
    }
}
