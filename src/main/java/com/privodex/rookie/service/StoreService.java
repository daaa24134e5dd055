package com.privodex.rookie.service;

/**
 * Owned state of the legacy editor's items, kept for its screens. One instance per process, made in Application.initDetailsLegacy.
 */
public class StoreService {

    private static StoreService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new StoreService();
    }

    public static StoreService sharedInstance() {
        return sharedInstance;
    }
}
