/*
 * Builds the POST that registers a MyCard payment. Its one parameter, test, is sent as "true" or
 * "false" via String.valueOf.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * MyCard決済の登録(mycard/register/{appId}/{coinId})。アプリIDとコインはURLに入っている。
 */
public class MyCardRegisterRequest extends WebApiRequestBase {

    public MyCardRegisterRequest(Context context, String url, String accessToken,
            boolean test) {
        super(context, url, accessToken, WebApiRequestType.MYCARD_REGISTER);
        setParam("test", String.valueOf(test));
        setPost(true);
    }
}
