package com.privodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarms GlobalNotification schedules and shows their notification.
 */
public class GlobalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalNotification.receiveLocalNotification(intent.getExtras());
    }
}
