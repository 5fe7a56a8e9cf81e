package com.norratro.purchase;

import android.app.Activity;

/**
 * Coin charge screen of the SDK. Only its class name is used here: a purchase screen started by it
 * is not a direct start.
 */
public class ChargeCoinActivity extends Activity {
}
