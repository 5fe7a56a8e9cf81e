/*
 * Gets and caches GGee server sessions for this device. init fixes the device id once per process.
 * getSessionId calls init and then either returns a cached session id for the url or posts the
 * device id to session.create and caches the answer. Both methods are synchronized on the class,
 * so callers are serialized and never see a half-set device id or cache.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.provider.Settings;

import com.norratro.Network;
import com.norratro.utils.android.PreferenceUtil;
import com.norratro.utils.android.RuntimeLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The device's sign-in session with the GGee server. The device is named by
 * Settings.Secure.ANDROID_ID, or, on a device without one, by a random id made once and kept in
 * preferences.
 */
public class SessionHelper {
    private static final String STORE_KEY = "GGEE_SESSION_STORE";
    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    /**
     * Null until init completes, and set only once after that.
     */
    private static String sDeviceId;
    /** Session ids got in this process, by server URL. */
    private static final Map<String, String> sSessions = new HashMap<String, String>();

    /** Reads the device id once. */
    public static synchronized void init(Context context) {
        // Later calls return at once, so the context of the first call decides the device id.
        if (sDeviceId != null) {
            return;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            // A previously stored random id is reused first, so a new UUID is made only on the
            // first run without ANDROID_ID.
            id = PreferenceUtil.getString(context, KEY_DEVICE_ID, STORE_KEY);
            if (id == null) {
                id = UUID.randomUUID().toString();
                PreferenceUtil.putString(context, KEY_DEVICE_ID, id, STORE_KEY);
            }
        }
        // Assigned last, so if a step above throws, sDeviceId stays null and the next call tries
        // again.
        sDeviceId = id;
    }

    /**
     * Signs this device in at url + "session.create" (url ends with "/") and returns the session
     * id, or null when the server refuses.
     *
     * @param useKept a session id got earlier in this process from the same url is returned
     *                without asking the server again
     * @param create  when no session id is kept, a new one is asked; when false, null is returned
     */
    public static synchronized String getSessionId(Context context, String url, boolean useKept, boolean create)
            throws IOException, JSONException {
        init(context);
        // For example, (ctx, url, true, true) returns the kept id when there is one; (ctx, url,
        // false, true) always asks the server and replaces the kept id; and (ctx, url, false,
        // false) returns null with no request.
        String sessionId = useKept ? sSessions.get(url) : null;
        if (sessionId != null || !create) {
            return sessionId;
        }
        // The request runs while the class lock is held, so other callers of init or getSessionId
        // wait until it returns.
        JSONObject json = Network.call("POST", url + "session.create",
                "device_id=" + URLEncoder.encode(sDeviceId, "UTF-8"));
        // A reply without "result" throws JSONException instead of returning null. A false result
        // is logged and nothing is cached, so the next call asks again.
        if (!json.getBoolean("result")) {
            RuntimeLog.e("session.create refused: " + json.optString("error"));
            return null;
        }
        // A successful reply must carry "session_id"; otherwise JSONException is thrown before
        // anything is cached.
        sessionId = json.getString("session_id");
        sSessions.put(url, sessionId);
        return sessionId;
    }
}
