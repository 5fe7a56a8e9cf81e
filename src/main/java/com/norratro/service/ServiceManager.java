/*
 * An eagerly created singleton; getServiceId reads the id from the manifest meta-data again on
 * each call.
 */
package com.norratro.service;

/**
 * Singleton that answers the current service id (manifest meta-data com.norratro.ggee.SERVICE_ID,
 * an integer).
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return instance;
    }

    public int getServiceId() {
        // Bundle.getInt returns 0 when the key is missing.
        return ServiceConfig.metaData().getInt("com.norratro.ggee.SERVICE_ID");
    }
}
