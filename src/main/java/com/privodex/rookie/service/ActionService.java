package com.privodex.rookie.service;

/**
 * Action state of the legacy editor (the tool now open), kept for its screens. One instance per process, made in Application.initDetailsLegacy.
 */
public class ActionService {

    private static ActionService sharedInstance;

    public static void setSharedInstance() {
        sharedInstance = new ActionService();
    }

    public static ActionService sharedInstance() {
        return sharedInstance;
    }
}
