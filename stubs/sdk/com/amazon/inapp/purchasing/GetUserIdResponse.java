// Stand-in for the Amazon In-App Purchasing API v1 (billing service); written from its callers in this app.
package com.amazon.inapp.purchasing;

/** Answer to PurchasingManager.initiateGetUserIdRequest(). */
public final class GetUserIdResponse {
    /** Outcome of a user-id request. */
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final GetUserIdRequestStatus status;
    private final String userId;

    GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId) {
        this.requestId = requestId;
        this.status = status;
        this.userId = userId;
    }

    public String getRequestId() {
        return requestId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "GetUserIdResponse(requestId=" + requestId + ", status=" + status + ", userId=" + userId + ")";
    }
}
