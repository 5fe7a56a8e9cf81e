/*
 * Two states; TrackVirgin.openBrowser opens the page only when active.
 */
package jp.privavio.tracking.sp.android.code;

/**
 * ブラウザステータス: whether the tracking server lets the browser open on the first start.
 */
public enum BrowserStatus {
	active, inactive
}
