/*
 * Adds no fields or parsing of its own; the constructor only hands the string to JsonResponse.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 解析せずにそのままJSONを利用したい場合利用する
 */
public class PlainJsonResponse extends JsonResponse {

    public PlainJsonResponse(String pureJson) throws JSONException {
        super(pureJson);
    }

}
