/*
 * Reads the manifest meta-data through ServiceConfig.metaData on every call, so a current activity
 * must be held by GgeeSdk.
 */
package com.norratro.service;

/**
 * Server settings of the GGee SDK: the base URL of the web API (manifest meta-data
 * com.norratro.ggee.SERVER_URL, ends with "/"; the API paths are appended to it).
 */
public class ServerSettings {

    public static String getApiBaseUrl() {
        return ServiceConfig.metaData().getString("com.norratro.ggee.SERVER_URL");
    }
}
