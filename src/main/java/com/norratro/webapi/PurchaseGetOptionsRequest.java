/*
 * Builds a purchase.getOptions request with no parameters beyond those the base constructor sets.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 購入設定取得(purchase.getOptions)。
 */
public class PurchaseGetOptionsRequest extends WebApiRequestBase {

    public PurchaseGetOptionsRequest(Context context, String url, String accessToken) {
        super(context, url, accessToken, WebApiRequestType.PURCHASE_GET_OPTIONS);
    }
}
