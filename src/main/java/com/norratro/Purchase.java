/*
 * Describes one item purchase for GgeeSdk and offers blocking server queries about the item. The
 * query methods call WebApiImpl with the stored access token and read the parsed XML answer. They
 * use check to turn any non-OK result into an IllegalStateException. The queries and the saved
 * payment id both use GgeeSdk's current activity as their Context, so it must be set first.
 * PurchaseCompletion writes the saved payment id; this class only reads or clears it.
 */
package com.norratro;

import android.content.Context;

import com.norratro.purchase.PurchaseCompletion;
import com.norratro.utils.android.PreferenceUtil;
import com.norratro.webapi.ItemOrder;
import com.norratro.webapi.ItemOrderXmlParser;
import com.norratro.webapi.PurchaseXmlParser;
import com.norratro.webapi.WebApiImpl;

import java.util.Collections;
import java.util.List;

/**
 * One item purchase: the access token, the item code and where its result goes. GgeeSdk starts
 * the purchase screen for it. The payment id of the last completed purchase is kept in
 * preferences (the saved payment id) until the game clears it.
 */
public class Purchase {
    /**
     * Fixed at construction; the item code and listener are set afterwards and must be in place
     * before GgeeSdk starts the purchase.
     */
    private final String accessToken;
    private String itemCode;
    private String iconDir;
    private int backgroundImageResource;
    private int backgroundImageMode;
    private PurchaseOnResultListener resultListener;

    public Purchase(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setIconDir(String iconDir) {
        this.iconDir = iconDir;
    }

    /** resId 0 means no background image. */
    public void setBackgroundImageResource(int resId, int mode) {
        this.backgroundImageResource = resId;
        this.backgroundImageMode = mode;
    }

    public void setResultListener(PurchaseOnResultListener listener) {
        this.resultListener = listener;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getItemCode() {
        return itemCode;
    }

    PurchaseOnResultListener getResultListener() {
        return resultListener;
    }

    /** The payment id saved when the last purchase completed, or null. */
    public static String getSavedPaymentId() {
        return PreferenceUtil.getString(context(), PurchaseCompletion.SAVED_PAYMENT_ID_KEY,
                PurchaseCompletion.STORE_KEY);
    }

    public static void clearSavedPaymentId() {
        PreferenceUtil.putString(context(), PurchaseCompletion.SAVED_PAYMENT_ID_KEY, null,
                PurchaseCompletion.STORE_KEY);
    }

    /** Blocking: whether the user has bought this purchase's item. Throws when the query fails. */
    public boolean queryIsPurchasedItemCode() {
        return queryIsPurchased(itemCode);
    }

    /** Blocking: whether a purchase with this payment id was completed. Throws when the query fails. */
    public boolean queryIsPurchasedPaymentId(String paymentId) {
        return queryIsPurchased(paymentId);
    }

    /**
     * Blocking: this item's payments from historyDate on ("yyyy-MM-dd..." compared as text; null or
     * empty for all), one line "orderNo,orderDate,orderQuantity" each. The server keeps one kind
     * of history, so type selects nothing. Throws when the query fails.
     */
    public String queryHistoryString(String historyDate, int type) {
        // The item's whole history is fetched and then filtered here, so historyDate narrows only
        // the returned text, not the request.
        WebApiImpl.XmlResult result = WebApiImpl.runItemGetItemPaymentHistory2(context(),
                accessToken, itemCode, "", true);
        check(result);
        StringBuilder history = new StringBuilder();
        List<ItemOrder> orders = ((ItemOrderXmlParser) result.getXml()).getItemOrders();
        // The parser leaves the list null when the history is empty.
        for (ItemOrder order : (orders == null) ? Collections.<ItemOrder>emptyList() : orders) {
            // The text comparison works because the dates are fixed-width year-month-day strings,
            // which sort like the dates they hold; an order dated exactly historyDate is included.
            if (historyDate == null || order.getOrderDate().compareTo(historyDate) >= 0) {
                history.append(order.getOrderNo()).append(',').append(order.getOrderDate())
                        .append(',').append(order.getOrderQuantity()).append('\n');
            }
        }
        // No matching order gives an empty string, not null.
        return history.toString();
    }

    private boolean queryIsPurchased(String key) {
        // Both the item code and a payment id are sent as the single key of runItemIsPurchased2.
        WebApiImpl.XmlResult result = WebApiImpl.runItemIsPurchased2(context(), accessToken, key);
        check(result);
        return ((PurchaseXmlParser) result.getXml()).isPurchased();
    }

    private static void check(WebApiImpl.ResponseBase result) {
        // The exception is unchecked, so callers must catch it themselves to carry on after a
        // failed query.
        if (WebApiImpl.WebApiImplResultCode.RESULT_OK != result.getResultCode()) {
            throw new IllegalStateException("query failed: " + result.getResultCode());
        }
    }

    /**
     * Returns null until GgeeSdk has a current activity.
     */
    private static Context context() {
        return GgeeSdk.getInstance().getCurrentActivity();
    }
}
