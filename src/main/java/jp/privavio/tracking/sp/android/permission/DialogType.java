package jp.privavio.tracking.sp.android.permission;

/**
 * ダイアログ種別: the kind of consent dialog PermissionProxy shows.
 */
public enum DialogType {

	/** 許可する／許可しない だけのダイアログ */
	simple,

	/** プライバシーポリシーへのリンクボタン付きのダイアログ */
	policy
}
