package com.privodex.rookie;

import com.privodex.GlobalFeature;

/**
 * Facts about this app used in shared texts.
 */
public class RookieInfo {

    /**
     * Link a friend opens to get the app: the store page of this package for the current service
     * mode.
     */
    public static String getInvitePath() {
        return GlobalFeature.getAppPath();
    }
}
