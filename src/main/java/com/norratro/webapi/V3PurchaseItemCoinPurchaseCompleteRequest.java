package com.norratro.webapi;

import android.content.Context;

/**
 * 課金状況の登録、v3版: コイン購入とアイテム購入(v3.purchase.itemCoinPurchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: itemId=アイテムコード(item_code)、
 * coinId=コインパック(coin_id)、countryCode=決済ID(payment_id)、currencyCode=決済種別
 * (settlement_type)、purchaseAmount=注文ID(order_id)、purchaseToken=購入データ(receipt)、
 * signature=署名(signature)、signedData=商品ID(product_id)。
 */
public class V3PurchaseItemCoinPurchaseCompleteRequest extends WebApiRequestBase {

    public V3PurchaseItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, int coinId, String countryCode, String currencyCode, String purchaseAmount,
            String signature, String signedData) {
        super(context, url, accessToken, WebApiRequestType.V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE);
        setRequiredParam("item_code", itemId);
        setParam("coin_id", String.valueOf(coinId));
        setRequiredParam("payment_id", countryCode);
        setParam("settlement_type", currencyCode);
        setParam("order_id", purchaseAmount);
        setParam("signature", signature);
        setParam("product_id", signedData);
        setChargeCoinOnly(false);
    }

    public void setChargeCoinOnly(boolean chargeCoinOnly) {
        setParam("charge_coin_only", String.valueOf(chargeCoinOnly));
    }

    public void setPurchaseToken(String purchaseToken) {
        setParam("receipt", purchaseToken);
    }

    public void setSignature(String signature) {
        setParam("signature", signature);
    }
}
