/*
 * Extends the platform scroll view so that one listener hears when a touch-driven scroll starts,
 * each scroll change, and when scrolling has come to rest. onTouchEvent keeps a flag for whether a
 * finger is down, and onScrollChanged uses it to report a start on the first change seen during a
 * touch. When the touch lifts or is cancelled, checkScrollTouchEnded polls the scroll position
 * until it stops moving, which also covers a fling, then clears the started flag and reports the
 * end.
 */
package com.privodex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollView extends android.widget.ScrollView {

    private final String TAG = ScrollView.class.getSimpleName();
    private OnScrollListener onScrollListener = null;
    /**
     * Set on the first scroll change seen while touched and cleared once polling finds the
     * position still; isScrolling returns it.
     */
    private boolean checkScrollStarted = false;
    private boolean checkScrollTouched = false;
    /**
     * Scroll Y recorded at the previous poll, compared with the current position to detect rest.
     */
    private int checkScrollY = 0;

    public interface OnScrollListener {
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);
        void onScrollStarted();
        void onScrollEnded();
    }

    public boolean isScrolling() {
        return checkScrollStarted;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Once started, the flag stays set until polling clears it, so later changes from a fling
        // after the finger lifts do not report a second start.
        if (!checkScrollStarted && checkScrollTouched) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStarted();
            }
            checkScrollStarted = true;
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are only observed: super still handles every event and its result is returned.
        // MOVE also sets the flag, so a touch counts even when this method never saw its DOWN.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN :
                checkScrollTouched = true;
                break;
            case MotionEvent.ACTION_UP :
                checkScrollTouchEnded();
                checkScrollTouched = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                checkScrollTouchEnded();
                checkScrollTouched = false;
                break;
            case MotionEvent.ACTION_MOVE :
                checkScrollTouched = true;
                break;
        }

        return super.onTouchEvent(ev);
    }

    // Polls the scroll position until it stops changing, then reports the scroll end.
    private void checkScrollTouchEnded() {
        // Example: Y is 500 on lift; after the delay it is 620, so 620 is stored and another poll
        // is posted; the next poll reads 620 again and the end is reported.
        checkScrollY = getScrollY();
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollY = getScrollY();
                if (scrollY == checkScrollY) {
                    if (checkScrollStarted) {
                        checkScrollStarted = false;
                    }
                    if (onScrollListener != null) {
                        onScrollListener.onScrollEnded();
                    }
                } else {
                    checkScrollY = scrollY;
                    checkScrollTouchEnded();
                }
            }
        }, 67l);
    }

    public ScrollView(Context context) {
        super(context);
        init(null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
    }

}
