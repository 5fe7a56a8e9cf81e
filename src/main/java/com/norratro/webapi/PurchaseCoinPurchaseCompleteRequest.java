/*
 * Builds the POST that reports a completed coin purchase. The constructors set coin_id,
 * settlement_type, order_id and charge_coin_only, while receipt and signature are added only
 * through setPurchaseAmount and setSignedData after construction. The protected constructor reuses
 * this whole parameter set under a request type the subclass chooses.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン購入完了(purchase.coinPurchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: coinId=コインパック(coin_id)、
 * countryCode=決済種別(settlement_type)、currencyCode=注文ID(order_id)、purchaseAmount=レシート
 * (receipt)、signedData=検証用データ(signature)、chargeCoinOnly(charge_coin_only)。
 */
public class PurchaseCoinPurchaseCompleteRequest extends WebApiRequestBase {

    public PurchaseCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            int coinId, String countryCode, String currencyCode) {
        this(context, url, accessToken, coinId, countryCode, currencyCode,
                WebApiRequestType.PURCHASE_COIN_PURCHASE_COMPLETE);
    }

    /** The v3 request sends the same parameters under its own type. */
    protected PurchaseCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            int coinId, String countryCode, String currencyCode, WebApiRequestType requestType) {
        super(context, url, accessToken, requestType);
        setParam("coin_id", String.valueOf(coinId));
        setParam("settlement_type", countryCode);
        setParam("order_id", currencyCode);
        // Sets charge_coin_only to "false" at the start, so the parameter is present even if the
        // caller never calls setChargeCoinOnly.
        setChargeCoinOnly(false);
        setPost(true);
    }

    public void setPurchaseAmount(String purchaseAmount) {
        setParam("receipt", purchaseAmount);
    }

    public void setChargeCoinOnly(boolean chargeCoinOnly) {
        setParam("charge_coin_only", String.valueOf(chargeCoinOnly));
    }

    public void setSignedData(String signedData) {
        setParam("signature", signedData);
    }
}
