/*
 * Item-list screen that carries a process-wide style flag, false until something sets it.
 */
package com.norratro.purchase;

import android.app.Activity;

/**
 * Item list screen of the SDK. Only its style flag is used here: when true, the purchase screens
 * use the SDK's dialog theme.
 */
public class ItemListActivity extends Activity {
    public static boolean useDialogStyle = false;
}
