/*
 * Builds an item.getItemPaymentHistory request. item_code and count go through setParam rather
 * than setRequiredParam, and the caller's doPost flag is passed straight to setPost.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 課金履歴取得(item.getItemPaymentHistory、XML)。
 * itemIdはアイテムコード(空なら全アイテム)、countは最大件数(空なら全件)。
 */
public class ItemGetPaymentHistoryRequest extends WebApiRequestBase {

    public ItemGetPaymentHistoryRequest(Context context, String url, String accessToken,
            String itemId, String count, boolean doPost) {
        super(context, url, accessToken, WebApiRequestType.ITEM_GET_PAYMENT_HISTORY);
        setParam("item_code", itemId);
        setParam("count", count);
        setPost(doPost);
    }
}
