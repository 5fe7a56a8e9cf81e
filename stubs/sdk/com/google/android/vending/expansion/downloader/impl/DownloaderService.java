// Stand-in for the Google Play APK Expansion downloader library; written from its callers in this app.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * The download service an app extends with its licence key, salt and alarm receiver. Before any
 * download it asks the licence server (the licensing stand-in) for the file's URL; that server
 * refuses, so the service reports the failure to the connected clients and stops.
 */
public abstract class DownloaderService extends Service {
    public DownloaderService() {
    }

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloaderClientMarshaller.report(IDownloaderClient.STATE_CONNECTING);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final LicenseChecker checker = new LicenseChecker(this,
                new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
                getPublicKey());
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // Licensed, but no server here hands out the expansion file's URL.
                finish(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason) {
                finish(reason == Policy.RETRY ? IDownloaderClient.STATE_FAILED_FETCHING_URL
                        : IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                finish(IDownloaderClient.STATE_FAILED);
            }

            private void finish(int state) {
                DownloaderClientMarshaller.report(state);
                checker.onDestroy();
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means nothing can bind, unlike the library's service, which returns its messenger's
        // binder.
        return null;
    }
}
