/*
 * Passes the body and the countryCode slot to PurchaseTracker and adds no behaviour of its own.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コイン・アイテム購入完了、v3版(v3.purchase.itemCoinPurchaseComplete)のレスポンス。<br/>
 * 2つ目の引数はリクエストのcountryCodeの枠の値、呼び出し側では決済IDで、PurchaseTrackerが
 * トランザクションIDとして購入を記録する。
 */
public class V3PurchaseItemCoinPurchaseCompleteResponse extends PurchaseTracker {

    public V3PurchaseItemCoinPurchaseCompleteResponse(String json, String countryCode)
            throws JSONException {
        super(json, countryCode);
    }
}
