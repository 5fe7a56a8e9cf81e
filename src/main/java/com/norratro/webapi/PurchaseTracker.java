/*
 * Reports a completed purchase to the tracking service as soon as an instance is constructed.
 * After the base class takes the JSON, the constructor stores the transaction id, then reads item
 * and coin details from the "item" and "coin" objects. It then sends a coin event followed by an
 * item event. Failures after the base constructor are logged and swallowed.
 */
package com.norratro.webapi;

import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.TrackingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTracker extends JsonResponse {

    private int coinQuantity = 0;

    private String transactionId = "";
    private int itemId;
    /** アイテムキー */
    private String code;
    private String name;
    private int coinId = 0;
    private int coinAmount = 0;

    public PurchaseTracker(String pureJson, String transactionId)
            throws JSONException {
        super(pureJson);
        // transactionId must be set before trackPurchase runs, because that call passes it with
        // the item event.
        this.transactionId = transactionId;
        trackPurchase();
    }

    @Override
    public void parseItem() throws JSONException {
        JSONObject itemValue = json.getJSONObject("item");
        JSONObject coinValue = json.getJSONObject("coin");
        itemId = itemValue.getInt("itemId");
        code = itemValue.getString("code");
        name = itemValue.getString("name");
        coinQuantity = itemValue.getInt("coinQuantity");
        coinId = coinValue.getInt("id");
        coinAmount = coinValue.getInt("quantity");
    }

    private void trackPurchase() {
        try {
            parseItem();
            // The coin event goes first, so if it throws, the item event is skipped.
            TrackingUtil.trackPurchaseCoin("InAppBillingV3", coinId,
                    coinAmount, "");
            TrackingUtil.trackPurchaseItem(name, code, coinQuantity, itemId,
                    transactionId);
        } catch (Exception e) {
            RuntimeLog.e("doTrack error", e);
        }
    }
}
