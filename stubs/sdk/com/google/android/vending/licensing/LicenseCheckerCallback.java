// Stand-in for the Google Play Licensing library (LVL, a licence server); written from its callers in this app.
package com.google.android.vending.licensing;

/** Receives the answer of LicenseChecker.checkAccess (on the main looper). */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
