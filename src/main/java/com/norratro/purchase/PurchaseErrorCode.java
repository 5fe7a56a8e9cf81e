/*
 * Builds the int error codes shown to the user when a purchase fails, and records the last one.
 * Each creator starts from a fixed high prefix per family: 0x7ff, 0x7fe, 0x7fd, 0x7fa or 0x7fb.
 * The server-API variants then add requestType.getErrorCodeOffset() through applyRequestType and
 * OR in a detail: a small value, a raw HTTP status, or the result of parseJsonErrorCode. Creators
 * only compute and log. A code becomes the last error only when a caller passes it to
 * setErrorCode2, which keeps it in a static field shared by all callers; resetErrorCode returns
 * that field to -1.
 */
package com.norratro.purchase;

import com.norratro.purchase.amazon.AmazonPurchaseResponseCode;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiRequestBase;

/**
 * PurchaseErrorCode
 * 課金においてユーザへ通知するエラーコードの生成するクラスです。.
 */
public class PurchaseErrorCode {

    /** エラーコード.*/
    private static int sLastErrorCode = -1;

    /**
     * エラーコードの設定します。.
     *
     * @param errorCode エラーコード
     */
    public static void setErrorCode2(int errorCode) {
        RuntimeLog.v("setErrorCode() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        // Keeps a local copy so getLastErrorCode2 can answer without asking PurchaseMain; -1 means
        // nothing has been set since class load or the last resetErrorCode.
        sLastErrorCode = errorCode;
        // Also hands the code to PurchaseMain, so after this call both places hold the same value.
        PurchaseMain.setErrorCode(errorCode);
    }

    /**
     * 直前のエラーコードを返します。.
     * @return 直前のエラーコード
     */
    public static int getLastErrorCode2() {
        RuntimeLog.v("getLastErrorCode() sLastErrorCode:" + String.format("errorCode=0x%1$x", sLastErrorCode));
        // Returns -1 when no code has been set since class load or since the last resetErrorCode.
        return sLastErrorCode;
    }

    /**
     * 精算用SDKで課金用のエラーを作成します。.
     *
     * @param commonError 詳細
     * @return エラーコード
     */
    public static int createErrorCodeInternal2(PurchaseInternalErrorDetail commonError) {
        RuntimeLog.v("createErrorCodeInternal() commonError:" + commonError);
        int errorCode;
        // Switching on a null detail throws NullPointerException; UNKNOWN_ERROR and any constant
        // without its own case share 0x7ff00001.
        switch (commonError) {
            case NETWORK_COMMUNICATION:
                errorCode = 0x7ff00004;
                break;
            case NETWORK_CONNECTION:
                errorCode = 0x7ff00005;
                break;
            case SERVICE_ERROR:
                errorCode = 0x7ff00003;
                break;
            case EXTRA_INVALD:
                errorCode = 0x7ff00002;
                break;
            case UNKNOWN_ERROR:
            default:
                errorCode = 0x7ff00001;
        }
        RuntimeLog.v("createErrorCodeInternal() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * サーバAPI呼び出しのエラーを作成します。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param webApiImplResultCode 結果のエラー
     * @return エラーコード
     */
    public static int createErrorCodeWebApi2(WebApiRequestBase.WebApiRequestType requestType,
            WebApiImpl.WebApiImplResultCode webApiImplResultCode) {
        RuntimeLog.v("createErrorCodeWebApi() requestType" + requestType
            + " resultCode:" + webApiImplResultCode);
        // Starts from 0x7fe00000 plus the request type's offset, then ORs in the result's value.
        // HTTP failures set 0x30000 and JSON result failures set 0x50000, which gives the same
        // prefixes 0x7fe30000 and 0x7fe50000 that createErrorCodeWebApiHttp2 and
        // createErrorCodeWebApiJson2 start from.
        int errorCode = applyRequestType(0x7fe00000, requestType);
        switch (webApiImplResultCode) {
            // The other results use small values (0x1 to 0x5 and 0x7) in the lowest digit instead
            // of the fifth hex digit from the right.
            case NETWORK_NOT_CONNECTED:
                errorCode |= 0x5;
                break;
            case HTTP_CLIENT_ERROR:
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE:
                errorCode |= 0x30000;
                break;
            case JSON_RESULT_ERROR:
                errorCode |= 0x50000;
                break;
            case JSON_ERROR_OTHERS:
                errorCode |= 0x4;
                break;
            case PARAMETER_ERROR:
                errorCode |= 0x2;
                break;
            case ACCESS_TOKEN_ERROR:
                errorCode |= 0x3;
                break;
            case XML_PARSE_ERROR:
                errorCode |= 0x7;
                break;
            case OTHER_ERROR:
                errorCode |= 0x1;
                break;
            // A result with no case here adds nothing, so the code is just base plus offset; a
            // null result code throws NullPointerException at the switch.
            default:
                break;
        }
        RuntimeLog.v("createErrorCodeWebApi:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * サーバAPIからのjsonエラーコードをエラーコードにします。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param jsonError jsonエラーコード
     * @return errorCode エラーコード
     */
    public static int createErrorCodeWebApiJson2(WebApiRequestBase.WebApiRequestType requestType, String jsonError) {
        RuntimeLog.v("createErrorCodeWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);
        // Example: jsonError "B7" gives (0x7fe50000 + offset) | 0x102; an unrecognised string
        // contributes 0 and leaves base plus offset.
        int errorCode = applyRequestType(0x7fe50000, requestType);
        errorCode |= parseJsonErrorCode(jsonError);
        RuntimeLog.v("createErrorCodeWebApiJson() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * サーバAPIからのHTTPリスポンスコードをエラーコードにします。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param httpResponseCode httpエラーコード
     * @return errorCode エラーコード
     */
    public static int createErrorCodeWebApiHttp2(WebApiRequestBase.WebApiRequestType requestType,
            int httpResponseCode) {
        RuntimeLog.v("createErrorCodeWebApiHttp() requestType:" + requestType + " httpResponseCode:"
            + httpResponseCode);
        // The HTTP status is ORed in unchanged. For example, 404 (0x194) yields (0x7fe30000 +
        // offset) | 0x194. A three-digit status stays under 0x400, below the 0x30000 digit.
        int errorCode = applyRequestType(0x7fe30000, requestType) | httpResponseCode;
        RuntimeLog.v("createErrorCodeWebApiHttp() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * サーバAPIでのコイン購入のエラーを作成します。.
     *
     * @return エラーコード
     */
    public static int createErrorCodeWebApiCoinNotPurchasable2() {
        // Fixed code with no request-type offset, unlike the other 0x7fe codes; its low value 0x6
        // is not among those ORed in by createErrorCodeWebApi2.
        int errorCode = 0x7fe00006;
        RuntimeLog.v("createErrorCodeWebApiCoinNotPurchasable() errorCode:"
            + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }
    /**
     * サーバAPIでのコイン購入の購入限界エラーを作成します。.
     *
     * @return エラーコード
     */
    public static int createErrorCodeWebApiPurchaseLimitExceeded2() {
        // Also fixed and offset-free; 0x8 likewise does not appear in createErrorCodeWebApi2's
        // switch.
        int errorCode = 0x7fe00008;
        RuntimeLog.v("createErrorCodeWebApiPurchaseLimitExceeded() errorCode:"
            + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * 精算の購入処理エラーを作成します。.
     *
     * @param commonError 詳細
     * @return エラーコード
     */
    public static int createErrorCodeSettlement2(PurchaseSettlementErrorDetail commonError) {
        RuntimeLog.v("createErrorCodeSettlement() detail:" + commonError);
        int errorCode;
        // Returns only fixed codes. The HTTP and JSON cases give the bare 0x7fd30000 and
        // 0x7fd50000 prefixes, which the two settlement WebApi methods below extend with an offset
        // and a detail. A null detail throws NullPointerException.
        switch (commonError) {
            case NETWORK_CONNECTION:
                errorCode = 0x7fd00003;
                break;
            case FAILED:
                errorCode = 0x7fd00002;
                break;
            case GGEE_WEB_API_HTTP_ERROR:
                errorCode = 0x7fd30000;
                break;
            case GGEE_WEB_API_JSON_ERROR:
                errorCode = 0x7fd50000;
                break;
            case GGEE_WEB_API_OTHER_ERROR:
                errorCode = 0x7fd00004;
                break;
            case UNKNOWN_ERROR:
            default:
                errorCode = 0x7fd00001;
        }
        RuntimeLog.v("createErrorCodeSettlement() errorCode:" + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * 精算時のサーバAPIからのHTTPリスポンスコードをエラーコードにします。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param httpResponseCode httpエラーコード
     * @return エラーコード
     */
    public static int createErrorCodeSettlementWebApiHttp2(WebApiRequestBase.WebApiRequestType requestType,
            int httpResponseCode) {
        RuntimeLog.v("createErrorCodeSettlementWebApiHttp() requestType:" + requestType + " httpResponseCode:"
            + httpResponseCode);
        // Same layout as createErrorCodeWebApiHttp2 under the 0x7fd prefix: base plus offset
        // first, then the raw status ORed in.
        int errorCode = applyRequestType(0x7fd30000, requestType);
        // Example: status 503 (0x1f7) yields (0x7fd30000 + offset) | 0x1f7.
        errorCode |= httpResponseCode;
        RuntimeLog.v("createErrorCodeSettlementWebApiHttp() errorCode:"
            + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * 精算時のサーバAPIからのjsonエラーコードをエラーコードにします。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param jsonError jsonエラーコード
     * @return エラーコード
     */
    public static int createErrorCodeSettlementWebApiJson2(WebApiRequestBase.WebApiRequestType requestType,
            String jsonError) {
        RuntimeLog.v("createErrorCodeSettlementWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);
        // Example: jsonError "S1" yields (0x7fd50000 + offset) | 0x101.
        int errorCode = applyRequestType(0x7fd50000, requestType);
        errorCode |= parseJsonErrorCode(jsonError);
        RuntimeLog.v("createErrorCodeSettlementWebApiJson() errorCode:"
            + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * Amazon購入処理エラーを作成します。.
     * @param resultCode AmazonPurchaseResponseCodeの結果
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchase2(AmazonPurchaseResponseCode resultCode) {
        RuntimeLog.v("createErrorCodeAmazonPurchase() resultCode:" + resultCode);
        int errorCode;
        // Compares by reference with ==, so a null resultCode matches no branch and takes the
        // final else, giving 0x7fa00001 without an exception. Unlike the other creators, the
        // result is not logged.
        if (AmazonPurchaseResponseCode.RESULT_GGEE_WEB_API_ERROR == resultCode) {
            // WebAPIエラー
            errorCode = 0x7fa0000e;
        } else if (AmazonPurchaseResponseCode.RESULT_DEVELOPER_ERROR == resultCode) {
            // Every branch here returns a fixed code with no request-type offset; the low values
            // 0x1 to 0x6 and 0x0e are all distinct.
            errorCode = 0x7fa00006;
        } else if (AmazonPurchaseResponseCode.RESULT_ERROR == resultCode) {
            errorCode = 0x7fa00005;
        } else if (AmazonPurchaseResponseCode.RESULT_ITEM_UNAVAILABLE == resultCode) {
            errorCode = 0x7fa00004;
        } else if (AmazonPurchaseResponseCode.RESULT_BILLING_UNAVAILABLE == resultCode) {
            errorCode = 0x7fa00003;
        } else if (AmazonPurchaseResponseCode.RESULT_SERVICE_UNAVAILABLE == resultCode) {
            errorCode = 0x7fa00002;
        } else {
            // その他のエラー
            errorCode = 0x7fa00001;
        }
        return errorCode;
    }

    /**
     * サーバAPI呼び出しのAmazon購入のエラーを作成します。.
     *
     * 個別に割り当てのない結果は + 0x0e とします。
     *
     * @param requestType サーバAPI呼び出し対象
     * @param webApiImplResultCode 結果のエラー
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApi2(WebApiRequestBase.WebApiRequestType requestType,
            WebApiImpl.WebApiImplResultCode webApiImplResultCode) {
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApi() requestType:" + requestType + " webApiImplResultCode"
            + webApiImplResultCode);
        // The values ORed in here (0x10 to 0x14 and 0x0e) lie above the 0x1 to 0x6 used by
        // createErrorCodeAmazonPurchase2, so the low bits of the two families differ apart from
        // what the offset adds.
        int errorCode = applyRequestType(0x7fa00000, requestType);
        switch (webApiImplResultCode) {
            case NETWORK_NOT_CONNECTED:
                errorCode |= 0x14;
                break;
            case JSON_ERROR_OTHERS:
                errorCode |= 0x12;
                break;
            case PARAMETER_ERROR:
                errorCode |= 0x10;
                break;
            case ACCESS_TOKEN_ERROR:
                errorCode |= 0x11;
                break;
            case XML_PARSE_ERROR:
                errorCode |= 0x13;
                break;
            case HTTP_CLIENT_ERROR: // 考慮しない
            case HTTP_SERVER_ERROR: // 考慮しない
            case HTTP_OTHER_RESPONSE_CODE: // 考慮しない
            case JSON_RESULT_ERROR: // 考慮しない
            case OTHER_ERROR:
            default:
                // HTTP, JSON-result, other and unlisted results all fall through to 0x0e, the same
                // low value as the fixed RESULT_GGEE_WEB_API_ERROR code. A null result code throws
                // NullPointerException at the switch.
                errorCode |= 0x0e;
        }
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApi() errorCode:"
            + String.format("errorCode=0x%1$x", errorCode));
        return errorCode;
    }

    /**
     * サーバAPI呼び出しのAmazon購入のHTTPエラーコードを作成します。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param httpResponseCode httpエラーコード
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApiHttp2(WebApiRequestBase.WebApiRequestType requestType,
            int httpResponseCode) {
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApiHttp() requestType:" + requestType + " httpResponseCode:"
            + httpResponseCode);
        int errorCode = applyRequestType(0x7fa30000, requestType);
        // Logged before the status is merged in, and printed in decimal, so this line shows only
        // base plus offset.
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApiHttp() errorCode:" + errorCode);
        // Example: status 500 (0x1f4) yields (0x7fa30000 + offset) | 0x1f4.
        errorCode |= httpResponseCode;
        return errorCode;
    }

    /**
     * サーバAPI呼び出しのAmazon購入のjsonエラーコードを作成します。.
     *
     * @param requestType サーバAPI呼び出し対象
     * @param jsonError jsonエラーコード
     * @return エラーコード
     */
    public static int createErrorCodeAmazonPurchaseWebApiJson2(WebApiRequestBase.WebApiRequestType requestType,
            String jsonError) {
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApiJson() requestType:" + requestType + " jsonError:" + jsonError);
        int errorCode = applyRequestType(0x7fa50000, requestType);
        // Example: jsonError "P100" yields (0x7fa50000 + offset) | 0x64; unknown strings add 0.
        errorCode |= parseJsonErrorCode(jsonError);
        RuntimeLog.v("createErrorCodeAmazonPurchaseWebApiJson() errorCode:" + errorCode);
        return errorCode;
    }

    /**
     * RPKの設定、呼び出しにおける引数の不正を作成します。.
     *
     * @param commonError 詳細
     * @return エラーコード
     */
    public static int createErrorCodeRpkCallingArg(PurchaseRpkCallingArgErrorDetail commonError) {
        int errorCode;
        // Switching on a null detail throws NullPointerException; UNKNOWN_ERROR and any constant
        // without a case share 0x7fb00001.
        switch (commonError) {
            case ARGUMENT_JSON_ERROR:
                errorCode = 0x7fb00003;
                break;
            case ARGUMENT_ERROR:
                errorCode = 0x7fb00002;
                break;
            case UNKNOWN_ERROR:
            default:
                errorCode = 0x7fb00001;
        }
        return errorCode;
    }

    /**
     * エラーコードをクリアします。.
     */
    public static void resetErrorCode() {
        // Restores the sentinel that getLastErrorCode2 reports as "nothing set"; PurchaseMain is
        // not told.
        sLastErrorCode = -1;
    }

    /*--------------------------------------------------------------------------
     * Protected
     */
    /**
     * jsonエラーをエラーコードにマッピングします。.
     *
     * @param jsonError errorCode文字列
     * @return エラーコード
     */
    protected static int parseJsonErrorCode(String jsonError) {
        int errorCode;
        // Each test calls equals on a string literal, so matching is exact and case-sensitive, and
        // a null jsonError matches nothing and reaches the final else instead of throwing.
        if ("S1".equals(jsonError)) {
            errorCode = 0x101;
        } else if ("B7".equals(jsonError)) {
            errorCode = 0x102;
        } else if ("B8".equals(jsonError)) {
            errorCode = 0x103;
        } else if ("P63".equals(jsonError)) {
            // From P63 through P120, each code maps to its own number written in hex: P63 gives
            // 0x3f, P100 gives 0x64 and P120 gives 0x78. S1, B7 and B8 map to 0x101 to 0x103,
            // above that range.
            errorCode = 0x3f;
        } else if ("P64".equals(jsonError)) {
            errorCode = 0x40;
        } else if ("P65".equals(jsonError)) {
            errorCode = 0x41;
        } else if ("P66".equals(jsonError)) {
            errorCode = 0x42;
        } else if ("P67".equals(jsonError)) {
            errorCode = 0x43;
        } else if ("P68".equals(jsonError)) {
            errorCode = 0x44;
        } else if ("P69".equals(jsonError)) {
            errorCode = 0x45;
        } else if ("P70".equals(jsonError)) {
            errorCode = 0x46;
        } else if ("P71".equals(jsonError)) {
            errorCode = 0x47;
        } else if ("P72".equals(jsonError)) {
            errorCode = 0x48;
        } else if ("P73".equals(jsonError)) {
            errorCode = 0x49;
        } else if ("P74".equals(jsonError)) {
            errorCode = 0x4a;
        } else if ("P75".equals(jsonError)) {
            errorCode = 0x4b;
        } else if ("P76".equals(jsonError)) {
            errorCode = 0x4c;
        } else if ("P77".equals(jsonError)) {
            errorCode = 0x4d;
        } else if ("P78".equals(jsonError)) {
            errorCode = 0x4e;
        } else if ("P79".equals(jsonError)) {
            errorCode = 0x4f;
        } else if ("P80".equals(jsonError)) {
            errorCode = 0x50;
        } else if ("P81".equals(jsonError)) {
            errorCode = 0x51;
        } else if ("P82".equals(jsonError)) {
            errorCode = 0x52;
        } else if ("P83".equals(jsonError)) {
            errorCode = 0x53;
        } else if ("P84".equals(jsonError)) {
            errorCode = 0x54;
        } else if ("P85".equals(jsonError)) {
            errorCode = 0x55;
        } else if ("P86".equals(jsonError)) {
            errorCode = 0x56;
        } else if ("P87".equals(jsonError)) {
            errorCode = 0x57;
        } else if ("P88".equals(jsonError)) {
            errorCode = 0x58;
        } else if ("P89".equals(jsonError)) {
            errorCode = 0x59;
        } else if ("P90".equals(jsonError)) {
            errorCode = 0x5a;
        } else if ("P91".equals(jsonError)) {
            errorCode = 0x5b;
        } else if ("P92".equals(jsonError)) {
            errorCode = 0x5c;
        } else if ("P93".equals(jsonError)) {
            errorCode = 0x5d;
        } else if ("P94".equals(jsonError)) {
            errorCode = 0x5e;
        } else if ("P95".equals(jsonError)) {
            errorCode = 0x5f;
        } else if ("P96".equals(jsonError)) {
            errorCode = 0x60;
        } else if ("P97".equals(jsonError)) {
            errorCode = 0x61;
        } else if ("P98".equals(jsonError)) {
            errorCode = 0x62;
        } else if ("P99".equals(jsonError)) {
            errorCode = 0x63;
        } else if ("P100".equals(jsonError)) {
            errorCode = 0x64;
        } else if ("P101".equals(jsonError)) {
            errorCode = 0x65;
        } else if ("P102".equals(jsonError)) {
            errorCode = 0x66;
        } else if ("P103".equals(jsonError)) {
            errorCode = 0x67;
        } else if ("P104".equals(jsonError)) {
            errorCode = 0x68;
        } else if ("P105".equals(jsonError)) {
            errorCode = 0x69;
        } else if ("P106".equals(jsonError)) {
            errorCode = 0x6a;
        } else if ("P107".equals(jsonError)) {
            errorCode = 0x6b;
        } else if ("P108".equals(jsonError)) {
            errorCode = 0x6c;
        } else if ("P109".equals(jsonError)) {
            errorCode = 0x6d;
        } else if ("P110".equals(jsonError)) {
            errorCode = 0x6e;
        } else if ("P111".equals(jsonError)) {
            errorCode = 0x6f;
        } else if ("P112".equals(jsonError)) {
            errorCode = 0x70;
        } else if ("P113".equals(jsonError)) {
            errorCode = 0x71;
        } else if ("P114".equals(jsonError)) {
            errorCode = 0x72;
        } else if ("P115".equals(jsonError)) {
            errorCode = 0x73;
        } else if ("P116".equals(jsonError)) {
            errorCode = 0x74;
        } else if ("P117".equals(jsonError)) {
            errorCode = 0x75;
        } else if ("P118".equals(jsonError)) {
            errorCode = 0x76;
        } else if ("P119".equals(jsonError)) {
            errorCode = 0x77;
        } else if ("P120".equals(jsonError)) {
            errorCode = 0x78;
        } else {
            // Unknown or null input yields 0, so ORing it into a base changes nothing and the
            // caller gets base plus offset alone; the input is logged at debug level.
            errorCode = 0x0;
            RuntimeLog.d("UNKNOWN jsonError=" + jsonError);
        }
        return errorCode;
    }

    /**
     * サーバAPIの利用箇所のエラーの枠文字に利用箇所文字を加算します。.
     *
     * @param base 枠文字
     * @param requestType サーバAPI利用箇所
     * @return base + 利用箇所の値
     */
    protected static int applyRequestType(int base, WebApiRequestBase.WebApiRequestType requestType) {
        // Adds rather than ORs: the offset is summed into the base, and callers then OR their
        // detail on top, so the detail's bits merge with whatever bits the offset set. A null
        // requestType throws NullPointerException here.
        return base + requestType.getErrorCodeOffset();
    }

    /**
     * 精算用SDKの一般のエラーの枠文字を返します。.
     *
     * @return 枠文字
     */
    protected static int getInternalErrorBase() {
        // Fixed prefix alone, with no offset or detail applied.
        return 0x7fc00000;
    }

    /**
     * 精算用SDKの一般のエラーの枠文字を返します。.
     *
     * @return 枠文字
     */
    protected static int getAmazonErrorBase() {
        // Fixed prefix alone, with no offset or detail applied.
        return 0x7f900000;
    }

    /*--------------------------------------------------------------------------
     * Definition
     */
    /**.
     * 精算用SDK内部のエラー
     *
     */
    public enum PurchaseInternalErrorDetail {
        /** 精算用SDKの引数不正.*/
        EXTRA_INVALD,
        /** サービスの実行エラー.*/
        SERVICE_ERROR,
        /** 精算サーバ通信エラー.*/
        NETWORK_COMMUNICATION,
        /** 接続エラー.*/
        NETWORK_CONNECTION,
        /** 未定義エラー.*/
        UNKNOWN_ERROR,
    }

    /**.
     * 精算用SDKからの精算設定・呼び出しの引数不正
     *
     */
    public enum PurchaseRpkCallingArgErrorDetail {
        /** 引数不正.*/
        ARGUMENT_ERROR,
        /** JSON引数不正.*/
        ARGUMENT_JSON_ERROR,
        /** 未定義エラー.*/
        UNKNOWN_ERROR,
    }

    /**.
     * 精算サーバのエラー
     *
     */
    public enum PurchaseSettlementErrorDetail {
        /** 購入の失敗.*/
        FAILED,
        /** 精算処理のネットワーク接続エラー.*/
        NETWORK_CONNECTION,
        /** サーバAPIのHTTPで失敗.*/
        GGEE_WEB_API_HTTP_ERROR,
        /** サーバAPIのjsonレスポンス.*/
        GGEE_WEB_API_JSON_ERROR,
        /** その他エラー.*/
        GGEE_WEB_API_OTHER_ERROR,
        /** 未確認分.*/
        UNKNOWN_ERROR,
    }
}
