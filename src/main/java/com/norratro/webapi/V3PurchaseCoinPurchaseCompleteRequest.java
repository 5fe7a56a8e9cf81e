/*
 * Builds the v3 coin purchase completion request from CoinPurchaseCompleteRequest's inputs with
 * this request type. The caller adds product_id afterwards through setSignature.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン購入完了、v3版(v3.purchase.coinPurchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: coinId=コインパック(coin_id)、
 * countryCode=決済種別(settlement_type)、currencyCode=注文ID(order_id)、purchaseAmount=購入データ
 * (receipt)、signedData=署名(signature)、signature=商品ID(product_id)、chargeCoinOnly(charge_coin_only)。
 */
public class V3PurchaseCoinPurchaseCompleteRequest extends PurchaseCoinPurchaseCompleteRequest {

    public V3PurchaseCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            int coinId, String countryCode, String currencyCode) {
        super(context, url, accessToken, coinId, countryCode, currencyCode,
                WebApiRequestType.V3_PURCHASE_COIN_PURCHASE_COMPLETE);
    }

    public void setSignature(String signature) {
        // Stored as product_id, which matches the slot mapping above. Calling it again overwrites
        // the value, and null removes the parameter.
        setParam("product_id", signature);
    }
}
