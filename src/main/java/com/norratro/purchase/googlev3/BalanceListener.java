/*
 * A callback that receives the refreshed coin balance as a string.
 */
package com.norratro.purchase.googlev3;

/**
 * Told the coin balance after a balance refresh succeeded.
 */
interface BalanceListener {
    void onBalanceUpdated(String balance);
}
