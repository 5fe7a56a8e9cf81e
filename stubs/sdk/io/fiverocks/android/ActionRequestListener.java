// Stand-in for the 5Rocks SDK (ad placements and rewards); written from its callers in this app.
package io.fiverocks.android;

/** Receives what a placement asks the app to do: a purchase or a reward. */
public interface ActionRequestListener {
    void onPurchaseRequest(String campaignId, String productId);

    void onRewardRequest(String id, String name, int quantity, String token);
}
