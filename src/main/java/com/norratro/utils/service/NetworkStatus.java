/*
 * Reports whether the device has a connected network, treating a missing ConnectivityManager or
 * the lack of an active network as not connected.
 */
package com.norratro.utils.service;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワークの接続状態を判定する。
 */
public class NetworkStatus {

    /**
     * @param cm ConnectivityManager (nullなら未接続)
     * @return 使えるネットワークに接続していればtrue
     */
    public static boolean isConnected(ConnectivityManager cm) {
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes before isConnected.
        return info != null && info.isConnected();
    }
}
