// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

/** Answer to PurchasingManager.initiatePurchaseUpdatesRequest(offset): where the next request starts. */
public final class PurchaseUpdatesResponse {
    /** Outcome of a purchase-updates request. */
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final PurchaseUpdatesRequestStatus status;
    private final Offset offset;

    PurchaseUpdatesResponse(String requestId, PurchaseUpdatesRequestStatus status, Offset offset) {
        this.requestId = requestId;
        this.status = status;
        this.offset = offset;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    /**
     * This stub carries no receipts, revoked SKUs or more-to-come flag, unlike the SDK's response,
     * which lists the purchases found after the offset.
     */
    public Offset getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "PurchaseUpdatesResponse(requestId=" + requestId + ", status=" + status + ", offset=" + offset + ")";
    }
}
