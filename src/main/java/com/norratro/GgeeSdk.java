/*
 * Singleton that connects the game to the SDK's purchase screen. startPurchaseActivityForResult
 * fetches the item's info on a worker thread, then on the UI thread caches the item name and
 * starts AmazonPurchaseActivity for result. It uses the activity that was current when the
 * purchase began. The host must forward its onActivityResult to onPurchaseActivityResult, which
 * matches the request code against the one running purchase and answers that purchase's listener.
 * Only one purchase is tracked at a time, and setCurrentActivity must be called before any method
 * that uses the current activity.
 */
package com.norratro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.purchase.PurchaseErrorCode;
import com.norratro.purchase.PurchaseMain;
import com.norratro.service.ServiceConfig;
import com.norratro.service.ServiceManager;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.webapi.ItemGetInfoResponse;
import com.norratro.webapi.WebApiImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the GGee SDK. It holds the host activity given to setCurrentActivity; the SDK
 * reads its settings (manifest meta-data) through it. It starts the purchase screen for a
 * Purchase and hands the screen's result to the purchase's listener.
 */
public class GgeeSdk {
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final GgeeSdk instance = new GgeeSdk();

    /** Listener result when the user cancelled the purchase screen. */
    private static final int RESULT_USER_CANCELED = -9;

    /**
     * Set by the host or, while still null, by a purchase screen; Network and Purchase use it as
     * their Context.
     */
    private Activity currentActivity;

    /** The purchase whose screen is open, and the request code it was started with. */
    private Purchase runningPurchase;
    private int runningRequestCode;

    /** Item names learnt from item.getInfo, by item code. */
    private final Map<String, String> itemNames = new HashMap<String, String>();

    private GgeeSdk() {
    }

    public static GgeeSdk getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Resolves "R.type.name" (e.g. "R.layout.ggee_purchase_wait") to its resource id through the
     * current activity's resources; 0 when there is no such resource.
     */
    public int getResourceId(String name) {
        // The name needs at least three dot-separated parts: "R.layout.ggee_purchase_wait" splits
        // into R, layout and ggee_purchase_wait, and getIdentifier looks up that name with type
        // "layout" in the app's package.
        String[] parts = name.split("\\.");
        return currentActivity.getResources().getIdentifier(parts[2], parts[1],
                currentActivity.getPackageName());
    }

    /**
     * Asks the item's info off the main thread, then starts AmazonPurchaseActivity for result
     * from the current activity. A failed info request answers the listener with its error code.
     */
    public void startPurchaseActivityForResult(final Purchase purchase, final int requestCode) {
        // Captured now so a later setCurrentActivity does not change where the info answer and the
        // screen go.
        final Activity activity = currentActivity;
        // A second call before the first screen returns replaces both values; the earlier screen's
        // result is then matched against the new request code.
        runningPurchase = purchase;
        runningRequestCode = requestCode;
        new Thread() {
            @Override
            public void run() {
                // A blocking network call, hence the worker thread; the failure answer and the
                // screen start go back to the UI thread.
                final WebApiImpl.JsonResult result = WebApiImpl.runItemGetInfo2(activity,
                        purchase.getAccessToken(), purchase.getItemCode());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (WebApiImpl.WebApiImplResultCode.RESULT_OK != result.getResultCode()) {
                            RuntimeLog.e("item.getInfo failed: " + result.getResultCode());
                            // An info failure answers with a web-API error code built from the
                            // request type and result code, and no screen is opened.
                            answer(purchase, PurchaseErrorCode.createErrorCodeWebApi2(
                                    result.getRequestType(), result.getResultCode()), null, null);
                            return;
                        }
                        startPurchaseScreen(activity, purchase, requestCode,
                                (ItemGetInfoResponse) result.getJson());
                    }
                });
            }
        }.start();
    }

    private void startPurchaseScreen(Activity activity, Purchase purchase, int requestCode,
            ItemGetInfoResponse info) {
        // Locked because getItemName may be called from other threads while this runs on the UI
        // thread.
        synchronized (itemNames) {
            itemNames.put(info.getItemCode(), info.getItemName());
        }
        Bundle settings = ServiceConfig.metaData();
        Intent intent = new Intent(activity, AmazonPurchaseActivity.class);
        intent.putExtra("accessToken", purchase.getAccessToken());
        intent.putExtra("serviceId", ServiceManager.getInstance().getServiceId());
        intent.putExtra("coinId", info.getCoinId());
        intent.putExtra("itemCode", info.getItemCode());
        intent.putExtra("settlementType", settings.getString("com.norratro.ggee.SETTLEMENT_TYPE"));
        intent.putExtra("appId", settings.getString("com.norratro.ggee.APP_ID"));
        intent.putExtra("itemCoinQuantity", info.getItemPrice());
        intent.putExtra("coinQuantity", info.getCoinQuantity());
        intent.putExtra("itemId", info.getItemId());
        // The requestCode comes back with the result in the host's onActivityResult, which must
        // pass it on to onPurchaseActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Result of the purchase screen: 0 on RESULT_OK, -9 when the user cancelled (RESULT_CANCELED
     * without data), otherwise the error code the screen returned.
     */
    public void onPurchaseActivityResult(int requestCode, int resultCode, Intent data) {
        Purchase purchase = runningPurchase;
        // Results for other request codes, or with no purchase running, belong to other screens of
        // the host and are dropped.
        if (purchase == null || requestCode != runningRequestCode) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            // The screen always attaches data on success through notifyPurchaseResult, so data is
            // read here without a null check.
            answer(purchase, 0, data.getStringExtra("itemCode"), data.getStringExtra("paymentId"));
        } else if (Activity.RESULT_CANCELED == resultCode && data == null) {
            // Leaving the screen with back gives RESULT_CANCELED with no data, which becomes -9.
            answer(purchase, RESULT_USER_CANCELED, null, null);
        } else {
            // Example: an error dialog ends the screen with RESULT_FAILED and errorCode 5 in data,
            // so the listener gets 5; with no data the last PurchaseMain code is used, which is -1
            // if none was ever set.
            int errorCode = (data == null) ? PurchaseMain.getErrorCode()
                    : data.getIntExtra("errorCode", PurchaseMain.getErrorCode());
            answer(purchase, errorCode, null, null);
        }
    }

    private void answer(Purchase purchase, int result, String itemCode, String paymentId) {
        // Cleared only when it is the purchase being answered, so a late info failure of an older
        // purchase leaves a newer one running.
        if (runningPurchase == purchase) {
            runningPurchase = null;
        }
        RuntimeLog.d("purchase result:" + result + " itemCode:" + itemCode + " paymentId:" + paymentId);
        if (purchase.getResultListener() != null) {
            purchase.getResultListener().onResult(purchase, result, itemCode, paymentId);
        }
    }

    /** Opens the GGee circle page (CIRCLE_URL meta-data) from the current activity. */
    public void startSocialCircleActivity() {
        String url = ServiceConfig.metaData().getString("com.norratro.ggee.CIRCLE_URL");
        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Name of an item learnt from item.getInfo, or null. */
    public String getItemName(String itemCode) {
        synchronized (itemNames) {
            return itemNames.get(itemCode);
        }
    }

}
