/*
 * Parses an XML order-history response into ItemOrder objects using a pull parser. START_TAG
 * records the current element name, TEXT events store values into locals keyed by that name, and
 * each closing ItemOrder element appends an order built from the latest values. The list is
 * created only when itemOrdersCount holds 1 or more, so getItemOrders returns null after a count
 * below 1.
 */
package com.norratro.webapi;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ItemOrderXmlParser extends XmlResponse {
    private ArrayList<ItemOrder> itemOrders;

    public ItemOrderXmlParser(String xml) {
        super(xml);
    }

    public ArrayList<ItemOrder> getItemOrders() {
        return itemOrders;
    }

    @Override
    public void parse() throws Exception {
        String orderNo = "", orderDate = "", tagName = "";
        int orderQuantity = -1;
        boolean purchased = false;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    if (tagName.equals("ItemOrder")) {
                        itemOrders.add(new ItemOrder(orderNo,
                                orderDate, orderQuantity, purchased));
                    }
                    // Clearing the name stops whitespace text between elements from being assigned
                    // to the field that just closed.
                    tagName = "";
                    break;

                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (tagName.equals("itemOrdersCount")) {
                        // A count below 1 ends parsing at once and leaves itemOrders null. A
                        // non-numeric count throws NumberFormatException out of parse.
                        if (1 > Integer.parseInt(text)) {
                            return;
                        }
                        itemOrders = new ArrayList<ItemOrder>();
                    } else if (tagName.equals("ItemOrders")) {
                    } else if (tagName.equals("ItemOrder")) {
                    } else if (tagName.equals("orderNo")) {
                        orderNo = text;
                    } else if (tagName.equals("orderDate")) {
                        orderDate = text;
                    } else if (tagName.equals("orderQuantity")) {
                        orderQuantity = Integer.parseInt(text);
                    } else if (tagName.equals("purchased")) {
                        purchased = Boolean.parseBoolean(text);
                    }
                    break;
            }
        }
    }
}
