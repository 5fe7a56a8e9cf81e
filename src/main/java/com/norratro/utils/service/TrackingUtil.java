/*
 * Tracking calls that only build one log line and pass it to RuntimeLog.d. Nothing is stored or
 * sent elsewhere, each argument is written as given, and a null prints as "null".
 */
package com.norratro.utils.service;

import com.norratro.utils.android.RuntimeLog;

/**
 * Tracking of purchases and events of the SDK: each tracked record is written to RuntimeLog as one
 * "track" line.
 */
public class TrackingUtil {

    /**
     * For example, trackPurchaseCoin("google", 12, 100, "T1") logs "track purchaseCoin type=google
     * coinId=12 quantity=100 transactionId=T1".
     */
    public static void trackPurchaseCoin(String type, int coinId, int quantity, String transactionId) {
        RuntimeLog.d("track purchaseCoin type=" + type + " coinId=" + coinId + " quantity=" + quantity
                + " transactionId=" + transactionId);
    }

    /**
     * The same line without the coinId field, for callers that have no coin id.
     */
    public static void trackPurchaseCoin(String type, int quantity, String transactionId) {
        RuntimeLog.d("track purchaseCoin type=" + type + " quantity=" + quantity + " transactionId=" + transactionId);
    }

    public static void trackPurchaseItem(String name, String code, int coinQuantity, int itemId, String transactionId) {
        RuntimeLog.d("track purchaseItem name=" + name + " code=" + code + " coinQuantity=" + coinQuantity
                + " itemId=" + itemId + " transactionId=" + transactionId);
    }

    public static void trackEvent(String category, String key) {
        RuntimeLog.d("track event category=" + category + " key=" + key);
    }
}
