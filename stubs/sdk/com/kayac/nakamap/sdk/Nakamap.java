// Stand-in for the Lobi/Nakamap SDK (group chat service); written from its callers in this app.
package com.kayac.nakamap.sdk;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Group chat: joining a group (by the app's external id) answers the callback on the main looper;
 * opening a chat records which group was opened. Readers for tests: getJoinedGroupIds(),
 * getOpenedChatGroupId(), getOpenedChatGroupName().
 */
public final class Nakamap {
    /** Answer code of a successful API call. */
    private static final int CODE_OK = 200;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** External ids of the joined groups, in join order. */
    private static final Set<String> joined = new LinkedHashSet<String>();
    private static String openedGroupId;
    private static String openedGroupName;

    /** Answer of an API call: an HTTP-like code and the JSON body. */
    public interface NakamapApiCallback {
        void onResult(int code, JSONObject response);
    }

    private Nakamap() {
    }

    public static void joinGroupWithExternalID(String groupExternalId, String groupName,
            final NakamapApiCallback callback) {
        joined.add(groupExternalId);
        final JSONObject response = new JSONObject();
        try {
            JSONObject group = new JSONObject();
            group.put("ex_id", groupExternalId);
            group.put("name", groupName);
            response.put("group", group);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(CODE_OK, response);
            }
        });
    }

    public static void openChatWithGroupID(String groupExternalId, String groupName) {
        openedGroupId = groupExternalId;
        openedGroupName = groupName;
    }

    /** Reader for tests: external ids of the joined groups, in join order. */
    public static List<String> getJoinedGroupIds() {
        return new ArrayList<String>(joined);
    }

    /** Reader for tests: external id of the last opened chat, or null. */
    public static String getOpenedChatGroupId() {
        return openedGroupId;
    }

    /** Reader for tests: name of the last opened chat, or null. */
    public static String getOpenedChatGroupName() {
        return openedGroupName;
    }
}
