// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer to PurchasingManager.initiatePurchaseRequest(sku). toString() gives the JSON text that the
 * app forwards to its server as the receipt. The constructor is public so tests can build answers.
 */
public final class PurchaseResponse {
    /** Outcome of a purchase request. */
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    private final String requestId;
    private final String userId;
    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    /** receipt is null unless status is SUCCESSFUL. */
    public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status, Receipt receipt) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
        this.receipt = receipt;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("requestId", requestId);
            json.put("userId", userId);
            json.put("purchaseRequestStatus", status.name());
            if (receipt != null) {
                JSONObject r = new JSONObject();
                r.put("sku", receipt.getSku());
                r.put("purchaseToken", receipt.getPurchaseToken());
                json.put("receipt", r);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
