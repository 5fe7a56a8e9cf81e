// Stand-in for the Google Play Licensing library (LVL, a licence server); written from its callers in this app.
package com.google.android.vending.licensing;

/** Obfuscator keyed by a salt, the application id and the device id. */
public class AESObfuscator implements Obfuscator {
    /**
     * Ignores all three; the library derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
