/*
 * Builds the in-app key request. app_id is required, and doPost picks both the token's parameter
 * name and the HTTP method.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * アプリ内課金キー取得(v3.purchase.getInAppKey)。<br/>
 * 呼び出し側はosの枠にアプリID(app_id)を、doPostの枠にソーシャルかどうかを入れる。ソーシャルでは
 * アクセストークンの枠がセッションIDなので session_id として POST で送る。
 */
public class V3PurchaseGetAppKeyRequest extends WebApiRequestBase {

    public V3PurchaseGetAppKeyRequest(Context context, String url, String accessToken, String os,
            boolean doPost) {
        super(context, url, accessToken, WebApiRequestType.V3_PURCHASE_GET_APP_KEY);
        // A null or empty app_id makes execute return PARAMETER_ERROR without connecting.
        setRequiredParam("app_id", os);
        if (doPost) {
            setTokenName("session_id");
        }
        // When doPost is false the request is a GET, with access_token and app_id in the query
        // string.
        setPost(doPost);
    }
}
