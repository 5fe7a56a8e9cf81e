/*
 * Callback interface through which GgeeSdk reports a purchase's outcome to the game.
 */
package com.norratro;

/**
 * Receives the outcome of a Purchase: result 0 on success (itemCode and paymentId are set), -9
 * when the user cancelled, otherwise an error code.
 */
public interface PurchaseOnResultListener {
    void onResult(Purchase purchase, int result, String itemCode, String paymentId);
}
