package jp.privavio.tracking.sp.android;

/**
 * リンクインターセプタ: sees every URL the connector is about to open in the browser.
 */
public interface BrowserInterceptor {

	/**
	 * @param url
	 *            開こうとしているURL
	 * @return the URL to open instead (the given one or another), or null when the interceptor has
	 *         handled the link itself and nothing is to be opened
	 */
	String intercept(String url);
}
