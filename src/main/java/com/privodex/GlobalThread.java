/*
 * Dispatches Runnables to the main thread, to AsyncTask's executor, to new background threads or
 * to the calling thread's looper, optionally after a delay, and reports failures by rethrowing or
 * by falling back to the main thread. runSyncOnMain blocks a background caller until the main
 * thread has run the task. Frame callbacks are posted to the main looper through weak references,
 * and registerThrowableCallback wraps the main looper so that a callback can swallow exceptions.
 * Static counters name background threads and number frame callbacks.
 */
package com.privodex;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privodex.lang.ThreadMainFactory;
import com.privodex.lang.time.Time;

import java.lang.ref.WeakReference;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GlobalThread {

    /**
     * Return true to swallow the throwable and keep the main looper running; return false to have
     * it rethrown.
     */
    public interface ThrowableCallback {

        public boolean onCatchThrows(Throwable throwable);
    }

    /**
     * Receives the uptime read when the posted frame task actually runs.
     */
    public interface FrameCallback {

        public void doFrameTime(Time frameTime);
    }

    private static final String BACK_THREAD_NAME = "com.privodex.GlobalThread.Back";
    private static final String TAG = "GlobalThread";

    // MARK: Static variable
    private static final Handler runHandler = new Handler(Looper.getMainLooper());
    /**
     * A separate main-looper handler, used only for frame callbacks.
     */
    private static final Handler frameCallbackHandler = new Handler(Looper.getMainLooper());

    /**
     * Captured at class load time and compared by isMainThread.
     */
    private static final Thread mainThread = Looper.getMainLooper().getThread();
    private static final java.lang.ThreadGroup backThreadGroup = new ThreadGroup("com.privodex.GlobalThread.Back");

    /**
     * Only used to give each BACK thread a distinct name, ".0", ".1" and so on.
     */
    private static int staticThreadTotalCount = 0;
    private static int staticFrameCallbackTotalCount = 0;
    /**
     * Default delay for frame callbacks; it also replaces any delay that is zero or negative.
     */
    private static Time staticIntervalTime = Time.valueFrameOf(1, 60L);

    /**
     * MAIN posts to the main looper. TASK and NEW both run on AsyncTask's shared executor. BACK
     * starts a new thread in backThreadGroup. CURRENT, and any other value, posts to the calling
     * thread's own looper.
     */
    public enum Type {
        MAIN,
        CURRENT,
        TASK,
        BACK,
        NEW,
    }

    // MARK: - Using Throwable callback
    public static void registerThrowableCallback(ThrowableCallback throwableCallback) {

        // Posts a task that runs a nested Looper.loop() on the main thread. Every throwable from a
        // message goes to the callback. If the callback returns true, the loop is entered again
        // and messages keep flowing; if it returns false, or the callback is null, the throwable
        // is rethrown.
        Handler endlessHandler = new Handler(Looper.getMainLooper());

        endlessHandler.post(() -> {
            while (true) {
                try {
                    Looper.loop();
                } catch (Throwable e) {

                    boolean isDebugCatch = false;

                    if (throwableCallback != null) {
                        isDebugCatch |= throwableCallback.onCatchThrows(e);
                    }

                    if (!isDebugCatch) {
                        throw e;
                    }
                }
            }
        });
    }

    // MARK: - Common
    public static boolean isMainThread() {

        return Thread.currentThread().equals(mainThread);
    }

    public static void runAsync(Runnable runnable, Type type, float seconds) {

        runAsync(runnable, type, Time.valueOf(seconds));
    }

    public static void runAsync(Runnable runnable, Type type, long millis) {

        runAsync(runnable, type, Time.valueOf(millis, Time.Type.M_MILLI));
    }

    public static void runAsync(Runnable runnable, Type type, Time time) {

        try {
            // A MAIN task with zero delay runs inline when already on the main thread; otherwise
            // it is posted. A non-zero delay is always posted with postDelayed.
            if (type == Type.MAIN) {
                if (time.isZero()) {
                    if (!GlobalThread.isMainThread()) {
                        runHandler.post(runnable);
                    } else {
                        runnable.run();
                    }
                } else {
                    runHandler.postDelayed(runnable, time.getMillis());
                }

            } else if (type == Type.TASK || type == Type.NEW) {
                // The delay is spent sleeping on the pool thread, which stays occupied for that
                // time. If the sleep is interrupted, the runnable still runs.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.currentThread().sleep(time.getMillis());
                        } catch (Exception exception) {
                        }
                        runnable.run();
                    }
                });
            } else if (type == Type.BACK) {
                // Each BACK call starts its own thread, which sleeps for the delay and then runs
                // the task.
                Thread thread = new Thread(backThreadGroup, new Runnable() {
                    public void run() {
                        try {
                            Thread.currentThread().sleep(time.getMillis());
                        } catch (Exception e) {}
                        runnable.run();
                        Thread.currentThread().interrupt();
                    }
                });
                thread.setName("." + staticThreadTotalCount);
                thread.start();
                staticThreadTotalCount++;
            } else {
                // new Handler() binds to the calling thread's looper. On a thread without a looper
                // it throws, and the catch below moves the task to the main thread.
                new Handler().postDelayed(runnable, time.getMillis());
            }
        } catch (Exception e) {
            // An exception thrown by a MAIN task run inline is passed back to the caller. Any
            // other failure re-posts the task to the main thread with the same delay.
            if (type == Type.MAIN && time.isZero() && GlobalThread.isMainThread()) {
                throw (RuntimeException) e;
            }
            // 최종 방어
            runHandler.postDelayed(runnable, time.getMillis());

            e.printStackTrace();
        }
    }

    public static void runAsync(Runnable runnable, float seconds) {

        runAsync(runnable, Type.MAIN, seconds);
    }

    public static void runAsync(Runnable runnable, long millis) {

        runAsync(runnable, Type.MAIN, millis);
    }

    public static void runAsync(Runnable runnable, Type type) {

        // A zero delay, so a MAIN task may run inline.
        runAsync(runnable, type, 0L);
    }

    public static void runAsyncOnMain(Runnable runnable) {

        runAsync(runnable, Type.MAIN, 0L);
    }

    public static void runSyncOnMain(Runnable runnable) {

        // Blocks the caller, polling every 10 ms, until the main thread has run the runnable. If
        // the runnable throws, the flag is still set and the caller returns. If the
        // caller is interrupted, it returns early while the runnable stays posted.
        if (!isMainThread()) {
            final AtomicBoolean done = new AtomicBoolean(false);
            runHandler.post(() -> {
                try {
                    runnable.run();
                } finally {
                    done.set(true);
                }
            });
            while (true) {
                if (done.get()) break;
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } else {
            // On the main thread the task runs directly, because posting it and then waiting would
            // block the very thread that has to run it.
            runnable.run();
        }
    }

    /**
     * 현재 스레드를 지정된 시간만큼 멈춘다. (Exception 무시)
     *
     * @param seconds
     */
    public static void sleepCurrentThreadUnException(float seconds) {

        sleepCurrentThreadUnException(Time.valueOf(seconds));
    }

    /**
     * 현재 스레드를 지정된 시간만큼 멈춘다. (Exception 무시)
     *
     * @param millis
     */
    public static void sleepCurrentThreadUnException(long millis) {

        try {
            // Thread.sleep is static and always pauses the calling thread. An InterruptedException
            // is printed and swallowed, which leaves the thread's interrupt flag cleared.
            Thread.currentThread().sleep(millis);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 현재 스레드를 지정된 시간만큼 멈춘다. (Exception 무시)
     *
     * @param time
     */
    public static void sleepCurrentThreadUnException(Time time) {

        try {
            Thread.currentThread().sleep(time.getMillis());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static ThreadPoolExecutor getSingleThreadPool(int timeout, int priorityQueueCapacity) {

        ArrayBlockingQueue<Runnable> priorityQueue = new ArrayBlockingQueue<Runnable>(priorityQueueCapacity);
        // Tasks run one at a time, in submission order. Once the worker is busy and the queue
        // holds priorityQueueCapacity tasks, execute rejects new ones. The capacity must be at
        // least 1, or ArrayBlockingQueue throws.
        return new ThreadPoolExecutor(1, 1, timeout, TimeUnit.SECONDS, priorityQueue);
    }

    public static ExecutorService newSingleThreadExecutor(String name) {

        return Executors.newSingleThreadExecutor(new ThreadMainFactory(name));
    }

    public static int postFrameCallback(FrameCallback callback) {

        return postFrameCallbackDelayed(callback, staticIntervalTime);
    }

    public static int postFrameCallbackDelayed(FrameCallback callback, Time delayTime) {

        // IDs start at 1 and increase by one with each post.
        int identify = ++staticFrameCallbackTotalCount;

        // Only a weak reference is held, so the pending message does not keep the callback alive;
        // if it has been collected when the delay ends, nothing runs.
        WeakReference weakRef = new WeakReference(callback);
        // Reads the raw value field: zero or less selects a clone of the default interval.
        Time interval = (delayTime.value <= 0l) ? staticIntervalTime.clone() : delayTime;

        frameCallbackHandler.postDelayed(() -> {
            // The time is taken when the task runs, not when it was posted, so it includes any lag
            // in the main looper.
            Time frameTime = Time.nowUptime();
            if (weakRef.get() != null) {
                ((FrameCallback) weakRef.get()).doFrameTime(frameTime);
            }
        }, interval.getMillis());

        return identify;
    }
}
