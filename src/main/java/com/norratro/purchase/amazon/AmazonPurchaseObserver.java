/*
 * Receives Amazon In-App Purchasing SDK callbacks for AmazonInAppManager and acts on them
 * according to the manager's state. The constructor registers the observer with PurchasingManager,
 * and once the SDK is available it requests the user ID. A successful ID restores the activity's
 * purchase state, asks for purchase updates from the stored offset, and sends the deferred
 * purchase request when the manager is in state 1. Purchase responses are tracked first; a success
 * then goes to handlePurchaseResponse, and the other listed statuses become result codes sent
 * through sendResultCode.
 */
package com.norratro.purchase.amazon;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.utils.android.PreferenceUtil;
import com.norratro.utils.android.RuntimeLog;

public class AmazonPurchaseObserver extends BasePurchasingObserver {
	private final String offsetKey = "AMAZON_IAP_UPDATE_OFFSET";
	private final String storeKey = "OFFSET_STORE_KEY";
	/**
	 * 0 means idle or failed, 1 means a request is in flight and 2 means the ID was received;
	 * while it is 1, requestUserId sends no second request.
	 */
	private int userIdState = 0;
	private Context context;
	private AmazonInAppManager manager;

	/**
	 * Static, so it is shared by all observer instances and survives resetPurchase;
	 * handlePurchaseResponse sets it and the listener clears it.
	 */
	public static AmazonPurchaseResult pendingResult = null;
	/**
	 * AmazonInAppManager reads this directly; while it is null, the manager requests the ID before
	 * purchasing.
	 */
	String userId = null;
	/**
	 * Set from the purchase request's return value and cleared by resetPurchase;
	 * handlePurchaseResponse compares each response's request ID against it.
	 */
	private String purchaseRequestId = null;

	public AmazonPurchaseObserver(Context context, AmazonInAppManager manager) {
		super(context);
		this.context = context;
		this.manager = manager;
		PurchasingManager.registerObserver(this);
	}

	public void requestUserId() {
		// Does nothing once an ID is known or while a request is pending, so repeated calls from
		// resetPurchase, startPurchase and onSdkAvailable produce one request.
		if (userId == null && userIdState != 1) {
			PurchasingManager.initiateGetUserIdRequest();
			userIdState = 1;
		}
	}

	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		RuntimeLog.v("onSdkAvailable recieved: Response -" + isSandboxMode);
		requestUserId();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse res) {
		RuntimeLog.v("onGetUserIdResponse recieved: " + "Response -" + res);
		RuntimeLog.v("RequestId:" + res.getRequestId());
		RuntimeLog.v("IdRequestStatus:" + res.getUserIdRequestStatus());
		// Purchase updates are requested after every successful ID, starting from the offset saved
		// by the last successful update.
		if (res.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			userId = res.getUserId();
			userIdState = 2;
			AmazonPurchaseActivity.restorePurchaseState(context);
			// ここで継続処理を行う。
			// 購入履歴の更新を取得する
			PurchasingManager.initiatePurchaseUpdatesRequest(
					loadPersistedOffset());
			// Only state 1, a startPurchase waiting for the ID, is resumed here, with the same
			// tracking and request steps as the end of startPurchase.
			switch (manager.getState()) {
			case 0:
				break;
			case 1:
				// 課金開始
				manager.trackPurchase("start");
				String requestId = PurchasingManager
						.initiatePurchaseRequest(manager.sku);
				this.setPurchaseRequestId(requestId);
				break;
			default:
				break;
			}
		} else {
			// Resetting userIdState lets a later call try again; a waiting purchase receives
			// RESULT_SERVICE_UNAVAILABLE through the Handler.
			RuntimeLog.v("onGetUserIdResponse: Unable to get user ID.");
			userIdState = 0;
			switch (manager.getState()) {
			case 0:
				userId = null;
				break;
			case 1:
				manager.sendResultCode(AmazonPurchaseResponseCode.RESULT_SERVICE_UNAVAILABLE.ordinal());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse res) {
		RuntimeLog.v("onItemDataResponse recieved");
		RuntimeLog.v("ItemDataRequestStatus" + res.getItemDataRequestStatus());
		RuntimeLog.v("ItemDataRequestId" + res.getRequestId());
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse res) {
		RuntimeLog.v("onPurchaseResponse recieved");
		RuntimeLog.v("PurchaseRequestStatus:" + res.getPurchaseRequestStatus());
		// Tracked as end_ plus the status, for example end_SUCCESSFUL, before any branching.
		manager.trackPurchase("end_" + res.getPurchaseRequestStatus().toString());
		// Only SUCCESSFUL leads to crediting; ALREADY_ENTITLED and INVALID_SKU both map to
		// RESULT_ITEM_UNAVAILABLE, FAILED maps to RESULT_ERROR, and any other status sends
		// nothing.
		switch (res.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			manager.handlePurchaseResponse(res);
			break;
		case ALREADY_ENTITLED:
			manager.sendResultCode(AmazonPurchaseResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal());
			break;
		case FAILED:
			RuntimeLog.v("Failed purchase for request" + userId);
			manager.sendResultCode(AmazonPurchaseResponseCode.RESULT_ERROR.ordinal());
			break;
		case INVALID_SKU:
			RuntimeLog.v("Invalid Sku for request " + userId);
			manager.sendResultCode(AmazonPurchaseResponseCode.RESULT_ITEM_UNAVAILABLE.ordinal());
			break;
		default:
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(
			PurchaseUpdatesResponse purchaseUpdatesResponse) {
		RuntimeLog.v("onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		RuntimeLog.v("PurchaseUpdatesRequestStatus:"
				+ purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		RuntimeLog.v("RequestID:" + purchaseUpdatesResponse.getRequestId());
		// Only a successful response moves the saved offset; the receipts it carries are not
		// processed here.
		switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
		case SUCCESSFUL:
			// オフセットを保存
			savePersistedOffset(purchaseUpdatesResponse.getOffset());
			break;
		default:
			break;
		}
	}

	public void setPurchaseRequestId(String id) {
		purchaseRequestId = id;
	}

	public String getPurchaseRequestId() {
		return purchaseRequestId;
	}

	private Offset loadPersistedOffset() {
		String offset = PreferenceUtil.getString(context, offsetKey, storeKey);
		RuntimeLog.v("getPersistedOffset : " + offset);
		// With no stored offset, the request starts from Offset.BEGINNING.
		return (offset == null) ? Offset.BEGINNING : Offset.fromString(offset);
	}

	private void savePersistedOffset(Offset offset) {
		RuntimeLog.v("savaPersistedOffset( " + offset + ")");
		PreferenceUtil.putString(context, offsetKey, offset.toString(), storeKey);
	}
}
