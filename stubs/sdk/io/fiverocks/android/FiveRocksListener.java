// Stand-in for the 5Rocks SDK (ad placements and rewards); written from its callers in this app.
package io.fiverocks.android;

/** Receives placement events (always on the main looper). */
public interface FiveRocksListener {
    void onPlacementContentNone(String placement);

    void onPlacementContentReady(String placement);

    void onPlacementContentShow(String placement);

    void onPlacementContentClose(String placement);

    void onPlacementContentClick(String placement, ActionRequest actionRequest);

    void onPlacementContentDismiss(String placement, ActionRequest actionRequest);
}
