/*
 * Wraps Flurry analytics event logging, with an optional logcat echo. Three in-memory registries
 * live in static maps: sub-event routes, "ready" parameters saved ahead of an event, and the keys
 * of events already sent once. register must run first to set the sending, printing and
 * once-disabled flags; until then all three are false, so nothing is sent. Logging calls go
 * through sendEvent, which runs inside performSafety, so an exception is written to logcat instead
 * of propagating. The maps are plain HashMaps with no synchronization and last only for the
 * process lifetime. logText is separate and writes raw text to a timestamped file in the store
 * folder.
 */
package com.privodex;

import android.app.Application;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalLog {

    private static final String TAG = "GlobalLog";

    /**
     * True only after register with debugRegister false; gates every call to FlurryAgent.
     */
    private static boolean staticSending;
    /**
     * When true, events and their parameters are echoed to logcat at error level.
     */
    private static boolean staticPrinting;
    /**
     * When true, logAppOnce drops every event, including those with a null key.
     */
    private static boolean staticAppOnceDisabled;

    /**
     * Maps an event name to the parameters stored by readyEvent and read by logReadiedEvent.
     */
    private static Map<String, Map<String, String>> staticLogReadyParams = new HashMap<>();
    /**
     * Maps a supposed name to a map from sub key to the event name logged for that key.
     */
    private static Map<String, Map<String, String>> staticLogSubEventOptions = new HashMap<>();
    /**
     * Holds the once keys already logged by logAppOnce during this process.
     */
    private static Map<String, Boolean> staticLogSentEvents = new HashMap<>();

    public static HashMap<String, String> getParam(String k, String v) {
        HashMap<String, String> result = new HashMap<>();
        result.put(k, v);
        return result;
    }

    /**
     * Reads the arguments as key, value pairs, e.g. ("screen","home","tab","2") gives
     * {screen=home, tab=2}; a repeated key keeps its last value, and an odd count logs an error
     * and returns an empty map.
     */
    public static HashMap<String, String> getParams(String... values) {
        HashMap<String, String> result = new HashMap<>();
        int count = values.length / 2;
        if ((values.length % 2) == 0) {
            for (int i = 0; i < count; i++) {
                result.put(values[i*2], values[i*2+1]);
            }
        } else {
            android.util.Log.e(TAG, "PARSE ERROR");
        }
        return result;
    }

    public static List<String> parseList(String... values) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            result.add(values[i]);
        }
        return result;
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // 등록
    ///////////////////////////////////////////////////////////////////////////////////////////
    public static void register(String flurryMeasurementKey,
                                boolean captureUncaughtExceptions,
                                boolean debugRegister, boolean staticPrinting,
                                boolean staticAppOnceDisabled) {

        Application application = GlobalContext.context().getApplication();
        // Debug registration turns sending off entirely, so Flurry is never initialised in that
        // mode.
        GlobalLog.staticSending = !debugRegister;
        GlobalLog.staticPrinting = staticPrinting;
        GlobalLog.staticAppOnceDisabled = staticAppOnceDisabled;

        if (debugRegister) {
            android.util.Log.e(TAG, "DEBUG REGISTER !!!");
            android.util.Log.e(TAG, "DEBUG REGISTER !!!");
            android.util.Log.e(TAG, "DEBUG REGISTER !!!");
            android.util.Log.e(TAG, "DEBUG REGISTER !!!");
            android.util.Log.e(TAG, "DEBUG REGISTER !!!");
        }

        if (staticSending) {

            new FlurryAgent.Builder()
                    .withDataSaleOptOut(false)
                    .withCaptureUncaughtExceptions(captureUncaughtExceptions)
                    .withIncludeBackgroundSessionsInMetrics(true)
                    .withLogLevel(Log.VERBOSE)
                    .withPerformanceMetrics(FlurryPerformance.ALL)
                    .build(application, flurryMeasurementKey);
        }
    }

    /**
     * Copies the existing route map before adding keys, so a map obtained earlier is not changed;
     * a sub key registered again points to the newer event. A null supposed or event is ignored,
     * while subKeys must be non-null.
     */
    public static void registerSubEvent(String supposed, String event, List<String> subKeys) {
        if (supposed != null && event != null) {
            Map<String, String> subEventOptions = staticLogSubEventOptions.get(supposed);
            if (subEventOptions == null) {
                subEventOptions = new HashMap<>();
            } else {
                subEventOptions = new HashMap<>(subEventOptions);
            }
            for (String key : subKeys) {
                subEventOptions.put(key, event);
            }
            staticLogSubEventOptions.put(supposed, subEventOptions);
        }
    }

    public static void registerSubEvent(String supposed, String event, String... subKeys) {
        registerSubEvent(supposed, event, parseList(subKeys));
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // 로그
    ///////////////////////////////////////////////////////////////////////////////////////////
    public static void sendEvent(final String event, final boolean timed) {
        // Null events are dropped; the work runs synchronously on the calling thread, wrapped only
        // by performSafety, and timed is passed to Flurry as given.
        if (event != null) {
            performSafety(new Runnable() { @Override public void run() {
                if (staticPrinting) {
                    android.util.Log.e(TAG, "|@| ");
                    android.util.Log.e(TAG, "|@| " + "JBLOG >> " + event + " (SENT)");
                }
                if (staticSending) {
                    FlurryAgent.logEvent(event, timed);
                }
            }});
        }
    }

    public static void sendEvent(final String event, final Map<String, String> params, final boolean timed) {
        if (event != null) {
            performSafety(new Runnable() { @Override public void run() {
                if (staticPrinting) {
                    android.util.Log.e(TAG, "|@| ");
                    android.util.Log.e(TAG, "|@| " + "JBLOG >> " + event + " (SENT)");
                    // params must be non-null when printing is on; a null map throws here, and
                    // performSafety only logs it.
                    for (String key : params.keySet()) {
                        android.util.Log.e(TAG, "|@| " + "----- >> " + key + " : " + params.get(key));
                    }
                }
                if (staticSending) {
                    FlurryAgent.logEvent(event, params, timed);
                }
            }});
        }
    }

    /**
     * The first call stores the caller's map itself; later calls copy the stored map and merge
     * into the copy, with new values winning, e.g. {a=1} then {a=2,b=3} leaves {a=2,b=3}. A null
     * key is ignored.
     */
    public static void readyEvent(String key, Map<String, String> params) {
        if (key != null) {
            if (!staticLogReadyParams.containsKey(key)) {
                staticLogReadyParams.put(key, params);
            } else {
                Map<String, String> localParams = staticLogReadyParams.get(key);
                localParams = new HashMap<>(localParams);
                localParams.putAll(params);
                staticLogReadyParams.put(key, localParams);
            }
        }
    }

    public static void logEvent(String event) {
        logEvent(event, false);
    }

    public static void logEvent(String event, boolean timed) {
        sendEvent(event, timed);
    }

    public static void logEvent(String event, Map<String, String> params) {
        logEvent(event, params, false);
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        sendEvent(event, params, timed);
    }

    /**
     * Shorthand for pair-style parameters parsed through getParams; the event is always untimed.
     */
    public static void logEvent(String event, String... params) {
        logEvent(event, getParams(params));
    }

    /**
     * Sends the routed event with one parameter subKey=subKeyValue, e.g. after
     * registerSubEvent("menu","menu_click","home"), logSubEvent("menu","home","on") sends
     * menu_click with {home=on}. Any null argument or missing route sends nothing.
     */
    public static void logSubEvent(String supposed, String subKey, final String subKeyValue) {
        if (supposed != null && subKey != null) {
            Map<String, String> supposedSubEventOptions = staticLogSubEventOptions.get(supposed);
            if (supposedSubEventOptions != null) {
                final String eventName = supposedSubEventOptions.get(subKey);
                if (eventName != null && subKeyValue != null) {
                    sendEvent(eventName, getParam(subKey, subKeyValue), false);
                }
            }
        }
    }

    public static void logReadiedEvent(String event, boolean resetReadied) {
        logReadiedEvent(event, null, resetReadied);
    }

    public static void logReadiedEvent(final String event, final Map<String, String> params, final boolean resetReadied) {
        if (event != null) {
            // Does nothing unless readyEvent stored parameters under this exact event name.
            if (staticLogReadyParams.containsKey(event)) {
                performSafety(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> localParams = staticLogReadyParams.get(event);
                        // Merges into a copy, so extra params override ready ones without changing
                        // the stored map.
                        localParams = new HashMap<>(localParams);
                        if (params != null) {
                            localParams.putAll(params);
                        }

                        // Removal happens before sending, so the next call finds nothing ready
                        // until readyEvent runs again; these reset lines reach logcat whatever
                        // staticPrinting is set to.
                        if (resetReadied) {
                            android.util.Log.e(TAG, "|@| ");
                            android.util.Log.e(TAG, "|@| " + "JBLOG RESET READY:" + event);
                            staticLogReadyParams.remove(event);
                        }

                        sendEvent(event, localParams, false);
                    }
                });
            }
        }
    }

    public static void logReadiedEvent(String event, final String key) {
        logReadiedEvent(event, key, new HashMap<String, String>());
    }

    /**
     * Sends only the single ready value under key plus the extra params, and never clears the
     * ready store; an extra param with the same key replaces the ready value.
     */
    public static void logReadiedEvent(final String event, final String key, final Map<String, String> params) {
        if (event != null) {
            if (staticLogReadyParams.containsKey(event)) {
                final Map<String, String> readyParams = staticLogReadyParams.get(event);
                // Nothing is sent if this key was never readied for the event.
                if (readyParams.containsKey(key)) {
                    performSafety(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> sendParams = new HashMap<>();
                            sendParams.put(key, readyParams.get(key));
                            if (params != null) {
                                sendParams.putAll(params);
                            }
                            sendEvent(event, sendParams, false);
                        }
                    });
                }
            }
        }
    }

    public static void logReadiedEvent(String event, String key, String... params) {
        logReadiedEvent(event, key, getParams(params));
    }

    /**
     * A non-null once key lets the event through only on the first call in the process; later
     * calls log "ALREADY SENT" when printing is on. With a null key the event is logged every
     * time.
     */
    public static void logAppOnce(String onceKey, String event, Map<String, String> params) {
        if (!staticAppOnceDisabled) {
            if (onceKey != null && event != null) {
                onceKey = new String(onceKey);
                Boolean sentEvents = staticLogSentEvents.get(onceKey);
                if (sentEvents != null && sentEvents == true) {
                    if (staticPrinting) {
                        android.util.Log.e(TAG, "|@| ");
                        android.util.Log.e(TAG, "|@| " + "JBLOG >> " + event + " (FAILED : ALREADY SENT)");
                    }
                } else {
                    logEvent(event, params);
                    // The key is marked after logEvent returns, and sendEvent catches its own
                    // exceptions, so a send that threw is still marked as sent.
                    staticLogSentEvents.put(onceKey, true);
                }
            } else {
                logEvent(event, params);
            }
        }
    }

    public static void logAppOnce(String onceKey, String event, String... params) {
        logAppOnce(onceKey, event, getParams(params));
    }

    /**
     * Catches Exception but not Error; the exception is logged to logcat whatever staticPrinting
     * is set to, then swallowed.
     */
    public static void performSafety(final Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            android.util.Log.e(TAG, "|@| ");
            android.util.Log.e(TAG, "|@| " + "JBLOG >> " + "EXCEPTION OCCURRED");
            android.util.Log.e(TAG, "|@| " + "----- >> " + e);
        }
    }


    static public void logText(String text) {
        String path = GlobalControl.getStorePath();
        File logDir = new File(path);
        // mkdir creates only the last folder, so the parent of the store path must already exist.
        if (!logDir.exists()) {
            logDir.mkdir();
        }

        // The file name carries the current time in milliseconds, so each call writes a new file
        // unless two calls fall in the same millisecond, when the later one overwrites the
        // earlier.
        path = GlobalControl.getStorePath() + "/log" + System.currentTimeMillis() + ".txt";
        File logFile = new File(path);

        try {
            FileOutputStream stream = new FileOutputStream(logFile);
            // getBytes encodes with the platform default charset; any exception is printed and not
            // passed to the caller.
            stream.write(text.getBytes());
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
