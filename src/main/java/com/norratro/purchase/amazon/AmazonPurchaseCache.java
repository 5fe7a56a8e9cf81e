/*
 * Serializable snapshot of one completed Amazon purchase, which AmazonInAppManager.saveCache
 * writes encrypted to AIA.bin and loadCache reads back for chargeFromCache to replay. The
 * constructor sets every field, and nothing changes them afterwards. signature holds the hex HMAC
 * over every other field except cacheFlag, in a fixed order, and loadCache checks it before
 * returning the object.
 */
package com.norratro.purchase.amazon;

import java.io.Serializable;

public class AmazonPurchaseCache implements Serializable {
	private String accessToken;
	private String settlementType;
	private String requestId;
	private String receiptJson;
	private String userId;
	private String purchaseToken;
	/**
	 * Numeric suffix of the receipt SKU after appId_gcoin_, for example 100 for abc_gcoin_100.
	 */
	private int coinAmount;
	private String itemCode;
	private String paymentId;
	private boolean cacheFlag;
	private String appId;
	/**
	 * Computed by saveCache before construction; a change to any signed field without re-signing
	 * makes loadCache reject the file.
	 */
	private String signature;

	/**
	 * コンストラクタ
	 *
	 * @param accessToken アクセストークン
	 * @param settlementType 決済方法
	 * @param paymentId paymentId
	 * @param itemCode アイテムコード
	 */
	public AmazonPurchaseCache(
			String accessToken,
			String settlementType,
			String requestId,
			String receiptJson,
			String userId,
			String purchaseToken,
			int coinAmount,
			String itemCode,
			String paymentId,
			boolean cacheFlag,
			String appId,
			String signature) {
		this.accessToken = accessToken;
		this.settlementType = settlementType;
		this.requestId = requestId;
		this.receiptJson = receiptJson;
		this.userId = userId;
		this.purchaseToken = purchaseToken;
		this.coinAmount = coinAmount;
		this.itemCode = itemCode;
		this.paymentId = paymentId;
		this.cacheFlag = cacheFlag;
		this.appId = appId;
		this.signature = signature;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getSettlementType() {
		return settlementType;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getReceiptJson() {
		return receiptJson;
	}

	public String getUserId() {
		return userId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public int getCoinAmount() {
		return coinAmount;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public boolean isCacheFlag() {
		return cacheFlag;
	}

	public String getAppId() {
		return appId;
	}

	public String getSignature() {
		return signature;
	}
}
