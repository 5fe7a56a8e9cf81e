/*
 * Runs a purchase query on a background thread and reports it to a listener. The request code
 * given to the constructor picks what doInBackground does with params: a purchased check by item
 * code, a purchased check by payment id, or a history query whose string lands in mResultStr. The
 * optional dialog is shown in onPreExecute and dismissed in onPostExecute, and then the listener
 * gets the request, response, result and string.
 */
package com.norratro.example;

import android.app.AlertDialog;

import com.norratro.Purchase;

/**
 * purchase 呼び出しをバックグランドにするためのAsyncTask クラス
 */
public class PurchaseAsyncTask extends WrapperAsyncTask<Object, Void, Integer> {

    /**
     * Expected params are [Purchase] for REQUEST_IS_PURCHASE, [Purchase, String paymentId] for
     * REQUEST_IS_PURCHASE_PAYMENT_ID and [Purchase, String date, Integer type] for
     * REQUEST_GET_HISTORY.
     */
    public static final int REQUEST_IS_PURCHASE = 1;
    public static final int REQUEST_IS_PURCHASE_PAYMENT_ID = 2;
    public static final int REQUEST_GET_HISTORY = 3;

    /**
     * 終了時に呼ばれるリスナーのデリゲートメソッド
     */
    public interface OnCompleteListener {
        /**
         * 終了時に呼ばれます
         * 
         * @param sender イベントの送信元
         * @param request リクエスト値
         * @param response レスポンス値
         * @param result 結果
         * @param resultStr 結果 (String)
         */
        void onComplete(PurchaseAsyncTask sender, int request, int response,
                int result, String resultStr);
    }

    private AlertDialog mDialog = null;
    private OnCompleteListener mListener;
    private int mRequest;
    private int mResponse;

    private String mResultStr;

    public PurchaseAsyncTask(OnCompleteListener listener, int request,
            int response) {
        mListener = listener;
        mRequest = request;
        mResponse = response;
    }

    public PurchaseAsyncTask setDialog(AlertDialog dialog) {
        mDialog = dialog;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // The result is 1 for purchased and 0 for not purchased, for history and for an unknown
        // request code. It is -32768 when anything throws, such as a wrong type or too few params.
        // For example, passing only a Purchase for REQUEST_GET_HISTORY fails on params[1] and
        // yields -32768.
        int result = 0;
        try {
            mResultStr = "";
            switch (mRequest) {
            case REQUEST_IS_PURCHASE: {
                Purchase purchase = (Purchase) params[0];
                if (purchase.queryIsPurchasedItemCode() == true) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            }
            case REQUEST_IS_PURCHASE_PAYMENT_ID: {
                Purchase purchase = (Purchase) params[0];
                String paymentId = (String) params[1];
                if (purchase.queryIsPurchasedPaymentId(paymentId) == true) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            }
            case REQUEST_GET_HISTORY: {
                Purchase purchase = (Purchase) params[0];
                String historyDate = (String) params[1];
                int type = (Integer) params[2];
                mResultStr = purchase.queryHistoryString(historyDate, type);
                break;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -32768;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mListener.onComplete(this, mRequest, mResponse, result, mResultStr);
    }

}
