/*
 * Reads the payment id from a successful reply. parse throws JSONException when "payment_id" is
 * missing, and getPaymentId then stays null.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * 決済ID(item.getPaymentId)のレスポンス。
 */
public class ItemPaymentIdResponse extends JsonResponse {

    private String paymentId;

    public ItemPaymentIdResponse(String json) throws JSONException {
        super(json);
    }

    /** "payment_id"を読む。 */
    @Override
    public void parse() throws JSONException {
        paymentId = json.getString("payment_id");
    }

    /** @return 決済ID(parse()の後に有効) */
    public String getPaymentId() {
        return paymentId;
    }
}
