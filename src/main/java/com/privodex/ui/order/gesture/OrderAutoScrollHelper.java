/*
 * Scrolls a HorizontalScrollView one pixel at a time in a chosen direction until it is stopped or
 * an edge is reached. startAutoScroll starts a background thread that loops while the state is not
 * IDLE, sleeping 1 ms per turn and posting one scroll step to the main looper. Each posted step
 * checks the bounds and calls stopAutoScroll at an edge. The state and the thread reference are
 * shared by the caller, the worker thread and the posted steps.
 */
package com.privodex.ui.order.gesture;

import android.os.Handler;
import android.os.Looper;

import com.privodex.GlobalFeature;
import com.privodex.ui.HorizontalScrollView;

public class OrderAutoScrollHelper {

    public static enum State {
        IDLE,
        LEFT,
        RIGHT
    };

    private State autoScrollState = State.IDLE;

    private HorizontalScrollView scrollView;
    private Thread autoScrollThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OrderAutoScrollHelper(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void startAutoScroll(final State autoScrollState) {

        // A start while a scroll is running is ignored, so changing direction needs stopAutoScroll
        // first.
        if (this.autoScrollState != State.IDLE || autoScrollThread != null) {
            return;
        }

        this.autoScrollState = autoScrollState;

        autoScrollThread = new Thread(() -> {
            // The content width is read once when the thread starts, so the right bound does not
            // follow later width changes.
            int scrollWidth = scrollView.getChildAt(0).getWidth();

            while (OrderAutoScrollHelper.this.autoScrollState != State.IDLE) {
                try {
                    Thread.sleep(1);

                    mainHandler.post(() -> {
                        // Right
                        if (OrderAutoScrollHelper.this.autoScrollState == State.RIGHT && (scrollView.getScrollX() + GlobalFeature.getScreenSize().width) < scrollWidth) {
                            // Right steps stop once scrollX plus screen width reaches the content
                            // width, e.g. content 2000 and screen 1080 stop at scrollX 920.
                            scrollView.scrollTo(scrollView.getScrollX() + 1, scrollView.getScrollY());
                        }
                        // Left
                        else if (OrderAutoScrollHelper.this.autoScrollState == State.LEFT && scrollView.getScrollX() > 0) {
                            scrollView.scrollTo(scrollView.getScrollX() - 1, scrollView.getScrollY());
                        }
                        else {
                            // Runs on the main thread; setting IDLE ends the worker loop, and
                            // steps already queued land here too and stop again.
                            stopAutoScroll();
                        }
                    });

                } catch (InterruptedException e) {
                    // do nothing
                }
            }

        });
        autoScrollThread.start();

    }

    public void stopAutoScroll() {
        autoScrollState = State.IDLE;

        if (autoScrollThread != null) {
            // Wakes the worker from its sleep so it rereads the IDLE state at once.
            autoScrollThread.interrupt();
            autoScrollThread = null;
        }
    }

}
