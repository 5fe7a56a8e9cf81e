/*
 * Stored by name in preferences; Rest.track sends only while active.
 */
package jp.privavio.tracking.sp.android.code;

/**
 * パケットステータス: active while the start (track) packet of this app version is still to be sent.
 */
public enum PacketStatus {
	active, inactive
}
