/*
 * Drives one Amazon in-app coin purchase at a time, from the purchase request to crediting through
 * the web API, as a single shared instance. startPurchase builds the SKU and calls
 * PurchasingManager, or first asks AmazonPurchaseObserver for the user ID; the observer sends the
 * deferred request when the ID arrives and state is 1. On a successful purchase the observer calls
 * handlePurchaseResponse, which publishes a static pending result, writes an encrypted,
 * HMAC-signed copy to the private file AIA.bin and passes the result to chargeCoin. The listener
 * tracks each server outcome and clears the pending result and AIA.bin, except on HTTP, network
 * and access-token failures, which leave both in place. For the current transaction it also
 * messages the caller's Handler and resets; loadCache and chargeFromCache replay a saved purchase
 * later.
 */
package com.norratro.purchase.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.TrackingUtil;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiRequestBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reached only through getInstance, so the fields below are shared by every caller and by the
 * observer, and they describe one purchase at a time.
 */
public class AmazonInAppManager {
	// インスタンス
	private static AmazonInAppManager instance = new AmazonInAppManager();

	private AmazonPurchaseObserver observer;
	private Context context;
	/**
	 * Purchase phase: resetPurchase sets 0, startPurchase sets 1, a delivered current-transaction
	 * result sets 2, and markCancelled sets 3; while it is 3, startPurchase returns early until
	 * resetPurchase sets 0 again.
	 */
	private int state = 0;
	/**
	 * Caller's payment ID for the current purchase; trackPurchase compares it with the marker
	 * AmazonPaymentDelay, and chargeCoin empties it when no Handler is set.
	 */
	private String paymentId = "";
	private Handler handler = null;
	/**
	 * Copied onto each pending result in handlePurchaseResponse; only cacheFlag also goes into the
	 * saved cache.
	 */
	private boolean chargeFlag = false;
	private boolean cacheFlag = false;
	/**
	 * Last cache replayed by chargeFromCache; trackPurchase reads it for recharged_ actions when
	 * there is no pending result.
	 */
	private AmazonPurchaseCache cache;
	private Intent intent;

	/**
	 * Receives the web API outcome for both fresh purchases and cache replays; isCurrentBilling
	 * tells them apart, and only the current transaction reaches the Handler and resets this
	 * manager.
	 */
	private AmazonPurchaseListener listener = new AmazonPurchaseListener() {

		/*
		 * Ggeeサーバーから正常に応答が返ってきた場合に呼ばれます
		 * 
		 * @param itemCode アイテムコード
		 * @param coinBalance コイン残高
		 * @param isCurrentBilling 課金・補填の判断（カレントトランザクションか否か）
		 */

		@Override
		public void onSuccess(String itemCode, String coinBalance, boolean isCurrentBilling) {
			RuntimeLog.d("onOkResponseReceived(): " +
					"itemCode=" + itemCode + 
					" coinBalance=" + coinBalance + 
					" isCurrentBilling=" + isCurrentBilling);
			// Replays arrive with isCurrentBilling false and are tracked as recharged_; they still
			// clear the pending result and AIA.bin below, but they send no message and leave state
			// unchanged.
			if (isCurrentBilling) {
				trackPurchase("charged_success");
			} else {
				trackPurchase("recharged_success");
			}
			// クリア
			AmazonPurchaseObserver.pendingResult = null;
			AmazonPurchaseActivity.sharedContextReady = false;
			context.deleteFile("AIA.bin");
 			// メッセージ送信
			if (isCurrentBilling) {
				// The caller gets RESULT_OK's ordinal in arg1 and the new balance under
				// coinBalance; resetPurchase then drops the Handler, so each purchase sends at
				// most one result message.
				Bundle bundle = new Bundle();
				bundle.putString("coinBalance", coinBalance);
				Message message = Message.obtain(null,
						8196,
						AmazonPurchaseResponseCode.RESULT_OK.ordinal(),
						0);
				message.setData(bundle);
				sendMessage(message);
				resetPurchase(null);
				// Set after resetPurchase has set 0, so the final state is 2, and a later
				// markCancelled leaves it unchanged.
				state = 2;
			}
		}


		/*
		 * Ggeeサーバーとの通信でエラーが発生した場合に呼ばれます。
		 * 
		 * @param requestType リクエストタイプ
		 * @param resultCode レスポンスコード
		 * @param isCurrentBilling 課金・補填の判断（カレントトランザクションか否か）
		 */
		@Override
		public void onError(WebApiRequestBase.WebApiRequestType requestType, WebApiImpl.WebApiImplResultCode resultCode, boolean isCurrentBilling) {
			RuntimeLog.d("onErrorResponseReceived():" +
					"requestType=" + requestType + 
					" resultCode=" + resultCode + 
					" isCurrentBilling=" + isCurrentBilling);
			// HTTP error codes, no network and token errors keep the pending result and AIA.bin in
			// place; any other result code is tracked as an error and clears them, as a success
			// does.
			switch (resultCode) {
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case NETWORK_NOT_CONNECTED:
			case ACCESS_TOKEN_ERROR:
				if (isCurrentBilling) {
					trackPurchase("charged_fail");
				} else {
					trackPurchase("recharged_fail");
				}
				break;
			default:
				if (isCurrentBilling) {
					trackPurchase("charged_error");
				} else {
					trackPurchase("recharged_error");
				}
				// クリア
				AmazonPurchaseObserver.pendingResult = null;
				AmazonPurchaseActivity.sharedContextReady = false;
				context.deleteFile("AIA.bin");
				break;
			}
			// arg1 carries the result code's ordinal and webApiRequestType carries the request
			// type's ordinal, so the receiver must map them back using the same enum order.
			if (isCurrentBilling) {
				// メッセージ送信
				Message message = Message.obtain(null,
						16385,
						resultCode.ordinal(), 0);
				Bundle bundle = new Bundle();
				bundle.putInt("webApiRequestType", requestType.ordinal());
				message.setData(bundle);
				sendMessage(message);
				resetPurchase(null);
				state = 2;
			}
		}

		/*
		 * Ggeeサーバーとの通信でエラーが発生した場合に呼ばれます。
		 * 
		 * @param requestType リクエストタイプ
		 * @param resultCode レスポンスコード
		 * @param httpResponseCode HTTPレスポンスコード
		 * @param isCurrentBilling 課金・補填の判断（カレントトランザクションか否か）
		 */
		@Override
		public void onErrorWithCode(WebApiRequestBase.WebApiRequestType requestType, WebApiImpl.WebApiImplResultCode resultCode, int httpResponseCode, boolean isCurrentBilling) {
			RuntimeLog.d("onErrorResponseReceived():" +
					"requestType=" + requestType + 
					" resultCode=" + resultCode + 
					" httpResponseCode=" + httpResponseCode + 
					" isCurrentBilling=" + isCurrentBilling);
			// Same split as onError; the only addition is the HTTP status code, sent in arg2 of
			// the message.
			switch (resultCode) {
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case NETWORK_NOT_CONNECTED:
			case ACCESS_TOKEN_ERROR:
				if (isCurrentBilling) {
					trackPurchase("charged_fail");
				} else {
					trackPurchase("recharged_fail");
				}
				break;
			default:
				if (isCurrentBilling) {
					trackPurchase("charged_error");
				} else {
					trackPurchase("recharged_error");
				}
				// クリア
				AmazonPurchaseObserver.pendingResult = null;
				AmazonPurchaseActivity.sharedContextReady = false;
				context.deleteFile("AIA.bin");
				break;
			}
			if (isCurrentBilling) {
				// メッセージ送信
				Message message = Message.obtain(null,
						16385,
						resultCode.ordinal(), httpResponseCode);
				Bundle bundle = new Bundle();
				bundle.putInt("webApiRequestType", requestType.ordinal());
				message.setData(bundle);
				sendMessage(message);
				resetPurchase(null);
				state = 2;
			}
		}

		/*
		 * Ggeeサーバーからエラー内容のJSONが返ってきた場合に呼ばれます。
		 * 
		 * @param requestType リクエストタイプ
		 * @param resultCode レスポンスコード
		 * @param ggeeWebApiJsonError ジェイソンエラー
		 * @param isCurrentBilling 課金・補填の判断（カレントトランザクションか否か）
		 */
		@Override
		public void onErrorWithMessage(WebApiRequestBase.WebApiRequestType requestType, WebApiImpl.WebApiImplResultCode resultCode, String ggeeWebApiJsonError, boolean isCurrentBilling) {
			RuntimeLog.d("onErrorResponseReceived(): " + 
					"requestType:" + requestType + 
					" resultCode=" + resultCode + 
					" jsonError=" + ggeeWebApiJsonError + 
					" isCurrentBilling=" + isCurrentBilling);
			// Same split as onError; the server's JSON error text is also put in the bundle under
			// ggeeWebApiJsonError.
			switch (resultCode) {
			case HTTP_CLIENT_ERROR:
			case HTTP_SERVER_ERROR:
			case HTTP_OTHER_RESPONSE_CODE:
			case NETWORK_NOT_CONNECTED:
			case ACCESS_TOKEN_ERROR:
				if (isCurrentBilling) {
					trackPurchase("charged_fail");
				} else {
					trackPurchase("recharged_fail");
				}
				break;
			default:
				if (isCurrentBilling) {
					trackPurchase("charged_error");
				} else {
					trackPurchase("recharged_error");
				}
				// クリア
				AmazonPurchaseObserver.pendingResult = null;
				AmazonPurchaseActivity.sharedContextReady = false;
				context.deleteFile("AIA.bin");
				break;
			}
			if (isCurrentBilling) {
				// メッセージ送信
				Message message = Message.obtain(null,
						16385,
						resultCode.ordinal(), 0);
					Bundle bundle = new Bundle();
					bundle.putString("ggeeWebApiJsonError", ggeeWebApiJsonError);
					bundle.putInt("webApiRequestType", requestType.ordinal());
					message.setData(bundle);
					sendMessage(message);
					resetPurchase(null);
					state = 2;
			}
		}
	};

	/**
	 * Built by startPurchase as appId + "_gcoin_" + coinId, so appId abc with coinId 100 gives
	 * abc_gcoin_100; the observer reads it directly when it resumes a deferred purchase.
	 */
	String sku;

	// コンストラクタ
	private AmazonInAppManager() {
	}

	// インスタンス
	public static AmazonInAppManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// Constructing the observer registers it with PurchasingManager, so it is built only once;
		// later calls replace only the context.
		if (observer == null) {
			observer = new AmazonPurchaseObserver(context, this);
		}
	}

	// 課金状態の初期化
	public void resetPurchase(Context context) {
		// Clears every per-purchase field and sets state to 0; the argument is used only when no
		// context has been stored yet.
		chargeFlag = false;
		cacheFlag = false;
		handler = null;
		intent = null;
		sku = null;
		paymentId = "";
		if (this.context == null) {
			this.context = context;
		}
		if (observer == null && this.context != null) {
			observer = new AmazonPurchaseObserver(this.context, this);
		}
		state = 0;
		// With the request ID forgotten, any later purchase response counts as delayed in
		// handlePurchaseResponse.
		observer.setPurchaseRequestId(null);
		// Without a user ID, restoring waits for onGetUserIdResponse, which calls
		// restorePurchaseState itself; with an ID, it runs now.
		if (observer.userId == null) {
			observer.requestUserId();
		} else {
			AmazonPurchaseActivity.restorePurchaseState(this.context);
		}
	}

	// 課金スタート
	public void startPurchase(Context context, Handler handler, Intent intent,
			String paymentId) {
		// Every exception is caught and logged, so a failure here sends nothing to the Handler.
		try {
			RuntimeLog.d("Amazon InApp start. " + "paymentId:" + paymentId);
			if (state == 3) {
				RuntimeLog.d("Amazon InApp cancell");
				return;
			}
			state = 1;
			this.context = context;
			this.handler = handler;
			this.intent = intent;
			// coinId defaults to -1 when the intent lacks it, giving for example abc_gcoin_-1.
			sku = intent.getStringExtra("appId") + 
					"_gcoin_" + 
					intent.getIntExtra("coinId", -1);
			this.paymentId = paymentId;
			// With no user ID yet, the purchase is deferred: state 1 tells onGetUserIdResponse to
			// track start and send the request once the ID arrives.
			if (observer.userId == null) {
				observer.requestUserId();
				return;
			}
			trackPurchase("start");
			// The stored request ID lets handlePurchaseResponse tell this purchase apart from a
			// late response to an earlier one.
			String requestId = PurchasingManager.initiatePurchaseRequest(sku);
			observer.setPurchaseRequestId(requestId);
		} catch (Exception e) {
			RuntimeLog.e("Amazon InApp initialize error." + e.toString());
		}
	}

	// Amazonから返答後にチャージコイン
	public void handlePurchaseResponse(PurchaseResponse response) {
		RuntimeLog.d("Amazon in app send response to Ggee server.");
		String paymentId;
		// A response whose request ID differs from the stored one, which includes the null left by
		// a reset, is credited under AmazonPaymentDelay; trackPurchase then appends _delay to its
		// actions.
		if (response.getRequestId().equals(observer.getPurchaseRequestId())) {
			paymentId = this.paymentId;
		} else {
			// 遅延の場合
			RuntimeLog.d("Amazon Response is delay.");
			paymentId = "AmazonPaymentDelay";
		}
		// Stored statically, where the listener and trackPurchase read it; the flags are copied
		// from this manager at this moment.
		AmazonPurchaseObserver.pendingResult = new AmazonPurchaseResult(
				response, paymentId, intent);
		AmazonPurchaseObserver.pendingResult.setChargeFlag(chargeFlag);
		AmazonPurchaseObserver.pendingResult.setCacheFlag(cacheFlag);
		AmazonPurchaseActivity.sharedContextReady = true;
		// Must follow the assignment above because saveCache reads pendingResult's paymentId, and
		// it writes the purchase to AIA.bin before the server call starts.
		saveCache(response);
		// 返答後に
		chargeCoin(AmazonPurchaseObserver.pendingResult, true);
	}

	public void chargeCoin(AmazonPurchaseResult result, boolean isCurrentBilling) {
		// == チャージコイン ==
		RuntimeLog.d("Amazon in app runChargeCoin.");
		// Without a Handler, for example after a reset or a cancel, the purchase is sent with an
		// empty payment ID.
		if (handler == null) {
			paymentId = "";
		}
		// The intent-based handler makes the web API call and reports back through listener; the
		// code it returns is only logged.
		AmazonPurchaseIntentHandler purchase = new AmazonPurchaseIntentHandler(
				context.getApplicationContext(), listener, paymentId, result);
		AmazonPurchaseResponseCode code = purchase
				.startPurchase(isCurrentBilling);
		RuntimeLog.d("chargeCoin." + "doCharge():resultCode=" + code);
		code.ordinal();
	}

	// 課金処理終了戻り値の送信
	public void sendResultCode(int resultCode) {
		// Used by the observer for Amazon-side outcomes; unlike the listener, it leaves state and
		// the stored fields unchanged.
		sendMessage(Message.obtain(null,
				8256, resultCode, 0));
	}
	private void sendMessage(Message message) {
		try {
			// Once the Handler is null, for example after resetPurchase or markCancelled, messages
			// are dropped without notice.
			if (handler != null) {
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			RuntimeLog.e("Amazon IAP sendResultMessage Error:" + e.toString());
		}
	}

	public int getState() {
		return state;
	}

	public void setChargeFlag(boolean chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	public void setCacheFlag(boolean cacheFlag) {
		this.cacheFlag = cacheFlag;
	}

	// キャッシュの生成と保存
	public void saveCache(PurchaseResponse response) {
		// Any failure, such as a missing intent or a SKU suffix that is not a number, is only
		// logged, and crediting goes ahead anyway.
		try {
			String accessToken = intent.getStringExtra("accessToken");
			String settlementType = intent.getStringExtra("settlementType");
			String requestId = response.getRequestId();
			String receiptJson = response.toString();
			String userId = response.getUserId();
			String purchaseToken = response.getReceipt().getPurchaseToken();
			// Removes appId_gcoin_ from the receipt SKU to get the coin number, so abc_gcoin_100
			// gives 100.
			String $ = response.getReceipt().getSku().replaceAll(intent.getStringExtra("appId") + "_gcoin_", "");
			int coinAmount = Integer.parseInt($);
			String itemCode = intent.getStringExtra("itemCode");
			String paymentId = AmazonPurchaseObserver.pendingResult.paymentId;
			// ChargeFlagは見ない
			boolean cacheFlag = this.cacheFlag;
			String appId = intent.getStringExtra("appId");
			StringBuffer cashStrBuffer = new StringBuffer();
			// loadCache recomputes the signature over this same concatenation, so the field order
			// must match it exactly; cacheFlag is not signed.
			cashStrBuffer.append(accessToken).
				append(settlementType).
				append(requestId).
				append(receiptJson).
				append(userId).
				append(purchaseToken).
				append($).
				append(itemCode).
				append(paymentId).
				append(appId);
			$ = computeHmac(cashStrBuffer.toString());
			AmazonPurchaseCache cache = new AmazonPurchaseCache(
					accessToken,
					settlementType,
					requestId,
					receiptJson,
					userId,
					purchaseToken,
					coinAmount,
					itemCode,
					paymentId,
					cacheFlag,
					appId,
					$
				);
			// データを暗号化して保存
			final String secretkey = "CACHE_AES_KEY_16"; // 16/24/32バイト
			// loadCache uses the same key literal; changing either side makes every existing file
			// fail to decrypt and be deleted.
			byte[] secretByte = secretkey.getBytes();
			SecretKeySpec compliantKey = new SecretKeySpec(secretByte, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, compliantKey);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(cache);
			byte[] encryptCache = cipher.doFinal(baos.toByteArray());
			oos.close();
			baos.close();
			// The file is private to the app and each save overwrites the previous one, so at most
			// one purchase is kept.
			FileOutputStream fos = context.openFileOutput("AIA.bin", Context.MODE_PRIVATE);
			fos.write(encryptCache);
			fos.close();
		} catch (Exception e) {
			RuntimeLog.e("Amazon IAP create chash error:" + e.toString());
		}
	}

	// キャッシュの読み込み
	public AmazonPurchaseCache loadCache() {
		// Returns null when the file is missing, unreadable, fails to decrypt or deserialize, or
		// fails the signature check; each of these failures also deletes AIA.bin.
		AmazonPurchaseCache cache = null;
		final String secretkey = "CACHE_AES_KEY_16"; // 16/24/32バイト
		byte[] secretByte = secretkey.getBytes();
		SecretKeySpec compliantKey = new SecretKeySpec(secretByte, "AES");
		try {
			FileInputStream fis = context.openFileInput("AIA.bin");
			byte[] decryptCache = new byte[fis.available()];
			fis.read(decryptCache);
			fis.close();

			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, compliantKey);
			byte[] b = cipher.doFinal(decryptCache);
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			ObjectInputStream ois = new ObjectInputStream(bais);
			cache = (AmazonPurchaseCache) ois.readObject();
			ois.close();
			bais.close();
			// データの正当性チェック
			StringBuffer cashStrBuffer = new StringBuffer();
			// Rebuilds the string in saveCache's order, with the coin amount written as decimal
			// text.
			cashStrBuffer.append(cache.getAccessToken()).
				append(cache.getSettlementType()).
				append(cache.getRequestId()).
				append(cache.getReceiptJson()).
				append(cache.getUserId()).
				append(cache.getPurchaseToken()).
				append(String.valueOf(cache.getCoinAmount())).
				append(cache.getItemCode()).
				append(cache.getPaymentId()).
				append(cache.getAppId());
			String hash = computeHmac(cashStrBuffer.toString());
			// A mismatch means the fields no longer match the signature saved with them, so the
			// file is removed instead of replayed.
			if (!hash.equals(cache.getSignature())) {
				RuntimeLog.e("Amazon IAP read chash is improper data");
				context.deleteFile("AIA.bin");
				cache = null;
			}
		} catch (Exception e) {
			RuntimeLog.e("Amazon IAP read chash error:" + e.toString());
			context.deleteFile("AIA.bin");
			cache = null;
		}
		return cache;
	}

	// キャッシュリクエストからのチャージ
	public void chargeFromCache(AmazonPurchaseCache cache, boolean isCurrentBilling) {
		// == チャージキャッシュコイン ==
		RuntimeLog.d("Amazon in app runChargeCoinCache.");
		// Kept so that trackPurchase can report recharged_ actions from this cache when there is
		// no pending result.
		this.cache = cache;
		// Uses the request-based handler, fed with the saved fields, instead of the intent-based
		// one that chargeCoin uses.
		AmazonPurchaseRequestHandler purchase = new AmazonPurchaseRequestHandler(context.getApplicationContext(), listener, this.cache);
		AmazonPurchaseResponseCode code = purchase.startPurchase(isCurrentBilling);
		RuntimeLog.d("runChargeCoinCache." + "doCharge():resultCode=" + code);
		code.ordinal();
	}

	public void markCancelled() {
		// A finished purchase keeps state 2; any other state becomes 3, which blocks
		// startPurchase. Dropping the Handler suppresses any result message still to come.
		if (getState() != 2) {
			state = 3;
		}
		handler = null;
	}

	// アクセス計測
	public void trackPurchase(String action) {
		// Sends the event key appId/coinId/action, for example abc/100/start, or
		// abc/100/charged_success_delay for a delayed response; any failure is only logged.
		try {
			String appIdStr = "";
			int coinAmount = -1;
			String paymentId = "";
			// Replays take their data from the pending result or, failing that, from the last
			// replayed cache; all other actions use the current intent and payment ID.
			if (action.startsWith("recharged_")) {
				if (AmazonPurchaseObserver.pendingResult != null) {
					Intent intent = AmazonPurchaseObserver.pendingResult.intent;
					appIdStr = intent
							.getStringExtra("appId");
					coinAmount = intent.getIntExtra(
							"coinId", -1);
					paymentId = AmazonPurchaseObserver.pendingResult.paymentId;
				} else {
					appIdStr = cache.getAppId();
					coinAmount = cache.getCoinAmount();
					paymentId = cache.getPaymentId();
				}
			} else {
				appIdStr = intent
						.getStringExtra("appId");
				coinAmount = intent.getIntExtra(
						"coinId", -1);
				paymentId = this.paymentId;
			}

			if (paymentId.equals("AmazonPaymentDelay")) {
				// 遅延の場合
				action = action + "_delay";
			}

			String key = appIdStr + "/" + coinAmount + "/" + action;

			RuntimeLog.d("amazon_purchase:" + key);
			TrackingUtil.trackEvent("amazon_purchase", key);
		} catch (Exception e) {
			RuntimeLog.e("Amazon InApp track error." + e.toString());
		}
	}

	// HMAC-SHA1のメッセージコード生成
	public static String computeHmac(String plainText) {
		String returned;
		try {
			// Returns the lowercase hex of HMAC-SHA1 over the text's default-charset bytes with a
			// fixed key, or an empty string on any failure.
			final String HMAC_ALG = "HmacSHA1";
			KeyGenerator generator = KeyGenerator.getInstance(HMAC_ALG);
			SecretKeySpec key = new SecretKeySpec("HMAC_SHA1_KEY_16".getBytes(), HMAC_ALG);
			final String baseString = plainText;
			Mac mac = Mac.getInstance(HMAC_ALG);
			mac.init(key);
			byte[] rawHmac = mac.doFinal(baseString.getBytes());
			returned = new String(toHex(rawHmac));
		} catch (Exception e) {
			RuntimeLog.e("Failed to hash string.");
			returned = "";
		}
		return returned;
	}

	/**
	 * Writes two lowercase hex digits per byte: & 0xff maps negative bytes into 0–255, and values
	 * below 0x10 get a leading zero, so -1 gives ff and 5 gives 05. A 20-byte HMAC-SHA1 becomes 40
	 * characters.
	 */
	public static String toHex(byte[] buf) {
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			if (((int) buf[i] & 0xff) < 0x10)
				strBuf.append("0");
			strBuf.append(Long.toString((int) buf[i] & 0xff, 16));
		}
		return strBuf.toString();
	}
}
