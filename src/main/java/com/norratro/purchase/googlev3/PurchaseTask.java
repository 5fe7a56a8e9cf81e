/*
 * What a billing step needs from its running flow: the shared PurchaseSession, an Android Context
 * and the Activity used to show dialogs.
 */
package com.norratro.purchase.googlev3;

import android.app.Activity;
import android.content.Context;

/**
 * A running Google billing flow: its context, its session and the screen that shows its dialogs
 * (ids from InAppBillingV3DialogCode).
 */
interface PurchaseTask {
    PurchaseSession getSession();

    Context getContext();

    Activity getDialogHandler();
}
