/*
 * Builds an item.getInfo request whose only parameter, item_code, goes through setRequiredParam
 * and is filled from the constructor's itemId argument.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * アイテム情報取得(item.getInfo)。itemIdの枠には呼び出し側がアイテムコードを渡す。
 */
public class ItemGetInfoRequest extends WebApiRequestBase {

    public ItemGetInfoRequest(Context context, String url, String accessToken,
            String itemId) {
        super(context, url, accessToken, WebApiRequestType.ITEM_GET_INFO);
        setRequiredParam("item_code", itemId);
    }
}
