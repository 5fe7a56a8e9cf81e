/*
 * Reads app_key from the JSON body when parse runs and keeps it in appKey, which getAppKey
 * returns.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * アプリ内課金キー(v3.purchase.getInAppKey)のレスポンス。
 */
public class V3PurchaseAppKeyResponse extends JsonResponse {

    private String appKey;

    public V3PurchaseAppKeyResponse(String json) throws JSONException {
        super(json);
    }

    /** "app_key"を読む。 */
    @Override
    public void parse() throws JSONException {
        // A missing key makes getString throw JSONException, so a failed parse leaves appKey as it
        // was.
        appKey = json.getString("app_key");
    }

    /** @return アプリ内課金キー(parse()の後に有効) */
    public String getAppKey() {
        return appKey;
    }
}
