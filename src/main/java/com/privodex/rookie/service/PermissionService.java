package com.privodex.rookie.service;

/**
 * Made once per process in Application.initDetailsLegacy; it keeps no state.
 */
public class PermissionService {

    private static PermissionService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new PermissionService();
    }
}
