/*
 * Builds the coin balance request; it adds no parameters, so only the access token is sent, as
 * GET, because the base leaves post false.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * コイン残高取得(user.getCoinBalance)。
 */
public class UserGetCoinBalanceRequest extends WebApiRequestBase {

    public UserGetCoinBalanceRequest(Context context, String url, String accessToken) {
        super(context, url, accessToken, WebApiRequestType.USER_GET_COIN_BALANCE);
    }
}
