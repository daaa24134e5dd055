/*
 * Color-picker overlay that lies over a target view, samples the pixel under a finger or a given
 * point, and shows two markers tinted with that color. Once the setup posted by initStyle runs,
 * the overlay holds a full-size touch surface, an area marker and an indicator marker above it.
 * attachTarget places the overlay in a parent and records the target and a BitmapAdapter that
 * supplies the bitmap and the rectangles. Touches on the surface, or setPosition calls, map the
 * point into the target, read the color through getColor, move and tint the markers, and report
 * the color with an Event. attachTarget and the posted setup must both have run before
 * setPosition, getColor or a touch.
 */
package com.privodex.ui.dropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.lang.Log;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefImageView;
import com.privodex.ui.ref.RefStyle;
import com.privodex.util.GeometryUtil;
import com.privodex.util.UIUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class BackgroundDropperView extends RefConstraintLayout implements View.OnTouchListener {

    private static final String TAG = "BackgroundDropperView";

    /**
     * Supplies the bitmap to sample and the rectangles, in the target view's coordinates, used for
     * hit testing and cropping.
     */
    private AtomicReference<BitmapAdapter> refTargetAdapter;
    /**
     * Parent and target are held weakly, so the overlay does not keep them alive.
     */
    private WeakReference<ViewGroup> refParent;
    private WeakReference<View> refTargetView;

    /**
     * Full-size child that receives the touches; this view is its OnTouchListener.
     */
    private View mBackgroundView;
    private View mTargetIndicator;
    private View mTargetArea;


    /**
     * Marker sizes, read from the first RefConstraintLayout found in each inflated layout and used
     * to centre the markers on the point.
     */
    private RefStyle mTargetIndicatorStyle;
    private RefStyle mTargetAreaStyle;

    /**
     * Views tinted with the sampled color: the last enumerated view whose tag contains "color", or
     * the inflated root when none does.
     */
    private RefImageView mTargetIndicatorColorView = null;
    private RefImageView mTargetAreaColorView = null;

    /**
     * Vertical gap in pixels between the top of the area marker and the bottom of the indicator.
     */
    private int mMarginHeight;
    private OnEventListener mOnEventListener;


    public BackgroundDropperView(Context context) {
        super(context, null);
    }

    public BackgroundDropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundDropperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclasses can override these three ids to supply other marker layouts and another margin.
     */
    protected int defaultDropperIndicatorResourceId() {
        return R.layout.ui_background_dropper_indicator;
    }

    protected int defaultDropperAreaResourceId() {
        return R.layout.ui_background_dropper_area;
    }

    protected int defaultDropperMarginHeightResourceId() {
        return R.dimen.ui_background_dropper_margin_height;
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);


        // Setup is deferred to the message queue, so the child views and mMarginHeight exist only
        // after this runnable runs, not when construction returns.
        post(new Runnable() {
            @Override
            public void run() {
                // Added before the markers, so the markers draw above it while it spans the whole
                // overlay.
                mBackgroundView = new View(getContext());
                mBackgroundView.setOnTouchListener(BackgroundDropperView.this);
                BackgroundDropperView.this.addView(mBackgroundView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                mTargetArea = layoutInflater.inflate(defaultDropperAreaResourceId(), null);
                mTargetIndicator = layoutInflater.inflate(defaultDropperIndicatorResourceId(), null);

                if (mTargetArea != null) {
                    final AtomicReference<RefConstraintLayout> refTargetAreaRoot = new AtomicReference<>();
                    UIUtil.enumerateChild(mTargetArea, new UIUtil.UIUtilViewTagEnumerable() {
                        @Override
                        public void enumerateView(View view, int childIndex, String tag) {
                            if (tag.contains("color")) {
                                mTargetAreaColorView = (RefImageView) view;
                            }

                            if (refTargetAreaRoot.get() == null && view instanceof RefConstraintLayout) {
                                refTargetAreaRoot.set((RefConstraintLayout) view);
                                mTargetAreaStyle = refTargetAreaRoot.get().getStyle();
                            }
                        }
                    });

                    // Without a tagged child the root itself is tinted, which requires the root of
                    // the area layout to be a RefImageView.
                    if (mTargetAreaColorView == null) {
                        mTargetAreaColorView = (RefImageView) mTargetArea;
                    }

                    BackgroundDropperView.this.addView(mTargetArea);
                }

                if (mTargetIndicator != null) {

                    final AtomicReference<RefConstraintLayout> refTargetAreaIndicatorRoot = new AtomicReference<>();
                    UIUtil.enumerateChild(mTargetIndicator, new UIUtil.UIUtilViewTagEnumerable() {
                        @Override
                        public void enumerateView(View view, int childIndex, String tag) {
                            if (tag.contains("color")) {
                                mTargetIndicatorColorView = (RefImageView) view;
                            }

                            if (refTargetAreaIndicatorRoot.get() == null && view instanceof RefConstraintLayout) {
                                refTargetAreaIndicatorRoot.set((RefConstraintLayout) view);
                                mTargetIndicatorStyle = refTargetAreaIndicatorRoot.get().getStyle();
                            }
                        }
                    });

                    if (mTargetIndicatorColorView == null) {
                        mTargetIndicatorColorView = (RefImageView) mTargetIndicator;
                    }

                    BackgroundDropperView.this.addView(mTargetIndicator);
                }

                mMarginHeight = GlobalResource.getDimensionInt(defaultDropperMarginHeightResourceId());
            }
        });
    }

    public void attachTarget(ViewGroup viewGroup, final View targetView) {

        // The default adapter renders the whole target into a new bitmap on every sample and uses
        // the target's own bounds for both hit testing and cropping.
        attachTarget(viewGroup, targetView, new BitmapAdapter() {
            @Override
            public Bitmap getBitmap() {
                return BitmapEngine.createViewBitmap(targetView);
            }

            @Override
            public AGRectF getTouchRectF() {
                return new AGRectF(targetView);
            }

            @Override
            public AGRectF getBitmapRectF() {
                return new AGRectF(targetView);
            }
        });
    }

    public void attachTarget(ViewGroup viewGroup, View targetView, BitmapAdapter bitmapAdapter) {
        // The overlay is moved, not duplicated: it leaves any current parent first. With a null
        // viewGroup it stays detached and keeps the previous target and adapter.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (viewGroup != null) {
            refParent = new WeakReference<>(viewGroup);
            refParent.get().addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            refTargetView = new WeakReference<>(targetView);
            refTargetAdapter = new AtomicReference<>(bitmapAdapter);
        }
    }


    public int getColor(AGPointF aGPointF) {
        return getColor(aGPointF.toIntPoint());
    }

    /**
     * Each call fetches a bitmap from the adapter, reads one pixel and then recycles that bitmap
     * and any crop. With a bitmap rect the point is relative to it, e.g. (5, 5) with the rect at
     * (100, 40) reads the target's pixel at (105, 45); without one it indexes the full bitmap.
     * Black is returned when the adapter reference holds null.
     */
    public int getColor(AGPoint aGPoint) {
        if (refTargetAdapter.get() != null) {
            AGRectF bitmapRectF = refTargetAdapter.get().getBitmapRectF();
            Bitmap bitmap = refTargetAdapter.get().getBitmap();
            int color;

            if (bitmapRectF != null) {
                Bitmap cropBitmap = BitmapEngine.createCrop(bitmap, bitmapRectF);
                color = cropBitmap.getPixel(aGPoint.x, aGPoint.y);
                cropBitmap.recycle();
            } else {
                color = bitmap.getPixel(aGPoint.x, aGPoint.y);
            }

            bitmap.recycle();
            return color;
        }
        return Color.BLACK;
    }

    /**
     * Builds 20 by 20 params, each side converted through GlobalResource.getPxInt, with margins
     * taken from the point's coordinates truncated to int.
     */
    public ConstraintLayout.LayoutParams getLayoutParams(AGPointF aGPointF) {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(GlobalResource.getPxInt(20.0f), GlobalResource.getPxInt(20.0f));
        layoutParams.leftMargin = (int) aGPointF.x;
        layoutParams.topMargin = (int) aGPointF.y;
        return layoutParams;
    }

    public interface BitmapAdapter {
        Bitmap getBitmap();
        AGRectF getTouchRectF();
        AGRectF getBitmapRectF();
    }

    public enum Event {
        START,
        CHANGE,
        END,
    }

    public interface OnEventListener {
        void onBackgroundDropperColor(BackgroundDropperView backgroundDropperView, int pixelColor, Event event);
    }


    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Takes a unit point across the touch rect. For example, (0.5, 0.5) on a 200 x 100 rect at
     * (10, 20) samples offset (100, 50) and places the markers at (110, 70), converted from the
     * target to this view. It always reports START.
     */
    public void setPosition(AGPointF aGPointF) {

        AGRectF bitmapRectF = refTargetAdapter.get().getTouchRectF();
        if (bitmapRectF != null) {

            AGPointF convertedUnitPointF = new AGPointF(aGPointF.x * bitmapRectF.size.width, aGPointF.y * bitmapRectF.size.height);
            AGPointF convertedRawPointF = GeometryUtil.convertPointF(new AGPointF(convertedUnitPointF.x + bitmapRectF.origin.x, convertedUnitPointF.y + bitmapRectF.origin.y), refTargetView.get(), this);

            mTargetIndicator.setVisibility(VISIBLE);
            // The sampled point is an offset inside the touch rect, while getColor reads it
            // relative to the bitmap rect; the default adapter makes these the same rectangle.
            int pixelColor = getColor(convertedUnitPointF);

            // The area is centred on the point and the indicator is centred above it: for a 40 by
            // 40 area at (110, 70), y is 50 and the area goes to (90, 50); an indicator 30 tall
            // with an 8 pixel margin sits at y 12.
            int y = (int) (convertedRawPointF.y - (mTargetAreaStyle.height / 2));

            mTargetArea.setX(convertedRawPointF.x - mTargetAreaStyle.width / 2);
            mTargetArea.setY(y);

            mTargetIndicator.setX(convertedRawPointF.x - mTargetIndicatorStyle.width / 2);
            mTargetIndicator.setY(y - mTargetIndicatorStyle.height - mMarginHeight);

            if (mTargetIndicatorColorView != null) {
                mTargetIndicatorColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mTargetAreaColorView != null) {
                mTargetAreaColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (mOnEventListener != null) {
                // Always reports START; touches report only CHANGE or END.
                mOnEventListener.onBackgroundDropperColor(this, pixelColor, Event.START);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Up and cancel both end the gesture; every other action, including the first down, is
        // reported as CHANGE.
        boolean isEnded = (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) ? true : false;

        AGPointF rawAGPointF = new AGPointF(motionEvent.getX(), motionEvent.getY());
        // The touch arrives in this view's coordinates and is converted into the target's
        // coordinates to hit-test it against the touch rect.
        AGPointF convertedAGPointF = GeometryUtil.convertPointF(rawAGPointF, this, refTargetView.get());

        AGRectF bitmapRectF = refTargetAdapter.get().getTouchRectF();

        Log.logInfo("RAW POINT:"+rawAGPointF);
        if (bitmapRectF != null && bitmapRectF.contains(convertedAGPointF)) {

            // Sampling uses the offset from the touch rect's origin, e.g. a touch converted to
            // (130, 60) in a rect at (10, 20) samples (120, 40). The markers below stay at the raw
            // touch point, which is already in this view's coordinates.
            AGPointF convertedUnitPointF = new AGPointF(convertedAGPointF.x - bitmapRectF.origin.x, convertedAGPointF.y - bitmapRectF.origin.y);

            mTargetIndicator.setVisibility(VISIBLE);
            int pixelColor = getColor(convertedUnitPointF);

            // Marker placement is the same as in setPosition, but it is centred on the raw touch
            // point.
            int y = (int) (rawAGPointF.y - (mTargetAreaStyle.height / 2));

            mTargetArea.setX(rawAGPointF.x - mTargetAreaStyle.width / 2);
            mTargetArea.setY(y);

            mTargetIndicator.setX(rawAGPointF.x - mTargetIndicatorStyle.width / 2);
            mTargetIndicator.setY(y - mTargetIndicatorStyle.height - mMarginHeight);

            if (mTargetIndicatorColorView != null) {
                mTargetIndicatorColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mTargetAreaColorView != null) {
                mTargetAreaColorView.setColorFilter(pixelColor, PorterDuff.Mode.SRC_ATOP);
            }

            if (mOnEventListener != null) {
                mOnEventListener.onBackgroundDropperColor(this, pixelColor, isEnded ? Event.END : Event.CHANGE);
            }

            // Consuming the event keeps the rest of the gesture coming to this listener.
            return true;
        }

        // Outside the touch rect nothing is reported, so a finger lifted there produces no END.
        // Returning false on a down also means the later events of that gesture do not arrive
        // here.
        return false;
    }
}
