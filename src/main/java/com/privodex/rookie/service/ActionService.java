package com.privodex.rookie.service;

/**
 * Made once per process in Application.initDetailsLegacy; it keeps no state.
 */
public class ActionService {

    private static ActionService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new ActionService();
    }
}
