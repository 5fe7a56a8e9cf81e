/*
 * Holds app-wide values in public static fields for other code to read: a byte salt, the exptest
 * switch, the server kind, and the expected expansion file's version, size, CRC32 and entry count.
 */
package jp.co.valtavel;

/**
 * Build settings of the app: the salt that the licence check and the downloader service obfuscate
 * with, the licence test switch and the server kind. The shipped build is PRODUCT without exptest,
 * so the licence check runs.
 */
public class AllianceWarsBuildSetting {
	public enum SVR { PRODUCT, TEST }

	/**
	 * A public, non-final array, so a change through this field or any element is seen by every
	 * reader in the process.
	 */
	public static byte[] salt = new byte[] {
		12, -34, 56, 78, -90, 11, 33, -55, 77, 99, -21, 43, -65, 87, 109, -4, 6, -28, 40, 62
	};
	public static boolean exptest = false;
	public static SVR svr = SVR.PRODUCT;

	/** Main expansion file (main.{expVersion}.{package}.obb, a zip): the version in its name, its size,
	 *  its CRC32 and its zip entry count (directory entries included). The sample in stubs/host matches. */
	public static final int expVersion = 1;
	/**
	 * These three must change together with the expansion file: a new file changes its size and
	 * CRC32, and possibly its entry count.
	 */
	public static final long expSize = 278L;
	public static final long expCRC32 = 0x3ffc4003L;
	public static final int expEntries = 2;
}
