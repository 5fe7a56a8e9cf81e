/*
 * Static entry points for tracking. Permission setup and repair each hand off to a new
 * PermissionProxy. Each sending call first sets up logging and reads the stored permission status,
 * and only when that status allows sending does it run the Rest call on a new thread. Failures on
 * those threads are logged and never reach the caller. track either opens the browser at once on
 * the calling thread, or opens it on the worker thread after Application.generate has loaded the
 * app settings.
 */
package jp.privavio.tracking.sp.android;

import android.app.Activity;
import android.content.Context;

import jp.privavio.tracking.sp.android.bland.Service;
import jp.privavio.tracking.sp.android.entity.PrivaVioOrderDetail;
import jp.privavio.tracking.sp.android.permission.DialogType;
import jp.privavio.tracking.sp.android.permission.PermissionProxy;
import jp.privavio.tracking.sp.android.permission.Status;
import jp.privavio.tracking.sp.android.utils.Logger;

/**
 * GMOMarsトラッキングコネクタ
 */
public final class PrivaVioConnector {

	/** コンストラクタ */
	private PrivaVioConnector() {

	}

	/**
	 * 通信許可設定を行います。
	 * 
	 * @param type
	 *            ダイアログ種別
	 * @param activity
	 *            アクティビティ
	 */
	public static void setupPermission(DialogType type, Activity activity) {
		// The two-argument form passes a null interceptor to the three-argument one.
		setupPermission(type, activity, null);
	}

	/**
	 * 通信許可設定を行います。
	 * 
	 * @param type
	 *            ダイアログ種別
	 * @param activity
	 *            アクティビティ
	 * @param interceptor
	 *            リンクインターセプタ
	 */
	public static void setupPermission(DialogType type, Activity activity,
			BrowserInterceptor interceptor) {

		PermissionProxy proxy = new PermissionProxy();
		// A fresh proxy is created on each call, so no proxy state carries over between calls.
		proxy.setup(type, activity, interceptor);
	}

	/**
	 * 通信許可設定を修正します。
	 * 
	 * @param type
	 *            ダイアログ種別
	 * @param activity
	 *            アクティビティ
	 */
	public static void repairPermission(DialogType type, Activity activity) {
		repairPermission(type, activity, null);
	}

	/**
	 * 通信許可設定を修正します。
	 * 
	 * @param type
	 *            ダイアログ種別
	 * @param activity
	 *            アクティビティ
	 * @param interceptor
	 *            リンクインターセプタ
	 */
	public static void repairPermission(DialogType type, Activity activity,
			BrowserInterceptor interceptor) {

		PermissionProxy proxy = new PermissionProxy();
		// Like setupPermission, but calls repair on a new proxy.
		proxy.repair(type, activity, interceptor);
	}

	/**
	 * トラッキング処理を行います。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 */
	public static void track(final Context applicationContext) {
		track(applicationContext, null);
	}

	/**
	 * トラッキング処理を行います。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @param interceptor
	 *            リンクインターセプタ
	 */
	public static void track(final Context applicationContext,
			final BrowserInterceptor interceptor) {

		// Logging is set up on the calling thread first, so it is ready before any worker thread
		// starts.
		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		// When sending is not allowed, nothing else happens and no thread is started.
		if (status.isSend()) {

			// In this branch the browser opens on the calling thread before generate runs, so it
			// does not receive the fetched app settings; the other branch passes them to
			// openBrowser.
			if (TrackVirgin.isOpenBlowserByFoce(applicationContext)) {

				TrackVirgin tv = new TrackVirgin();
				tv.openBrowserByForce(applicationContext, interceptor);
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							// The returned Application is not used here; the call runs so the
							// settings are fetched and saved to preferences before track sends.
							Application.generate(applicationContext);
							Rest rest = new Rest(applicationContext);
							// Exceptions thrown by generate or by this send skip the remaining
							// steps and are logged.
							rest.track();
						} catch (Exception e) {

							Logger.error(Service.name.getText() + " Track",
									"trackのデータ送信が失敗しました", e);
						}

					}
				}).start();

			} else {

				// Here fetching the settings, opening the browser and sending all run in order on
				// one worker thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							Application app = Application.generate(
									applicationContext);

							TrackVirgin tv = new TrackVirgin();
							// The app built by generate, possibly holding the fallback defaults,
							// decides how the browser is opened.
							tv.openBrowser(applicationContext, interceptor, app);

							Rest rest = new Rest(applicationContext);
							// If opening the browser throws, this send is skipped and only the
							// error is logged.
							rest.track();
						} catch (Exception e) {

							// エラーログ生成
							Logger.error(Service.name.getText() + " Track",
									"アプリ起動に失敗しました", e);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * イベント処理を行います。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @param eventCode
	 *            イベントコード
	 */
	public static void event(final Context applicationContext,
			final String eventCode) {
		event(applicationContext, eventCode, null);
	}

	/**
	 * イベント処理を行います。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @param eventCode
	 *            イベントコード
	 * @param memberId
	 *            会員ID
	 */
	public static void event(final Context applicationContext,
			final String eventCode, final String memberId) {

		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		if (status.isSend()) {

			// Each call starts its own thread, so events sent in quick succession can reach the
			// server in any order.
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						Rest rest = new Rest(applicationContext);
						rest.event(eventCode, memberId);
					} catch (Exception e) {

						Logger.error(Service.name.getText() + " Event",
								"eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Follows the same pattern as event: checks the permission status, then sends the course code
	 * and member id on a new thread, and logs errors with the Event tag.
	 */
	public static void addCourse(final Context applicationContext,
			final String courseCode, final String memberId) {

		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		if (status.isSend()) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						Rest rest = new Rest(applicationContext);
						rest.addCourse(courseCode, memberId);
					} catch (Exception e) {

						Logger.error(Service.name.getText() + " Event",
								"eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Same flow as addCourse, but the worker calls changeCourse.
	 */
	public static void changeCourse(final Context applicationContext,
			final String courseCode, final String memberId) {

		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		if (status.isSend()) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						Rest rest = new Rest(applicationContext);
						rest.changeCourse(courseCode, memberId);
					} catch (Exception e) {

						Logger.error(Service.name.getText() + " Event",
								"eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}

	/**
	 * Same flow as addCourse, but the worker calls removeCourse.
	 */
	public static void removeCourse(final Context applicationContext,
			final String courseCode, final String memberId) {

		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		if (status.isSend()) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						Rest rest = new Rest(applicationContext);
						rest.removeCourse(courseCode, memberId);
					} catch (Exception e) {

						Logger.error(Service.name.getText() + " Event",
								"eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}

	/**
	 * 注文処理を行います。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @param orderId
	 *            注文ID
	 * @param memberId
	 *            会員ID
	 */
	public static void order(final Context applicationContext,
			final String orderId, final int total, final String memberId,
			final PrivaVioOrderDetail detail) {

		Logger.setup(applicationContext);

		Status status = PermissionProxy.getStatus(applicationContext);

		if (status.isSend()) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {

						Rest rest = new Rest(applicationContext);
						// The total and the detail are passed to Rest as given; neither is checked
						// here.
						rest.order(orderId, total, memberId, detail);
					} catch (Exception e) {

						Logger.error(Service.name.getText() + " Event",
								"eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}

	/**
	 * ブラウザ用のURLを取得します。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @return ブラウザ用のURL
	 */
	public static String getBrowserUrl(final Context applicationContext) {
		// The single-argument form passes a null interceptor.
		return getBrowserUrl(applicationContext, null);
	}

	/**
	 * ブラウザ用のURLを取得します。
	 * 
	 * @param applicationContext
	 *            アプリケーションコンテキスト
	 * @param interceptor
	 *            リンクインターセプタ
	 * @return ブラウザ用のURL
	 */
	public static String getBrowserUrl(final Context applicationContext,
			final BrowserInterceptor interceptor) {

		// The URL is built on the calling thread by a new TrackVirgin, and no permission status is
		// checked here.
		TrackVirgin tv = new TrackVirgin();
		return tv.getBrowserUrl(applicationContext, interceptor);
	}
}
