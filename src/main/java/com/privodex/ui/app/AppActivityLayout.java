/*
 * Tracks the keyboard for an activity's root content and can block touches while work runs. A
 * static "attaching" layout is set when a layout attaches to a window and cleared on detach or
 * destroy. beginIgnoringTouch and endIgnoringTouch keep a shared counter. On the main thread, they
 * add a clickable full-screen view to that layout while the count is above zero and remove it once
 * the count falls back to zero. Each instance listens to its root view's layout changes and
 * estimates keyboard height from the visible display frame. While a keyboard shows, it shrinks
 * itself to the visible area and reports the height to weakly held callbacks keyed by string.
 */
package com.privodex.ui.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalThread;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"deprecation", "unused", "unchecked"})
public class AppActivityLayout extends RefFrameLayout implements View.OnLayoutChangeListener {

    /***************************************************************
     * Static
     ***************************************************************/
    private static AppActivityLayout staticAttachingLayout;
    // The single overlay view, shared by all layouts. It exists only while the count is positive
    // and is removed whenever the attaching layout changes.
    private static TouchIgnoringView staticTouchIgnoringView;

    public static AppActivityLayout getAttachingLayout() {
        return staticAttachingLayout;
    }

    // Requires staticAttachingLayout to be non-null, because the view is built from its context.
    public static TouchIgnoringView createTouchIgnoringView() {
        TouchIgnoringView ignoringView = new TouchIgnoringView(staticAttachingLayout.getContext());
        ignoringView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return ignoringView;
    }

    // Switching to a different layout resets the count and pulls the overlay out of its old
    // parent. Passing the current layout again changes nothing. Passing null leaves
    // staticAttachingLayout set but removes any overlay and resets the count; destroy clears the
    // static references itself.
    public static void changeAttachingLayout(AppActivityLayout appActivityLayout) {
        if (appActivityLayout != null) {
            if (staticAttachingLayout != appActivityLayout) {
                staticAttachingLayout = appActivityLayout;
                staticTouchIgnoringCount = 0;

                if (staticTouchIgnoringView != null) {
                    ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(staticTouchIgnoringView);
                    }
                    staticTouchIgnoringView = null;
                }
            }
        } else {
            if (staticAttachingLayout != null) {
                if (staticTouchIgnoringView != null) {
                    staticTouchIgnoringCount = 0;

                    ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(staticTouchIgnoringView);
                    }

                    staticTouchIgnoringView = null;
                }
            }
        }
    }

    /***************************************************************
     * Ignoring
     ***************************************************************/
    private static int staticTouchIgnoringCount;

    // Calls nest, so two begins need two ends before touches pass again. The count rises at once
    // on the calling thread, but the view is added on the main thread and only if the count is
    // still positive when the runnable runs. A begin followed quickly by an end may therefore add
    // nothing.
    public static void beginIgnoringTouch() {
        staticTouchIgnoringCount++;

        Runnable addTouchIgnoringViewRunnable = () -> {
            Log.logInfo("BEGIN IGNORING TOUCH");

            if (staticAttachingLayout != null && isIgnoringTouch()) {

                if (staticTouchIgnoringView == null) {
                    staticTouchIgnoringView = createTouchIgnoringView();
                    staticAttachingLayout.addView(staticTouchIgnoringView);

                    Log.logInfo("BEGIN IGNORING ADD VIEW");
                }
            }
        };

        if (!GlobalThread.isMainThread()) {
            GlobalThread.runAsyncOnMain(addTouchIgnoringViewRunnable);
        } else {
            addTouchIgnoringViewRunnable.run();
        }
    }

    public static boolean isIgnoringTouch() {
        return staticTouchIgnoringCount > 0;
    }

    // Clamping at zero means an extra end cannot leave the count negative and make a later begin
    // ineffective. Removal also happens on the main thread, and it is skipped if another begin
    // raised the count in the meantime.
    public static void endIgnoringTouch() {
        staticTouchIgnoringCount--;

        if (staticTouchIgnoringCount < 0) {
            staticTouchIgnoringCount = 0;
        }

        Runnable removeTouchIgnoringViewRunnable = () -> {

            if (!isIgnoringTouch()) {
                Log.logInfo("END IGNORING TOUCH");

                if (staticTouchIgnoringView != null) {
                    ViewGroup parentViewGroup = UIUtil.getParentViewGroup(staticTouchIgnoringView);
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(staticTouchIgnoringView);
                    }
                    staticTouchIgnoringView = null;
                    Log.logInfo("END IGNORING REMOVE VIEW");
                }
            }
        };

        if (!GlobalThread.isMainThread()) {
            GlobalThread.runAsyncOnMain(removeTouchIgnoringViewRunnable);
        } else {
            removeTouchIgnoringViewRunnable.run();
        }
    }

    public interface OnChangingHeightCallBack {
        void onChangingHeight(AppActivityLayout appActivityLayout, int changingHeight, boolean heightChanged);
    }

    // Keys are chosen by callers, so adding with an existing key replaces that callback, and
    // insertion order sets notification order. Because references are weak, a callback that
    // nothing else holds can be collected and is then silently skipped.
    private Map<String, WeakReference<OnChangingHeightCallBack>> mCallbackMap;

    private int mChangingHeight = 0;

    // Guards against registering the root-view listener twice, since attach is called from both
    // onFinishInflate and onAttachedToWindow.
    protected boolean mAttachingRootLayout;

    // mTotalHeight is the root view height captured on the first layout pass with a positive
    // height. mDecorHeight is the part of that height lying outside this layout.
    protected int mTotalHeight;
    protected int mDecorHeight;

    protected int mSoftKeyHeight;

    public AppActivityLayout(Context context) {
        super(context, null);
        initStyle(context, null);
    }

    public AppActivityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public AppActivityLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context, attrs);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        mCallbackMap = new LinkedHashMap<>();

        setMotionEventSplittingEnabled(false);
    }

    // Removes the root listener, clears the overlay if this layout holds the shared slot and
    // empties the callbacks. It then releases the static references so they no longer keep this
    // layout reachable.
    public void destroy() {

        detachRootLayoutChangeListener();

        if (staticAttachingLayout == this) {
            changeAttachingLayout(null);
        }

        if (mCallbackMap != null) {
            mCallbackMap.clear();
        }

        if (staticAttachingLayout == this) {
            staticAttachingLayout = null;
            staticTouchIgnoringView = null;
        }
    }

    /***************************************************************
     * CallBack
     ***************************************************************/
    public void addOnChangingHeightCallBack(String key, OnChangingHeightCallBack onChangingHeightCallBack) {
        // Null keys or null callbacks are ignored without effect.
        if (key != null && onChangingHeightCallBack != null) {
            if (mCallbackMap != null) {
                mCallbackMap.put(key, new WeakReference<>(onChangingHeightCallBack));
            }
        }
    }

    public void removeOnChangingHeightCallBack(String key) {
        if (mCallbackMap != null && mCallbackMap.containsKey(key)) {
            mCallbackMap.remove(key);
        }
    }

    /***************************************************************
     * Softkey changer
     ***************************************************************/
    public void setChangingHeight(int changingHeight) {

        // Every live callback is notified even when the height is unchanged; the flag tells it
        // whether the value differs from the previous one.
        boolean isChange = mChangingHeight != changingHeight;

        mChangingHeight = changingHeight;

        if (mCallbackMap != null) {
            Set<String> keySet = mCallbackMap.keySet();
            for (String key : keySet) {
                WeakReference<OnChangingHeightCallBack> weakOnChangingHeightCallBack = mCallbackMap.get(key);

                if (weakOnChangingHeightCallBack.get() != null) {
                    weakOnChangingHeightCallBack.get().onChangingHeight(this, changingHeight, isChange);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        attachRootLayoutChangeListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering here covers layouts built in code, where onFinishInflate never runs.
        // Becoming the attaching layout here means the most recently attached layout wins.
        if (isAttachedToWindow()) {
            attachRootLayoutChangeListener();
        }

        changeAttachingLayout(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isAttachedToWindow()) {
            detachRootLayoutChangeListener();
        }

        // Only the layout currently holding the shared slot may clear it.
        if (staticAttachingLayout == this) {
            changeAttachingLayout(null);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only the first measurement is kept. For example, a 2280-pixel root around a 2200-pixel
        // layout gives a decor height of 80, and both numbers are reused for every later estimate.
        int currentHeight = getRootView().getHeight();
        if (mTotalHeight == 0 && currentHeight > 0) {
            mTotalHeight = currentHeight;
            mDecorHeight = mTotalHeight - getHeight();
        }

        // get screen frame rectangle
        Rect windowVisibleDisplayFrame = new Rect();
        getRootView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        int heightMenuOffset = windowVisibleDisplayFrame.height();

        // With those numbers and a visible frame 1500 high, the keyboard height is 2280 - 1500 -
        // 80 = 700.
        int keyboardHeight = (mTotalHeight - heightMenuOffset - mDecorHeight);

        boolean needRequestLayout = false;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // Any value up to mSoftKeyHeight counts as no keyboard, so the layout returns to
        // MATCH_PARENT. Callbacks are not told about this return.
        if (keyboardHeight <= mSoftKeyHeight) {
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                needRequestLayout = true;
            }

        } else {
            // The height is fixed to the visible frame so content stays above the keyboard.
            // requestLayout runs only when the param actually changed, because this listener fires
            // on every root layout pass.
            setChangingHeight(keyboardHeight);

            if (layoutParams.height != heightMenuOffset) {
                layoutParams.height = heightMenuOffset;
                needRequestLayout = true;
            }
        }

        if (needRequestLayout) {
            requestLayout();
        }
    }

    /**
     * Attaching root layout change listener
     */
    public void attachRootLayoutChangeListener() {
        if (getRootView() != null) {
            if (!mAttachingRootLayout) {
                mAttachingRootLayout = true;

                getRootView().addOnLayoutChangeListener(this);
            }
        }
    }

    /**
     * Detaching root layout change listener
     */
    public void detachRootLayoutChangeListener() {
        if (getRootView() != null) {
            if (mAttachingRootLayout) {
                mAttachingRootLayout = false;

                getRootView().removeOnLayoutChangeListener(this);
            }
        }
    }

    public void setSoftKeyHeight(int softKeyHeight) {
        mSoftKeyHeight = softKeyHeight;
    }

    public int getSoftKeyHeight() {
        return mSoftKeyHeight;
    }

    // A blank view that fills its parent; being clickable, it consumes the touches that reach it.
    public static class TouchIgnoringView extends View {
        public TouchIgnoringView(Context context) {
            super(context);

            this.setClickable(true);
        }
    }

}
