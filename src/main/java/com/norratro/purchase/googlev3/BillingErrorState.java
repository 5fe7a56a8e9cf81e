/*
 * Static helpers that turn web API outcomes into PurchaseErrorCode integers and record a code
 * through PurchaseErrorCode.setErrorCode2. The from* methods only build a code and record nothing;
 * a failure path therefore reads setError(fromResponse(type, error)), and skipping setError leaves
 * the recorded error unchanged.
 */
package com.norratro.purchase.googlev3;

import com.norratro.purchase.PurchaseErrorCode;
import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;

/**
 * Error state of the Google billing steps: the codes are PurchaseErrorCode's, and setError
 * records them there.
 */
final class BillingErrorState {
    private BillingErrorState() {
    }

    /**
     * Records the internal UNKNOWN_ERROR code, for failures that have no web API result to map.
     */
    static void setUnknownError() {
        setError(PurchaseErrorCode.createErrorCodeInternal2(
                PurchaseErrorCode.PurchaseInternalErrorDetail.UNKNOWN_ERROR));
    }

    static void setError(int errorCode) {
        PurchaseErrorCode.setErrorCode2(errorCode);
    }

    /**
     * Builds a code from a WebApiImplResultCode; the overloads below take the server's JSON error
     * string or an HTTP status instead.
     */
    static int fromResultCode(WebApiRequestType requestType, WebApiImplResultCode resultCode) {
        return PurchaseErrorCode.createErrorCodeWebApi2(requestType, resultCode);
    }

    static int fromResponse(WebApiRequestType requestType, String jsonError) {
        return PurchaseErrorCode.createErrorCodeWebApiJson2(requestType, jsonError);
    }

    /**
     * This overload is chosen when the caller has only the HTTP status of the reply.
     */
    static int fromResponse(WebApiRequestType requestType, int httpResponseCode) {
        return PurchaseErrorCode.createErrorCodeWebApiHttp2(requestType, httpResponseCode);
    }
}
