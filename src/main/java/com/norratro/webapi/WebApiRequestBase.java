/*
 * Subclass constructors fill the request: named parameters, required names, the token's parameter
 * name and the method. execute then checks the token and required names, builds one form string
 * with the token first, and sends it either in the URL or as the POST body. It maps the status to
 * a WebApiResultCode and keeps the status and body for the getters. Each execute resets those
 * results, so a request object can be executed again.
 */
package com.norratro.webapi;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web APIリクエストの基底クラス。<br/>
 * 与えられたURLへパラメータ(フォーム形式、GETはクエリ文字列、POSTは本文)とアクセストークンを付けて
 * HttpURLConnectionで送り、HTTPの結果をWebApiResultCodeに置き換える。execute()は呼び出したスレッドで
 * 完了まで待つ。
 */
public abstract class WebApiRequestBase {

    /**
     * リクエスト種別。リクエストクラス1つにつき1つ。<br/>
     * ordinal()はBundleを通してfromIndexで読み戻される。
     */
    public static enum WebApiRequestType {
        /**
         * Order matters: ordinal() drives both the error code offset and fromIndex, so inserting
         * or reordering constants shifts every later code and breaks values already stored in a
         * Bundle.
         */
        ITEM_GET_LIST,
        ITEM_GET_INFO,
        USER_GET_COIN_BALANCE,
        PURCHASE_COIN_PURCHASE_START,
        ITEM_GET_PAYMENT_ID,
        PURCHASE_ITEM_PURCHASE_COMPLETE,
        PURCHASE_GET_OPTIONS,
        COIN_GET_LIST,
        PURCHASE_ITEM_COIN_PURCHASE_COMPLETE,
        ITEM_IS_PURCHASED,
        ITEM_GET_PAYMENT_HISTORY,
        COIN_PURCHASE_COMPLETE,
        PURCHASE_COIN_PURCHASE_COMPLETE,
        V3_PURCHASE_GET_APP_KEY,
        V3_PURCHASE_REGIST_PURCHASE_INFO,
        V3_PURCHASE_ITEM_COIN_PURCHASE_COMPLETE,
        V3_COIN_PURCHASE_COMPLETE,
        V3_PURCHASE_COIN_PURCHASE_COMPLETE,
        V3_PURCHASE_CONSUME_PURCHASE_ERROR,
        MYCARD_REGISTER;

        /**
         * PurchaseErrorCodeが枠に加算する値。0x400の倍数なので結果のビット(0x257以下)と重ならず、
         * 20種類で0x4c00までなので0x10000以上の領域ビットにも届かない。
         */
        public int getErrorCodeOffset() {
            // For example, V3_PURCHASE_GET_APP_KEY has ordinal 13, so 13 * 0x400 gives 0x3400.
            return ordinal() * 0x400;
        }

        /**
         * ordinal()から種別に戻す。範囲外の値はnullではなく先頭(オフセット0)を返す。
         */
        public static WebApiRequestType fromIndex(int index) {
            WebApiRequestType[] types = values();
            // An index of -1, or 20 with twenty constants, falls through to ITEM_GET_LIST.
            if (index >= 0 && index < types.length) {
                return types[index];
            }
            return types[0];
        }
    }

    /** execute()の結果。WebApiImplが同名のWebApiImplResultCodeに置き換える。 */
    public static enum WebApiResultCode {
        RESULT_OK,                // 2xx
        HTTP_CLIENT_ERROR,        // 4xx
        HTTP_SERVER_ERROR,        // 5xx
        HTTP_OTHER_RESPONSE_CODE, // その他のステータス、接続できない場合はHTTPコード-1
        PARAMETER_ERROR,          // 必須パラメータがない(送信しない)
        ACCESS_TOKEN_ERROR,       // アクセストークンがない(送信しない)
    }

    /**
     * Timeouts are in milliseconds: 10 s to connect and 30 s to read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final String url;
    private final String accessToken;
    private final WebApiRequestType requestType;
    /**
     * LinkedHashMap keeps the order of the first put for each key, so the form lists parameters in
     * that order, and overwriting a key does not move it.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Names of required parameters whose latest value was null or empty. execute sends nothing
     * while this list is non-empty.
     */
    private final List<String> missing = new ArrayList<String>();
    private String tokenName = "access_token";
    private boolean post;
    private int httpResponseCode;
    private String responseBody;

    /**
     * @param context コンテキスト(送信には使わない)
     * @param url 完成したURL
     * @param accessToken アクセストークンの枠に渡された値
     * @param requestType このリクエストの種別
     */
    protected WebApiRequestBase(Context context, String url, String accessToken,
            WebApiRequestType requestType) {
        this.url = url;
        this.accessToken = accessToken;
        this.requestType = requestType;
    }

    /** パラメータを設定する。nullは送らない。 */
    protected void setParam(String name, String value) {
        // Removing on null lets a later null clear a value that was set earlier, instead of
        // sending the text "null".
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
    }

    /** 必須パラメータを設定する。nullか空のときexecute()はPARAMETER_ERRORを返す。 */
    protected void setRequiredParam(String name, String value) {
        setParam(name, value);
        // Removing first means a later valid value clears an earlier missing mark, and repeating
        // an empty value does not add a duplicate entry.
        missing.remove(name);
        if (value == null || value.length() == 0) {
            missing.add(name);
        }
    }

    /** アクセストークンの枠の値を送るパラメータ名(既定は access_token)。 */
    protected void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setPost(boolean post) {
        this.post = post;
    }

    public WebApiRequestType getRequestType() {
        return requestType;
    }

    /** 0は未送信、-1は接続できなかったことを表す。 */
    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    /** 2xxのときだけ本文が入る。 */
    public String getResponseBody() {
        return responseBody;
    }

    /**
     * リクエストを送り、結果を返す。
     */
    public WebApiResultCode execute() {
        // Reset first, so an early return never reports the status or body of a previous call.
        httpResponseCode = 0;
        responseBody = null;
        // The token is checked before the parameters, so with both absent the result is
        // ACCESS_TOKEN_ERROR; neither check opens a connection.
        if (accessToken == null || accessToken.length() == 0) {
            return WebApiResultCode.ACCESS_TOKEN_ERROR;
        }
        if (!missing.isEmpty()) {
            return WebApiResultCode.PARAMETER_ERROR;
        }
        HttpURLConnection conn = null;
        try {
            // Both checks above have passed, so the token is non-empty here, and params holds no
            // null values because setParam drops them.
            String form = encode();
            // For GET the form is appended to the URL: ".../api" becomes
            // ".../api?access_token=...", while ".../api?v=3" gets "&access_token=..." appended.
            String target = post ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + form;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Redirects are not followed, so a 3xx status ends up as HTTP_OTHER_RESPONSE_CODE.
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            if (post) {
                byte[] body = form.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count, not the character count, so multi-byte
                // values still produce a correct Content-Length.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // HttpURLConnection gives -1 when no status can be read, and that value also falls
            // through to HTTP_OTHER_RESPONSE_CODE.
            httpResponseCode = conn.getResponseCode();
            if (httpResponseCode >= 200 && httpResponseCode < 300) {
                // The body is read only for 2xx. If reading fails, the catch overwrites the status
                // with -1, so a 200 with a broken body reports -1.
                responseBody = read(conn.getInputStream());
                return WebApiResultCode.RESULT_OK;
            }
        } catch (IOException e) {
            // 接続できない、または途中で切れた
            httpResponseCode = -1;
            return WebApiResultCode.HTTP_OTHER_RESPONSE_CODE;
        } finally {
            // Runs on every path, including the returns inside try and catch, so the connection is
            // always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only for non-2xx statuses that did not throw; the body of such a response is
        // never read.
        if (httpResponseCode >= 400 && httpResponseCode < 500) {
            return WebApiResultCode.HTTP_CLIENT_ERROR;
        }
        if (httpResponseCode >= 500 && httpResponseCode < 600) {
            return WebApiResultCode.HTTP_SERVER_ERROR;
        }
        return WebApiResultCode.HTTP_OTHER_RESPONSE_CODE;
    }

    private String encode() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // The token is always the first pair, under tokenName; for example, it becomes
        // session_id=... for social requests.
        sb.append(tokenName).append('=').append(URLEncoder.encode(accessToken, "UTF-8"));
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Only values are URL-encoded, with spaces as '+'; names are appended as given.
            sb.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read fails.
            in.close();
        }
    }
}
