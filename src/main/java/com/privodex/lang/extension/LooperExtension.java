/*
 * Adds diagnostics to a Looper. logStart routes the looper's dispatch log lines to Log.logInfo
 * through one shared printer. checkBarrierLooperRepeat starts a watcher thread that polls the
 * looper's MessageQueue through MessageQueueExtension and removes the front sync barrier when it
 * looks stalled. Both entry points call init first, which creates the shared printer and the list
 * of stop flags.
 */
package com.privodex.lang.extension;

import android.os.Looper;
import android.os.Message;
import android.util.Printer;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LooperExtension {

    static LooperExtensionPrinter staticTargetPrinter;
    static Class staticTargetClazz = null;
    static List<AtomicBoolean> staticLoopDestroyedList;
    
    private static void init() {

        if (staticLoopDestroyedList == null) {
            staticLoopDestroyedList = new ArrayList<>();

            staticTargetClazz = android.os.Looper.class;
            staticTargetPrinter = new LooperExtensionPrinter();
        }

    }

    public static void logStart(Looper looper) {
        LooperExtension.init();
        looper.setMessageLogging(staticTargetPrinter);
    }
    
    public static void checkBarrierLooperRepeat(final Looper looper, final double errorCheckSeconds, final double repeatSeconds) {
        
        LooperExtension.init();

        // Each watcher gets its own stop flag, kept in the static list; the loop below runs until
        // that flag becomes true.
        final AtomicBoolean loopDestroyed = new AtomicBoolean(false);
        staticLoopDestroyedList.add(loopDestroyed);

        Thread loopBackThread = new Thread(new Runnable() {
            
            @Override
            public void run() {

                while (!loopDestroyed.get()) {
                    try {

                        // The sleep comes before each check, so the first check happens one
                        // interval after start; for example, repeatSeconds 0.5 gives 500 ms.
                        Thread.sleep((long) (repeatSeconds * 1000));

                        // A NullPointerException from any step ends only this round, and the
                        // thread keeps polling.
                        try {

                            Time barrierTime = MessageQueueExtension.checkBarrierStartToEnd(looper.getQueue());
                            boolean isWrongBarrier = MessageQueueExtension.isWrongBarrier(looper.getQueue());

                            // The front barrier is removed when the span between barriers exceeds
                            // the limit or the head barrier is judged wrong. For example,
                            // errorCheckSeconds 2 with barriers at 1000 and 4000 ms uptime gives 3
                            // s, so it qualifies.
                            if ((barrierTime.isValid() && barrierTime.getSeconds() > errorCheckSeconds) ||
                                    isWrongBarrier) {

                                Message barrierMessage = MessageQueueExtension.getFrontBarrierMessage(looper.getQueue());

                                int barrierToken = barrierMessage.arg1;

                                // arg1 carries the barrier token that removeSyncBarrier expects,
                                // and a zero token is never passed on.
                                if (barrierMessage != null && barrierToken != 0) {
                                    MessageQueueExtension.removeSyncBarrier(looper.getQueue(), barrierToken);
                                }

                            }

                        } catch (NullPointerException e) {
                        }
                        
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                
            }
        }, "com.privodex.lang.extension.CheckBarrier");

        loopBackThread.start();

    }

    public static class LooperExtensionPrinter implements Printer {

        @Override
        public void println(String x) {
            Log.logInfo(x);
        }

    }

}
