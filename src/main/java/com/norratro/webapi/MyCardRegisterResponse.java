/*
 * Adds nothing to JsonResponse; callers use the inherited success flag and error code.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * MyCard決済の登録(mycard/register)のレスポンス。
 */
public class MyCardRegisterResponse extends JsonResponse {

    public MyCardRegisterResponse(String json) throws JSONException {
        super(json);
    }
}
