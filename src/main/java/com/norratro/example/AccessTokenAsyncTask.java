/*
 * Fetches an access token off the UI thread. onPreExecute shows the optional dialog, and
 * doInBackground calls Network.getAccessToken only for REQUEST_ACCESS_TOKEN. onPostExecute then
 * dismisses the dialog and hands the request, the caller's response value, the integer result and
 * the token string to the listener.
 */
package com.norratro.example;

import android.app.AlertDialog;

import com.norratro.Network;

public class AccessTokenAsyncTask extends WrapperAsyncTask<Object, Void, Integer> {

    /**
     * This is the only request code doInBackground handles; any other value returns 0 with an
     * empty result string.
     */
    public static final int REQUEST_ACCESS_TOKEN = 1;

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
        void onComplete(AccessTokenAsyncTask sender, int request, int response,
                int result, String resultStr);
    }

    private AlertDialog mDialog = null;
    private OnCompleteListener mListener;
    private int mRequest;
    private int mResponse;

    /**
     * Written on the background thread and read in onPostExecute; each run resets it to an empty
     * string first.
     */
    private String mResultStr;

    public AccessTokenAsyncTask(OnCompleteListener listener, int request,
            int response) {
        mListener = listener;
        mRequest = request;
        mResponse = response;
    }

    /**
     * Returns this so it can be chained after the constructor before the task is started.
     */
    public AccessTokenAsyncTask setDialog(AlertDialog dialog) {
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
        try {
            int result = 0;
            mResultStr = "";
            switch (mRequest) {
            case REQUEST_ACCESS_TOKEN: {
                try {
                    mResultStr = Network.getAccessToken();
                } catch (IllegalArgumentException e) {
                    result = -5;
                }
                // アクセストークン取得に失敗した
                if (mResultStr == null || mResultStr.equals("")) {
                    result = -32768;
                }
                break;
            }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when something other than the inner IllegalArgumentException escapes the
        // outer try; it reports the same -32768 as an empty token.
        return -32768;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mListener != null) {
            mListener.onComplete(this, mRequest, mResponse, result, mResultStr);
        }
    }

}
