/*
 * Parses the item.getInfo reply into plain fields. The constructor reads nothing, so every getter
 * returns null or 0 until parse has run.
 */
package com.norratro.webapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテム情報(item.getInfo)のレスポンス。<br/>
 * "item" (itemId, code, name, coinQuantity = コインでの価格) と、そのアイテムを買うためのコインパック
 * "coin" (id, quantity) を読む。PurchaseTrackerが読む形と同じ。
 */
public class ItemGetInfoResponse extends JsonResponse {

    private String itemCode;
    private String itemName;
    private int itemId;
    private String itemPrice;
    private int coinId;
    private String coinQuantity;

    public ItemGetInfoResponse(String json) throws JSONException {
        super(json);
    }

    @Override
    public void parse() throws JSONException {
        JSONObject item = json.getJSONObject("item");
        // Both objects are fetched before any field is written, so a reply missing "item" or
        // "coin" throws JSONException and leaves every field at its default.
        JSONObject coin = json.getJSONObject("coin");
        itemId = item.getInt("itemId");
        itemCode = item.getString("code");
        itemName = item.getString("name");
        // The coin price and, below, the pack quantity are kept as strings, while the two ids are
        // read with getInt, which throws JSONException for a non-numeric value.
        itemPrice = item.getString("coinQuantity");
        coinId = coin.getInt("id");
        coinQuantity = coin.getString("quantity");
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public int getItemId() {
        return itemId;
    }

    /** @return コインでの価格 */
    public String getItemPrice() {
        return itemPrice;
    }

    /** @return 支払いに使うコインパックのID */
    public int getCoinId() {
        return coinId;
    }

    /** @return そのコインパックのコイン数 */
    public String getCoinQuantity() {
        return coinQuantity;
    }
}
