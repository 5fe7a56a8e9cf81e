/*
 * An immutable record of one payment history entry. The date is held as a String with no parsing
 * or format check, and purchased is a plain flag.
 */
package com.norratro.webapi;

/**
 * 課金履歴の1件(ItemOrderXmlParserが&lt;ItemOrder&gt;ごとに作る)。
 */
public class ItemOrder {
    private final String orderNo;
    private final String orderDate;
    private final int orderQuantity;
    private final boolean purchased;

    public ItemOrder(String orderNo, String orderDate, int orderQuantity, boolean purchased) {
        this.orderNo = orderNo;
        this.orderDate = orderDate;
        this.orderQuantity = orderQuantity;
        this.purchased = purchased;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getOrderQuantity() {
        return orderQuantity;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
