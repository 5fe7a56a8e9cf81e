// Stand-in for the 5Rocks SDK (ad placements and rewards); written from its callers in this app.
package io.fiverocks.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Ad placements: a requested placement becomes ready; showing it uses it up and ends in a dismiss
 * carrying its reward (if a test gave it one with setPlacementReward) or in a close. Events are
 * posted to the listener on the main looper.
 */
public final class FiveRocks {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static FiveRocksListener listener;
    private static final Set<String> ready = new HashSet<String>();
    private static final Map<String, ActionRequest> rewards = new HashMap<String, ActionRequest>();

    private FiveRocks() {
    }

    /** Nothing to set up: the stand-in keeps its placements in memory. */
    public static void init(Context context, String appId, String appKey) {
    }

    public static void setListener(FiveRocksListener fiveRocksListener) {
        listener = fiveRocksListener;
    }

    /** Session tracking of the real SDK; the stand-in records no sessions. */
    public static void onActivityStart(Activity activity) {
    }

    /** See onActivityStart. */
    public static void onActivityStop(Activity activity) {
    }

    /** Test control: the next showing of this placement carries this reward. */
    public static void setPlacementReward(String placement, String id, String name, int quantity, String token) {
        rewards.put(placement, new ActionRequest(id, name, quantity, token));
    }

    public static void requestPlacementContent(final String placement) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ready.add(placement);
                if (listener != null) {
                    listener.onPlacementContentReady(placement);
                }
            }
        });
    }

    public static boolean hasPlacementContent(String placement) {
        return ready.contains(placement);
    }

    public static void showPlacementContent(final String placement) {
        if (!ready.remove(placement)) {
            return;
        }
        final ActionRequest reward = rewards.remove(placement);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onPlacementContentShow(placement);
                if (reward != null) {
                    listener.onPlacementContentDismiss(placement, reward);
                } else {
                    listener.onPlacementContentClose(placement);
                }
            }
        });
    }
}
