/*
 * Runs the base token flow, and execCommand only stores the token and reports done, so a finished
 * request leaves the token in getResultAccessToken. request clears earlier results and looks up
 * the drawable named bg in the caller's package before asking for the token. doneRequest clears
 * every per-request field before the base reset.
 */
package jp.co.valtavel.ggee;

import android.app.Activity;

import com.norratro.Purchase;
import com.norratro.PurchaseOnResultListener;

public class reqPrcsGetAccessToken extends reqBase {
	
	
	// 結果
	PurchaseOnResultListener _purchaseListener = new PurchaseOnResultListener() {
		@Override
		public void onResult(Purchase purchase, int result, String itemCode, String paymentId) {
			// Result 0 reports done and then stores the item code and payment id, -9 reports
			// cancel, and any other value reports error; cancel and error also clear the saved
			// payment id.
			if ( result == 0 ) { // 成功
				_listener.onComplete(statusDone);
				_resItemCode = itemCode;
				_resPaymentId = paymentId;
			} else if ( result == -9 ) { // キャンセル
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
	    	// getIdentifier returns 0 when the package has no drawable named bg.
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
		// Matches when both ids are null or are equal strings; only then is the saved payment id
		// cleared.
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
		// Fields are cleared first, then the base reset runs, which keeps waiting while status is
		// still exec.
		super.doneRequest();
	}

	protected void execCommand(String in_accessToken, onCompleteListener in_listener) {
		_listener = in_listener;
		_accessToken = in_accessToken;
		in_listener.onComplete(statusDone);
		
	}
}
