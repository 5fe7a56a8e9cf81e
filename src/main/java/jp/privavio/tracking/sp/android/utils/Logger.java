/*
 * Writes the connector's warnings and errors to the Android log under the tag the caller passes.
 * setup must run once with a Context before error can include full stack traces; until then
 * debuggable stays false and errors log only the exception's text.
 */
package jp.privavio.tracking.sp.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * ロガー: the connector's log; callers pass the Service name as the tag.
 */
public final class Logger {

	/** デバッグビルドならスタックトレースも出力します */
	private static volatile boolean debuggable = false;

	private Logger() {
	}

	/**
	 * アプリがデバッグ可能かを読みます。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public static void setup(Context context) {
		// FLAG_DEBUGGABLE comes from the manifest's debuggable attribute, so a release build
		// leaves debuggable false.
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	/** The stack trace is logged only in a debuggable app; otherwise just the exception's text. */
	public static void error(String tag, String message, Throwable e) {
		if (debuggable) {
			Log.e(tag, message, e);
		} else {
			Log.e(tag, message + ": " + e);
		}
	}
}
