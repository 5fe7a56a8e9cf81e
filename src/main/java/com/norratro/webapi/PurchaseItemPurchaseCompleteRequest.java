/*
 * Builds the purchase.itemPurchaseComplete request with two required parameters, item_code and
 * payment_id; no coin pack or store receipt data is sent.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 所持コインでのアイテム購入完了(purchase.itemPurchaseComplete)。
 * itemIdはアイテムコード、transactionIdはitem.getPaymentIdで得た決済ID。
 */
public class PurchaseItemPurchaseCompleteRequest extends WebApiRequestBase {

    public PurchaseItemPurchaseCompleteRequest(Context context, String url, String accessToken,
            String itemId, String transactionId) {
        super(context, url, accessToken, WebApiRequestType.PURCHASE_ITEM_PURCHASE_COMPLETE);
        setRequiredParam("item_code", itemId);
        setRequiredParam("payment_id", transactionId);
    }
}
