/*
 * Builds the POST that reports a finished coin purchase. The public constructor fixes the request
 * type, and the protected one sends the identical parameter set under a type the subclass chooses.
 * The token goes out under the name app_id, and session_id is the only parameter added through
 * setRequiredParam.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン購入完了、セッション認証(coin.purchaseComplete)。<br/>
 * 呼び出し側はアクセストークンの枠にアプリID、signedDataの枠にセッションIDを入れる。
 * パラメータ名はその値による: accessToken=アプリID(app_id)、price=コインパック(coin_id)、
 * countryCode=決済種別(settlement_type)、currencyCode=注文ID(order_id)、purchaseAmount=レシート
 * (receipt)、purchaseToken=検証用データ(signature)、signedData=セッションID(session_id)。
 */
public class CoinPurchaseCompleteRequest extends WebApiRequestBase {

    public CoinPurchaseCompleteRequest(Context context, String url, String accessToken, int price,
            String countryCode, String currencyCode, String purchaseAmount, String purchaseToken,
            String signedData) {
        this(context, url, accessToken, price, countryCode, currencyCode, purchaseAmount, purchaseToken,
                signedData, WebApiRequestType.COIN_PURCHASE_COMPLETE);
    }

    /** The v3 request sends the same parameters under its own type. */
    protected CoinPurchaseCompleteRequest(Context context, String url, String accessToken, int price,
            String countryCode, String currencyCode, String purchaseAmount, String purchaseToken,
            String sessionId, WebApiRequestType requestType) {
        super(context, url, accessToken, requestType);
        setTokenName("app_id");
        // The coin pack id is sent as decimal text; for example, 12 becomes "12".
        setParam("coin_id", String.valueOf(price));
        setParam("settlement_type", countryCode);
        setParam("order_id", currencyCode);
        setParam("receipt", purchaseAmount);
        setParam("signature", purchaseToken);
        setRequiredParam("session_id", sessionId);
        setPost(true);
    }
}
