/*
 * Item-information screen whose static getItemName reads the names GgeeSdk caches from
 * item.getInfo, so a name is known only after that item's purchase screen was opened.
 */
package com.norratro.purchase;

import android.app.Activity;

import com.norratro.GgeeSdk;

/**
 * Item information screen of the SDK. Only its name lookup is used here.
 */
public class ItemInfoActivity extends Activity {

    /** The item's name as learnt from item.getInfo, or null (also for a null code). */
    public static String getItemName(String itemCode) {
        return (itemCode == null) ? null : GgeeSdk.getInstance().getItemName(itemCode);
    }
}
