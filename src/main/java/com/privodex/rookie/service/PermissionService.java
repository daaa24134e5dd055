package com.privodex.rookie.service;

/**
 * Permission state of the legacy editor, kept for its screens. One instance per process, made in Application.initDetailsLegacy.
 */
public class PermissionService {

    private static PermissionService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new PermissionService();
    }

    public static PermissionService sharedInstance() {
        return sharedInstance;
    }
}
