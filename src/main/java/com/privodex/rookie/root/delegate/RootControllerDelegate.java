package com.privodex.rookie.root.delegate;

import com.privodex.rookie.root.RookieType;

/**
 * The editor controller the bottom bars report to: a tap on a bar item changes the current action.
 */
public interface RootControllerDelegate {

    void onChangeActionTo(RookieType.ActionType actionType);
}
