/*
 * Restarts the expansion-file download service when an alarm broadcast arrives, letting
 * DownloaderClientMarshaller decide from the intent whether a restart is needed.
 */
package com.google.example.expansion.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * ダウンロードサービスのアラームを受けて SampleDownloaderService を再起動する Receiver。
 */
public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
        } catch (NameNotFoundException e) {
            // A missing package entry is only printed, and the broadcast ends without restarting
            // anything.
            e.printStackTrace();
        }
    }
}
