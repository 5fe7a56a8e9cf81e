/*
 * Sends an Amazon coin purchase held in an AmazonPurchaseCache to the web API and reports the
 * outcome to an AmazonPurchaseListener. It follows the same shape as AmazonPurchaseIntentHandler
 * but reads every value from the cache object. startPurchase runs runWebApi either inline or on a
 * new thread. runWebApi ends in sendOkResponse3 or sendErrorResponse3, and every such call passes
 * isCurrent as false.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.os.Looper;

import com.norratro.purchase.PurchaseCompletion;
import com.norratro.service.ServiceConfig;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.SessionHelper;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiImpl.JsonResult;
import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseRequestHandler
{
    private final Context                context;
    private final AmazonPurchaseListener callback;
    // A listener method has been called: an exception after that is the listener's own
    private boolean                      reported;
    /**
     * Holds the access token, settlement type, receipt, coin amount, user id, purchase token, app
     * id and cache flag used for the server call.
     */
    private final AmazonPurchaseCache    request;

    public AmazonPurchaseRequestHandler(Context                context,
                                        AmazonPurchaseListener callback,
                                        AmazonPurchaseCache    request) {
        this.context   = context;
        this.callback  = callback;
        this.request   = request;
    }

    /**
     * Returns RESULT_OK at once whatever happens, and the outcome arrives only through the
     * listener. When cache is true or the caller is on the main thread, the work and the listener
     * calls run on a new background thread; otherwise they run on the caller's thread before this
     * returns.
     */
    public AmazonPurchaseResponseCode startPurchase(boolean cache) {
        boolean isMainThread = Looper.getMainLooper().getThread().equals(Thread.currentThread());

        // The web API calls are not made on the main thread
        if (cache || isMainThread) {
            new Thread(){
                @Override
                public void run() {
                    RuntimeLog.d("threadId:" + getId());
                    runWebApi();                    
                }
            }.start();
        }
        else {
            runWebApi();
        }

        return AmazonPurchaseResponseCode.RESULT_OK;
    }

    /**
     * result starts as OTHER_ERROR, so a caught exception is reported with that code. A server
     * call that is not RESULT_OK falls through to the final error report carrying the server's
     * result.
     */
    private void runWebApi() {
        JsonResult   result = new JsonResult();
        JSONObject   validObject = new JSONObject();
        result.setResultCode(WebApiImplResultCode.OTHER_ERROR);

        String sessionId = "";
        
        RuntimeLog.d("runGgeeWebApi()");

        try {
            String accessToken;

            if (null == (accessToken = request.getAccessToken())) {
                result.setResultCode(WebApiImplResultCode.ACCESS_TOKEN_ERROR);
                sendErrorResponse3(result, false);
                return;
            }

            // Only null is rejected here; an empty settlement type is passed on to the server.
            String settlementType = request.getSettlementType();
            if (null == settlementType ) {
                result.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
                sendErrorResponse3(result, false);
                return;
            }

            String amazonReceiptId  = request.getRequestId();
            String amazonReceipt    = request.getReceiptJson();
            // The coin amount comes straight from the cache, so unlike the intent handler no SKU
            // text is parsed.
            int    amount           = request.getCoinAmount();

            validObject.put("userId", request.getUserId());
            validObject.put("purchaseToken", request.getPurchaseToken());
            
            // There is no item code on this route, so onSuccess receives "" rather than null.
            String itemCode = "";
            
            // Without the cache flag, the coin-only completion is called with the access token and
            // a final true. With the cache flag, the app id serves as the game id and a session id
            // fetched for the game/ URL replaces the token.
            if (!request.isCacheFlag()) {

                result = WebApiImpl.runPurchaseCoinPurchaseComplete2(
                        context, accessToken, amount,
                        settlementType, amazonReceiptId, amazonReceipt,
                        validObject.toString(), true);

                if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                    sendOkResponse3(itemCode, "", false);
                    return;
                }
            }
            else {
                String gameId = request.getAppId();

                SessionHelper.init(context);
                sessionId = SessionHelper.getSessionId(
                        context, ServiceConfig.getServerUrl() + "game/",
                        true, true);

                result = WebApiImpl.runCoinPurchaseComplete2(
                        context, gameId,
                        amount, settlementType, amazonReceiptId,
                        amazonReceipt, validObject.toString(), sessionId);

                if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                    sendOkResponse3("", "", false);
                    return;
                }
            }            
        }
        catch (Exception e) {
            // Once a listener method has been called, an exception is rethrown instead of
            // producing a second report.
            if (reported) throw new RuntimeException(e);
            result.setResultCode(WebApiImplResultCode.OTHER_ERROR);
        }

        sendErrorResponse3(result, false);

        return;
    }

    /**
     * PurchaseCompletion runs before reported is set, so an exception there is still caught and
     * reported as OTHER_ERROR.
     */
    private void sendOkResponse3(String itemCode, String balance, boolean isCurrentBilling) {
        RuntimeLog.d("sendOkResponse()");
        PurchaseCompletion.onPurchaseCompleted(context);
        reported = true;
        callback.onSuccess(itemCode, balance, isCurrentBilling);
    }

    /**
     * reported is set first. HTTP error codes go to onErrorWithCode with the HTTP status.
     * JSON_RESULT_ERROR goes to onErrorWithMessage, with an empty message when there is no JSON
     * body, or to onError as OTHER_ERROR when the message cannot be read. All other codes go to
     * onError.
     */
    private void sendErrorResponse3(JsonResult result, boolean isCurrentBilling) {
        RuntimeLog.d("sendErrorResponse()");
        reported = true;
        WebApiRequestType requestType = result.getRequestType();
        WebApiImplResultCode webApiImplResultCode = result.getResultCode();

        if ((WebApiImplResultCode.HTTP_CLIENT_ERROR == webApiImplResultCode) ||
            (WebApiImplResultCode.HTTP_SERVER_ERROR == webApiImplResultCode) ||
            (WebApiImplResultCode.HTTP_OTHER_RESPONSE_CODE == webApiImplResultCode) ) {
        	
            int resultCode = result.getHttpResponseCode();
            callback.onErrorWithCode(requestType, webApiImplResultCode, resultCode, isCurrentBilling);
        }
        else if (WebApiImplResultCode.JSON_RESULT_ERROR == webApiImplResultCode) {

            String errorMessage = "";
            try {
                if (null != result.getJson()) {                    
                    errorMessage = result.getJson().getResultMessage();
                }
                callback.onErrorWithMessage(requestType, webApiImplResultCode, errorMessage, isCurrentBilling);
            }
            catch (JSONException e) {
                webApiImplResultCode = WebApiImplResultCode.OTHER_ERROR;
                callback.onError(requestType, webApiImplResultCode, isCurrentBilling);
            }
        }
        else {
            callback.onError(requestType, webApiImplResultCode, isCurrentBilling);
        }

        return;
    }
}
