/*
 * Keeps the no-op parse of JsonResponse, so nothing is pre-read and the coins stay in the
 * inherited json field.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * コインリスト(coin.getList)のレスポンス。"coins"にコインパックが入る。
 */
public class CoinListResponse extends JsonResponse {

    public CoinListResponse(String json) throws JSONException {
        super(json);
    }
}
