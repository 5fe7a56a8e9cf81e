/*
 * Activity that hosts the native game and gives it Java entry points to call. Most requests follow
 * one pattern: the native side starts a request, polls its status, and then reads the results.
 * This covers the user ID, item purchase, access token and license check. The activity also binds
 * a notification service that holds a wake lock, and it opens web views, store pages and group
 * chats. FiveRocks ad callbacks pass action requests to a listener that parses reward names into
 * static reward fields, which onResume and the reward getters publish. onCreate must create the
 * request objects and _lr before doCheckLicense or any native call uses them.
 */
package jp.co.valtavel;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.norratro.GgeeSdk;
import com.norratro.Purchase;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.example.expansion.downloader.SampleDownloaderActivity;
import com.kayac.nakamap.sdk.Nakamap;

import io.fiverocks.android.ActionRequest;
import io.fiverocks.android.ActionRequestListener;
import io.fiverocks.android.FiveRocks;
import io.fiverocks.android.FiveRocksListener;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.valtavel.ggee.reqGetOnUser;
import jp.co.valtavel.ggee.reqPrcsGetAccessToken;
import jp.co.valtavel.ggee.reqPrcsItemCode;

import org.json.JSONObject;

/**
 *
 * 名　　前：アライアンス ウォーズ 　メイン Activity
 * 説　　明：Creator でビルドしたアプリを起動するクラス
 */
public class AllianceWarsMainActivity extends ltAplActivity {
	
	/**
	 * Parallel to LOBI_GROUP_NAME and indexed by academyID - 1 in joinGroupChat, so both arrays
	 * must keep the same length and order.
	 */
	private static final String[] LOBI_GROUP_ID = { "school-a", "school-b", "school-c", "school-d" };
	private static final String[] LOBI_GROUP_NAME = { "デュナミス　総合チャット", "モルゲンシュテルン　総合チャット", "アシカガ　総合チャット", "ラヴィ・バラット　総合チャット" };
	/**
	 * Written by each joinGroupChat call; the join callback uses its own captured parameters, not
	 * these fields.
	 */
	private int _groupID = 0;
	private boolean _join = false;
	private boolean _open = false;

    /** ライセンス Check 結果 */
    private static final int lrNoOrder = -1;        // 未実行
    /**
     * lrExec works as a busy flag: doCheckLicense refuses to start a new check while _lr holds it.
     */
    private static final int lrExec = 0;            // 実行中
    private static final int lrPass = 1;            // 通過できた
    private static final int lrDeny = 2;            // 停止
    private static final int lrError = 3;           // 再試行上限
    private static final int lrBug = 4;             // アプリケーションエラー
    /**
     * Holds one of the lr constants; it is compare-and-set by doCheckLicense, set by the checker
     * callbacks and read by getLicenseStatus.
     */
    private AtomicInteger   _lr;                    // ライセンス チェック結果
    /** User ID 取得用 */
    private reqGetOnUser    _reqGetOnUser;          // ユーザID 取得 Request クラス
    /** アイテムコード用 */
    private reqPrcsItemCode _reqPrcsItemCode;       // アイテムコード取得 Request クラス
    /** アイテム加盟店　アクセストークン用 */
    private reqPrcsGetAccessToken _reqPrcsGetAccessToken;  // アイテム加盟店　アクセストークン取得 Request クラス
	
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected, so it can still be null
	 * right after bindService returns.
	 */
	private AllianceWarsDownloadNotification mBoundService = null;
	/**
	 * Records that bindService was called, not that the connection has arrived;
	 * doUnbindNotificationService relies on it to avoid unbinding or releasing twice.
	 */
	private boolean mIsBound = false;
    /**
     * Static, so every instance of this activity shares one lock, created once and then acquired
     * on each bind and released on each unbind.
     */
    protected static PowerManager.WakeLock mWakeLock;
    protected static final String WAKELOCK_KEY = "DOWNLOAD_LIB";
/**
 * サービスに接続する
 */
private ServiceConnection mConnection = new ServiceConnection() {
@Override
public void onServiceConnected(ComponentName className, IBinder service) {
	// The cast assumes the service hands back its MyServiceLocalBinder; any other binder type
	// throws ClassCastException here.
	mBoundService = ((AllianceWarsDownloadNotification.MyServiceLocalBinder) service).getService();
}
@Override
public void onServiceDisconnected(ComponentName className) {
	mBoundService = null;
}
};

	private int _chatCnt = 0;

/**
 * Returns false with no side effects when already bound; otherwise it starts, binds, marks bound
 * and acquires the wake lock, then returns true.
 */
private boolean doBindNotificationService() {
	boolean result = true;

	if (mIsBound) {
		result = false;
	} else {
		doUnbindNotificationService();

		// start service to keep us going
		Intent intent = new Intent(this, AllianceWarsDownloadNotification.class);
		startService(intent);
		// The same intent is reused, so the second startService delivers the FOREGROUND action and
		// the bindService below also carries that action.
		intent.setAction("jp.co.valtavel.AllianceWarsMainActivity.FOREGROUND");
		startService(intent);

		// and bind it for communication
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		mIsBound = true;

        PowerManager pm=(PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is built lazily because the field is static; later binds reuse it, and each
        // acquire is matched by the single release in doUnbindNotificationService.
        if (mWakeLock == null) {
           mWakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKELOCK_KEY);
        }
        mWakeLock.acquire();
}

return result;
}

/**
 * Undoes doBindNotificationService and returns true only when something was bound; when nothing is
 * bound it returns false and touches nothing.
 */
private boolean doUnbindNotificationService() {
	boolean result = false;

	if (mIsBound) {
		// Detach our existing connection.
		Intent intent = new Intent(this, AllianceWarsDownloadNotification.class);
		stopService(intent);
		unbindService(mConnection);
        // mIsBound being true guarantees doBindNotificationService created and acquired this lock.
        mWakeLock.release();

		mIsBound = false;

		result = true;
	}

	return result;
	}

	/**
	 * Both wrappers drop the bind/unbind result and always return true, so the native caller
	 * cannot tell whether anything changed.
	 */
	public boolean allianceMainActServicebind() {
		doBindNotificationService();
		return true;
	}

	public boolean allianceMainActServiceUnbind() {
		doUnbindNotificationService();
		return true;
	}

	/**
	 * Reads the downloader activity's static mount path, so its value depends on that activity
	 * having mounted the expansion file.
	 */
	public String getObbMountPath() {
		return SampleDownloaderActivity.mountPath;
	}

	/**
	 * mineLoader CreatorとJava層の接続用
	 * ユーザID申請関数
	 * @return false で終了		true で実行
	 */
	public boolean reqGetUserUniqueId() {
		// onCreate starts this once; the native side then polls getStateReqGetUserUniqueId and
		// reads getUserUniqueId when the request has finished.
		return _reqGetOnUser.request(this);
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * ユーザID要求状態取得関数
	 * @return 要求状態
	 */
	public int getStateReqGetUserUniqueId() {
		return _reqGetOnUser.getStatus();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * ユーザID取得関数
	 * @return String ユーザID
	 */
	public String getUserUniqueId() {
		return _reqGetOnUser.getUId();
	}


	/**
	 * mineLoader CreatorとJava層の接続用
	 * アイテムコード購入申請関数
	 * @param in_itemCode in_itemCode	アプリ側アイテムコード
	 * @return false で終了		true で実行
	 */
	public boolean reqPurchaseItemCode(String in_itemCode) {
		// The item-code, payment ID and token getters below all read this same request object, so
		// they describe the most recent purchase started here.
		return _reqPrcsItemCode.request(this, in_itemCode);
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * アイテムコード購入申請受付状態取得関数
	 * @return 受付状態
	 */
	public int getStateReqPurchaseItemCode() {
		return _reqPrcsItemCode.getStatus();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * アイテムコード取得関数
	 * @return String アイテムコード
	 */
	public String getPurchaseItemCode() {
		return _reqPrcsItemCode.getResultItemCode();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * Google Play　取引ID取得関数
	 * @return String Google Play　取引ID
	 */
	public String getPurchasePaymentId() {
		return _reqPrcsItemCode.getResultPaymentId();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * アクセストークン取得関数
	 * @return String アクセストークン
	 */
	public String getPurchaseAccessToken() {
		return _reqPrcsItemCode.getResultAccessToken();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * Google Play購入結果Google方面に送って対応関数
	 */
	public void receivePayment(String in_paymentId) {
		_reqPrcsItemCode.receivePayment(in_paymentId);
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * Google Play購入申請の終了を知らせる関数
	 * @return true
	 */
	public boolean doneReqPurchaseItemCode() {
		_reqPrcsItemCode.doneRequest();
		return true;
	}

	/**
	 * mineLoaderCreatorへの接続用
	 * アクセストークン取得関数
	 * @return アクセストークン
	 */
	public String getResultAccessToken() {

		// Unlike getPurchaseAccessToken, which reads the item-code request, this reads the
		// separate access-token request started by reqSetPurchaseItemCode.
		return _reqPrcsGetAccessToken.getResultAccessToken();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * アクセストークン申請関数
	 * @param in_itemCode　　買い物アイテムID
	 * @return false で終了		true で実行
	 */
	public boolean reqSetPurchaseItemCode(String in_itemCode) {
		return _reqPrcsGetAccessToken.request(this, in_itemCode);
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * アクセストークン取得要求状態取得関数
	 * @return 要求状態
	 */
	public int getStateTokenReqPurchaseItemCode() {
		return _reqPrcsGetAccessToken.getStatus();
	}
	/**
	 * mineLoaderCreatorへの接続用
	 * 保存されている購入履歴の paymentID を取得します。
	 * 
	 * @return  GoogleのpaymentID
	 */
	public String getSavedPaymentId()
	{
		// The saved payment ID comes from the SDK's Purchase class, not from _reqPrcsItemCode.
		return Purchase.getSavedPaymentId();
	}
	
	/**
	 * mineLoaderCreatorへの接続用
	 * 保存されている購入情報をクリアします。
	 * 
	 * @return true
	 */
	public boolean clearSavedPaymentId()
	{
		Purchase.clearSavedPaymentId();
		return true;
	}
	
	/**
	 * mineLoaderCreatorへの接続用
	 * WebViewで特定のURLを開きます。
	 * 
	 * @return true
	 */

	public boolean openWebView(
			long    ownerID, String  appID, int     randValue,
			String  serverURL, String  openURL,
			int     postType, boolean dispCloseBtn, boolean restartApp){

		// Parameters travel through static fields of the web view activity rather than intent
		// extras, so they must be set before startActivity, and the next call overwrites them.
		AllianceWarsWebViewWithURL.ownerID      = ownerID;
		AllianceWarsWebViewWithURL.appID        = appID;
		AllianceWarsWebViewWithURL.randValue    = randValue;
		AllianceWarsWebViewWithURL.serverURL    = serverURL;
		AllianceWarsWebViewWithURL.openURL      = openURL;
		AllianceWarsWebViewWithURL.postType     = postType;
		AllianceWarsWebViewWithURL.dispCloseBtn = dispCloseBtn;
		AllianceWarsWebViewWithURL.restartApp   = restartApp;
		Log.v("[openWebView]", openURL);
		Intent intent = new Intent(this, AllianceWarsWebViewWithURL.class);
		startActivity(intent);
		// When restartApp is set, this activity closes right after launching the web view.
		if (restartApp) this.finish();
		return true;
	}

	public boolean changeToAlert()
	{
		Intent intent = new Intent(this, AllianceWarsAlertActivity.class);
		startActivity(intent);
		return true;
	}

	/**
	 * Only four fields are set here; ownerID, appID, randValue and serverURL keep whatever an
	 * earlier openWebView call left.
	 */
	public boolean changeToWebView(String url){
		AllianceWarsWebViewWithURL.openURL	  = url;
		AllianceWarsWebViewWithURL.postType	  = 0;
		AllianceWarsWebViewWithURL.dispCloseBtn	  = false;
		AllianceWarsWebViewWithURL.restartApp	  = false;
		Intent intent = new Intent(this, AllianceWarsWebViewWithURL.class);
		startActivity(intent);
		return true;
	}
	public boolean changeToGP(){
        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task, and this activity finishes right
        // after.
        Intent ittMrk = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norratro.vividruntime.game_ticket_1926"));
        ittMrk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ittMrk);
        this.finish();
		return true;
	}
	/**
	 * Like changeToGP but keeps this activity alive, so onResume runs when the user returns and
	 * can finish the store reward path.
	 */
	private boolean changeToGPWithoutFinish(String packageName){
		String url = "market://details?id=";
		url += packageName;
        Intent ittMrk = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ittMrk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(ittMrk);
		return true;
	}

	public boolean openGGeeCircle()
	{
        GgeeSdk.getInstance().startSocialCircleActivity();
		return true;
	}

	/**
	 * academyID is 1-based: 1 to 4 map to indexes 0 to 3, for example 3 gives "school-c", and any
	 * other value returns silently.
	 */
	private void joinGroupChat(int academyID, boolean join, boolean open) {
		if (academyID < 1 || academyID > 4) {
			return;
		}
		_groupID = academyID - 1;
		_join = join;
		_open = open;
		final String id = LOBI_GROUP_ID[_groupID];
		final String name = LOBI_GROUP_NAME[_groupID];
		// With join, the chat opens only from the callback after the join result arrives, whatever
		// its code; without join, open shows the chat at once.
		if (_join) {
			Nakamap.joinGroupWithExternalID(id, name, new Nakamap.NakamapApiCallback() {
				@Override
				public void onResult(int code, JSONObject response) {
					Log.v("[lobisdk]", "joinGroupWithExternalID: " + code + " : " + response);
					// The callback opens the group of this call, even when a second call is made
					// before the result arrives.
					if (open) {
						Nakamap.openChatWithGroupID(id, name);
					}
				}
			});
		} else if (_open) {
			Nakamap.openChatWithGroupID(id, name);
		}
	}

	/**
	 * Always asks to join and then open, and returns true even when groupID is out of range and
	 * nothing happens.
	 */
	public boolean openLobi(int groupID) {
		joinGroupChat(groupID, true, true);
		return true;
	}

	public boolean quitActivity(){
		finish();
		return true;
	}

	/**
	 * mineLoader CreatorとJava層の接続用
	 * ライセンス状態取得関数
	 * @return -1: 未実行　0: 実行中　1: 通過　2: 停止　3: 再試行上限　4: アプリケーションエラー
	 */
	public int getLicenseStatus() {
		return _lr.get();
	}

	public boolean execCheckLicense() {
		return doCheckLicense();
	}

// ----------------------------------------------------------------------------
//	 Google License Check
	private LicenseChecker _lc;
	private int _lcRN = 0;
	private String _pkey = null;
	private byte[] _salt = null;
// ----------------------------------------------------------------------------
	private boolean doCheckLicense()
	{
        // The compare-and-set loop claims lrExec atomically. It returns false only if a check is
        // already running; any other state, including a final pass or deny, can start a new check.
        int lrCur;
        do {
            lrCur = _lr.get();
            if (lrCur == lrExec) return false;
        } while (! _lr.compareAndSet(lrCur, lrExec));

		boolean result = false;

        // The key and salt are filled once and reused by the retries below.
        if (_pkey == null) {
        	_pkey = "YOUR_LICENSE_PUBLIC_KEY";
        }
        if (_salt == null) {
        	// Cloned so this instance owns its own salt array instead of the build setting's
        	// shared one.
        	_salt = AllianceWarsBuildSetting.salt.clone();
        	for (int i = 0; i < _salt.length; ++i) {
        	}
        }

        // Outside exptest and production no checker is created, so _lr stays lrExec:
        // getLicenseStatus keeps returning 0 and later calls return false.
        if (AllianceWarsBuildSetting.exptest || AllianceWarsBuildSetting.svr == AllianceWarsBuildSetting.SVR.PRODUCT) {
		// ライセンス判定用のObject生成
		String     devId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Each call, retries included, builds a new checker and overwrites _lc, so onDestroy
        // reaches only the latest one.
        _lc = new LicenseChecker(this,
                new ServerManagedPolicy(this,
                        new AESObfuscator(_salt, this.getPackageName(), devId)), _pkey);
		// ライセンス判定Request発行
		_lc.checkAccess(new LicenseCheckerCallback() {
			@Override
			public void allow(int in_reason) {
				// 【OK!】ライセンスがパス
				_lr.set(lrPass);
				Log.v("LicenceChecker", "allow:" + _lr.get());
			}

			@Override
			public void dontAllow(int in_reason) {
				// Only Policy.RETRY leads to a retry. _lcRN is reset only in onCreate, so nine
				// RETRY replies start nine new checks and the tenth sets lrError.
				if (in_reason != Policy.RETRY) {
					// 【NG!】ライセンスがno
					_lr.set(lrDeny);
					Log.v("LicenceChecker", "dontAllow:" + _lr.get());
				} else {
					_lcRN++;
					if (_lcRN < 10) {
						// ライセンス判定用Request再発行
						_lr.set(lrNoOrder);
						doCheckLicense();
					} else {
						_lr.set(lrError);
					}
				}
			}

			@Override
			public void applicationError(int in_err) {
				// 【error!】アプリケーションエラー
				_lr.set(lrBug);
				Log.v("LicenceChecker", "applicationError:" + _lr.get());
			}
		});
        }

		// Returns true whenever this call claimed lrExec, whether or not a checker was actually
		// created.
		result = true;
		return result;
	}

	/**
	 * for 5Rocks
	 */
	public enum RewordTiming {UnKnown, Immediately, AfterWebView, AfterGooglePlay};
	//  強制終了
	public static boolean forceExit = false;
	//  報奨配布のタイミング
	public static RewordTiming rewordTiming = RewordTiming.UnKnown;
	// パラメータ S
	public static boolean hasRewordSerial_reserve = false;
	//  パラメータ S 「１６桁シリアル」
	public static String rewordSerial_reserve = "1234567890123456";
	// パラメータ S
	public static boolean hasRewordSerial = false;
	//  パラメータ S 「１６桁シリアル」
	public static String rewordSerial = "1234567890123456";

    // パラメータ： Web
	public static boolean hasOpenWebViewURL = false;
    // パラメータ： Web URL
	public static String openWebViewURL = "";

	/**
	 * Set by onRewardRequest on the store path and cleared by the next onResume; like the reward
	 * fields it is static, so it outlives this instance.
	 */
	public static boolean needToConfirmGooglePlayResult = false;    // GooglePlay から戻った時に結果確認が必要か

// ----------------------------------------------------------------------------
//	 5Rocks フィーコバック
// ----------------------------------------------------------------------------
    /** 5Rocks アプリID */
    private static String FIVE_ROCKS_APPID = "";
    /** 5Rocks アプリKey */
    private static String FIVE_ROCKS_APPKEY = "";

/** 5Rocks actionRequestのリスナ */
private ActionRequestListener _5rActLsn = new ActionRequestListener()
{
	// Only logs; purchase requests from the ad SDK start no flow here.
	public void onPurchaseRequest(String campaignId, String productId)
	{
		Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:campaignId=" + campaignId + ":productId=" + productId);
	}

	// id, quantity and token are only logged; the reward is taken entirely from parsing name.
	@Override
    // name は "reword???key===value&&&key===value..." の形式
    public void onRewardRequest(String id, String name, int quantity, String token)
	{
		String packageName = "";

		// rewordTiming and the reserved serial are reset here, so a request without a serial
		// grants none. hasOpenWebViewURL is static and keeps any value set by an earlier request.
		rewordTiming = RewordTiming.UnKnown;
		hasRewordSerial_reserve = false;
		Log.v("[5Rocks]", "5Rocks::onRewardRequest:id=" + id + ":name=" + name + " quantity=" + quantity + ":token=" + token);
		// \Q and \E make "???" literal rather than a regex quantifier. A name without exactly one
		// separator is only logged; for example "reword???serial===1234567890123456" splits into
		// "reword" and "serial===1234567890123456".
		String[] nameParts = name.split("\\Q???\\E");
		if(nameParts.length == 2){
			if(nameParts[0].equals("reword")){
				String[] pairs = nameParts[1].split("\\Q&&&\\E");
				// Pairs are applied in order, so later keys override rewordTiming. For example,
				// "serial===<16 chars>&&&playstore===pkg" ends as AfterGooglePlay with the serial
				// reserved, and the serial is published in onResume rather than at once.
				for(int i = 0; i < pairs.length; i++){
					String[] keyValue = pairs[i].split("\\Q===\\E");
					// split drops trailing empty strings, so "playstore===" yields one element and
					// is rejected here like any malformed pair.
					if(keyValue.length == 2){
						Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:params:" + keyValue[0] + "=" + keyValue[1]);
						if(keyValue[0].equals("serial")){
								// タイミング② 16桁パラメータがある場合だけ、報奨を配布する。
								if(keyValue[1].length() == 16){
								Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:success:serial:" + keyValue[1]);
								hasRewordSerial_reserve = true;
								rewordSerial_reserve = keyValue[1];
								rewordTiming = RewordTiming.Immediately;
							}
							else{
								Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:failed:serial length over:" + keyValue[1].length() + "/" + keyValue[1]);
							}
						} else if(keyValue[0].equals("openweb")){
							// タイミング① ページオープンパラメータがある場合だけ、ページオープンする。
							Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:success:openweb:" + keyValue[1].length() + "/" + keyValue[1]);
							// GooglePlayのオープン
					        if(keyValue[1].equals("playstore")){
								// An openweb value of "playstore" opens the fixed store page
								// instead of a web view.
								packageName = "com.norratro.vividruntime.game_ticket_1926";
                                rewordTiming = RewordTiming.AfterGooglePlay;
                            }
					        // 本当のWEBOPEN
					        else {
					        	// オプンWebViewのURL登録
					        	hasOpenWebViewURL = true;
					        	// Kept in a static field and opened below by changeToWebView once
					        	// parsing finishes.
					        	openWebViewURL = keyValue[1];
								rewordTiming = RewordTiming.AfterWebView;
					        }
						} else if(keyValue[0].equals("playstore")){
							// タイミング③ packageNameがある場合だけGooglePlayをオープンする
							Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:success:playstore:" + keyValue[1].length() + "/" + keyValue[1]);
							rewordTiming = RewordTiming.AfterGooglePlay;
							packageName = keyValue[1];
						}
						else{
							Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:unknown:" + keyValue[0] + "=" + keyValue[1]);
						}
					}
					else{
						Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:faild:require only 2 params:" + pairs[i]);
					}
				}
			}
			else{
				Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:faild:require reword&&&... :" + nameParts);
			}
		}
		else{
			Log.v("[5Rocks]", "5Rocks::onPurchaseRequest:failed:require only 2 params:" + name);
		}

		// After parsing, Immediately publishes the serial now, AfterWebView opens the page,
		// AfterGooglePlay opens the store and defers the serial to onResume, and UnKnown does
		// nothing.
		if(rewordTiming == RewordTiming.Immediately){
			// タイミング② 16桁パラメータがある場合だけ、報奨を配布する。
			if (hasRewordSerial_reserve) {
				hasRewordSerial = hasRewordSerial_reserve;
				rewordSerial = rewordSerial_reserve;
				Log.v("[5Rocks]", "5Rocks::onRewardRequest:Immediately:success:serial:" + rewordSerial);
			}
		}
		else if (rewordTiming == RewordTiming.AfterWebView) {
			// タイミング① ページオープンパラメータがある場合だけ、ページオープンする。
			if (hasOpenWebViewURL){
				changeToWebView(openWebViewURL);
			}
		}
		else if(rewordTiming == RewordTiming.AfterGooglePlay){
			// タイミング③ GooglePlayをオープンし、戻った時に結果を確認する
			needToConfirmGooglePlayResult = true;
			// needToConfirmGooglePlayResult is set before the store opens, so the onResume that
			// runs on return sees it.
			changeToGPWithoutFinish(packageName);
		}
	}
};

// ---------------------------------------------
/**
 * 5Rocks フィーコバック
 */
private FiveRocksListener _5rLsn = new FiveRocksListener() {

    // 「FiveRocks.requestPlacementContent(String placement)の呼び出しに成功したが、
    // 指定したplacementに対応する広告が取得できなかった場合に実行される。
    @Override
    public void onPlacementContentNone(String placement) {
        Log.v("[5Rocks]", "5Rocks::onPlacementContentNone : placement=" + placement);

    }

    // FiveRocks.requestPlacementContent(String placement)を呼び出した結果、
    // 広告表示の準備ができた場合に実行される。
    @Override
    public void onPlacementContentReady(String placement) {
        Log.v("[5Rocks]", "5Rocks::onPlacementContentReady:placement=" + placement);
        //  hasPlacementContent(String)で広告表示が準備できたかどうかが判定できるのでこのイベントの実行は無視。
    }

    // 広告が画面上に表示された時に実行される。
    @Override
    public void onPlacementContentShow(String placement) {
        Log.v("[5Rocks]", "5Rocks::onPlacementContentShow:placement=" + placement);
    }

    @Override
    public void onPlacementContentClose(String placement) {
        // ユーザーが広告を閉じる時に実行される。
        Log.v("[5Rocks]", "5Rocks::onPlacementContentClose:placement=" + placement);
    }

    // 広告表示中,
    // ユーザーが広告をタップした時に実行される。
    // 広告が実際に画面から非表示になる前に(onPlacementContentDismiss)実行される
    @Override
    public void onPlacementContentClick(String placement, ActionRequest actReq) {
        Log.v("[5Rocks]", "5Rocks::onPlacementContentClick:placement=" + placement);
        //	ActionRequestListenerを通してActionRequestを受け取る。
        if (actReq != null)
        {
            // Reward requests reach _5rActLsn only through this and the dismiss callback; a null
            // ActionRequest means there is nothing to handle.
            actReq.dispatchTo(_5rActLsn);
        }
    }

    // ユーザーが広告をタップした後, 表示されている広告が非表示になる時に実行される。
    @Override
    public void onPlacementContentDismiss(String placement, ActionRequest actReq) {
        Log.v("[5Rocks]", "5Rocks::onPlacementContentDismiss:placement=" + placement);

        //	ActionRequestListenerを通してActionRequestを受け取る。
        if (actReq != null)
        {
            actReq.dispatchTo(_5rActLsn);
        }
    }
};

// ----------------------------------------------------------------------------
//	 mineLoader 制御
// ----------------------------------------------------------------------------
	/**
	 * mineLoader初期化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Order matters: the request objects and native libraries come first, and _lr must exist
	    // before doCheckLicense runs after super.onCreate.
	    System.gc();

        _reqGetOnUser = new reqGetOnUser();
        _reqPrcsItemCode = new reqPrcsItemCode();
        _reqPrcsGetAccessToken = new reqPrcsGetAccessToken();

        loadLoader();
		System.loadLibrary("AllianceWars");

        // 初期化（ライセンス状態取得をする用）
        _lr = new AtomicInteger();
        // _lr starts at lrNoOrder, so the doCheckLicense below always claims lrExec.
        _lr.set(lrNoOrder);
        // The retry limit in dontAllow counts from here, once for each activity creation.
        _lcRN = 0;

		super.onCreate(savedInstanceState);
        doCheckLicense();

		// for GGee SDK
		GgeeSdk.getInstance().setCurrentActivity(this);
		// Starts the user ID request at startup so the native side can poll for it.
		reqGetUserUniqueId();

        // for 5Rocks SDK
        if(AllianceWarsBuildSetting.svr == AllianceWarsBuildSetting.SVR.PRODUCT){
            FIVE_ROCKS_APPID = "YOUR_FIVEROCKS_APP_ID";
            FIVE_ROCKS_APPKEY = "YOUR_FIVEROCKS_APP_KEY";
        }
        else{
            //  テストバージョン
            FIVE_ROCKS_APPID = "YOUR_FIVEROCKS_TEST_APP_ID";
            FIVE_ROCKS_APPKEY = "YOUR_FIVEROCKS_TEST_APP_KEY";
        }
		FiveRocks.init(this, FIVE_ROCKS_APPID, FIVE_ROCKS_APPKEY);
        FiveRocks.setListener(_5rLsn);
	}
    // ----------------------------------------------------------------------------
    //	 Google License チェック
    // ----------------------------------------------------------------------------
	@Override
    protected void onDestroy() {
		// Same condition under which doCheckLicense creates _lr's checker; since onCreate always
		// runs one check, _lc is set whenever this holds.
		if (AllianceWarsBuildSetting.exptest || AllianceWarsBuildSetting.svr == AllianceWarsBuildSetting.SVR.PRODUCT) {
			_lc.onDestroy();
		}
    	// Releases the wake lock and stops the service if the native side left them bound.
    	doUnbindNotificationService();
        super.onDestroy();
    }

    @Override
	protected void onStart() {
		super.onStart();
		// FiveRocks session tracking is paired with onActivityStop in onStop.
		FiveRocks.onActivityStart(this);
		Log.v("[5Rocks]", "5Rocks::onStart");
	}
	
	@Override
	protected void onStop() {
		FiveRocks.onActivityStop(this);
		super.onStop();
		Log.v("[5Rocks]", "5Rocks::onStop");
	}
	
	@Override
	protected void onResume(){
		super.onResume();

        // GooglePlay から戻った時の報奨配布
		if (needToConfirmGooglePlayResult) {
			if (rewordTiming == RewordTiming.AfterGooglePlay) {
				if (hasRewordSerial_reserve) {
					hasRewordSerial = hasRewordSerial_reserve;
					rewordSerial = rewordSerial_reserve;
					Log.v("[5Rocks]", "5Rocks::onResume:AfterGooglePlay:success:serial:" + rewordSerial);
				}
			}
			needToConfirmGooglePlayResult = false;
		}
		if (forceExit) {
			// forceExit is static and cleared before finish, so a later instance is not closed by
			// a stale value.
			forceExit = false;
			finish();
		}

		Log.v("[5Rocks]", "5Rocks::onResume");
	}

    // ----------------------------------------------------------------------------
    //	 GGee
    // ----------------------------------------------------------------------------
    @Override
    // アイテムコード、GooglePlay 課金から帰ってくるの処理
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes purchase results on to the GGee SDK so its purchase flow can finish.
        GgeeSdk.getInstance().onPurchaseActivityResult(requestCode, resultCode, data);
        Log.v("[5Rocks]", "5Rocks::onActivityResult:resultCode=" + resultCode);
    }

    // ----------------------------------------------------------------------------
    //  for 5Rocks
    // ----------------------------------------------------------------------------
	public boolean clearRewordSerial()
	{
		Log.v("[5Rocks]", "5Rocks::clearRewordSerial");		
		// Clears only the flag; rewordSerial keeps its last value until the next reward overwrites
		// it.
		hasRewordSerial =false;
		return true;
	}

	public boolean hasRewordSerial()
	{
		// The native side is expected to poll this, read getRewordSerial, and then call
		// clearRewordSerial so the same serial is not used twice.
		if (hasRewordSerial)
			Log.v("[5Rocks]", "5Rocks::hasRewordSerial=true");		
		return hasRewordSerial;
	}

	public String getRewordSerial()
	{
		Log.v("[5Rocks]", "5Rocks::getRewordSerial=" + rewordSerial);		
		return rewordSerial;
	}

	public boolean requestPlacementContent(String placement)
	{
		Log.v("[5Rocks]", "5Rocks::requestPlacementContent:placement=" + placement);
		// Returns true at once; readiness is checked later with hasPlacementContent, as the
		// listener ignores onPlacementContentReady.
		FiveRocks.requestPlacementContent(placement);
		return true;
	}

	public boolean hasPlacementContent(String placement)
	{
		Log.v("[5Rocks]", "5Rocks::hasPlacementContent:placement=" + placement);
		return FiveRocks.hasPlacementContent(placement);
	}
	
	public boolean showPlacementContent(String placement)
	{
		Log.v("[5Rocks]", "5Rocks::showPlacementContent:placement=" + placement);
		// Returns true whether or not content was ready; callers should check hasPlacementContent
		// first.
		FiveRocks.showPlacementContent(placement);
		return true;
	}
}
