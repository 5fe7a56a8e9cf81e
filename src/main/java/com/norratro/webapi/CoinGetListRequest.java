/*
 * Builds a coin.getList request that sends the caller's os and version strings through setParam;
 * the constructor makes no setPost call.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コインリスト取得(coin.getList)。
 */
public class CoinGetListRequest extends WebApiRequestBase {

    public CoinGetListRequest(Context context, String url, String accessToken,
            String os, String version) {
        super(context, url, accessToken, WebApiRequestType.COIN_GET_LIST);
        setParam("os", os);
        setParam("version", version);
    }
}
