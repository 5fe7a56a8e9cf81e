/*
 * Sends a finished Amazon coin or item purchase to the web API and reports the outcome to an
 * AmazonPurchaseListener. startPurchase runs runWebApi either inline or on a new thread. runWebApi
 * reads the access token, settlement type, app id and item code from the purchase Intent, and the
 * receipt and flags from purchaseData. It then picks one of three server routes by the cache flag,
 * whether the payment ids match and the coin-only flag, and ends in sendOkResponse2 or
 * sendErrorResponse2. Both senders set reported, which decides whether a later exception becomes
 * an error report or is rethrown.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.PurchaseCompletion;
import com.norratro.service.ServiceConfig;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.SessionHelper;
import com.norratro.webapi.UserCoinBalanceResponse;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiImpl.JsonResult;
import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseIntentHandler
{
    private final Context               context;
    /**
     * Payment id of the purchase this handler was made for; runWebApi compares it with
     * purchaseData.paymentId to decide isCurrentBilling.
     */
    private final String                paymentId;
    /**
     * Source of the Amazon PurchaseResponse, the payment id, the coin-only and cache flags, and
     * the Intent whose extras runWebApi reads.
     */
    private final AmazonPurchaseResult  purchaseData;
    private final AmazonPurchaseListener callback;
    // A listener method has been called: an exception after that is the listener's own
    private boolean                      reported;

    public AmazonPurchaseIntentHandler(Context                context,
                                       AmazonPurchaseListener callback,
                                       String                 paymentId,
                                       AmazonPurchaseResult   request) {
        this.context      = context;
        this.callback     = callback;
        this.paymentId    = paymentId;
        this.purchaseData = request;
    }

    /**
     * Returns RESULT_OK at once in every case, so the real outcome arrives only through the
     * listener. When cache is true or the caller is on the main thread, the web calls and the
     * listener calls happen on a new background thread. Otherwise they run on the caller's thread
     * before this returns.
     */
    public AmazonPurchaseResponseCode startPurchase(boolean cache) {
        boolean isMainThread = Looper.getMainLooper().getThread().equals(Thread.currentThread());

        // The web API calls are not made on the main thread
        if (cache || isMainThread) {
            new Thread(){
                @Override
                public void run() {
                    RuntimeLog.d("threadId:" + getId());
                    runWebApi(purchaseData.intent);                    
                }
            }.start();
        }
        else {
            runWebApi(purchaseData.intent);
        }

        return AmazonPurchaseResponseCode.RESULT_OK;
    }

    /**
     * result starts as OTHER_ERROR, so a caught exception is reported with that code. Each failed
     * precondition reports and returns on its own. A server call that is not RESULT_OK falls
     * through to the final sendErrorResponse2 carrying the server's result.
     */
    private void runWebApi(Intent data) {
        JsonResult   result = new JsonResult();
        JSONObject   validObject = new JSONObject();
        result.setResultCode(WebApiImplResultCode.OTHER_ERROR);

        String sessionId = "";
        
        RuntimeLog.d("runGgeeWebApi()");
        // Stays false until the payment ids are compared, so every error found before that point
        // reports isCurrent as false.
        boolean isCurrentBilling = false;

        try {
            String accessToken;

            if (null == (accessToken = data.getStringExtra("accessToken"))) {
                result.setResultCode(WebApiImplResultCode.ACCESS_TOKEN_ERROR);
                sendErrorResponse2(result, false);
                return;
            }

            String paymentId = purchaseData.paymentId;
            if (null == paymentId || 0 == paymentId.length()) {
                result.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
                sendErrorResponse2(result, false);
                return;
            }

            String settlementType = "";            
            if (null == (settlementType = data.getStringExtra("settlementType"))) {

                result.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
                sendErrorResponse2(result, false);
                return;
            }

            PurchaseResponse response = purchaseData.response;
            boolean isChargeCoinOnly = purchaseData.isChargeFlag();

            // The receipt goes to the server in the response's string form, and the response's
            // request id serves as the receipt id.
            String amazonReceipt = response.toString();
            String amazonReceiptId = response.getRequestId();
            String sku = response.getReceipt().getSku();
            String appId = data.getStringExtra("appId");
            // The coin amount is what remains of the SKU without the "<appId>_gcoin_" part
            String coinAmount = sku.replaceAll(appId + "_gcoin_", "");
            // replaceAll does not return null here, so this catches an SKU that is only the
            // prefix: for example "app1_gcoin_" with appId "app1" leaves "". appId is used as a
            // regular expression in that call.
            if (null == coinAmount || 0 == coinAmount.length()) {
                result.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
                sendErrorResponse2(result, false);
                return;
            }
            // Turns for example "app1_gcoin_100" into 100. A non-numeric remainder throws
            // NumberFormatException, which the catch below reports as OTHER_ERROR.
            int amount = Integer.parseInt(coinAmount);

            
            // validObject passes the Amazon user id and purchase token to the server as one JSON
            // string.
            validObject.put("userId", response.getUserId());
            validObject.put("purchaseToken", response.getReceipt().getPurchaseToken());            
            
            RuntimeLog.d("isChargeCoinOnly:" + isChargeCoinOnly);
            
            RuntimeLog.d("paymentId in the current purchase: " + this.paymentId); 
            RuntimeLog.d("paymentId in the purchase data: " + paymentId);
           
            
            // For example, a handler payment id "P1" and purchase data carrying "P1" give true,
            // while purchase data carrying "P0" gives false.
            isCurrentBilling = paymentId.equals(this.paymentId);

            RuntimeLog.d("isCurrentBilling=" + isCurrentBilling);
            
            // A payment id of exactly "AmazonPaymentDelay" forces the coin-only route, so no
            // itemCode extra is required for it.
            if(paymentId.equals("AmazonPaymentDelay")) {
                isChargeCoinOnly = true;
            }
            String itemCode = null;
            
            // Only item purchases require the itemCode extra. On the coin-only route itemCode
            // stays null and reaches onSuccess as null.
            if(!isChargeCoinOnly){
                if(null == (itemCode = data.getStringExtra("itemCode"))) {
                    result.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
                    sendErrorResponse2(result, isCurrentBilling);
                    return;
                }
            }

            // Without the cache flag, the completion APIs are called with the access token, and
            // their last argument is true for another payment id and false for the current one.
            // With the cache flag, the call uses a session id and the appId extra instead.
            if (!purchaseData.isCacheFlag()) {
                if (!isCurrentBilling) {
                    if (isChargeCoinOnly) {
                        result = WebApiImpl.runPurchaseCoinPurchaseComplete2(
                                context, accessToken, amount,
                                settlementType, amazonReceiptId, amazonReceipt,
                                validObject.toString(), true);
                    }
                    else {
                        result = WebApiImpl.runPurchaseItemCoinPurchaseCompleteAmazon2(
                                context, accessToken, itemCode,
                                amount, paymentId, settlementType,
                                amazonReceiptId, amazonReceipt,
                                validObject.toString(), true);
                    }
                    if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                        sendOkResponse2(itemCode, "", isCurrentBilling);
                        return;
                    }
                }
                else {
                    if (isChargeCoinOnly) {
                        result = WebApiImpl.runPurchaseCoinPurchaseComplete2(
                                context, accessToken, amount,
                                settlementType, amazonReceiptId, amazonReceipt,
                                validObject.toString(), false);
                    }
                    else {
                        result = WebApiImpl.runPurchaseItemCoinPurchaseCompleteAmazon2(
                                context, accessToken, itemCode,
                                amount, paymentId, settlementType,
                                amazonReceiptId, amazonReceipt,
                                validObject.toString(), false);
                    }
                    if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                        String balance = "";
                        // Only a current item purchase clears the observer's pending result, the
                        // shared-context flag and the AIA.bin file, then fetches the balance. If
                        // that fetch fails, success is still reported, with an empty balance.
                        if (!isChargeCoinOnly) {
                            AmazonPurchaseObserver.pendingResult   = null;
                            AmazonPurchaseActivity.sharedContextReady = false;
                            context.deleteFile("AIA.bin");
                            result = WebApiImpl.runUserGetCoinBalance2(context, accessToken);
                                    
                            if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                                UserCoinBalanceResponse balanceResponse = (UserCoinBalanceResponse) result.getJson();
                                balance = balanceResponse.getCoinBalance();
                            }
                        }
                        sendOkResponse2(itemCode, balance, isCurrentBilling);
                        return;
                    }
                }
            }
            else {
                String gameId = data.getStringExtra("appId");

                // SessionHelper is initialised before the session id is requested for the server's
                // game/ URL.
                SessionHelper.init(context);
                sessionId = SessionHelper.getSessionId(
                        context, ServiceConfig.getServerUrl() + "game/",
                        true, true);

                result = WebApiImpl.runCoinPurchaseComplete2(
                        context, gameId,
                        amount, settlementType, amazonReceiptId,
                        amazonReceipt, validObject.toString(), sessionId);

                if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
                    RuntimeLog.d("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
                    sendOkResponse2(itemCode, "", isCurrentBilling);
                    return;
                }
            }            
        }
        catch (Exception e) {
            // Once a listener method has been called, an exception is rethrown instead of being
            // turned into a second report.
            if (reported) throw new RuntimeException(e);
            result.setResultCode(WebApiImplResultCode.OTHER_ERROR);
        }

        sendErrorResponse2(result, isCurrentBilling);

        return;
    }

    /**
     * PurchaseCompletion runs before reported is set, so an exception thrown there is still caught
     * in runWebApi and reported as OTHER_ERROR instead of success.
     */
    private void sendOkResponse2(String itemCode, String balance, boolean isCurrentBilling) {
        RuntimeLog.d("sendOkResponse()");
        PurchaseCompletion.onPurchaseCompleted(context);
        reported = true;
        callback.onSuccess(itemCode, balance, isCurrentBilling);
    }

    /**
     * reported is set before any listener call. HTTP error codes go to onErrorWithCode with the
     * HTTP status. JSON_RESULT_ERROR goes to onErrorWithMessage with the server's message, which
     * is empty when there is no JSON body. Every other code goes to onError.
     */
    private void sendErrorResponse2(JsonResult result, boolean isCurrentBilling) {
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
