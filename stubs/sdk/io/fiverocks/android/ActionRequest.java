// Stand-in for the 5Rocks SDK (ad placements and rewards); written from its callers in this app.
package io.fiverocks.android;

/** A reward that a shown placement carries; dispatchTo hands it to the app's listener. */
public final class ActionRequest {
    private final String id;
    private final String name;
    private final int quantity;
    private final String token;

    ActionRequest(String id, String name, int quantity, String token) {
        this.id = id;
        this.name = name;
        this.quantity = quantity;
        this.token = token;
    }

    public void dispatchTo(ActionRequestListener listener) {
        listener.onRewardRequest(id, name, quantity, token);
    }
}
