/*
 * Builds an item.isPurchased request with one required parameter, code, filled from the
 * constructor's os argument.
 */
package com.norratro.webapi;

import android.content.Context;

/**
 * 課金済みフラグ取得(item.isPurchased、XML)。
 * osの枠には呼び出し側(Purchase)が問い合わせるアイテムコードまたは決済IDを渡し、code として送る。
 */
public class ItemIsPurchasedRequest extends WebApiRequestBase {

    public ItemIsPurchasedRequest(Context context, String url, String accessToken,
            String os) {
        super(context, url, accessToken, WebApiRequestType.ITEM_IS_PURCHASED);
        setRequiredParam("code", os);
    }
}
