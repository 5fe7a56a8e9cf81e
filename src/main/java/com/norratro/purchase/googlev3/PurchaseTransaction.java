/*
 * An immutable record of one Google Play purchase, as the store returned it, that is passed
 * between the billing steps.
 */
package com.norratro.purchase.googlev3;

/**
 * One Google Play purchase: product id, order id, the signed purchase data and its signature.
 */
class PurchaseTransaction {
    private final String productId;
    private final String orderId;
    private final String purchaseData;
    /**
     * The signature is computed over the exact purchaseData string, so the two must be kept and
     * sent together without reformatting the data.
     */
    private final String signature;

    PurchaseTransaction(String productId, String orderId, String purchaseData, String signature) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    String getProductId() {
        return productId;
    }

    String getOrderId() {
        return orderId;
    }

    String getPurchaseData() {
        return purchaseData;
    }

    String getSignature() {
        return signature;
    }
}
