/*
 * Tracks dated in-app promotions and a separate interval-based general event, keeping their state
 * in shared preferences. getInAppEventList parses the list from inAppEventPath once and caches it.
 * If today mode is enabled, it rewrites the first entry's date to today. inAppEventPeriodCheck
 * then picks inAppEventKey: the first "day" entry dated today that has not started, or whose
 * countdown is still running. Started promotions are stored as a JSON string array of keys.
 * inAppEventStart appends the current key, resets the countdown and cancels that key's pending
 * notification. The interval methods combine a stored counter and a last-shown time to decide when
 * a general event is due.
 */
package com.privodex.payment.inapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import androidx.core.app.NotificationManagerCompat;

import com.privodex.GlobalContext;
import com.privodex.GlobalNotification;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InAppServiceEvent {

    /**
     * getEventType derives these types from substrings of a key; NONE means there is no key or no
     * substring matched.
     */
    public enum InAppServiceEventType {
        NONE,
        SUMMER,
        VALENTINE,
        BLACK_FRIDAY,
        XMAS,
        MAY,
        SEP,
        TODAY,
        SPECIAL,
    }

    // ---------------------------------------------- //
    // 프로모션.
    // ---------------------------------------------- //

    public static void registerEventTodayEnabled(boolean eventTodayEnabled) {
        // Read only while getInAppEventList parses the list, so it has to be set before the first
        // load to have any effect.
        staticEventTodayEnabled = eventTodayEnabled;
    }

    /**
     * If the list was already parsed, the cached list is returned and the new path is never read.
     */
    public static List registerEventInAppPath(Context context, String eventPath) {
        inAppEventPath = eventPath;
        return getInAppEventList(context);
    }

    /**
     * Preference key holding the JSON array of started promotion keys.
     */
    private static final String kInAppEvent = "InAppEvent";

    private static boolean staticEventTodayEnabled = false;

    /**
     * Rewrites stored keys so "sep" or "may" becomes "today", e.g. "event_may" becomes
     * "event_today"; "sep" is tested first, so a key containing both only has "sep" replaced. When
     * nothing is stored, nothing is written back.
     */
    public static void migrationEventKeys(Context context) {
        ArrayList<String> eventKeys = getStringArrayPref(context, kInAppEvent);
        if (!eventKeys.isEmpty()) {
            ArrayList<String> eventKeysNew = new ArrayList<>();
            for (int i = 0; i < eventKeys.size(); i++) {
                String eventKey = eventKeys.get(i);
                if (eventKey.contains("sep")) {
                    eventKey = eventKey.replace("sep", "today");
                } else if (eventKey.contains("may")) {
                    eventKey = eventKey.replace("may", "today");
                }

                eventKeysNew.add(eventKey);
            }
            setStringArrayPref(context, kInAppEvent, eventKeysNew);
        }
    }

    /**
     * Null until the first getInAppEventList call; while null, inAppEventPeriodCheck returns
     * early.
     */
    public static List<Map<String, String>> inAppEventList;

    /**
     * The parse, the optional today rewrite and the period check all run only on the first call;
     * later calls return the cached list unchanged.
     */
    public static List getInAppEventList(Context context) {
        if (inAppEventList == null) {
            inAppEventList = GlobalNotification.parse(inAppEventPath);
            if (staticEventTodayEnabled) {
                // Only a HashMap entry is rewritten: it is copied, and its year, month, day and
                // hour are replaced with today's values, so a "day" entry matches today in
                // inAppEventPeriodCheck.
                Object object = inAppEventList.get(0);
                if (object instanceof HashMap) {
                    Map<String, String> eventData = new LinkedHashMap<>((HashMap)object);
                    Date date = new Date();
                    eventData.put("month", (String) DateFormat.format("MM", date));
                    eventData.put("hour", (String) DateFormat.format("HH", date));
                    eventData.put("day", (String) DateFormat.format("dd", date));
                    eventData.put("year", (String) DateFormat.format("yyyy", date));
                    // The copy is put back at index 0, so it is still checked first and wins over
                    // other entries dated today.
                    inAppEventList.remove(0);
                    inAppEventList.add(0, eventData);
                }
            }
            InAppServiceEvent.inAppEventPeriodCheck(context);
        }
        return inAppEventList;
    }

    /**
     * Returns null for premium owners or when no list is loaded. Otherwise it returns a copy with
     * entries removed whose key matches a started key, ignoring case, but only while
     * isAvailableEvent is false.
     */
    public static List getInAppEventNotificationDatas(Context context) {
        if (GlobalPayment.ownedPremium()) {
            return null;
        }
        if (inAppEventList != null && inAppEventList.size() > 0) {

            List returnList = new ArrayList(inAppEventList);
            ArrayList<String> eventKeys = getStringArrayPref(context, kInAppEvent);
            if (eventKeys == null)
                return returnList;

            // Iterating from the end lets remove(i) drop an entry without shifting entries that
            // have not been visited yet.
            for (int i = returnList.size() - 1; i >= 0; i--) {
                Map eventData = (Map) returnList.get(i);
                for (int z = 0; z < eventKeys.size(); z++) {
                    String eventKey = eventKeys.get(z);
                    String eventDataKey = (String) eventData.get("key");
                    if (eventKey.equalsIgnoreCase(eventDataKey)) {
                        // 프로모션이 활성화 되어있는 상태는 제외.
                        if (!isAvailableEvent(context)) {
                            returnList.remove(i);
                        }
                    }
                }
            }
            return returnList;
        }
        return null;
    }

    /**
     * Path handed to GlobalNotification.parse on the first load only.
     */
    public static String inAppEventPath;

    /**
     * Returns null when the refreshed key is null or already started, so a caller gets a key only
     * for a promotion that still has to be started.
     */
    public static String availableInAppEvent(Context context) {
        inAppEventPeriodCheck(context);

        // 시작하지 않았으면 키를 넘겨준다.
        return !isInAppEventStarted(context) ? inAppEventKey : null;
    }

    /**
     * Selected promotion key; it is read by inAppEventStart, getEventType and isInAppEventStarted,
     * and is null when no entry matches today.
     */
    public static String inAppEventKey;

    /**
     * For premium owners, or before the list loads, the previous key is kept. Otherwise the key is
     * cleared and entries are scanned in order; only type "day" entries count. A missing or
     * non-numeric field throws, and the catch keeps whatever key was set before the failure.
     */
    private static String inAppEventPeriodCheck(Context context) {
        if (GlobalPayment.ownedPremium() || inAppEventList == null) {
            return inAppEventKey;
        }

        inAppEventKey = null;

        try {
            Date date = Calendar.getInstance().getTime();

            for (Map<String, String> periodData : inAppEventList) {
                String type = periodData.get("type");

                if (type.equals("day")) {
                    int year = Integer.parseInt(periodData.get("year"));
                    int month = Integer.parseInt(periodData.get("month"));
                    int day = Integer.parseInt(periodData.get("day"));
                    Calendar currentCalendar = Calendar.getInstance();
                    // Calendar months start at zero, so a stored month of "12" becomes index 11.
                    currentCalendar.set(year, month - 1, day);
                    Date startDate = currentCalendar.getTime();

                    // Both dates are cut to local midnight, and entries before or after today are
                    // skipped, so only the exact calendar day matches regardless of the hour.
                    date = getZeroTimeDate(date);
                    startDate = getZeroTimeDate(startDate);
                    if (date.before(startDate) || date.after(startDate)) {
                        continue;
                    }

                    String key = periodData.get("key");

                    // 이벤트 시작했는지 여부 판단해서 시작하지 않았다면 start를 하기 위해서 로직 추가.
                    boolean isStart = InAppServiceEvent.isInAppEventStarted(context, key);
                    // The break makes the first qualifying entry win.
                    if (!isStart || isStart && GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                        inAppEventKey = key;
                        break;
                    } else {
                        // 프로모션 시작했는데 카운트 종료된 경우엔 null.
                        if (isStart && GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration()) && inAppEventKey != null) {
                            inAppEventKey = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return inAppEventKey;
    }

    /**
     * Does nothing without a selected key. Otherwise it resets the countdown first and appends the
     * key to the started list without checking for duplicates. If the key has a notification id,
     * it cancels both the posted notification and its alarm, then drops the id.
     */
    public static void inAppEventStart(Context context) {
        if (inAppEventKey != null) {
            // 프로모션 이벤트 시작시 기본 타임 리셋.
            GlobalPayment.countDownResetTime();
            // 프로모션 키 저장.
            ArrayList<String> eventKeys = getStringArrayPref(context, kInAppEvent);
            eventKeys.add(inAppEventKey);
            setStringArrayPref(context, kInAppEvent, eventKeys);

            if (GlobalNotification.notificationIds.containsKey(inAppEventKey)) {
                int requestCode = Integer.parseInt(GlobalNotification.notificationIds.get(inAppEventKey));
                NotificationManagerCompat.from(context).cancel(requestCode);
                final Intent alarmIntent = new Intent(context, GlobalNotification.sharedBroadcastReceiverClass);
                AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // The PendingIntent uses the same request code and receiver class so AlarmManager
                // can match the scheduled alarm.
                alarms.cancel(PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                GlobalNotification.notificationIds.remove(inAppEventKey);
            }
        }
    }

    /**
     * Returns a new Date at 00:00:00.000 local time on the same day.
     */
    private static Date getZeroTimeDate(Date date) {
        Date returnDate = date;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(returnDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        returnDate = calendar.getTime();

        return returnDate;
    }

    public static boolean isInAppEventStarted(Context context) {
        return isInAppEventStarted(context, inAppEventKey);
    }

    public static boolean isInAppEventStarted(Context context, String key) {
        // Matching is exact here, unlike the case-insensitive match in
        // getInAppEventNotificationDatas; a null key never matches.
        ArrayList<String> eventKeys = getStringArrayPref(context, kInAppEvent);
        return eventKeys != null && eventKeys.contains(key);
    }

    // ---------------------------------------------- //
    // 체크.
    // ---------------------------------------------- //

    public static boolean isAvailableEvent(Context context) {
        // True when a key of a known type is selected but not yet started, or when it has started
        // and the countdown is still available.
        boolean isStart = isInAppEventStarted(context);

        return (getEventType() != InAppServiceEventType.NONE && !isStart) || (isStart && GlobalPayment.countDownAvailable());
    }

    // ---------------------------------------------- //
    // 데이터 저장.
    // ---------------------------------------------- //

    private static ArrayList<String> getStringArrayPref(Context context, String key) {
        // A missing preference or invalid JSON yields an empty list rather than null.
        SharedPreferences preferences = GlobalPreferences.getSharedPreferences(context);
        String json = preferences.getString(key, null);
        ArrayList<String> urls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return urls;
    }

    private static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences.Editor editor = GlobalPreferences.getSharedPreferences(context).edit();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            jsonArray.put(values.get(i));
        }
        // An empty list stores null instead of "[]", so a later read treats the key as absent;
        // commit writes synchronously.
        if (!values.isEmpty()) {
            editor.putString(key, jsonArray.toString());
        }
        else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    // 이벤트 타입 가져오기.
    public static InAppServiceEventType getEventType() {
        return getEventType(inAppEventKey);
    }

    // 이벤트 타입 가져오기.
    public static InAppServiceEventType getEventType(String key) {
        // Tests run in order and the first match wins: a key with both "xmas" and "today" is XMAS,
        // and "may" or "sep" is tested before "today".
        InAppServiceEventType eventType = InAppServiceEventType.NONE;

        if (key != null) {
            if (key.contains("summer")) {
                eventType = InAppServiceEventType.SUMMER;
            } else if (key.contains("valentine")) {
                eventType = InAppServiceEventType.VALENTINE;
            } else if (key.contains("blackfriday")) {
                eventType = InAppServiceEventType.BLACK_FRIDAY;
            } else if (key.contains("xmas")) {
                eventType = InAppServiceEventType.XMAS;
            } else if (key.contains("may")) {
                eventType = InAppServiceEventType.MAY;
            } else if (key.contains("sep")) {
                eventType = InAppServiceEventType.SEP;
            } else if (key.contains("today")) {
                eventType = InAppServiceEventType.TODAY;
            } else if (key.contains("special")) {
                eventType = InAppServiceEventType.SPECIAL;
            }
        }

        return eventType;
    }

    // ---------------------------------------------- //
    // 일반 이벤트/프로모션.
    // ---------------------------------------------- //

    private static final String INTERVAL_EVENT_COUNT_KEY = "kJBNeoInAppIntervalEventCount";
    /**
     * The last-shown time is stored as a long taken from Time.now().value.
     */
    private static final String INTERVAL_EVENT_TIME_KEY = "kJBNeoInAppIntervalEventTime";

    /**
     * Serves as both the counter floor and its increment; stored counts of 0 or below read back as
     * this value.
     */
    private static final int INTERVAL_EVENT_START_COUNT = 1;

    /**
     * Defaults apply while the overrides hold -1: every third count, and 86400 seconds (one day).
     */
    private static final int INTERVAL_EVENT_DEFAULT_COUNT = 3;
    private static final double INTERVAL_EVENT_DEFAULT_SECONDS = 60 * 60 * 24;

    /**
     * A value of -1 means the matching default constant is used.
     */
    private static int intervalEventCount = -1;
    private static double intervalEventSeconds = -1;

    // 프로모션에서 이벤트 제외되는 간격 (단위: 카운트)
    public static int getIntervalEventCount() {
        return InAppServiceEvent.intervalEventCount > -1 ? InAppServiceEvent.intervalEventCount : INTERVAL_EVENT_DEFAULT_COUNT;
    }

    // 프로모션에서 이벤트 제외되는 간격 (단위: 초)
    public static double getIntervalEventSeconds() {
        return InAppServiceEvent.intervalEventSeconds > -1 ? InAppServiceEvent.intervalEventSeconds : INTERVAL_EVENT_DEFAULT_SECONDS;
    }

    // 마지막 일반 이벤트 시작 전 프로모션 카운트.
    public static int getLastIntervalEventCount() {
        int count = GlobalPreferences.getInt(INTERVAL_EVENT_COUNT_KEY);
        return count <= 0 ? INTERVAL_EVENT_START_COUNT : count;
    }

    // 마지막 일반 이벤트 시작 시간.
    public static Time getLastIntervalEventTime() {
        Time time = GlobalPreferences.getTime(INTERVAL_EVENT_TIME_KEY);
        return time == null ? Time.zero() : time;
    }

    // 프로모션 카운트 값 저장.
    public static void syncLastIntervalEventCount(boolean willReset) {
        // A reset stores 1; otherwise the stored count goes up by one, e.g. 3 becomes 4.
        int count = INTERVAL_EVENT_START_COUNT;
        if (!willReset) {
            count = getLastIntervalEventCount() + INTERVAL_EVENT_START_COUNT;
        }
        int finalCount = count;
        GlobalPreferences.editPreferences((e)->{
            e.putInt(INTERVAL_EVENT_COUNT_KEY, finalCount);
        });
    }

    // 이벤트 보고 난 시간정보 저장.
    public static void syncLastIntervalEventTime() {
        GlobalPreferences.editPreferences((e)->{
            e.putLong(INTERVAL_EVENT_TIME_KEY, Time.now().value);
        });
    }

    // 다음 이벤트가 시작되어야할 타이밍인지?
    public static boolean availableIntervalEventCount() {
        // Due when the count is a multiple of the interval: with 3, counts 3, 6 and 9 leave
        // remainder 0, while the starting 1 does not.
        return getLastIntervalEventCount() % getIntervalEventCount() == INTERVAL_EVENT_START_COUNT - 1;
    }

    // 이전 프로모션 시간과의 간격 (단위: 초)
    public static boolean availableIntervalEventTime() {
        // Worked example: stored 10:00 yesterday and now 10:01 today gives 86460 seconds, which is
        // over 86400, so the result is true if no promotion type is selected.
        Time lastEventTime = getLastIntervalEventTime();

        // 기본 시간이면 설치 날짜로 강제 업데이트.
        Time zeroTime = Time.zero();
        // A stored time on the same day as Time.zero() means nothing was saved. In that case the
        // time becomes now if the app was first installed today or a promotion is selected, which
        // delays the first general event by a full interval. Otherwise the zero time stays, so the
        // elapsed time is huge and the time check passes.
        if (isSameDate(new Date(lastEventTime.value), new Date(zeroTime.value))) {
            PackageManager packageManager = GlobalContext.context().getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(GlobalContext.context().getPackageName(), 0);
                if (isSameDate(new Date(packageInfo.firstInstallTime), new Date()) || getEventType() != InAppServiceEventType.NONE) {
                    // 이벤트 값이 같으면 초기설치 + 프로모션 타이밍이었던것임. 오늘날짜로 업데이트.
                    syncLastIntervalEventTime();
                    lastEventTime = getLastIntervalEventTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 이전 이벤트 종료 시간으로 부터의 간격.
        double secondsPassed = Time.now().subtract(lastEventTime).getSeconds();

        return secondsPassed > getIntervalEventSeconds() && getEventType() == InAppServiceEventType.NONE;
    }

    /**
     * Compares year, month and day in the default calendar and time zone; time of day is ignored.
     */
    private static boolean isSameDate(Date d1, Date d2) {
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);

        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);

        boolean sameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean sameMonth = cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean sameDay = cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);

        return sameYear && sameMonth && sameDay;
    }

    // 일반 프로모션 이벤트 제공 여부.
    public static boolean availableIntervalEvent() {
        // Short-circuit order means availableIntervalEventTime, which may write preferences, runs
        // only when no promotion is available and the counter is due.
        return !isAvailableEvent(GlobalContext.context()) && availableIntervalEventCount() && availableIntervalEventTime();
    }

}
