// Stand-in for the Google Play Licensing library (LVL, a licence server); written from its callers in this app.
package com.google.android.vending.licensing;

import android.content.Context;

/** Policy that follows the licence server's answers. */
public class ServerManagedPolicy implements Policy {
    /**
     * Ignores both; the library keeps its answers in SharedPreferences.
     */
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
