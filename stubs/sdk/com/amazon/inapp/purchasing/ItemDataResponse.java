// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

/** Answer to an item-data request (the app only logs it). */
public final class ItemDataResponse {
    /** Outcome of an item-data request. */
    public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

    private final String requestId;
    private final ItemDataRequestStatus status;

    ItemDataResponse(String requestId, ItemDataRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * This stub carries no item data or unavailable SKUs, unlike the SDK's ItemDataResponse, which
     * has getters for both.
     */
    public ItemDataRequestStatus getItemDataRequestStatus() {
        return status;
    }
}
