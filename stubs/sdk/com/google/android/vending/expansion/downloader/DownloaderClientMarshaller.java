// Stand-in for the Google Play APK Expansion downloader library; written from its callers in this app.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the download service and links activities (IDownloaderClient) to it. Connected clients are
 * kept in a process-local registry; the service reports its state to them through report(int).
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Extra of the service intent: the PendingIntent that reopens the download activity. */
    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<IDownloaderClient> clients = new ArrayList<IDownloaderClient>();
    /** Last state the service reported, 0 before any; a newly connected client receives it. */
    private static int lastState = 0;

    private DownloaderClientMarshaller() {
    }

    /**
     * Starts serviceClass with the notification's PendingIntent. The file check happens in the
     * caller; the service always begins with the licence check, hence LVL_CHECK_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        // Always starts the service and returns LVL_CHECK_REQUIRED. The library first checks its
        // download database and returns NO_DOWNLOAD_REQUIRED, starting nothing, when the current
        // files are complete.
        return LVL_CHECK_REQUIRED;
    }

    /** Same, taking the PendingIntent from the given intent's EXTRA_PENDING_INTENT (alarm restarts). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        return new IStub() {
            private Messenger messenger;

            @Override
            public Messenger getMessenger() {
                if (messenger == null) {
                    // This handler is bare, so messages sent here are dropped; in the library they
                    // are dispatched to the client's callbacks.
                    messenger = new Messenger(MAIN);
                }
                return messenger;
            }

            @Override
            public void connect(Context c) {
                if (clients.contains(client)) {
                    return;
                }
                // Only records the client. Nothing is bound and onServiceConnected is never
                // called, whereas the library binds to the service here.
                clients.add(client);
                final int state = lastState;
                if (state != 0) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (clients.contains(client)) {
                                client.onDownloadStateChanged(state);
                            }
                        }
                    });
                }
            }

            @Override
            public void disconnect(Context c) {
                clients.remove(client);
            }
        };
    }

    /**
     * Used by the stand-in's DownloaderService: posts newState to every connected client on the main
     * looper and remembers it for clients that connect later.
     */
    public static void report(final int newState) {
        lastState = newState;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloaderClient client : new ArrayList<IDownloaderClient>(clients)) {
                    client.onDownloadStateChanged(newState);
                }
            }
        });
    }
}
