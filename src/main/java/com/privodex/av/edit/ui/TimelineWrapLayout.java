/*
 * Wraps one TimelineLayout in a frame, with a hidden ImageView on top that can show a bitmap
 * snapshot of the frame. The timeline comes from inflated children in onFinishInflate or from
 * setTimelineLayout. setTimelineLayout detaches the timeline from any old parent, attaches it in
 * one posted message, and in a second message pushes the stored type, background type and clip
 * border length into it. A matching Guideline found among the parent's children is kept so callers
 * can move it through the setGuideline methods. cache draws the frame into a bitmap and shows it,
 * and decache hides it again.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

public class TimelineWrapLayout extends RefFrameLayout {

    protected TimelineLayout mTimelineLayout;
    protected Guideline mGuideline;

    protected ImageView mCachingView;
    /**
     * Snapshot shown by mCachingView; both cache and decache recycle it.
     */
    protected Bitmap mCachingBitmap;

    /**
     * Read from the TimelineLayoutBase attributes in init and pushed into each timeline attached
     * through setTimelineLayout.
     */
    protected TimelineLayout.Type mType;
    protected TimelineLayout.BackgroundType mBackgroundType;
    protected int mClipBorderLength;

    public TimelineWrapLayout(@NonNull Context context) {
        super(context, null);

        init(context, null, 0);
    }

    public TimelineWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public TimelineWrapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    public void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        int type = 0;
        int backgroundType = 0;

        // Both attributes default to 0 when absent, and valueOf maps those ints onto the enums.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimelineLayoutBase);
        try {
            type = typedArray.getInteger(R.styleable.TimelineLayoutBase_type, 0);
            backgroundType = typedArray.getInteger(R.styleable.TimelineLayoutBase_backgroundType, 0);
        } finally {
            typedArray.recycle();

            // The enum fields are assigned in finally, after recycle, from whatever ints were read
            // (still 0 if a read did not finish).
            this.mType = TimelineLayout.Type.valueOf(type);
            this.mBackgroundType = TimelineLayout.BackgroundType.valueOf(backgroundType);
        }

        // A zero refStyle.length counts as unset here, so the border length falls back to the
        // pixel value GlobalResource.getPxInt gives for 1.0.
        if (refStyle.length == 0) {
            mClipBorderLength = GlobalResource.getPxInt(1.0F);
        } else {
            mClipBorderLength = refStyle.length;
        }
    }

    /**
     * Destroys and drops the timeline, then drops the guideline and cache view references; the
     * child views stay attached and the cache bitmap is left untouched.
     */
    public void destroy() {
        if (mTimelineLayout != null) {
            mTimelineLayout.destroy();

            mTimelineLayout = null;
        }

        mGuideline = null;

        mCachingView = null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Measure
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec sizes are read and the modes are ignored, so an AT_MOST 1080 width spec
        // still gives a frame and children exactly 1080 wide.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (mTimelineLayout != null) {
            try {
                mTimelineLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            } catch (IllegalStateException e) {
                // A child whose measure throws IllegalStateException is logged and skipped, so
                // this frame still reports its own size.
                e.printStackTrace();
            }
        }

        if (mCachingView != null) {
            try {
                mCachingView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        // onMeasure must end by setting the measured size, or View raises an error after it
        // returns.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only runs when no timeline was set before inflation finished. If there are several
        // TimelineLayout children, the last one wins.
        if (mTimelineLayout == null) {
            UIUtil.enumerateChild(this, (child, index, tag) -> {
                if (child instanceof TimelineLayout) {
                    mTimelineLayout = (TimelineLayout) child;
                    mTimelineLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
            });

            // The guideline is looked up among the parent's children, not this frame's. Posted,
            // so it runs once the parent has been set.
            post(() -> {
                ViewParent parent = getParent();

                if (parent instanceof ViewGroup) {
                    UIUtil.enumerateChild((ViewGroup) parent, (child, index, tag) -> {
                        if (child instanceof Guideline) {
                            setGuideline((Guideline) child);
                        }
                    });
                }
            });
        }

        // The cache view is added last, so it draws above the timeline. It starts GONE, so it
        // shows nothing until cache is called.
        mCachingView = new ImageView(getContext());
        mCachingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mCachingView);
        mCachingView.setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Guideline
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private boolean containsGuideline(Guideline guideline) {
        // Accepts only a non-null guideline whose id is av_timeline_guideline; other guidelines in
        // the parent are ignored.
        return (Objects.nonNull(guideline) && guideline.getId() == R.id.av_timeline_guideline);
    }

    public boolean setGuideline(Guideline guideline) {
        // Only the first matching guideline is kept; later calls return false until destroy clears
        // the field.
        if (mGuideline == null && containsGuideline(guideline)) {
            this.mGuideline = guideline;

            return true;
        }

        return false;
    }

    public Guideline getGuideline() {
        return mGuideline;
    }

    /**
     * These three setters do nothing while no guideline has been found.
     */
    public void setGuidelineBegin(int begin) {
        if (Objects.nonNull(mGuideline)) {
            mGuideline.setGuidelineBegin(begin);
        }
    }

    public void setGuidelineEnd(int end) {
        if (Objects.nonNull(mGuideline)) {
            mGuideline.setGuidelineEnd(end);
        }
    }

    public void setGuidelinePercent(float percent) {
        if (Objects.nonNull(mGuideline)) {
            mGuideline.setGuidelinePercent(percent);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Timeline Layout
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public TimelineLayout getTimelineLayout() {
        return mTimelineLayout;
    }

    public void setTimelineLayout(TimelineLayout timelineLayout) {
        // Passing the current timeline does nothing; any other value, null included, first removes
        // the current one.
        if (mTimelineLayout != timelineLayout) {
            resetTimelineLayout();

            if (mTimelineLayout == null && timelineLayout != null) {
                mTimelineLayout = timelineLayout;

                // A view can have only one parent, so the timeline is removed from its old one
                // before it is added here.
                if (mTimelineLayout.getParent() != null) {
                    ViewGroup parent = UIUtil.getParentViewGroup(mTimelineLayout);
                    parent.removeView(mTimelineLayout);
                }

                // Attaching is posted, and type, background and border are applied one more
                // message later, after the view is in place. Both lambdas do nothing once
                // mTimelineLayout no longer holds the argument.
                post(() -> {
                    // Returns early if another timeline replaced this one in the meantime or if it
                    // is already a child here, so a stale message never adds it twice.
                    if (mTimelineLayout != timelineLayout || timelineLayout.getParent() == this) {
                        return;
                    }

                    mTimelineLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    addView(mTimelineLayout);

                    post(() -> {
                        if (mTimelineLayout != timelineLayout) {
                            return;
                        }

                        mTimelineLayout.changeType(mType);

                        mTimelineLayout.changeBackgroundType(mBackgroundType);

                        mTimelineLayout.changeClipBorderLength(mClipBorderLength);
                    });
                });
            }
        }
    }

    /**
     * Stored, so setup already queued by setTimelineLayout applies it, and also posted.
     */
    public void changeTimelineLayoutType(TimelineLayout.Type type) {
        mType = type;

        // The posted call uses the argument, not mType, and acts on whatever timeline is current
        // when it runs.
        post(() -> {
            if (mTimelineLayout != null) {
                mTimelineLayout.changeType(type);
            }
        });
    }

    public boolean hasTimelineLayout() {
        return mTimelineLayout != null;
    }

    public void resetTimelineLayout() {
        if (mTimelineLayout != null) {
            removeView(mTimelineLayout);

            mTimelineLayout = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Caching
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void cache() {
        // Recycle bitmap
        if (mCachingBitmap != null) {
            // The image is detached before the old bitmap is recycled, so the view never draws a
            // recycled bitmap.
            mCachingView.setImageBitmap(null);
            mCachingBitmap.recycle();
        }

        // Create drawing cache
        mCachingBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        // Canvas drawing into the cache
        Canvas cacheCanvas = new Canvas(mCachingBitmap);

        // Draw view to the cache
        draw(cacheCanvas);

        // Set released
        cacheCanvas.setBitmap(null);

        // Set image source
        mCachingView.setImageBitmap(mCachingBitmap);

        // mCachingView is used here without a null check. It must already have been created in
        // onFinishInflate and not yet cleared by destroy.
        mCachingView.setVisibility(View.VISIBLE);
    }

    public void decache() {
        // The image is cleared before recycling for the same reason as in cache.
        mCachingView.setImageBitmap(null);

        if (mCachingBitmap != null) {
            mCachingBitmap.recycle();
        }

        mCachingView.setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

}
