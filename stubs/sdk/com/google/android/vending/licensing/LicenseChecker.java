// Stand-in for the Google Play Licensing library (LVL, a licence server); written from its callers in this app.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the licence server whether this app is licensed. The server here always refuses:
 * checkAccess posts dontAllow(Policy.NOT_LICENSED), or dontAllow(Policy.RETRY) while a test has set
 * setRetryAnswer(true). It never allows. After onDestroy no pending answer is delivered.
 */
public class LicenseChecker {
    private static boolean retryAnswer = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Ignores all arguments; the library decodes the key here and throws IllegalArgumentException
     * when it is invalid.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** Test control: true makes the server answer RETRY (server unreachable) instead of NOT_LICENSED. */
    public static void setRetryAnswer(boolean retry) {
        retryAnswer = retry;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        final int reason = retryAnswer ? Policy.RETRY : Policy.NOT_LICENSED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(reason);
            }
        });
    }

    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
