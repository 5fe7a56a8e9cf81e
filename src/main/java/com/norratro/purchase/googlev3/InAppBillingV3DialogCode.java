/*
 * Int constants only, and the class cannot be instantiated; they are the ids handed to the
 * Activity from PurchaseTask.getDialogHandler.
 */
package com.norratro.purchase.googlev3;

/**
 * Dialog ids of the Google billing flow; they are those of the purchase screens
 * (PurchaseActivityBase).
 */
final class InAppBillingV3DialogCode {
    static final int DIALOG_ID_OTHER_ERROR = 1006;
    static final int DIALOG_ID_OTHER_ERROR_ALL_FINISH = 1206;
    static final int DIALOG_ID_COMMNICATION_ERROR = 1200;
    static final int DIALOG_ID_CONNECTION_ERROR = 1201;

    private InAppBillingV3DialogCode() {
    }
}
