/*
 * Reads a single purchase status from an XML response: the purchased flag, the item code and the
 * order date. START_TAG records the element name, TEXT under a matching name stores the value, and
 * END_TAG clears the name. A missing element leaves its field at the default (false or null), and
 * a later duplicate element overwrites an earlier one.
 */
package com.norratro.webapi;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class PurchaseXmlParser extends XmlResponse {
    private boolean purchased;
    private String orderDate;
    private String itemCode;
    
    public PurchaseXmlParser(String xml) {
        super(xml);
    }
    
    public boolean isPurchased() {
        return purchased;
    }
    
    public String getOrderDate() {
        return orderDate;
    }
    
    public String getItemCode() {
        return itemCode;
    }

    @Override
    public void parse() throws Exception {
        String tagName = "";
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));

        for (int eventType = parser.getEventType(); XmlPullParser.END_DOCUMENT != eventType; eventType = parser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    break;

                case XmlPullParser.END_TAG:
                    // Clearing here stops whitespace between elements from overwriting the field
                    // just read.
                    tagName = "";
                    break;

                case XmlPullParser.TEXT:
                    String text = parser.getText();
                    if (tagName.equals("purchased")) {
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text gives false.
                        this.purchased = Boolean.parseBoolean(text);
                    } else if (tagName.equals("itemCode")) {
                        this.itemCode = text;
                    } else if (tagName.equals("orderDate")) {
                        this.orderDate = text;
                    }
                    break;
            }
        }
    }
}
