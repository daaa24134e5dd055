package com.privodex.rookie.service;

/**
 * Made once per process in Application.initDetailsLegacy; it keeps no state.
 */
public class StoreService {

    private static StoreService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new StoreService();
    }
}
