// Stand-in for the Google Play APK Expansion downloader library; written from its callers in this app.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The client side of the link to the download service; connect/disconnect follow the activity. */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
