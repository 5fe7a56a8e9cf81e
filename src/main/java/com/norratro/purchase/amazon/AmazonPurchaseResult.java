/*
 * In-memory record of one Amazon purchase response that is waiting to be credited on the server;
 * handlePurchaseResponse builds it and stores it in AmazonPurchaseObserver.pendingResult. It keeps
 * the request intent, from which trackPurchase reads appId and coinId for replays.
 */
package com.norratro.purchase.amazon;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchaseResponse;

/**
 * The flags are set after construction from the manager's fields, and paymentId is
 * AmazonPaymentDelay for a late response.
 */
public class AmazonPurchaseResult  {
	// アマゾンレスポンス
	public PurchaseResponse response = null;
	// カレントトランザクションフラグ
	public boolean chargeFlag = false;
	// キャッシュフラグ
	public boolean cacheFlag = false;
	// paymentId
	public String paymentId;
	// 課金リクエストのインテント
	public Intent intent;

	/**
	 * コンストラクタ
	 *
	 * @param response アマゾンレスポンス
	 * @param paymentId paymentId
	 * @param intent 課金リクエストのインテント
	 */
	public AmazonPurchaseResult(
			PurchaseResponse response, 
			String paymentId, 
			Intent intent) {
		this.response = response;
		this.paymentId = paymentId;
		this.intent = intent;
	}

	public boolean isChargeFlag() {
		return chargeFlag;
	}

	public void setChargeFlag(boolean chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	public boolean isCacheFlag() {
		return cacheFlag;
	}

	public void setCacheFlag(boolean cacheFlag) {
		this.cacheFlag = cacheFlag;
	}
}
