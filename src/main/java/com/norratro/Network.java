/*
 * Blocking HTTP helpers for the server's JSON API. getAccessToken obtains a session id through
 * SessionHelper, using the current activity as Context. It then posts that id to
 * auth.getAccessToken through call, which GgeeUser also uses. getAccessToken logs its failures and
 * turns them into null, while call throws them to its caller.
 */
package com.norratro;

import android.content.Context;

import com.norratro.service.ServerSettings;
import com.norratro.service.ServiceConfig;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.SessionHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking calls of the GGee server: the access token of this device, and one JSON request.
 * Call them off the main thread.
 */
public class Network {
    /**
     * Applied separately to connecting and to each read, so a slow answer can take longer than 15
     * seconds overall.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Signs the device in (SessionHelper) and asks an access token for its session. Returns the
     * token, or null when the server cannot be reached or refuses.
     */
    public static String getAccessToken() {
        // GgeeSdk must already have a current activity, since SessionHelper receives it as its
        // Context.
        Context context = GgeeSdk.getInstance().getCurrentActivity();
        try {
            SessionHelper.init(context);
            String sessionId = SessionHelper.getSessionId(context, ServiceConfig.getServerUrl() + "game/", true, true);
            if (sessionId == null) {
                return null;
            }
            JSONObject json = call("POST", ServerSettings.getApiBaseUrl() + "game/1.0.0/api/auth.getAccessToken",
                    "session_id=" + URLEncoder.encode(sessionId, "UTF-8"));
            // A 200 answer with result false is a refusal: it is logged with the server's error
            // text and gives null, like a network failure.
            if (!json.getBoolean("result")) {
                RuntimeLog.e("auth.getAccessToken refused: " + json.optString("error"));
                return null;
            }
            return json.getString("access_token");
        } catch (IOException | JSONException e) {
            RuntimeLog.e("getAccessToken failed", e);
            return null;
        }
    }

    /**
     * Sends form-encoded params to url (in the query string for GET, in the body for POST) and
     * returns the JSON answer.
     *
     * @throws IOException no answer, or an HTTP status other than 200
     * @throws JSONException the answer is not a JSON object
     */
    public static JSONObject call(String method, String url, String params) throws IOException, JSONException {
        if ("GET".equals(method)) {
            // params must already be form-encoded, as the callers do with URLEncoder, and the url
            // must carry no query of its own because "?" is appended.
            url = url + "?" + params;
        }
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT_MS);
            con.setReadTimeout(TIMEOUT_MS);
            con.setRequestMethod(method);
            // The body is written before getResponseCode, which is what sends the request and
            // waits for the status.
            if ("POST".equals(method)) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int status = con.getResponseCode();
            // Any status but 200 throws, including other 2xx codes, so callers only ever parse OK
            // answers.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read returns -1, collecting the whole body before decoding it as UTF-8.
            for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                body.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception, releasing the connection either way.
            con.disconnect();
        }
    }
}
