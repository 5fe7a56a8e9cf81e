/*
 * A single constant holding the text the connector's log calls use as their tag.
 */
package jp.privavio.tracking.sp.android.bland;

/**
 * ブランド(サービス)名。コネクタのログタグに使います。
 */
public enum Service {

	/** サービス名 */
	name("PrivaVio");

	private final String text;

	private Service(String text) {
		this.text = text;
	}

	/**
	 * 表示名を取得します。
	 * 
	 * @return 表示名
	 */
	public String getText() {
		return text;
	}
}
