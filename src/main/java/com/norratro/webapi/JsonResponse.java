/*
 * The base class of the JSON replies. A caller builds the response, checks isSuccess, reads the
 * error code on failure and calls parse only on success, so a subclass's parse may rely on fields
 * that appear only in successful replies. parseItem is a second hook with the same no-op default.
 */
package com.norratro.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON形式のWeb APIレスポンス。<br/>
 * コンストラクタで本文をJSONObjectにする(不正な本文はJSONException)。"result"が成功フラグ、
 * 失敗時の"error"がサーバのエラーコード文字列(S1, B7, B8, P63..P120)。
 * parse()は成功時に呼ばれ、各レスポンスクラスが必要な値を読む。
 */
public class JsonResponse {

    /** レスポンス本文のJSON */
    protected JSONObject json;

    public JsonResponse(String json) throws JSONException {
        // Parsing in the constructor means a malformed body fails here, before any success check.
        this.json = new JSONObject(json);
    }

    /** 成功フラグ。"result"がなければJSONException。 */
    public boolean isSuccess() throws JSONException {
        return json.getBoolean("result");
    }

    /** サーバのエラーコード。なければ空文字。 */
    public String getErrorMessage() {
        // For {"result":false,"error":"B7"}, both error accessors return "B7"; for
        // {"result":true}, getErrorMessage returns "" while getResultMessage throws.
        return json.optString("error", "");
    }

    /** サーバのエラーコード。なければJSONException。 */
    public String getResultMessage() throws JSONException {
        return json.getString("error");
    }

    /** 成功時の本文を読む。既定では何もしない。 */
    public void parse() throws JSONException {
    }

    /** 購入したアイテムの情報を読む。既定では何もしない。 */
    public void parseItem() throws JSONException {
    }
}
