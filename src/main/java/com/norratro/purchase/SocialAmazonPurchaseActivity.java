/*
 * Screen that starts an Amazon in-app coin purchase and starts it only on its first creation, not
 * when rebuilt from saved state. onCreate restores a first-run flag before calling the superclass,
 * then shows a wait layout. extractData2 checks the Intent extras and stores them. runPurchase
 * either resets and configures the shared AmazonInAppManager and posts message 1 to the handler,
 * or, on a rebuilt instance, resumes and reports cancellation. onSaveInstanceState writes false
 * for the flag so any rebuild takes the second path.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.os.Bundle;

import com.norratro.GgeeSdk;
import com.norratro.purchase.amazon.AmazonInAppManager;
import com.norratro.utils.android.RuntimeLog;

/**
 * 課金画面のActivity
 * Amazon課金画面表示.
 */
public class SocialAmazonPurchaseActivity extends AmazonPurchaseActivity {
    /*--------------------------------------------------------------------------
     * Override
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeLog.d("onCreate()");
        if (savedInstanceState != null) {
            // A missing key defaults to true. The flag is read before super.onCreate, so it is
            // already restored if the superclass reaches runPurchase from there.
            mIsFirst = savedInstanceState.getBoolean("keyIsFirst", true);
        }
        super.onCreate(savedInstanceState);


        // 待機用の画面を表示する。
        setContentView(GgeeSdk.getInstance().getResourceId("R.layout.ggee_purchase_wait_no_frame"));
    }

    /**
     * Intentから購入に必要な情報を抽出します。.
     * @return 値を抽出できたか.
     */
    @Override
    protected boolean extractData2(Intent intent) {
        // 購入コインID判断
        int coinId = intent.getIntExtra("coinId", -1);
        RuntimeLog.d("extractData() coinId:" + coinId);
        // パラメータが不正の場合は、処理中断
        if (-1 == coinId) {
            // -1 is the default from getIntExtra, so a missing coinId and an explicit -1 both fail
            // here.
            return false;
        }
        this.coinId = coinId;

        // 決済ID判断
        String purchaseKey = intent.getStringExtra("paymentId");
        RuntimeLog.d("extractData() paymentId:" + purchaseKey);
        if (purchaseKey == null || purchaseKey.length() == 0) {
            // Returns false at the first missing value; fields set by earlier checks, such as
            // coinId, stay assigned.
            return false;
        }
        setPurchaseKey(purchaseKey);

        // 精算方法判断
        String settlementType = intent.getStringExtra("settlementType");
        RuntimeLog.d("extractData() settlementType:" + settlementType);
        if (settlementType == null || settlementType.length() == 0) {
            return false;
        }
        this.settlementType2 = settlementType;

        // アプリID判断
        String appId = intent.getStringExtra("appId");
        if (appId == null || appId.length() == 0) {
            return false;
        }
        this.appId = appId;

        // スーパークラスで引き継ぐ
        this.intent = intent;
        // intent is stored only when every extra is present.
        return true;
    }

    /**
     * Activityのパーツが読み込まれた後に行う購入処理を実行します。.
     */
    @Override
    protected void runPurchase() {
        RuntimeLog.d("runPurchase() mIsFirst:" + mIsFirst);
        if (true == mIsFirst) {
            purchaseManager = AmazonInAppManager.getInstance();
            // The manager is reset before the flags are set, so this purchase starts from a
            // cleared state.
            purchaseManager.resetPurchase(getApplicationContext());
            purchaseManager.setChargeFlag(true);
            purchaseManager.setCacheFlag(true);
            // 購入画面表示
            handler.sendMessage(handler.obtainMessage(1, null));
        } else {
            RuntimeLog.d("runPurchase() NOT RUN.");
            resumePurchase();
            // A rebuilt screen does not start a second purchase; it resumes and closes with
            // RESULT_CANCELED.
            onDialogResult(RESULT_CANCELED);
        }
    }

    /**
     * 画面の状態を保存します。.
     *
     * @param savedInstanceState 保存する情報
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writing false makes any instance rebuilt from this bundle skip the purchase start in
        // runPurchase.
        RuntimeLog.d("onSaveInstanceState() BUNDLE_KEY_IS_FIRST SET false");
        // 初回起動ではないことを記録する。
        savedInstanceState.putBoolean("keyIsFirst", false);
    }

    /*--------------------------------------------------------------------------
     * Value
     */
    /**.
     * 初回起動か
     *
     */
    private boolean mIsFirst = true;
    
    /** アプリID.*/
    private String appId;

    /** 決済に必要な変数.*/
    private String settlementType2;
}
