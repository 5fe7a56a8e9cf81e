/*
 * A fixed list of purchase-step outcomes whose ordinals are their integer form. fromIndex turns an
 * integer back into a constant and never fails: anything out of range becomes RESULT_ERROR.
 */
package com.norratro.purchase.amazon;

/**
 * Outcome of an Amazon purchase step. It travels as its ordinal in Message.arg1; fromIndex turns
 * it back.
 */
public enum AmazonPurchaseResponseCode {
    /**
     * The constant order is part of the integer encoding, so reordering or inserting a constant
     * changes the meaning of every integer already sent.
     */
    RESULT_OK,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR,
    RESULT_GGEE_WEB_API_ERROR;

    /** The code with this ordinal; RESULT_ERROR for an index out of range (never null). */
    public static AmazonPurchaseResponseCode fromIndex(int index) {
        AmazonPurchaseResponseCode[] codes = values();
        // With seven constants, index 0 gives RESULT_OK and 6 gives RESULT_GGEE_WEB_API_ERROR,
        // while 7 or -1 falls through to RESULT_ERROR.
        return (index >= 0 && index < codes.length) ? codes[index] : RESULT_ERROR;
    }
}
