/*
 * Builds the browser page URL from the server URL, package name and install id. It opens that page
 * at most once per install, tracked by the browserOpened preference. openBrowserByForce needs only
 * that first-start check. openBrowser also requires an active browser status and a versionName
 * different from the status's notOpenBrowserVersion. The flag is set before the page is opened, so
 * a later start never retries.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import jp.privavio.tracking.sp.android.code.BrowserStatus;
import jp.privavio.tracking.sp.android.utils.MetaDataProxy;

/**
 * 初回起動トラッキング: opens the tracking server's browser page (app and install id in the URL) once,
 * on the first start, either by force (meta-data jp.privavio.tracking.OPEN_BROWSER_BY_FORCE) or as
 * the app status allows. Until the page has been opened every start counts as the first.
 */
public class TrackVirgin {

	/**
	 * Preference key; once true, isVirgin is false for every later start.
	 */
	private static final String OPENED = "browserOpened";

	/**
	 * @return true when the manifest asks to open the browser without waiting for the app status
	 */
	static boolean isOpenBlowserByFoce(Context context) {
		// Reads the manifest switch without touching preferences, so callers can choose between
		// openBrowserByForce and openBrowser.
		return MetaDataProxy.isOpenBrowserByForce(context);
	}

	/** Opens the browser page on the first start, whatever the app status says. */
	void openBrowserByForce(Context context, BrowserInterceptor interceptor) {
		if (isVirgin(context)) {
			openOnce(context, interceptor);
		}
	}

	/**
	 * Opens the browser page on the first start when the app status is active and this app's
	 * versionName is not the status's notOpenBrowserVersion.
	 */
	void openBrowser(Context context, BrowserInterceptor interceptor, Application app)
			throws PackageManager.NameNotFoundException {
		// The cheap preference check runs first; the status check follows, before any package
		// lookup.
		if (!isVirgin(context) || app.getBrowserStatus() != BrowserStatus.active) {
			return;
		}
		// A NameNotFoundException from this lookup propagates to the caller, and then nothing is
		// opened and the flag stays unset.
		String versionName = context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
		// A null versionName never matches, so the page opens.
		if (versionName != null && versionName.equals(app.getNotOpenBrowserVersion())) {
			return;
		}
		openOnce(context, interceptor);
	}

	/**
	 * @return the browser page's URL, or what the interceptor makes of it when one is given
	 */
	String getBrowserUrl(Context context, BrowserInterceptor interceptor) {
		String url = MetaDataProxy.getServerUrl(context) + "browser?app="
				+ Uri.encode(context.getPackageName()) + "&uid="
				+ Uri.encode(MetaDataProxy.getInstallId(context));
		// The interceptor may answer null, and open then starts nothing.
		return interceptor == null ? url : interceptor.intercept(url);
	}

	/**
	 * Opens url in the browser; an interceptor first gets the url and may change it or, by
	 * answering null, take the link over.
	 */
	public static void open(Context context, BrowserInterceptor interceptor, String url) {
		if (interceptor != null) {
			url = interceptor.intercept(url);
		}
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The context may not be an activity, and starting an activity outside one requires a
			// new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	private static boolean isVirgin(Context context) {
		return !MetaDataProxy.getPreferences(context).getBoolean(OPENED, false);
	}

	private void openOnce(Context context, BrowserInterceptor interceptor) {
		// Written before the URL is built, so even when the interceptor takes the link or the
		// start fails, the page is not tried again.
		MetaDataProxy.getPreferences(context).edit().putBoolean(OPENED, true).commit();
		// The interceptor was already applied in getBrowserUrl, so null is passed here to keep it
		// from running twice.
		open(context, null, getBrowserUrl(context, interceptor));
	}
}
