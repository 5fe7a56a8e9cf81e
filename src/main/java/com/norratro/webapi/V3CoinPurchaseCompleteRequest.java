/*
 * Builds the v3 coin purchase completion request. Most slots, including signature, go unchanged to
 * CoinPurchaseCompleteRequest together with this request type. This class then adds only
 * product_id, taken from the signedData slot.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン購入完了、v3版、セッション認証(v3.coin.purchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: accessToken=アプリID(app_id)、
 * coinId=コインパック(coin_id)、countryCode=決済種別(settlement_type)、currencyCode=注文ID
 * (order_id)、purchaseAmount=購入データ(receipt)、purchaseToken=署名(signature)、
 * signedData=商品ID(product_id)、signature=セッションID(session_id)。
 */
public class V3CoinPurchaseCompleteRequest extends CoinPurchaseCompleteRequest {

    public V3CoinPurchaseCompleteRequest(Context context, String url, String accessToken, int coinId,
            String countryCode, String currencyCode, String purchaseAmount, String purchaseToken,
            String signedData, String signature) {
        super(context, url, accessToken, coinId, countryCode, currencyCode, purchaseAmount, purchaseToken,
                signature, WebApiRequestType.V3_COIN_PURCHASE_COMPLETE);
        // Set after the superclass constructor, so it replaces any product_id the superclass
        // stored. A null value removes the entry instead of sending it.
        setParam("product_id", signedData);
    }
}
