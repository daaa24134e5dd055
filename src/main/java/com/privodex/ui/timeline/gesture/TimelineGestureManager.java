/*
 * Routes touch events on a timeline view to two gesture recognizers and keeps a static registry of
 * such managers, each identified by a name. Callers create one with newManager and look it up with
 * manager(name) or with manager(), which returns the most recently created one. They must call
 * setTargetView before events arrive. onTouchEvent sends single-pointer events to the trimmer
 * gesture and multi-pointer events to the timeline gesture. If a trimmer drag or edge move is
 * running when a second pointer arrives, that gesture is ended and input is blocked until the
 * pointers lift. Trimmer callbacks go out to every listener added with addGestureListener.
 */
package com.privodex.ui.timeline.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ui.timeline.trimmer.model.TrimmerGesture;
import com.privodex.ui.timeline.trimmer.model.TrimmerGestureListener;
import com.privodex.ui.timeline.trimmer.model.TrimmerTouchPoints;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.GeometryUtil;

import java.util.ArrayList;

public class TimelineGestureManager {

    /**
     * Registry of live managers. newManager creates it lazily, and destroyManager resets it to
     * null once its last entry is removed, so null means no managers exist.
     */
    private static ArrayList<TimelineGestureManager> sharedInstanceArray;

    /**
     * Scans the list and returns the first manager whose name equals the argument, or null when
     * the registry is absent or has no match. newManager does not reject duplicate names, so a
     * later manager with the same name is unreachable here while an earlier one remains.
     */
    public static TimelineGestureManager manager(String name) {

        if (sharedInstanceArray == null) {

            return null;
        }

        for (TimelineGestureManager manager : sharedInstanceArray) {

            if (manager.getName().equals(name)) {

                return manager;
            }
        }

        return null;
    }

    /**
     * Returns the last-added manager, or null when none exist. For example, after newManager("a")
     * and then newManager("b"), this returns "b".
     */
    public static TimelineGestureManager manager() {

        if (sharedInstanceArray == null) {

            return null;
        }

        synchronized (sharedInstanceArray) {

            if (sharedInstanceArray.size() > 0) {

                return sharedInstanceArray.get(sharedInstanceArray.size() - 1);
            }

            return null;
        }
    }

    /**
     * Always appends a new manager, even if one with this name already exists.
     */
    public static void newManager(Context context, String name) {

        if (sharedInstanceArray == null) {

            sharedInstanceArray = new ArrayList<TimelineGestureManager>();
        }

        synchronized (sharedInstanceArray) {

            TimelineGestureManager manager =  new TimelineGestureManager(context, name);

            sharedInstanceArray.add(manager);
        }
    }

    public static void destroyManager(String name) {

        if (sharedInstanceArray == null) {

            return;
        }

        synchronized (sharedInstanceArray) {

            TimelineGestureManager manager = TimelineGestureManager.manager(name);

            if (manager != null) {

                // destroy releases the gestures and listeners before the entry leaves the
                // registry.
                manager.destroy();

                sharedInstanceArray.remove(manager);
            }
        }

        // Dropping the empty list lets the null checks in manager(), manager(name) and
        // destroyManager return early, and the next newManager call builds a fresh list.
        if (sharedInstanceArray.size() <= 0) {

            sharedInstanceArray = null;
        }
    }

    /**
     * Receivers of the forwarded trimmer callbacks. destroy sets this to null, and each callback
     * checks for that before iterating.
     */
    private ArrayList<TimelineGestureListener> mListeners;

    public TrimmerGesture mTrimmerGesture;
    private TimelineGesture mTimelineGesture;

    public TrimmerGestureListener mTrimmerGestureListener;

    private TimelineGesture.OnListener mListener;

    private ViewGroup mTargetView;

    private String mName;

    /**
     * Set to false after a second pointer interrupts a trimmer drag or edge gesture. onTouchEvent
     * sets it back to true on ACTION_UP or ACTION_CANCEL.
     */
    private boolean mTouchAvailable;

    private TimelineGestureManager(Context context, String name) {

        // Must run before TrimmerGesture is built, because the listener it creates is passed to
        // that constructor; reversing the order would pass null instead.
        initGestureListener();

        mTimelineGesture = new TimelineGesture(context);
        mTrimmerGesture = new TrimmerGesture(context, mTrimmerGestureListener);

        // Starts empty, so the callbacks do nothing until addGestureListener registers a receiver.
        mListeners = new ArrayList<TimelineGestureListener>();

        mName = name;

        mTouchAvailable = true;
    }

    /**
     * Nulls every reference; afterwards onInterceptTouchEvent returns false because the trimmer
     * gesture is gone. Only destroyManager calls this, right before removing the manager from the
     * registry.
     */
    private void destroy() {

        mListeners = null;

        mTimelineGesture.destroy();
        mTimelineGesture = null;

        mTrimmerGesture.destroy();
        mTrimmerGesture = null;

        mTrimmerGestureListener = null;

        mTimelineGesture = null;
        mListener = null;

        mTargetView = null;
    }

    public void initGestureListener() {

        // Each callback forwards to every registered listener under a name prefixed with
        // "trimmer". onSelected and onUnselected drop the touch points, and onBlankTapped passes
        // no trimmer.
        mTrimmerGestureListener = new TrimmerGestureListener() {

            @Override
            public void onSelected(TrimmerLayout trimmer, TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerSelected(trimmer);
                    }
                }
            }

            @Override
            public void onUnselected(TrimmerLayout trimmer, TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerUnselected(trimmer);
                    }
                }
            }

            @Override
            public void onDragBegan(TrimmerLayout trimmer, TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerDragBegan(trimmer, point);
                    }
                }
            }

            @Override
            public void onDragMoved(TrimmerLayout trimmer, TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerDragMoved(trimmer, point);
                    }
                }
            }

            @Override
            public void onDragEnded(TrimmerLayout trimmer, TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerDragEnded(trimmer, point);
                    }
                }
            }

            @Override
            public void onEdgeBegan(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerEdgeBegan(trimmer, point, edge);
                    }
                }
            }

            @Override
            public void onEdgeMoved(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerEdgeMoved(trimmer, point, edge);
                    }
                }
            }

            @Override
            public void onEdgeEnded(TrimmerLayout trimmer, TrimmerTouchPoints point, TrimmerEdgeView.Position edge) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onTrimmerEdgeEnded(trimmer, point, edge);
                    }
                }
            }

            @Override
            public void onBlankTapped(TrimmerTouchPoints point) {

                if (mListeners != null && mListeners.size() > 0) {

                    for (TimelineGestureListener listener : mListeners) {

                        listener.onBlankTapped(point);
                    }
                }
            }
        };
    }

    /**
     * Lets the trimmer gesture decide whether the parent intercepts the event; returns false once
     * the manager has been destroyed.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (mTrimmerGesture != null) {

            return mTrimmerGesture.onInterceptEvent(event);
        }

        return false;
    }

    public boolean onTouchEvent(MotionEvent event) {

        int pointCount = event.getPointerCount();

        // The flag is read before it is reset. The ACTION_UP or ACTION_CANCEL that ends a blocked
        // sequence is therefore still rejected, and only the next gesture gets through.
        boolean available = mTouchAvailable;

        if (event.getAction() == MotionEvent.ACTION_UP) {

            mTouchAvailable = true;

        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

            mTouchAvailable = true;
        }

        if (!available) {

            return false;
        }

        if (pointCount > 1) {

            // A second pointer ends a running drag/edge gesture and blocks touches until the pointers are lifted

            if (!mTrimmerGesture.isEdgeBegan() && !mTrimmerGesture.isDragBegan()) {

                // With no trimmer gesture running, multi-pointer input goes to the timeline
                // gesture.
                return mTimelineGesture.onTouchEvent(event);

            } else {

                // Ends the running trimmer gesture as if the finger had lifted, then blocks input.
                // For example, if the pointer count goes from 1 to 2 mid-drag, every event returns
                // false until ACTION_UP.
                mTrimmerGesture.actionUp(event);

                mTouchAvailable = false;

                return false;
            }

        } else {

            // On every single-pointer event the timeline gesture is called with null, and the
            // caller receives the trimmer gesture's result.
            mTimelineGesture.onTouchEvent(null);

            return mTrimmerGesture.onTouchEvent(event);

        }
    }

    /**
     * Stores the view used by getLocalPoint and getLocalPointF and also hands it to the trimmer
     * gesture.
     */
    public void setTargetView(ViewGroup v) {

        mTargetView = v;

        mTrimmerGesture.setTargetView(v);
    }

    public ViewGroup getTargetView() {

        return mTargetView;
    }

    public TimelineGesture getTimelineGesture() {

        return mTimelineGesture;
    }

    public void addGestureListener(TimelineGestureListener listener) {

        mListeners.add(listener);
    }

    public void removeGestureListener(TimelineGestureListener listener) {

        mListeners.remove(listener);
    }

    public TrimmerTouchPoints getPoints() {

        return mTrimmerGesture.getPoints();
    }

    /**
     * Converts the point through GeometryUtil between the view set by setTargetView and
     * targetView. Before setTargetView is called, that first view is null.
     */
    public AGPoint getLocalPoint(AGPoint originPoint, View targetView) {

        return GeometryUtil.convertPoint(originPoint, mTargetView, targetView);
    }

    public AGPointF getLocalPointF(AGPointF originPoint, View targetView) {

        return GeometryUtil.convertPointF(originPoint, mTargetView, targetView);
    }

    public TrimmerGesture.GestureMode getTrimmerGestureMode() {

        return mTrimmerGesture.getMode();
    }

    public String getName() {

        return mName;
    }
}
