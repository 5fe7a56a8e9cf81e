/*
 * Shares one access-token fetch among all callers. The first request starts an asynchronous task,
 * and requests made while it runs are queued. When the task answers, each queued listener gets the
 * same token, or null on failure. The state moves from no-get to getting by compare-and-set, then
 * to gotten or error, and it is never set back to no-get. After the first result, every call is
 * answered at once from the stored token, or null, without fetching again.
 */
package jp.co.valtavel.ggee;

import com.norratro.example.AccessTokenAsyncTask;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class AccessToken {
	public interface onCompleteListener{
		// accessTokenがnullの場合は、取得に失敗
		public void onComplete(String accessToken);
	}
	private AccessToken() {
	}
	/**
	 * The holder class is initialized on first use of getInstance, so the single instance is
	 * created lazily and only once.
	 */
	private static final class AccessTokenHolder {
		private static final AccessToken _instance = new AccessToken();
		
	}
	public static synchronized AccessToken getInstance() {
		return AccessTokenHolder._instance;
	}
	
	private ConcurrentLinkedQueue<onCompleteListener> _queInAct = new ConcurrentLinkedQueue<onCompleteListener>();
	
	private String _accessToken = null;
	private static final int _stateNoGet = 0; // 取得なし
	private static final int _stateGetting = 1; // 取得中
	private static final int _stateGotten = 2; // 取得済
	private static final int _stateError = 3; // エラー
	private AtomicInteger _state = new AtomicInteger(_stateNoGet); // 実行状態
	
	public void reqAccessToken (onCompleteListener in_listener) {
		do{
			switch(_state.get()) {
			case _stateNoGet:
				// Only the caller that wins this compare-and-set starts the task; a losing caller
				// loops to re-read the state and is then queued or answered directly.
				if(_state.compareAndSet(_stateNoGet, _stateGetting)){
					if(in_listener != null)
						_queInAct.offer(in_listener);
					AccessTokenAsyncTask task = new AccessTokenAsyncTask(
							new AccessTokenAsyncTask.OnCompleteListener() {
						@Override
						public void onComplete(AccessTokenAsyncTask task,
								int request, int response, int result,
								String mResultStr) {
							switch ( request ) {
								case AccessTokenAsyncTask.REQUEST_ACCESS_TOKEN: // 取得要求
									// Any nonzero result counts as failure, and the null stored
									// here is what every waiting listener receives.
									if ( result == 0 ) { // 成功
										_accessToken = mResultStr;
										_state.set(_stateGotten);
									} else {
										_accessToken = null;
										_state.set(_stateError);
									}
									// 保留中のリスナーを実行
									for(onCompleteListener listener = _queInAct.poll();listener != null; listener = _queInAct.poll()){
										listener.onComplete(_accessToken);
									}
									break;
								default:
									break;
							}
						}
					},
					AccessTokenAsyncTask.REQUEST_ACCESS_TOKEN,
					0
					);
				
					task.executeEX();
					return;
				}
				// 他のスレッドが状態を変えたので再判定
				continue;
			case _stateGetting:
				if(in_listener != null)
					_queInAct.offer(in_listener);
				return;
			default:
				if(in_listener != null)
					in_listener.onComplete(_accessToken);
				return;
			} 
		} while(true);
	}
}
