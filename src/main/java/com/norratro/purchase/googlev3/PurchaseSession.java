/*
 * A value object for one purchase. Eight fields are fixed by the constructor, while the payment id
 * and the app key are written later through setters. Steps reach it through
 * PurchaseTask.getSession, so a payment id set by one step is seen by every later step that reads
 * the same session.
 */
package com.norratro.purchase.googlev3;

/**
 * State of one Google billing purchase. Social sessions authenticate with a session id, console
 * sessions with the access token; a dummy payment gets a locally made payment id.
 */
class PurchaseSession {
    private final String accessToken;
    private final String sessionId;
    private final String appId;
    private final String settlementType;
    private final String itemCode;
    /**
     * Stored as given, with no range check, so a zero or negative amount is kept unchanged.
     */
    private final int coinAmount;
    private final boolean social;
    private final boolean dummyPayment;
    /**
     * Null until setPaymentId is called, so readers must expect null before the payment-id step
     * has run.
     */
    private String paymentId;
    /**
     * Written only through setAppKey; it starts null.
     */
    private String appKey;

    PurchaseSession(String accessToken, String sessionId, String appId, String settlementType,
            String itemCode, int coinAmount, boolean social, boolean dummyPayment) {
        this.accessToken = accessToken;
        this.sessionId = sessionId;
        this.appId = appId;
        this.settlementType = settlementType;
        this.itemCode = itemCode;
        this.coinAmount = coinAmount;
        this.social = social;
        this.dummyPayment = dummyPayment;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getSessionId() {
        return sessionId;
    }

    String getAppId() {
        return appId;
    }

    String getSettlementType() {
        return settlementType;
    }

    String getItemCode() {
        return itemCode;
    }

    int getCoinAmount() {
        return coinAmount;
    }

    boolean isSocial() {
        return social;
    }

    boolean isDummyPayment() {
        return dummyPayment;
    }

    void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    String getPaymentId() {
        return paymentId;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
