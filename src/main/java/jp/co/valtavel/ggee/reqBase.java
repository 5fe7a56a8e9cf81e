/*
 * Base for one-at-a-time requests that need an access token. requestBegin claims the object by
 * moving status from no-order to exec. requestExec asks for the token on the UI thread, and the
 * token listener then calls execCommand, whose listener writes the final status. Subclasses
 * override execCommand to do the real work, and doneRequest resets a finished request so it can
 * begin again.
 */
package jp.co.valtavel.ggee;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

public class reqBase {
    // 状態
	public static final int statusNoOrder = 0; // 要求なし
	public static final int statusExec = 1; // 実行中
	public static final int statusDone = 2; // 実行完了
	public static final int statusError = 3; // エラー
	public static final int statusCancel = 4; // キャンセル


	// アクセストークン取得完了のリスナ
	private final AccessToken.onCompleteListener _lstCmpLsn = new AccessToken.onCompleteListener(){
		@Override
		public void onComplete(String in_accessToken) {
			if(in_accessToken != null){
				// アクセストークンの取得に成功した
				execCommand(in_accessToken, new onCompleteListener());
			// アクセストークンの取得に失敗した
			} else {
				// A null token ends the request as error without reaching execCommand.
				_status.set(statusError);
				_actv = null;
			}
		}
	};

	// アクセストークン取得を要求する
	private final Runnable _rblUIThrd = new Runnable () {
		@Override
		public void run() {
			AccessToken.getInstance().reqAccessToken(_lstCmpLsn);
		}
	};

	private AtomicInteger _status = new AtomicInteger(statusNoOrder);
	public Activity _actv = null;

	protected boolean requestBegin() {
		// 実行状態 要求なし → 要求
		return _status.compareAndSet(statusNoOrder, statusExec);
	}
	protected void requestExec(Activity in_actv) {
		// 実行主体のアクティビティを保持
		_actv = in_actv;
		// アクセストークンの取得要求
		in_actv.runOnUiThread(_rblUIThrd);
	}
	
	protected void execCommand(String in_accessToken, onCompleteListener in_listener) {
		in_listener.onComplete(statusDone);
	}
	
	public int getStatus() {
		return _status.get();
	}

	public void doneRequest() {
		do {
			int _now = _status.get();
			// While status is exec this keeps re-reading until the request finishes; any other
			// status is swapped back to no-order, and a lost compare-and-set simply returns.
			if(_now != statusExec){ // 実行中は完了しない
				_status.compareAndSet(_now, statusNoOrder);
				return;
			}
		} while(true);
	}
	
	
	// 取得結果のリスナ
	protected class onCompleteListener {
		public void onComplete(int in_status) {
			// The status changes only from exec, so a result arriving after the status has left
			// exec is ignored; the activity reference is cleared either way.
			_status.compareAndSet(statusExec, in_status);
			_actv = null;
		}
	}
}
