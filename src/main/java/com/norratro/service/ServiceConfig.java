/*
 * Reads configuration from the application's manifest meta-data on every call, with no caching. It
 * asks the package manager through the activity that GgeeSdk currently holds, so these methods
 * work only while such an activity is set.
 */
package com.norratro.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norratro.GgeeSdk;

/**
 * Service settings of the GGee SDK: the server root URL (manifest meta-data
 * com.norratro.ggee.SERVER_URL, ends with "/"), read through the activity GgeeSdk holds.
 */
public class ServiceConfig {

    /**
     * Reads the same meta-data key as ServerSettings.getApiBaseUrl.
     */
    public static String getServerUrl() {
        return metaData().getString("com.norratro.ggee.SERVER_URL");
    }

    /** The application's manifest meta-data, read through GgeeSdk's current activity. */
    public static Bundle metaData() {
        Activity activity = GgeeSdk.getInstance().getCurrentActivity();
        try {
            // ApplicationInfo.metaData is null when the manifest declares no meta-data entries.
            return activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is wrapped as unchecked, so callers of metaData, getServerUrl and
            // getServiceId declare nothing.
            throw new IllegalStateException(e);
        }
    }
}
