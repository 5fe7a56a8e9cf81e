package com.norratro.webapi;

/**
 * 課金履歴の1件(ItemOrderXmlParserが&lt;ItemOrder&gt;ごとに作る)。
 * itemCodeにはパーサが&lt;orderNo&gt;の値を入れる。
 */
public class ItemOrder {
    private final String itemCode;
    private final String orderDate;
    private final int orderQuantity;
    private final boolean purchased;

    public ItemOrder(String itemCode, String orderDate, int orderQuantity, boolean purchased) {
        this.itemCode = itemCode;
        this.orderDate = orderDate;
        this.orderQuantity = orderQuantity;
        this.purchased = purchased;
    }

    public String getItemCode() {
        return itemCode;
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
