/*
 * Common base for the SDK's purchase screens. onSaveInstanceState saves the session fields and
 * restoreState puts them back. The payment id is also mirrored into PurchaseMain so code without
 * access to the screen can read it. Every ending goes through onResultWithIntent, either from
 * notifyPurchaseResult on success or from the OK button of a non-cancelable error dialog.
 * GgeeSdk.onPurchaseActivityResult turns that result into a listener answer. Subclasses supply
 * getPurchasePath.
 */
package com.norratro.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.norratro.GgeeSdk;
import com.norratro.utils.android.RuntimeLog;

/**
 * Base of the purchase screens. It holds the purchase's session data (access token, service id,
 * app id, payment id, start mode), shows the error dialogs and ends the screen with its result:
 * RESULT_OK with "itemCode" and "paymentId" on success, or a failed result carrying "errorCode".
 */
public abstract class PurchaseActivityBase extends Activity {
    /** Result code of a screen ended by an error dialog. */
    protected static final int RESULT_FAILED = RESULT_FIRST_USER;

    /**
     * Static and volatile: one token shared by all screens of the process and visible to any
     * thread; it is not part of the saved instance state.
     */
    private static volatile String accessToken;

    private boolean directStarted;
    /**
     * -1 means no service id has been set or restored.
     */
    private int serviceId = -1;
    private String appId;
    private String paymentId;

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /**
     * Restores the state saved by onSaveInstanceState. Returns false when the saved state is not
     * this screen's (its keys are missing).
     */
    protected boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A fresh start has nothing to restore and counts as success.
            return true;
        }
        // onSaveInstanceState always writes directStarted, so its absence marks a Bundle saved by
        // something else.
        if (!savedInstanceState.containsKey("directStarted")) {
            return false;
        }
        directStarted = savedInstanceState.getBoolean("directStarted");
        serviceId = savedInstanceState.getInt("serviceId", -1);
        appId = savedInstanceState.getString("appId");
        // Goes through setPaymentId so a restored id also reaches PurchaseMain again, where the
        // static copy may have been lost.
        setPaymentId(savedInstanceState.getString("paymentId"));
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("directStarted", directStarted);
        outState.putInt("serviceId", serviceId);
        outState.putString("appId", appId);
        outState.putString("paymentId", paymentId);
    }

    public void setDirectStarted(boolean directStarted) {
        this.directStarted = directStarted;
    }

    public boolean isDirectStarted() {
        return directStarted;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    /** The running purchase's payment id; PurchaseMain keeps it too. */
    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        // The copy in PurchaseMain is what PurchaseCompletion saves once the server completes the
        // purchase.
        PurchaseMain.setCurrentPaymentId(getApplicationContext(), paymentId);
    }

    public String getPaymentId() {
        return paymentId;
    }

    /** The payment id given to the screen (social purchases) is the one bought with. */
    public void setPurchaseKey(String purchaseKey) {
        setPaymentId(purchaseKey);
    }

    /** The web API reads its settings through GgeeSdk: this screen serves when no host is set. */
    protected void prepareWebApi() {
        if (GgeeSdk.getInstance().getCurrentActivity() == null) {
            // An existing host activity is never replaced; this screen fills in only when the SDK
            // has none.
            GgeeSdk.getInstance().setCurrentActivity(this);
        }
    }

    /** Continues an interrupted purchase: a result awaiting credit is sent to the server. */
    protected void resumePurchase() {
        AmazonPurchaseActivity.restorePurchaseState(getApplicationContext());
    }

    /** Ends the screen with success, the item code of the request and the payment id. */
    protected void notifyPurchaseResult(Intent intent, String paymentId) {
        // The item code is echoed from the starting intent's "itemCode" extra, which GgeeSdk set
        // from the item info.
        intent.putExtra("itemCode", getIntent().getStringExtra("itemCode"));
        intent.putExtra("paymentId", paymentId);
        onResultWithIntent(RESULT_OK, intent);
    }

    /** A dialog was closed: the screen ends with resultCode and the last error code. */
    public void onDialogResult(int resultCode) {
        Intent intent = new Intent();
        // The code is -1 when no error code was ever set.
        intent.putExtra("errorCode", PurchaseMain.getErrorCode());
        onResultWithIntent(resultCode, intent);
    }

    public void onResultWithIntent(int resultCode, Intent intent) {
        RuntimeLog.d("onResultWithIntent() resultCode:" + resultCode);
        setResult(resultCode, intent);
        // setResult must come before finish for the result to reach the calling activity.
        finish();
    }

    public abstract String getPurchasePath();

    @Override
    protected Dialog onCreateDialog(int id) {
        String message;
        switch (id) {
        // Each message serves two dialog ids; any other id falls back to Activity's default, which
        // creates no dialog.
        case 1000:
        case 1200:
            message = "通信エラーが発生しました。";
            break;
        case 1001:
        case 1201:
            message = "ネットワークに接続できません。";
            break;
        case 1006:
        case 1206:
            message = "購入処理でエラーが発生しました。";
            break;
        default:
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this)
                .setMessage(message + String.format(" (0x%x)", PurchaseMain.getErrorCode()))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is not cancelable, so OK is the only way out and the screen
                        // always ends with RESULT_FAILED, which is RESULT_FIRST_USER, neither OK
                        // nor CANCELED; GgeeSdk therefore reads the errorCode extra for it.
                        onDialogResult(RESULT_FAILED);
                    }
                })
                .create();
    }
}
