/*
 * Fetches the users signed in with an access token through the server's user.getOnUser call. The
 * background half of an AsyncTaskBase runs Network.call and turns the JSON answer into GgeeUser
 * objects. The post-execute half then answers the listener with either the array or -1.
 */
package com.norratro;

import com.norratro.service.ServerSettings;
import com.norratro.utils.android.AsyncTaskBase;
import com.norratro.utils.android.RuntimeLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * A GGee user (uid, nickname). getOnUser asks the server for the user signed in with an access
 * token.
 */
public class GgeeUser {
    /** Request code that getOnUser answers with. */
    public static final int REQUEST_ON_USER = 1;

    private final String uid;
    private final String nickname;

    private GgeeUser(String uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Asks user.getOnUser off the main thread and answers the listener on the main thread. Call it
     * on the main thread.
     */
    public static void getOnUser(String accessToken, final GgeeUserOnUserListener listener) {
        final String url = ServerSettings.getApiBaseUrl() + "game/1.0.0/api/user.getOnUser";
        new AsyncTaskBase<String, Void, GgeeUser[]>() {
            @Override
            protected GgeeUser[] doInBackground(String... params) {
                try {
                    // The token is URL-encoded into the query string and must not be null.
                    JSONObject json = Network.call("GET", url, "access_token=" + URLEncoder.encode(params[0], "UTF-8"));
                    if (!json.getBoolean("result")) {
                        RuntimeLog.e("user.getOnUser refused: " + json.optString("error"));
                        return null;
                    }
                    JSONArray list = json.getJSONArray("users");
                    // The array is sized by "count", not by the list. With count 3 and two list
                    // entries, the third getJSONObject throws, the catch returns null and the
                    // listener gets -1. List entries beyond count are ignored.
                    GgeeUser[] users = new GgeeUser[json.getInt("count")];
                    for (int i = 0; i < users.length; i++) {
                        JSONObject user = list.getJSONObject(i);
                        users[i] = new GgeeUser(user.getString("uid"), user.getString("nickname"));
                    }
                    return users;
                } catch (IOException | JSONException e) {
                    RuntimeLog.e("user.getOnUser failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GgeeUser[] users) {
                // null stands for every kind of failure, so all of them reach the listener as -1;
                // a count of 0 is a success with an empty array.
                if (users == null) {
                    listener.onFailure(-1);
                } else {
                    listener.onSuccess(REQUEST_ON_USER, users.length, users);
                }
            }
        }.executeEX(accessToken);
    }
}
