/*
 * Fetches the current user's record with the access token and keeps the first user returned.
 * getUId and getNickname return its values only while status is done, and null otherwise. request
 * returns false when a request on this object is still active.
 */
package jp.co.valtavel.ggee;

import android.app.Activity;

import com.norratro.GgeeUser;
import com.norratro.GgeeUserOnUserListener;

public class reqGetOnUser extends reqBase {
	private final GgeeUserOnUserListener _lsnGetOnUser = new GgeeUserOnUserListener() {
		@Override
		public void onFailure(int mErrorCode) {
			_listener.onComplete(statusError);
			_listener = null;
		}
		
		@Override
		public void onSuccess(int mRequestCode, int count, GgeeUser[] mUser) {
			// Only the first array element is checked. The status becomes done before the
			// onComplete hook runs, so an override can already read getUId and getNickname.
			if ( mUser[0] != null ) {
				_user = mUser[0];
				_listener.onComplete(statusDone);
				onComplete();
			} else {
				_listener.onComplete(statusError);
			}
			_listener = null;
		}
	};
	
	public boolean request(Activity in_actv) {
		boolean _result = false;
		if(requestBegin()) {
			_result = true;
			requestExec(in_actv);
		}
		return _result;
	}
	
	
	// 成功時の処理
	protected void onComplete() {
	}
	
	private reqBase.onCompleteListener _listener = null;    // コールバック
	private GgeeUser _user = null;                          // 結果格納
	
	protected void execCommand(String in_accessToken, reqBase.onCompleteListener in_listener) {
		_listener = in_listener;
		GgeeUser.getOnUser(in_accessToken, _lsnGetOnUser);
	}
	
	
	// ユーザーのIDを取得する
	public String getUId() {
		return(getStatus() == reqBase.statusDone) ? _user.getUid() : null;
	}
	
	// ユーザーのニックネームを取得する
	public String getNickname() {
		return(getStatus() == reqBase.statusDone) ? _user.getNickname() : null;
	}
}
