// Stand-in for the Google Play Licensing library (LVL, a licence server); written from its callers in this app.
package com.google.android.vending.licensing;

/** Hides a policy's stored answers on the device (the stand-in stores none). */
public interface Obfuscator {
}
