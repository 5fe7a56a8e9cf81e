/*
 * Adds nothing to JsonResponse; the owned items stay in the inherited json field.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 所持アイテムリスト(item.getList)のレスポンス。"items"に所持アイテムが入る。
 */
public class ItemGetListResponse extends JsonResponse {

    public ItemGetListResponse(String json) throws JSONException {
        super(json);
    }
}
