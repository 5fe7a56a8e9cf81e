/*
 * Logging helpers for the billing steps, all routed to RuntimeLog: debug and info write at debug
 * level, and trace writes at verbose level.
 */
package com.norratro.purchase.googlev3;

import com.norratro.utils.android.RuntimeLog;

import java.util.Arrays;

/**
 * Log of the Google billing steps, written to RuntimeLog.
 */
final class BillingLog {
    private BillingLog() {
    }

    static void debug(String message, Object... args) {
        // Arguments are appended as one bracketed list, so debug("consume", 3, "abc") logs
        // "consume [3, abc]". With no arguments the message is logged unchanged.
        RuntimeLog.d(args.length == 0 ? message : message + " " + Arrays.toString(args));
    }

    static void trace(String message) {
        RuntimeLog.v(message);
    }

    static void info(String message) {
        RuntimeLog.d(message);
    }
}
