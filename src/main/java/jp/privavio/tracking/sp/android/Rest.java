/*
 * Every call starts from params(), which holds package name, install id and version code in that
 * order. It adds its own fields and passes the map to send, which form-encodes it into the query
 * for GET or the body for POST. Only HTTP 200 counts as success. getAppStatus swallows failures as
 * null, while the other calls throw IOException. track also reads and writes the packetStatus
 * preference, so a successful send happens once per active period.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.privavio.tracking.sp.android.bland.Service;
import jp.privavio.tracking.sp.android.code.PacketStatus;
import jp.privavio.tracking.sp.android.entity.PrivaVioOrderDetail;
import jp.privavio.tracking.sp.android.utils.Logger;
import jp.privavio.tracking.sp.android.utils.MetaDataProxy;

/**
 * 通信クライアント: talks HTTP (form-encoded POST, GET for the app status) to the tracking server
 * whose URL is the manifest meta-data jp.privavio.tracking.SERVER_URL. Every request carries the
 * package name (app), the install id (uid) and the version code (version). Blocking: callers run it
 * on worker threads.
 */
class Rest {

	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	private final Context context;

	private final String baseUrl;

	/**
	 * @param context
	 *            コンテキスト
	 */
	Rest(Context context) {
		this.context = context;
		// Read once per instance. Paths are appended with no separator, so this value must end
		// with '/' for "app/status" to become a path segment.
		this.baseUrl = MetaDataProxy.getServerUrl(context);
	}

	/**
	 * アプリステータスのXMLを受信します。
	 * 
	 * @return XML, 取得できなければ null
	 */
	String getAppStatus() {
		// The only method that turns IOException into a logged null rather than throwing it.
		try {
			return send("GET", "app/status", params());
		} catch (IOException e) {
			Logger.warn(Service.name.getText(), "アプリステータスの受信に失敗しました: " + e);
			return null;
		}
	}

	/**
	 * 起動(トラッキング)パケットを送信します。パケットステータスが active の時だけ送り、送信後は
	 * inactive にします (アプリのバージョンが変わると Application が active に戻します)。
	 */
	void track() throws IOException {
		SharedPreferences sp = MetaDataProxy.getPreferences(context);
		// A missing preference counts as active, so on a fresh install the first call sends.
		if (!PacketStatus.active.name().equals(
				sp.getString("packetStatus", PacketStatus.active.name()))) {
			return;
		}
		// The status is written only after send returns. A failed send throws before the write and
		// leaves the status active, so the next call tries again.
		send("POST", "track", params());
		sp.edit().putString("packetStatus", PacketStatus.inactive.name()).commit();
	}

	void event(String eventCode, String memberId) throws IOException {
		Map<String, String> p = params();
		p.put("event_code", eventCode);
		// member_id is optional and left out when null, while event_code is always put.
		put(p, "member_id", memberId);
		send("POST", "event", p);
	}

	void addCourse(String courseCode, String memberId) throws IOException {
		course("course/add", courseCode, memberId);
	}

	void changeCourse(String courseCode, String memberId) throws IOException {
		course("course/change", courseCode, memberId);
	}

	void removeCourse(String courseCode, String memberId) throws IOException {
		course("course/remove", courseCode, memberId);
	}

	void order(String orderId, int total, String memberId, PrivaVioOrderDetail detail)
			throws IOException {
		Map<String, String> p = params();
		p.put("order_id", orderId);
		// Sent as decimal text, so 1500 becomes "1500".
		p.put("total", String.valueOf(total));
		put(p, "member_id", memberId);
		if (detail != null) {
			// For example, a detail built with add("A",100,2) then add("B",50,1) is sent as
			// "A:100:2,B:50:1".
			p.put("detail", detail.toParameter());
		}
		send("POST", "order", p);
	}

	private void course(String path, String courseCode, String memberId) throws IOException {
		Map<String, String> p = params();
		p.put("course_code", courseCode);
		put(p, "member_id", memberId);
		send("POST", path, p);
	}

	/**
	 * Skipping null keeps an absent optional field out of the form instead of sending it empty or
	 * as "null".
	 */
	private static void put(Map<String, String> p, String key, String value) {
		if (value != null) {
			p.put(key, value);
		}
	}

	/** 共通パラメータ */
	private Map<String, String> params() {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("app", context.getPackageName());
		p.put("uid", MetaDataProxy.getInstallId(context));
		try {
			// If the package lookup fails, the map simply lacks version, and the request goes out
			// with app and uid only.
			p.put("version", String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			// version stays unsent
		}
		return p;
	}

	/** Sends the request; an answer other than HTTP 200 is an IOException. */
	private String send(String method, String path, Map<String, String> p) throws IOException {
		// Keys and values are both UTF-8 URL-encoded and joined with '&', with no leading
		// separator before the first pair.
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (q.length() > 0) {
				q.append('&');
			}
			q.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		boolean get = "GET".equals(method);
		// For GET this gives, for example, baseUrl + "app/status?app=...&uid=...&version=..."; a
		// POST URL carries no query.
		URL url = new URL(baseUrl + path + (get ? "?" + q : ""));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		try {
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod(method);
			if (!get) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = con.getOutputStream();
				// The body bytes are the same encoded string, written as UTF-8.
				out.write(q.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			// Any other status, including other 2xx codes such as 204, becomes an IOException
			// naming the code and URL.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Disconnect runs on success and on every exception.
			con.disconnect();
		}
	}
}
