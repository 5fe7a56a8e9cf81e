/*
 * Holds the app's browser status, browser version and packet status. generate builds these from
 * the server's app status response and saves them to shared preferences. Three XML fields are
 * parsed, but the packet status kept is the one already in preferences, or active when none is
 * stored. Any exception while parsing falls back to browser inactive and packet active. save
 * writes the packet status and, when the installed version code differs from the stored one,
 * records the new version and resets packet status to active.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

import jp.privavio.tracking.sp.android.bland.Service;
import jp.privavio.tracking.sp.android.code.BrowserStatus;
import jp.privavio.tracking.sp.android.code.PacketStatus;
import jp.privavio.tracking.sp.android.utils.Logger;
import jp.privavio.tracking.sp.android.utils.MetaDataProxy;
import jp.privavio.tracking.sp.android.utils.XmlSupport;

public class Application implements Serializable {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	/** ブラウザステータス **/
	private BrowserStatus browserStatus = null;

	/**
	 * ブラウザバージョン(ポップアップを起動させない場合設定する、それ以外はnull)
	 */
	private String notOpenBrowserVersion = null;

	/** パケットステータス */
	private PacketStatus packetStatus = null;

	/**
	 * ブラウザステータスを取得します。
	 * 
	 * @return ブラウザステータス
	 */
	public final BrowserStatus getBrowserStatus() {
		return browserStatus;
	}

	/**
	 * ブラウザステータスを設定します。
	 * 
	 * @param value
	 *            ブラウザステータス
	 */
	public final void setBrowserStatus(BrowserStatus value) {
		browserStatus = value;
	}

	/**
	 * ブラウザステータスを設定します。
	 * 
	 * @param value
	 *            ブラウザステータス
	 */
	public final void setBrowserStatus(String value) {

		// A null or empty value leaves the current status unchanged; any other text must match a
		// constant name, or valueOf throws IllegalArgumentException.
		if (null != value && !value.equals("")) {
			this.browserStatus = BrowserStatus.valueOf(value);
		}
	}

	/**
	 * ブラウザバージョン(ポップアップを起動させない場合設定する、それ以外はnull)を取得します。
	 * 
	 * @return ブラウザバージョン(ポップアップを起動させない場合設定する、それ以外はnull)
	 */
	public final String getNotOpenBrowserVersion() {
		return notOpenBrowserVersion;
	}

	/**
	 * ブラウザバージョン(ポップアップを起動させない場合設定する、それ以外はnull)を設定します。
	 * 
	 * @param value
	 *            ブラウザバージョン(ポップアップを起動させない場合設定する、それ以外はnull)
	 */
	public final void setNotOpenBrowserVersion(String value) {
		notOpenBrowserVersion = value;
	}

	/**
	 * パケットステータスを取得します。
	 * 
	 * @return パケットステータス
	 */
	public final PacketStatus getPacketStatus() {
		return packetStatus;
	}

	/**
	 * パケットステータスを設定します。
	 * 
	 * @param value
	 *            パケットステータス
	 */
	public final void setPacketStatus(PacketStatus value) {
		packetStatus = value;
	}

	/**
	 * パケットステータスを設定します。
	 * 
	 * @param value
	 *            パケットステータス
	 */
	public final void setPacketStatus(String value) {

		// Same rule as the string form of setBrowserStatus: empty input is ignored, and unknown
		// names throw.
		if (null != value && !value.equals("")) {
			this.packetStatus = PacketStatus.valueOf(value);
		}
	}

	/**
	 * アプリケーション情報を作成します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return アプリケーション情報
	 */
	public static final Application generate(Context context) {

		// プリファレンス
		SharedPreferences sp = MetaDataProxy.getPreferences(context);

		// generate calls Rest, and PrivaVioConnector only calls it from worker threads.
		Rest rest = new Rest(context);
		Application app = new Application();

		// アプリケーション通信情報受信
		String response = rest.getAppStatus();

		// Xmlの場合
		try {

			// If a parsed field is not a constant name, valueOf throws and the catch block applies
			// the defaults.
			BrowserStatus browser = BrowserStatus.valueOf(XmlSupport
					.parse(response, "browserStatus"));

			String notOpenBrowserVersion = XmlSupport.parse(response,
					"notOpenBrowserVersion");

			PacketStatus packet = PacketStatus.valueOf(XmlSupport.parse(
					response, "packetStatus"));

			// The parsed packet status is replaced here, so the server's value only has to parse.
			// For example, with nothing stored, the name of active is read back and used.
			packet = PacketStatus.valueOf(sp.getString("packetStatus",
					PacketStatus.active.name()));

			app.setBrowserStatus(browser);
			app.setNotOpenBrowserVersion(notOpenBrowserVersion);
			app.setPacketStatus(packet);
			app.save(context);

		} catch (Exception e) {

			// The defaults are saved as well, so this fallback also becomes the stored packet
			// status for later calls.
			Logger.warn(Service.name.getText(), "アプリケーションの通信設定取得に失敗しました。");

			app.setBrowserStatus(BrowserStatus.inactive);
			app.setPacketStatus(PacketStatus.active);
			app.save(context);

		}
		return app;
	}

	/**
	 * アプリケーション情報を保持します。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private void save(Context context) {

		// プリファレンス
		SharedPreferences sp = MetaDataProxy.getPreferences(context);

		// パケットステータス保存
		sp.edit().putString("packetStatus", getPacketStatus().name()).commit();

		try {

			// アプリバージョン取得
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES);

			// アプリバージョン比較
			int version = packageInfo.versionCode;
			// With no stored version the default 0 differs from any nonzero version code, so the
			// first save after an install or version change resets the packet status to active.
			if (version != sp.getInt("appVersion", 0)) {
				sp.edit().putInt("appVersion", version).commit();
				sp.edit()
						.putString("packetStatus", PacketStatus.active.name())
						.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {

			// If the package is not found, the stored version and the packet status written above
			// stay as they are.
			Logger.error(Service.name.getText(),
					"メタデータにアプリバージョン情報が存在しません。", e);
		}
	}
}
