/*
 * Reads the connector's two settings from the application's manifest meta-data, and keeps a random
 * per-install identifier in a private preferences file. Both meta-data readers look up the Bundle
 * again on every call. They return null or false when the package lookup fails, no meta-data is
 * declared, or the key is missing. getInstallId is synchronized so that two threads calling it on
 * first use cannot each create and store a different identifier.
 */
package jp.privavio.tracking.sp.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.UUID;

/**
 * メタデータプロキシ: the connector's settings from the manifest &lt;meta-data&gt; and its own
 * private preferences.
 */
public final class MetaDataProxy {

	/** トラッキングサーバのURL ("/" で終わる) */
	public static final String SERVER_URL = "jp.privavio.tracking.SERVER_URL";

	/** true なら初回起動時にアプリステータスを待たずにブラウザを開く */
	public static final String OPEN_BROWSER_BY_FORCE = "jp.privavio.tracking.OPEN_BROWSER_BY_FORCE";

	private static final String PREFERENCES = "jp.privavio.tracking";

	private MetaDataProxy() {
	}

	/**
	 * コネクタのプリファレンスを取得します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return プリファレンス
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** @return トラッキングサーバのURL, 未設定なら null */
	public static String getServerUrl(Context context) {
		Bundle meta = getMetaData(context);
		return meta == null ? null : meta.getString(SERVER_URL);
	}

	/** @return 強制ブラウザ起動の設定 (未設定なら false) */
	public static boolean isOpenBrowserByForce(Context context) {
		Bundle meta = getMetaData(context);
		return meta != null && meta.getBoolean(OPEN_BROWSER_BY_FORCE, false);
	}

	/**
	 * この端末のインストールIDを取得します。初回に生成して保存します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return インストールID
	 */
	public static synchronized String getInstallId(Context context) {
		SharedPreferences sp = getPreferences(context);
		String id = sp.getString("installId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously before returning, so the id is stored before any caller
			// uses it, and every later call reads it back instead of making a new one.
			sp.edit().putString("installId", id).commit();
		}
		return id;
	}

	private static Bundle getMetaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
