/*
 * Checks the local-notification path under Robolectric. Rows of the table named
 * "xml/notifications.xml" become AlarmManager alarms. An alarm's saved intent is handed to
 * GlobalNotificationReceiver by hand, and the posted notification is read back from the shadow
 * NotificationManager. GlobalNotification is reached only through static calls, so the first two
 * tests clear before they register. POST_NOTIFICATIONS is granted wherever a notification is
 * expected to be posted. A draft reminder added through StudioManager goes the same
 * alarm-then-receiver way and is then removed by key.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privodex.av.multitrack.studio.StudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GlobalNotificationTest {

    /**
     * Converts a local date and time into whole minutes since the epoch, the unit the alarms are
     * compared in. The month is 1-based here, so at(2099, 3, 14, 10, 0) sets Calendar month 2,
     * which is March. Seconds are set to 0, but the milliseconds keep the current clock's value;
     * the integer division by 60000 drops them.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis() / 60000L;
    }

    @Test
    public void futureRowsAreScheduledPastRowsAreNotAndAlarmShowsMessage() {

        // The services GlobalNotification reaches through GlobalContext.
        Context app = GlobalContext.context();
        // Granted on the shadow application before the receiver runs, so that posting the
        // notification is permitted.
        shadowOf(GlobalContext.context().getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);

        // As registerLocalNotificationOnBackground does: clear, then schedule the table.
        GlobalNotification.clearLocalNotification();
        GlobalNotification.registerLocalNotification("xml/notifications.xml");

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Lists only the alarms still set on the shadow AlarmManager, in the order the shadow
        // keeps them.
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();

        // Three rows: 2001 (past) is left out, the two 2099 rows are set.
        Set<Long> minutes = new HashSet<>();
        // Trigger times are cut to minutes and put in a set, so two alarms at the same minute
        // count once. The size check of 2 therefore proves two distinct times.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) minutes.add(alarm.getTriggerAtMs() / 60000L);
        assertEquals(2, minutes.size());
        assertTrue(minutes.contains(at(2099, 3, 14, 10, 0)));
        assertTrue(minutes.contains(at(2099, 6, 6, 18, 30)));
        // The 2001 row lies in the past and must have been skipped, not scheduled to fire at once.
        assertFalse(minutes.contains(at(2001, 1, 1, 10, 0)));

        // The alarm reaches the registered receiver, which shows the row's message.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        // The alarm's PendingIntent must name the receiver class explicitly as its component.
        assertEquals(GlobalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly with the saved intent rather than waiting for the alarm
        // to fire.
        new GlobalNotificationReceiver().onReceive(app, fired);

        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, shown.size());
        // The posted EXTRA_TEXT equals the intent's "message" extra, so the receiver carries the
        // row's message into the notification.
        assertEquals(fired.getStringExtra("message"),
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Notifications turned off: neither alarm stays set.
        GlobalNotification.setNotificationEnable(false, "xml/notifications.xml");
        // Turning notifications off must cancel every alarm already set, not only stop new ones
        // being scheduled.
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rowsScheduledAgainAfterClearingStayLive() {
        Context app = GlobalContext.context();

        // Scheduled, cleared (notifications off), then scheduled again (back on).
        GlobalNotification.clearLocalNotification();
        GlobalNotification.registerLocalNotification("xml/notifications.xml");
        GlobalNotification.clearLocalNotification();
        // A second register after a clear is the off-then-on sequence the settings switch can
        // produce.
        GlobalNotification.registerLocalNotification("xml/notifications.xml");

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Exactly two alarms: the clear removed the first round, so the second round did not add
        // duplicates.
        assertEquals(2, alarms.size());
        // Each remaining PendingIntent must be live; an intent left cancelled by the earlier clear
        // would never fire.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) assertFalse(shadowOf(alarm.operation).isCanceled());
    }

    @Test
    public void shownDraftReminderIsRemovedByTheAppsOwnRemoval() {
        Context app = GlobalContext.context();
        shadowOf(GlobalContext.context().getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        HashMap<String, String> draft = new HashMap<>();
        draft.put("type", "day");
        draft.put("year", "2099");
        // Every field travels as a string in the map, and the month is passed exactly as "0".
        draft.put("month", "0");
        draft.put("day", "1");
        draft.put("hour", "9");
        draft.put("minute", "0");
        draft.put("key", "draft-reminder");
        draft.put("message", "Your draft is waiting");
        // Schedules an alarm from the map; the key "draft-reminder" is what removal uses later.
        StudioManager.addDraftNotification(draft);

        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Delivers the earliest scheduled alarm's intent straight to the receiver, which posts one
        // notification.
        new GlobalNotificationReceiver().onReceive(app, shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent());
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());

        // Removing by the same key must also take down the notification already shown, not only
        // the alarm.
        StudioManager.removeDraftNotification("draft-reminder");
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
