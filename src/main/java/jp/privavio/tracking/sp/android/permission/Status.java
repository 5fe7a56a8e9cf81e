/*
 * Holds the three stored consent answers; isSend is true only for allowed, so both none and denied
 * block sending.
 */
package jp.privavio.tracking.sp.android.permission;

/**
 * 通信許可の状態: the user's stored answer to the consent dialog.
 */
public enum Status {

	/** 未回答 */
	none(false),

	/** 許可 */
	allowed(true),

	/** 不許可 */
	denied(false);

	private final boolean send;

	private Status(boolean send) {
		this.send = send;
	}

	/**
	 * 送信してよいかを返します。
	 * 
	 * @return 許可済みならtrue
	 */
	public boolean isSend() {
		return send;
	}
}
