/*
 * Drives one Amazon in-app purchase behind a wait screen. onCreate checks the calling activity and
 * the intent extras. runPurchase then either makes a dummy payment id for a coin-only charge or
 * fetches one through GetPaymentIdTask, and both paths end in message 1 on handler, which asks the
 * shared AmazonInAppManager to start the purchase. Later messages on the same handler carry the
 * Amazon result, a billing success with the new coin balance, or a web API failure. Failures set
 * PurchaseErrorCode and show a dialog, while success is tracked and passed to
 * notifyPurchaseResult. Dialogs raised while paused wait in pendingDialogId until onResume, and
 * static helpers restore an unfinished charge from the observer or from the saved cache.
 */
package com.norratro.purchase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.norratro.GgeeSdk;
import com.norratro.purchase.amazon.AmazonInAppManager;
import com.norratro.purchase.amazon.AmazonPurchaseCache;
import com.norratro.purchase.amazon.AmazonPurchaseObserver;
import com.norratro.purchase.amazon.AmazonPurchaseResponseCode;
import com.norratro.service.ServiceManager;
import com.norratro.utils.android.AsyncTaskBase;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.TrackingUtil;
import com.norratro.webapi.ItemPaymentIdResponse;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiRequestBase;

import java.security.SecureRandom;

public class AmazonPurchaseActivity extends PurchaseActivityBase{
    
    /**
     * Read by restorePurchaseState; while false, or while the observer holds no pending result,
     * that method falls back to the saved cache.
     */
    public static boolean sharedContextReady = false;
    
    protected int coinId;
    protected String settlementType;
    protected String itemCode;
    /**
     * Read from the "isChaegeCoinOnly" extra; when true no item code is required and the web API
     * payment-id call is replaced by a dummy id.
     */
    protected boolean isChargeCoinOnly = false;
    protected String itemCoinQuantity;
    protected String coinQuantity;
    protected int itemId;
    /**
     * Holds the extras of the starting intent; extractData2 stores it only after every check
     * passes, and sendPurchaseRequest passes it to startPurchase.
     */
    protected Intent intent;
    /**
     * Set by runPurchase to the shared AmazonInAppManager instance; it stays null if onCreate
     * returns before runPurchase.
     */
    protected AmazonInAppManager purchaseManager;
    
    // Methods
    /**
     * Activity動作開始時の処理.
     *
     * @param savedInstanceState 前回Activity終了時保存情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeLog.d("onCreate()");
        super.onCreate(savedInstanceState);
        
        // テーマ設定
        if (ItemListActivity.useDialogStyle) {
            // The theme is applied after super.onCreate and before setContentView, so the wait
            // layout is inflated with the dialog style.
            setTheme(GgeeSdk.getInstance().getResourceId("R.style.ggee_DialogStyleNoTranslucent"));
        }
        
        // 状態復帰
        if (false == restoreState(savedInstanceState)) {
            // A failed restoreState ends the activity before any layout or purchase work is done.
            RuntimeLog.d("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }
        
        // GUI処理.
        setContentView(GgeeSdk.getInstance().getResourceId("R.layout.ggee_purchase_wait"));

        ComponentName callingActivity;
        // getCallingActivity is non-null only when the activity was started for a result, so a
        // plain startActivity leads to the finish branch below.
        callingActivity = getCallingActivity();
        RuntimeLog.d("onCreate() getCallingActivity():" + callingActivity);
        if (null != callingActivity) {
            // Any caller other than ChargeCoinActivity counts as a direct start; coming from
            // ChargeCoinActivity gives false, so the error code recorded before is kept instead of
            // reset.
            setDirectStarted(!ChargeCoinActivity.class.getName().equals(callingActivity.getClassName()));
            RuntimeLog.d("onCreate() isDirectStarted():" + isDirectStarted());
            
            if(isDirectStarted()){
                PurchaseErrorCode.resetErrorCode();
            }
            
            // 値取得処理.
            Intent intent = getIntent();
            // When this returns false, some fields may already hold values from the partly read
            // extras, but runPurchase is never reached.
            if (false == extractData2(intent)) {
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeInternal2(PurchaseErrorCode.PurchaseInternalErrorDetail.EXTRA_INVALD));
                // shown directly, because isActive is still false before onResume and
                // showDialogIfActive would only defer it.
                showDialog(1006);
                return;
            }
            
            // 実処理.
            runPurchase();
        } else {
            RuntimeLog.d("onCreate() FATAL ERROR OCCURRED! -> finish()");
            finish();
            return;
        }
    }

    /**
     * Any Throwable from init, including an Error, is swallowed, so a failed init is silent to the
     * caller.
     */
    public static void initPurchaseManager(Context context) {
        try {
            AmazonInAppManager.getInstance().init(context);
        }
        catch (Throwable t) {
            // ignored
        }
    }
    
    public static void restorePurchaseState(Context context) {
        // A result held by AmazonPurchaseObserver is charged only once sharedContextReady is true;
        // otherwise the cached state, if any, is used.
        if(sharedContextReady && AmazonPurchaseObserver.pendingResult != null) {
            AmazonInAppManager.getInstance().chargeCoin(AmazonPurchaseObserver.pendingResult, false);
        }
        else {
            loadSavedState(context);
        }
    }
    
    public static void loadSavedState(Context context) {
        // loadCache runs only when AIA.bin exists in the context's private files area, and a null
        // cache is ignored.
        if(context.getFileStreamPath("AIA.bin").exists()) {
            AmazonInAppManager manager = AmazonInAppManager.getInstance();
            AmazonPurchaseCache savedState = manager.loadCache();
            if(!(savedState == null)) {
              manager.chargeFromCache(savedState, false);
            }
        }
    }
    
    @Override
    public void onResume() {
        RuntimeLog.d("onResume()");
        super.onResume();
        isActive = true;
        
        RuntimeLog.v("onResume() mPendingDialogId:"+pendingDialogId);
        // Replays a dialog deferred while paused. isActive is already true, so showDialogIfActive
        // shows it and clears pendingDialogId.
        if(pendingDialogId > 0) {
            showDialogIfActive(pendingDialogId);
        }
    }
    
    
    @Override
    public void onRestart() {
        RuntimeLog.d("onRestart()");
        super.onRestart();
        
        //なぜかrestartした! 
        PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchase2(AmazonPurchaseResponseCode.RESULT_ERROR));
        // Every restart is reported as RESULT_ERROR. Since onRestart comes after onPause and
        // before onResume, isActive is false here, so the dialog is deferred and onResume shows
        // it.
        showDialogIfActive(1206);
    }
    
    
    @Override
    public void onPause() {
        RuntimeLog.v("onPause()");
        super.onPause();
        // Cleared after super.onPause, so dialogs raised from now until the next onResume are
        // deferred.
        isActive = false;
    }
    
    @Override
    public void onDestroy() {
        RuntimeLog.d("onDestroy()");
        super.onDestroy();
        // purchaseManager is only set by runPurchase, so it is null when onCreate ended early.
        if(purchaseManager != null) {
            purchaseManager.markCancelled();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is consumed, including back, so no key can leave the wait screen.
        return true;
    }
    
    
    @Override
    public void onDialogResult(int resultCode) {
        super.onDialogResult(resultCode);
    }
    
    @Override
    public void onResultWithIntent(int resultCode, Intent intent) {
        super.onResultWithIntent(resultCode, intent);
    }
    
    /**
     * Must run after extractData2 has filled isChargeCoinOnly, itemCode and the intent field.
     */
    protected void runPurchase() {
        RuntimeLog.d("runPurchase()");
        
        purchaseManager = AmazonInAppManager.getInstance();
        // The manager is a singleton also used by the static restore helpers, so it is reset with
        // the application context before this purchase starts.
        purchaseManager.resetPurchase(getApplicationContext());
        
        // 実処理.
        if (isChargeCoinOnly) {
            purchaseManager.setChargeFlag(true);
            
            // dummy paymentId を作成.
            SecureRandom r = new SecureRandom();
            // nextLong may be negative, so the id can read like "dummy-42" as well as "dummy42".
            Long dummyPaymentId = r.nextLong();
            RuntimeLog.d("runPurchase() dummyPaymentId:" + dummyPaymentId);
            setPaymentId("dummy" + Long.toString(dummyPaymentId));
            
            // Posting message 1 instead of calling sendPurchaseRequest means the request starts
            // from handleMessage after onCreate returns, on the same path a web API success takes.
            handler.sendMessage(handler.obtainMessage(1, null));
        } else {
            // Here the payment id comes from the server; GetPaymentIdTask posts message 1 only on
            // RESULT_OK.
            new GetPaymentIdTask().executeEX(new Void[0]);
        }
    }
    
    
    protected boolean extractData2(Intent data) {
        // The access token and service id are required only for a direct start; otherwise they are
        // neither read nor checked here.
        if (isDirectStarted()) {
            // The setters run before the check, so a rejected intent still leaves these values
            // stored.
            setAccessToken(data.getStringExtra("accessToken"));
            setServiceId(data.getIntExtra("serviceId", -1));
            
            if(null == getAccessToken() || 0 == getAccessToken().length() || -1 == getServiceId()) {
                RuntimeLog.e("extractData() Some extracted data is empty.");
                return false;
            }
        }
        
        // 取得したデータの内容チェック.
        
        // 必須チェック(coinId).
        int tempData = data.getIntExtra("coinId", -1);
        // -1 is both the default for a missing extra and a rejected value, so a coinId of -1
        // cannot be passed in.
        if (-1 == tempData) {
            return false;
        }
        coinId = tempData;
        
        isChargeCoinOnly = data.getBooleanExtra("isChaegeCoinOnly", false);
        // 必須チェック(itemCode).
        if (false == isChargeCoinOnly) {
            String tempString = data.getStringExtra("itemCode");
            if (null == tempString || 0 == tempString.length()) {
                return false;
            }
            itemCode = tempString;
        }
        // 必須チェック(settlementType).
        String tempString2 = data.getStringExtra("settlementType");
        if (null == tempString2 || 0 == tempString2.length()) {
            return false;
        }
        settlementType = tempString2;
        // 必須チェック(appId).
        setAppId(data.getStringExtra("appId"));
        if (null == getAppId() || 0 == getAppId().length()) {
            RuntimeLog.e("Extracted app id is empty.");
            return false;
        }
        // 任意.
        itemCoinQuantity = data.getStringExtra("itemCoinQuantity");
        // 任意.
        coinQuantity = data.getStringExtra("coinQuantity");
        // 任意.
        itemId = data.getIntExtra("itemId", -1);
        
        this.intent = data;
        
        RuntimeLog.d("extractData() mCoinId:" + coinId +
                " mSettlementType:" + settlementType +
                " mItemCode:" + itemCode +
                " mIsChargeCoinOnly:" + isChargeCoinOnly +
                " mItemCoinQuantity:" + itemCoinQuantity +
                " mCoinQuantity:" + coinQuantity +
                " mItemId:" + itemId);
        
        return true;
    }
    
    private class GetPaymentIdTask extends AsyncTaskBase{
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPaymentId((Void[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            handlePaymentIdResult((WebApiImpl.JsonResult) result);
        }
        
        /**
         * Runs on the background thread. prepareWebApi is called first, and the payment id is
         * stored only on RESULT_OK, while the full result, failures included, goes on to
         * onPostExecute.
         */
        protected WebApiImpl.JsonResult fetchPaymentId(Void... dummy) {
            WebApiImpl.WebApiImplResultCode webApiImplResultCode;
            
            prepareWebApi();
            WebApiImpl.JsonResult _jsonResult = 
                WebApiImpl.runItemGetPaymentId2(getApplicationContext(), PurchaseActivityBase.getAccessToken(), itemCode);
            webApiImplResultCode = _jsonResult.getResultCode();
            
            if (WebApiImpl.WebApiImplResultCode.RESULT_OK == 
                webApiImplResultCode) {
                ItemPaymentIdResponse json = 
                    (ItemPaymentIdResponse)_jsonResult.getJson();
                String paymentId = json.getPaymentId();
                setPaymentId(paymentId);
            }
            
            return _jsonResult;
        }
        
        protected void handlePaymentIdResult(WebApiImpl.JsonResult jsonResult) {
            // A finishing activity skips all handling, so neither an error dialog nor the purchase
            // request follows.
            if (isFinishing()) {
                RuntimeLog.d("AmazonPurchaseActivity:isFinishing()==true");
                return;
            }
            WebApiImpl.WebApiImplResultCode webApiImplResultCode = 
                jsonResult.getResultCode();
            
            RuntimeLog.v("GetPaymentIdTask webApiImplResultCode:" +
                    webApiImplResultCode);
    
            // Uses showDialog directly, not showDialogIfActive, so these dialogs are not deferred
            // while paused.
            switch (webApiImplResultCode) {
            case HTTP_CLIENT_ERROR:
            case HTTP_SERVER_ERROR:
            case HTTP_OTHER_RESPONSE_CODE: {
                // HTTP failures record the request type together with the HTTP status carried in
                // the result.
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiHttp2(jsonResult.getRequestType(), jsonResult.getHttpResponseCode()));
                showDialog(1000);
                break;
            }
            case JSON_RESULT_ERROR: {
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiJson2(jsonResult.getRequestType(), jsonResult.getErrorMessage()));
                showDialog(1206);    
                break;
            }
            case JSON_ERROR_OTHERS: 
            case XML_PARSE_ERROR:
            case PARAMETER_ERROR: 
            case ACCESS_TOKEN_ERROR: {
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(jsonResult.getRequestType(), webApiImplResultCode));
                showDialog(1006);
                break;
            }
            case NETWORK_NOT_CONNECTED: {
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(jsonResult.getRequestType(), webApiImplResultCode));
                showDialog(1001);
                break;
            }
            // Success continues through message 1, which calls sendPurchaseRequest with the
            // payment id just stored by fetchPaymentId.
            case RESULT_OK: {
                // 成功時の処理.
                handler.sendMessage(handler.obtainMessage(1, null));
                break;
            }
            // Any result code not listed above is handled like the parse and parameter errors and
            // shows dialog 1006.
            default: {
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(jsonResult.getRequestType(), webApiImplResultCode));
                showDialog(1006);
                break;
            }
            }
        }
    }
    
    private void sendPurchaseRequest() {
        // Hands the manager the handler below, the intent saved by extractData2 and either the
        // server payment id or the dummy one.
        purchaseManager.startPurchase(getApplicationContext(), handler, intent, getPaymentId());
    }
    
    protected boolean isActive = false;
    /**
     * -1 means nothing is pending, and onResume replays only values above 0. It holds a single id,
     * so a later deferred dialog replaces an earlier one.
     */
    protected int pendingDialogId = -1;
    
    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so it is bound to the main looper and handleMessage can show dialogs directly.
     */
    protected final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            try{
            RuntimeLog.d("AmazonInAppControl result code:" + 
                    msg.what);
            Bundle b;
    
            // 結果処理.
            switch (msg.what) {
            case 1: {
                // 購入リクエストの送信
                sendPurchaseRequest();
                    
                break;
            }
            
            case 8256: {
                // Amazon の購入結果
               AmazonPurchaseResponseCode responseCode = 
                   AmazonPurchaseResponseCode.fromIndex(msg.arg1);
               PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchase2(responseCode));
               
                // Response codes without a case here only record the error code and show no
                // dialog.
                switch (responseCode) {
                case RESULT_SERVICE_UNAVAILABLE: {
                    showDialogIfActive(1001);
                    break;
                }
                case RESULT_ITEM_UNAVAILABLE: {
                    // ERROR_ITEM_UNAVILABLE イベントの場合
                    showDialogIfActive(1206);
                    break;
                }
                case RESULT_ERROR:
                {
                    showDialogIfActive(1206);
                    break;
                }
                }
                
                break;
            }
            
            case 8196: {
    
                // tracking.
                RuntimeLog.d("MSG_BILLING_SUCCEED");
                // A -1 from ParseUtil.toInt is tracked as 0 and any other value passes through;
                // for example -1 becomes 0 while 300 stays 300.
                int coinQuantity_temp =
                    ParseUtil.toInt(coinQuantity);
                RuntimeLog.d("handleMessage() coinQuantity:" +
                        coinQuantity_temp);
                coinQuantity_temp =
                    ((-1 == coinQuantity_temp) ? 0 : coinQuantity_temp);
                // For service id 12 the coin id is tracked too; every other service uses the
                // overload without it.
                if (ServiceManager.getInstance().getServiceId() == 12) {
                    TrackingUtil.trackPurchaseCoin("InAppBilling", coinId, 
                            coinQuantity_temp, getPaymentId());
                } else {
                    TrackingUtil.trackPurchaseCoin("InAppBilling", 
                            coinQuantity_temp, getPaymentId());
                }
                // Item tracking happens only for an item purchase, because a coin-only charge has
                // no item code.
                if (false == isChargeCoinOnly) {
                    int itemCoinQuantity_temp = 
                        ParseUtil.toInt(itemCoinQuantity);
                    RuntimeLog.d("handleMessage() itemCoinQuantity:" +
                            itemCoinQuantity_temp);
                    itemCoinQuantity_temp = 
                        ((-1 == itemCoinQuantity_temp) ? 0 : itemCoinQuantity_temp);
                    TrackingUtil.trackPurchaseItem(ItemInfoActivity.getItemName(itemCode),
                            itemCode, itemCoinQuantity_temp, itemId, getPaymentId());
                }
    
                // 新しいコイン数をメッセージのデータから取得.
                b = msg.getData();
                // The balance is passed on as the string found in the message data, or null if the
                // key is missing.
                String newCoinBalance = b.getString("coinBalance");
                
                // 関係者に結果を通知.
                Intent intent = new Intent();
                intent.putExtra("coinBalance", newCoinBalance);
                // A fresh Intent is built here; the local name hides the intent field, which stays
                // untouched.
                notifyPurchaseResult(intent, getPaymentId());
                
                break;
            }
            
            
            case 16385: {
                // Web API の結果
                WebApiImpl.WebApiImplResultCode webApiImplResultCode = 
                    WebApiImpl.WebApiImplResultCode.fromIndex(msg.arg1);
                b = msg.getData();
                WebApiRequestBase.WebApiRequestType webApiRequestType =  
                    WebApiRequestBase.WebApiRequestType.fromIndex(b.getInt("webApiRequestType"));
                
                RuntimeLog.d("WebApiRequestType=" + webApiRequestType);
                RuntimeLog.d("WebApiImplResultCode=" + webApiImplResultCode);
                
                switch (webApiImplResultCode) {
                case HTTP_CLIENT_ERROR:
                case HTTP_SERVER_ERROR:
                case HTTP_OTHER_RESPONSE_CODE: {
                    // For HTTP failures msg.arg2 is used as the HTTP status, and the request type
                    // comes from the message data.
                    PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiHttp2(webApiRequestType, msg.arg2));
                    showDialogIfActive(1200);
                    break;
                }
                case JSON_RESULT_ERROR: {
                    PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApiJson2(webApiRequestType, b.getString("ggeeWebApiJsonError")));
                    showDialogIfActive(1206);
                    break;
                }
                case PARAMETER_ERROR:
                case ACCESS_TOKEN_ERROR: 
                case JSON_ERROR_OTHERS: 
                case XML_PARSE_ERROR:
                // default sits before NETWORK_NOT_CONNECTED, but Java still matches that case by
                // value, so only the four named codes and unlisted ones land here.
                default: {
                    PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(webApiRequestType, webApiImplResultCode));
                    showDialogIfActive(1206);
                    break;
                }
                case NETWORK_NOT_CONNECTED: {
                    PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeAmazonPurchaseWebApi2(webApiRequestType, webApiImplResultCode));
                    showDialogIfActive(1201);
                    break;
                }
                }
    
            } 
            }
            }catch(Exception ex) {
                // Any exception while handling a message is reported as the internal EXTRA_INVALD
                // error with dialog 1206, and the dialog is deferred if the activity is paused.
                RuntimeLog.e("handleMessage error:" + ex.toString());
                PurchaseErrorCode.setErrorCode2(PurchaseErrorCode.createErrorCodeInternal2(PurchaseErrorCode.PurchaseInternalErrorDetail.EXTRA_INVALD));
                showDialogIfActive(1206);
            }
        }
    
    };
    
    /**
     * Shows the dialog at once when resumed; otherwise it stores the id in pendingDialogId, and
     * onResume calls back here once isActive is true.
     */
    private void showDialogIfActive(int id) {
        RuntimeLog.v("showDialogIfActive() id:" + id + " mIsActive:" + isActive);
        if(!isActive) {
            pendingDialogId = id;
        }
        else {
            showDialog(id);
            pendingDialogId = -1;
        }
    }
    
    @Override
    public String getPurchasePath() {
        return "purchase/amazon";
    }
}
