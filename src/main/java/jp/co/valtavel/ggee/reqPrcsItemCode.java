/*
 * Starts an in-app purchase once the access token arrives. execCommand builds a Purchase for the
 * token and sets the requested item code, the icon directory, the background resource and the
 * result listener, then launches the purchase activity. The listener sets the final status and, on
 * success, the item code and payment id that the getters return. receivePayment clears the saved
 * payment id when the caller passes the same payment id, and doneRequest clears everything so the
 * object can be reused.
 */
package jp.co.valtavel.ggee;

import android.app.Activity;

import com.norratro.GgeeSdk;
import com.norratro.Purchase;
import com.norratro.PurchaseOnResultListener;

public class reqPrcsItemCode extends reqBase {
	
	
	// 結果
	PurchaseOnResultListener _purchaseListener = new PurchaseOnResultListener() {
		@Override
		public void onResult(Purchase purchase, int result, String itemCode, String paymentId) {
			// Results are stored before the status changes, so a caller that sees done can already
			// read them; -9 means cancel, any other nonzero value means error, and both clear the
			// saved payment id.
			if ( result == 0 ) { // 成功
				_resItemCode = itemCode;
				_resPaymentId = paymentId;
				_listener.onComplete(statusDone);
			} else if ( result == -9 ) {//ユーザーがキャンセル
				_listener.onComplete(statusCancel);
				Purchase.clearSavedPaymentId();
			} else {
				_listener.onComplete(statusError);
				Purchase.clearSavedPaymentId();
			}
		}
	};
	
	public boolean request(Activity in_actv, String in_itemCode) {
		boolean _result = false;
		if(requestBegin()) {
	    	_result = true;
			_reqItemCode = in_itemCode;
			_resItemCode = null;
			_resPaymentId = null;
			_accessToken = null;
	    	// Looked up on the caller's thread before the token request; it is 0 when there is no
	    	// drawable named bg, and execCommand passes it on unchanged.
	    	RESOURCE_BG_IMAGE = in_actv.getResources().getIdentifier("bg", "drawable", in_actv.getPackageName());
			requestExec(in_actv);
		}
		return _result;
	}

	private int RESOURCE_BG_IMAGE; /** 背景画像にAndroidのリソースを使う際に使用 */
	
	private onCompleteListener _listener = null; // コールバック
	private String _reqItemCode = null;          // 要求アイテムコード
	private Purchase _purchase = null;           // 購入情報
	private String _resItemCode = null;          // 取得結果
	private String _resPaymentId = null;         // 取得結果
	private String _accessToken = null;          // 取得結果
	
	public String getResultItemCode(){
		return _resItemCode;
	}
	
	public String getResultPaymentId(){
		return _resPaymentId;
	}

	public String getResultAccessToken(){
		return _accessToken;
	}

	public void receivePayment(String in_paymentId) {
		if(in_paymentId == _resPaymentId || (in_paymentId != null && in_paymentId.equals(_resPaymentId))){
			Purchase.clearSavedPaymentId();
		}
	}
	public void doneRequest() {
		_reqItemCode = null;
		_purchase = null;
		_listener = null;
		_resItemCode = null;
		_resPaymentId = null;
		_accessToken = null;
		super.doneRequest();
	}

	protected void execCommand(String in_accessToken, onCompleteListener in_listener) {
		_listener = in_listener;
		_accessToken = in_accessToken;
		_purchase = new Purchase(in_accessToken);
		// A null or empty code leaves the item code unset on the purchase.
		if ( _reqItemCode != null && !_reqItemCode.equals("") ) {
			_purchase.setItemCode(_reqItemCode);
		}
		_purchase.setIconDir("/assets/iconlist/");
		_purchase.setBackgroundImageResource(RESOURCE_BG_IMAGE, 1);
		_purchase.setResultListener(_purchaseListener);
		// Request code 0 is passed with the purchase; the outcome comes back through the result
		// listener, not through this call.
		GgeeSdk.getInstance().startPurchaseActivityForResult(_purchase, 0);
	}
}
