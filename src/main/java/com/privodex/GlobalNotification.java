/*
 * Schedules, shows and cancels local notifications with AlarmManager. register must run first: it
 * stores the icon, title and receiver class, creates an empty key-to-alarm map and, on Android O
 * and later, creates the notification channel. Schedule tables are read from an XML asset by
 * parse, filtered to future dated events by loadAppNotification and handed to addNotification.
 * addNotification takes fresh message and alarm ids from shared preferences and sets an exact
 * alarm aimed at the receiver class, carrying the bundle that receiveLocalNotification turns into
 * a notification. clearLocalNotification and removeNotification undo scheduling by rebuilding
 * matching pending intents from the same receiver class and alarm ids.
 */
package com.privodex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.lang.Log;
import com.privodex.util.AssetUtil;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GlobalNotification {

    // Constants
    private static final String TAG = "GlobalNotification";

    /**
     * Receiver class that every alarm pending intent targets, set by register. While it is null,
     * addNotification schedules nothing and clearLocalNotification only cancels shown
     * notifications.
     */
    public static Class sharedBroadcastReceiverClass;

    /**
     * Icon and title given to register, applied to every notification receiveLocalNotification
     * builds.
     */
    private static int sharedIconId;
    private static String sharedTitleName;

    /**
     * Maps each key (the actionAndLot argument) to the alarm id, as a decimal string, of its
     * latest scheduled alarm, so a new alarm for the same key replaces the old one. Held only in
     * memory: register replaces it with an empty map and clearLocalNotification empties it.
     */
    public static HashMap<String, String> notificationIds;

    /**
     * Base of the alarm id sequence. addNotification hands out ids from one above it, so after a
     * reset the first alarm gets 101124 and the next 101125. It is also the fallback id when a
     * bundle has no alarmId.
     */
    public static int DEFAULT_ALARM_ID = 101123;
    public static int REQUEST_CODE = DEFAULT_ALARM_ID;
    /**
     * Base of the message id sequence, 100000 above the alarm base (201123), so the first message
     * id after a reset is 201124.
     */
    public static int DEFAULT_MESSAGE_ID = DEFAULT_ALARM_ID + 100000;

    /**
     * Shows the notification of a fired alarm (the bundle addNotification scheduled), titled and
     * iconed as registered; a tap opens the app's launcher screen.
     */
    public static void receiveLocalNotification(Bundle bundle) {
        // Without a message key nothing is posted.
        if (bundle == null || !bundle.containsKey("message"))
            return;

        Context context = GlobalContext.context();
        // Shown under its alarm id, the id removeNotification cancels.
        int alarmId = Integer.parseInt(bundle.getString("alarmId", String.valueOf(DEFAULT_ALARM_ID)));

        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The alarm id doubles as the request code, so each notification keeps its own content
        // intent; FLAG_UPDATE_CURRENT refreshes a reused code's extras with this bundle. With no
        // launcher intent the notification is posted with no tap action.
        PendingIntent contentIntent = (launchIntent == null) ? null : PendingIntent.getActivity(context, alarmId,
                launchIntent.putExtras(bundle), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id must equal the one register used to create the channel on Android O and
        // later.
        Notification notification = new NotificationCompat.Builder(context, getNotificationChannelId())
                .setSmallIcon(sharedIconId)
                .setContentTitle(sharedTitleName)
                .setContentText(bundle.getString("message"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        try {
            NotificationManagerCompat.from(context).notify(alarmId, notification);
        } catch (SecurityException exception) {
            // Notifications not allowed (POST_NOTIFICATIONS denied).
            exception.printStackTrace();
        }
    }

    /**
     * Reads an XML asset with SAX and returns one attribute map per element that has attributes,
     * in document order. a_message_key is looked up with GlobalResource.getString and stored under
     * message, and a_action likewise under action; the original keys stay in the map. On any
     * failure the stack trace is printed and the maps gathered so far are returned, so the result
     * is never null but may be empty.
     */
    public static List<Map<String, String>> parse(final String notificationTablePath) {
        final List<Map<String, String>> collectionList = new LinkedList<>();
        try {
            // Get table file input stream and parsing.
            InputStream inputStream = AssetUtil.open(notificationTablePath);
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream,
                    new DefaultHandler() {
                        public void startElement(String uri, String localName, String qName,
                                                 Attributes attrs) throws SAXException {
                            // Collect the attributes of this element.
                            if (localName != null) {
                                Map<String, String> attributeMap = new HashMap<>();
                                for (int index = 0; index < attrs.getLength(); index++) {
                                    attributeMap.put(attrs.getLocalName(index),
                                            attrs.getValue(index));
                                }

                                // if message data is resource code.
                                if (attributeMap.containsKey("a_message_key")) {
                                    String messageKey = attributeMap.get("a_message_key");
                                    attributeMap.put("message",
                                            GlobalResource.getString(messageKey));
                                }

                                // if action data is resource code.
                                if (attributeMap.containsKey("a_action")) {
                                    String actionKey = attributeMap.get("a_action");
                                    attributeMap.put("action",
                                            GlobalResource.getString(actionKey));
                                }

                                // Elements without attributes add nothing to the list.
                                if (!attributeMap.isEmpty()) {
                                    collectionList.add(attributeMap);
                                }
                            }
                        }
                    });
        } catch(Exception exception) {
            exception.printStackTrace();
        }

        return collectionList;
    }

    private GlobalNotification() {
    }

    /**
     * Must run before addNotification, which uses the map created here. Calling it again replaces
     * notificationIds with an empty map, so the keys of alarms already scheduled are forgotten
     * while the alarms themselves stay set.
     */
    public static void register(int notificationImageId,
                                String notificationTitleName,
                                Class broadcastMessageService) {
        Application application = GlobalContext.context().getApplication();
        sharedTitleName = notificationTitleName;
        sharedIconId = notificationImageId;
        sharedBroadcastReceiverClass = broadcastMessageService;

        notificationIds = new HashMap<>();

        // Channels exist only from Android O, so earlier versions post without one. Private
        // lockscreen visibility hides the notification's content on a secure lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(getNotificationChannelId(), getNotificationChannelName(), importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Cancels everything on the calling thread, then parses and schedules the table on a new
     * thread, so the clear always finishes before new alarms are set.
     */
    public static void registerLocalNotificationOnBackground(final String notificationTablePath) {
        clearLocalNotification();

        GlobalThread.runAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        registerLocalNotification(notificationTablePath);
                    }
                }, GlobalThread.Type.NEW);
    }

    /**
     * Same as above, but once the table is scheduled the completion handler schedules eventDatas
     * too. Each list is capped separately at 50 future alarms, so up to 100 may be set.
     * clearLocalNotification still covers them all because it cancels every id handed out since
     * the last reset.
     */
    public static void registerLocalNotificationOnBackground(final String notificationTablePath, final List<Map<String, String>> eventDatas) {
        clearLocalNotification();

        GlobalThread.runAsync(
                new Runnable() {
                    @Override
                    public void run() {
                        registerLocalNotification(notificationTablePath, new Runnable() {
                            @Override
                            public void run() {
                                loadAppNotification(eventDatas, null);
                            }
                        });
                    }
                }, GlobalThread.Type.NEW);
    }

    public static void registerLocalNotification(String notificationTablePath) {
        registerLocalNotification(notificationTablePath, null);
    }

    /**
     * Runs synchronously on the caller's thread. It parses the table, passes any studio draft
     * notification data to StudioManager.addDraftNotification, then schedules the table and runs
     * completionHandler once scheduling ends.
     */
    public static void registerLocalNotification(String notificationTablePath, Runnable completionHandler) {
        // Get local notification table.
        List<Map<String, String>> noticeTable = parse(notificationTablePath);

        Map<String, String> noticeDraftTable = StudioManager.getDraftNotificationData();
        if (noticeDraftTable != null) {
            StudioManager.addDraftNotification(noticeDraftTable);
        }

        // Load notifications.
        if (noticeTable != null) {
            loadAppNotification(noticeTable, completionHandler);
        }
    }

    /**
     * Schedules up to 50 entries whose type is day and whose date is still in the future; past
     * entries and other types are skipped without counting. A null list only runs the handler. Any
     * exception, such as from a missing or non-numeric field, is printed and ends the loop. The
     * handler then does not run, but alarms already set stay set.
     */
    private static void loadAppNotification(final List<Map<String, String>> eventDatas, Runnable completionHandler) {
        if (eventDatas == null) {

            if (completionHandler != null) {
                completionHandler.run();
            }

            return;
        }

        final int maxAlarmCount = 50;
        int alarmCount = 0;

        Date curDate = new Date();
        try {
            if (eventDatas.size() > 0) {
                // Schedule at most maxAlarmCount future events.
                for (Map<String, String> noticeData : eventDatas) {
                    if (alarmCount >= maxAlarmCount)
                        break;

                    // Parsing events.
                    String type = noticeData.get("type");

                    if (type.equals("day")) {
                        int year = Integer.parseInt(noticeData.get("year"));
                        int month = Integer.parseInt(noticeData.get("month"));
                        int day = Integer.parseInt(noticeData.get("day"));

                        int hour = Integer.parseInt(noticeData.get("hour"));
                        int minute = Integer.parseInt(noticeData.get("minute"));

                        String eventText = noticeData.get("action");

                        Calendar cal = Calendar.getInstance();
                        // Calendar months are zero-based, so month 3 becomes index 2 (March).
                        // Seconds and milliseconds keep the current time's values from
                        // getInstance: a 9:30 event read at 8:15:42 fires at 9:30:42.
                        cal.set(year, month - 1, day, hour, minute);
                        Date eventDate = cal.getTime();
                        if (eventDate.after(curDate)) {
                            String message = noticeData.get("message");
                            String key = noticeData.get("key");
                            // The entry's key becomes the replacement key, so a later entry with
                            // the same key replaces this alarm. The action text travels as the
                            // extra string, and no banner is passed.
                            addNotification(eventDate, message, null, key, eventText);
                            alarmCount++;
                        }
                    }
                }
            }

            if (completionHandler != null) {
                completionHandler.run();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Acts only when the state changes: enabling reschedules from the table in the background, and
     * disabling cancels everything. The flag reads as true until first stored and is then
     * committed synchronously.
     */
    public static void setNotificationEnable(boolean enabled, String notificationTablePath) {
        if (isNotificationEnable() != enabled) {
            if (enabled) {
                registerLocalNotificationOnBackground(notificationTablePath);
            } else {
                clearLocalNotification();
            }

            GlobalPreferences.getSharedPreferences(GlobalContext.context()).edit()
                    .putBoolean("JBNotification_Enable", enabled)
                    .commit();
        }
    }

    /**
     * Used both when creating the channel and when building notifications, so the two always
     * agree.
     */
    public static String getNotificationChannelId() {
        return "Channel_Id";
    }

    /**
     * The channel name shown in system settings is the app's name.
     */
    private static String getNotificationChannelName() {
        return GlobalFeature.getAppName();
    }

    private static String getNotificationChannelDescription() {
        return "Channel Description";
    }

    public static boolean isNotificationEnable() {
        return GlobalPreferences.getSharedPreferences(GlobalContext.context()).getBoolean("JBNotification_Enable", true);
    }

    /**
     * Finds this package's launcher activity by querying every MAIN/LAUNCHER activity and taking
     * the first whose package name matches, ignoring case. With a match it returns a badge update
     * broadcast carrying package, activity and count. With none it returns an empty Intent, which
     * registerBadgeCount still broadcasts.
     */
    private static Intent getBadgeCountIntent(Context context, int badgeCount) {
        Application application = GlobalContext.context().getApplication();

        PackageManager packageManager = context.getPackageManager();

        String launcherClassName = null;
        Intent launcherQueryIntent = new Intent("android.intent.action.MAIN");
        launcherQueryIntent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(launcherQueryIntent, 0);
        for (ResolveInfo res : resolveInfos) {
            if (res.activityInfo.applicationInfo.packageName.equalsIgnoreCase(application.getPackageName())) {
                launcherClassName = res.activityInfo.name;
                break;
            }
        }

        if (launcherClassName != null) {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", application.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            intent.putExtra("badge_count", Integer.valueOf(badgeCount));
            return intent;
        }

        return new Intent();
    }

    public static void registerBadgeCount(Context context, int badgeCount) {
        Intent intent = getBadgeCountIntent(context, badgeCount);
        context.sendBroadcast(intent);
    }

    /**
     * Removes every notification this app shows. If a receiver class is registered, it also
     * cancels the alarms and resets both id counters and the key map; with no receiver class the
     * counters stay as they are.
     */
    public static void clearLocalNotification() {
        // Cancel all local notifications.
        NotificationManagerCompat.from(GlobalContext.context()).cancelAll();

        if (sharedBroadcastReceiverClass != null) {
            AlarmManager scheduler = (AlarmManager)GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);

            SharedPreferences sharedPref = GlobalPreferences.getSharedPreferences(GlobalContext.context());
            int alarmId = DEFAULT_ALARM_ID + 1;

            // Cancels every request code handed out since the last reset, and at least the 50
            // starting at the first alarm id addNotification hands out; 50 matches maxAlarmCount
            // in loadAppNotification.
            int alarmCount = Math.max(50, sharedPref.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID) - DEFAULT_ALARM_ID);
            // Example: a stored alarm id of 101193 gives max(50, 70) = 70 and cancels codes 101124
            // to 101193. A stored default gives 50 and cancels 101124 to 101173.
            for (int index=0; index<alarmCount; index++) {
                // Clear local notifications.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        GlobalContext.context(), alarmId + index, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (pendingIntent != null) {
                    // The alarm is matched by receiver class and request code, and extras are not
                    // compared, so this bare intent still cancels alarms whose intents carried
                    // bundles.
                    scheduler.cancel(pendingIntent);
                    pendingIntent.cancel();
                }
            }

            // Reset alarmId, notificationId.
            SharedPreferences.Editor editor = sharedPref.edit();
            // Written after the loop so the loop could read how many ids were handed out. The next
            // addNotification then starts again at 201124 and 101124.
            editor.putInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID);
            editor.putInt("JBNotificationAlarmId", DEFAULT_ALARM_ID);
            editor.commit();

            if (notificationIds != null) {
                notificationIds.clear();
            }
        }
    }

    /**
     * Overload that passes no extra string.
     */
    public static void addNotification(Date date, String message, String bannerImageUrl, String actionAndLot) {
        addNotification(date, message, bannerImageUrl, actionAndLot, null);
    }

    /**
     * Schedules one exact RTC wakeup alarm at date, allowed to fire while idle, for the registered
     * receiver. It increments and commits both persisted counters first, so ids keep rising across
     * restarts until clearLocalNotification resets them. The bundle holds the ids as strings, the
     * message and the time in epoch milliseconds; action, key and extra are added only when given.
     * Returns at once if no receiver class is registered.
     */
    public static void addNotification(Date date, String message, String bannerImageUrl, String actionAndLot, String otherControllerName) {
        if (sharedBroadcastReceiverClass == null)
            return;

        // Advance the message and alarm ids.
        SharedPreferences sharedPref = GlobalPreferences.getSharedPreferences(GlobalContext.context());
        int messageId = sharedPref.getInt("JBNotificationMessageId", DEFAULT_MESSAGE_ID) + 1;
        int alarmId = sharedPref.getInt("JBNotificationAlarmId", DEFAULT_ALARM_ID) + 1;

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("JBNotificationMessageId", messageId);
        editor.putInt("JBNotificationAlarmId", alarmId);
        editor.commit();

        // Create bundle for user notification.
        Bundle bundle = new Bundle();
        bundle.putString("messageId", String.valueOf(messageId));
        bundle.putString("alarmId", String.valueOf(alarmId));
        bundle.putString("message", message);
        bundle.putString("date", String.valueOf(date.getTime()));

        if (bannerImageUrl != null){
            bundle.putString("action", bannerImageUrl);
        }

        if (actionAndLot != null){
            bundle.putString("key", actionAndLot);
        }

        if ( otherControllerName != null){
            bundle.putString("extra", otherControllerName);
        }

        // Set pending intent for the broadcast receiver.
        Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
        intent.putExtras(bundle);
        // The alarm id is the request code, so each alarm gets its own pending intent instead of
        // updating an earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalContext.context(), alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /* AlarmManager 기존 알람 삭제하고 notificationIds 삭제 */
        String beforeAlarmIdStr = notificationIds.get(actionAndLot);
        if (beforeAlarmIdStr !=null && !beforeAlarmIdStr.isEmpty()){
            int beforeAlarmId = Integer.parseInt(beforeAlarmIdStr);

            /* remove noti */
            NotificationManagerCompat.from(GlobalContext.context()).cancel(beforeAlarmId);

            /* remove alarm */
            Intent removeIntent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
            // Rebuilt from the old alarm id with no extras; it still matches the earlier alarm
            // because extras are not compared.
            PendingIntent removePendingIntent = PendingIntent.getBroadcast(
                    GlobalContext.context(), beforeAlarmId, removeIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager scheduler = (AlarmManager)GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
            scheduler.cancel(removePendingIntent);
            notificationIds.remove(actionAndLot);

            Log.logInfo("findNoti removeNoti :  key:"+actionAndLot + " beforeAlarmId:"+ beforeAlarmId );
            /* remove alarm Done */
        }

        AlarmManager scheduler = (AlarmManager)GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
        scheduler.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);

        // Stored even when the key is null, since HashMap accepts one null key, so all calls with
        // no key share that slot.
        notificationIds.put(actionAndLot, "" + alarmId);
    }

    /**
     * Cancels the shown notification and the pending alarm for the key, then drops the key. Does
     * nothing before register or when the key has no alarm. The persisted id counters are left
     * unchanged.
     */
    public static void removeNotification(String actionAndLot) {
        if (notificationIds == null)
            return;

        String beforeAlarmIdStr = notificationIds.get(actionAndLot);
        if (beforeAlarmIdStr ==null || beforeAlarmIdStr.isEmpty()){
            return;
        }

        int beforeAlarmId = Integer.parseInt(beforeAlarmIdStr);

        /* remove noti */
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(GlobalContext.context());
        // Cancelling by alarm id works because receiveLocalNotification posts under the alarm id
        // from its bundle.
        notificationManager.cancel(beforeAlarmId);

        /* remove alarm */
        Intent intent = new Intent(GlobalContext.context(), sharedBroadcastReceiverClass);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(GlobalContext.context(), beforeAlarmId , intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager scheduler = (AlarmManager)GlobalContext.context().getSystemService(Context.ALARM_SERVICE);
        scheduler.cancel(pendingIntent);

        if (notificationIds != null && notificationIds.containsKey(actionAndLot)) {
            notificationIds.remove(actionAndLot);
        }
    }
}
