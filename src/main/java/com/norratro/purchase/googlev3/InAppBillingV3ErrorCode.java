/*
 * Billing v3 failure reasons, each carrying the numeric code that getCode returns.
 */
package com.norratro.purchase.googlev3;

/**
 * Response codes of Google Play In-app Billing v3, reported to the server when a purchase could
 * not be finished.
 */
enum InAppBillingV3ErrorCode {
    /**
     * Codes start at 1, so getCode is ordinal() + 1: ERROR has ordinal 5 and code 6. Send getCode,
     * not the ordinal.
     */
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8);

    private final int code;

    InAppBillingV3ErrorCode(int code) {
        this.code = code;
    }

    int getCode() {
        return code;
    }
}
