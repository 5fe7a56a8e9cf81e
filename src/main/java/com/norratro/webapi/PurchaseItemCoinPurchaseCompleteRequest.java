/*
 * Builds the request that reports a coin purchase together with an item purchase. The 8-argument
 * constructor sets item_code and payment_id as required parameters, coin_id, settlement_type and
 * order_id as plain ones, and charge_coin_only. receipt comes only from setPurchaseToken, and
 * signature from setSignature or the 9-argument constructor. The protected constructor keeps the
 * same parameter set under a type the caller chooses.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 課金状況の登録: コイン購入とアイテム購入(purchase.itemCoinPurchaseComplete)。<br/>
 * パラメータ名は呼び出し側が各枠に入れる値による: itemId=アイテムコード(item_code)、
 * coinId=コインパック(coin_id)、countryCode=決済ID(payment_id)、currencyCode=決済種別
 * (settlement_type)、purchaseAmount=ストアの注文ID(order_id)、purchaseToken=ストアのレシート
 * (receipt)、signature=検証用データ(signature)、chargeCoinOnly=コインの加算のみ(charge_coin_only)。
 */
public class PurchaseItemCoinPurchaseCompleteRequest extends WebApiRequestBase {

    public PurchaseItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, int coinId, String countryCode, String currencyCode, String purchaseAmount) {
        this(context, url, accessToken, itemId, coinId, countryCode, currencyCode, purchaseAmount,
                WebApiRequestType.PURCHASE_ITEM_COIN_PURCHASE_COMPLETE);
    }

    /** The v3 request sends the same parameters under its own type. */
    protected PurchaseItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, int coinId, String countryCode, String currencyCode, String purchaseAmount,
            WebApiRequestType requestType) {
        super(context, url, accessToken, requestType);
        setRequiredParam("item_code", itemId);
        setParam("coin_id", String.valueOf(coinId));
        setRequiredParam("payment_id", countryCode);
        setParam("settlement_type", currencyCode);
        setParam("order_id", purchaseAmount);
        // Starts as "false"; a caller that wants only the coins added calls
        // setChargeCoinOnly(true) afterwards.
        setChargeCoinOnly(false);
    }

    public PurchaseItemCoinPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, int coinId, String countryCode, String currencyCode, String purchaseAmount,
            String signature) {
        // Chains to the 8-argument constructor, so the request type is
        // PURCHASE_ITEM_COIN_PURCHASE_COMPLETE and the signature is added after every other
        // parameter.
        this(context, url, accessToken, itemId, coinId, countryCode, currencyCode, purchaseAmount);
        setSignature(signature);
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
