/*
 * Builds an item.getPaymentId request with item_code as its single required parameter;
 * ItemPaymentIdResponse reads the reply.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 決済ID取得(item.getPaymentId)。itemIdの枠には呼び出し側がアイテムコードを渡す。
 */
public class ItemGetPaymentIdRequest extends WebApiRequestBase {

    public ItemGetPaymentIdRequest(Context context, String url, String accessToken,
            String itemId) {
        super(context, url, accessToken, WebApiRequestType.ITEM_GET_PAYMENT_ID);
        setRequiredParam("item_code", itemId);
    }
}
