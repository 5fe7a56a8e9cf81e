/*
 * Builds the v3 item-and-coin purchase completion request. The first slots go to
 * PurchaseItemCoinPurchaseCompleteRequest with this request type. The signature is then passed to
 * the inherited setSignature, and product_id is added from signedData.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 課金状況の登録、v3版: コイン購入とアイテム購入(v3.purchase.itemCoinPurchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: itemId=アイテムコード(item_code)、
 * coinId=コインパック(coin_id)、countryCode=決済ID(payment_id)、currencyCode=決済種別
 * (settlement_type)、purchaseAmount=注文ID(order_id)、purchaseToken=購入データ(receipt)、
 * signature=署名(signature)、signedData=商品ID(product_id)。
 */
public class V3PurchaseItemCoinPurchaseCompleteRequest extends PurchaseItemCoinPurchaseCompleteRequest {

    public V3PurchaseItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, int coinId, String countryCode, String currencyCode, String purchaseAmount,
            String signature, String signedData) {
        super(context, url, accessToken, itemId, coinId, countryCode, currencyCode, purchaseAmount,
                WebApiRequestType.V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE);
        setSignature(signature);
        // Set last, so it replaces any product_id set by the superclass or by setSignature. A null
        // value drops the parameter.
        setParam("product_id", signedData);
    }
}
