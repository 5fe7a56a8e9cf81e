/*
 * Builds an item.getList request that carries only what the base constructor sets; no extra
 * parameters are added.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 所持アイテムリスト取得(item.getList)。
 */
public class ItemGetListRequest extends WebApiRequestBase {

    public ItemGetListRequest(Context context, String url, String accessToken) {
        super(context, url, accessToken, WebApiRequestType.ITEM_GET_LIST);
    }
}
