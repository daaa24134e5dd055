/*
 * Draws a ring-shaped progress indicator: a faint full-circle track, a colored arc whose sweep in
 * degrees is the stored progress, and an optional centered percentage label. Callers give progress
 * as a count out of mMaxProgress, which is converted to degrees. setProgress either jumps straight
 * to that angle or starts a linear ValueAnimator whose update callbacks store each animated angle
 * and redraw. The single mValueAnimator field holds the animation that cancel, isProgressing and
 * the end listeners refer to, and those listeners clear it when it ends or is cancelled.
 * finalizeProgressingValue runs the arc to the full circle and then reports to the
 * OnEventListener.
 */
package com.privodex.ui.progress;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.Log;

import java.util.Objects;

public class CircularProgressBar extends View {

    private int mViewWidth;
    private int mViewHeight;

    private int mMaxProgress = 100;

    /**
     * At -90 degrees every arc starts at the top of the ring, and positive sweeps run clockwise.
     */
    private final float mStartAngle = -90;
    /**
     * Current sweep in degrees, not a percent: with the default 100 steps over 360 degrees, 0 is
     * an empty ring and 360 a full one.
     */
    private float mCurrentValue = 0;
    private float mEndAngle = 360;
    private int mProgressStrokeWidth = GR.pxInt(28.0F);
    private int mBackgroundStrokeWidth = GR.pxInt(28.0F);
    private boolean mRoundedCorners = true;
    private int mProgressColor = Color.YELLOW;
    private int mBackgroundColor = Color.GRAY;

    private int mTextColor = Color.BLACK;
    private boolean mShowText = true;

    private float mTextDpSize = 38;

    private boolean mAnimateProgress = false;

    private boolean mDrawBackground = true;

    private final int DEFAULT_ANIMATION_DURATION = 400;

    private final Paint mProgressBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new TextPaint();

    /**
     * The animation this view owns; animators returned by getProgressAnimator are never stored
     * here.
     */
    protected ValueAnimator mValueAnimator;

    public interface OnEventListener {

        /**
         * Called when the animation started by finalizeProgressingValue ends.
         */
        void onCircularProgressFinished(CircularProgressBar progressBar);

    }

    private OnEventListener mOnEventListener;

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is read again on every draw, so layout changes need no separate hook.
        initMeasurements();
        drawOutlineArc(canvas);
        if (mShowText) drawText(canvas);
    }

    private void initMeasurements() {
        mViewWidth = getWidth();
        mViewHeight = getHeight();
    }

    private void drawOutlineArc(Canvas canvas) {
        // The shorter side is used so the ring fits. Strokes are centered on their path, so the
        // oval is inset by half the progress stroke: a 28 px stroke in a 200x300 view gives an
        // oval from 14 to 186 on both axes.
        final int diameter = Math.min(mViewWidth, mViewHeight);

        float outerRadius = diameter;
        float pad = (float) mProgressStrokeWidth / 2;

        RectF oval = new RectF(pad, pad, outerRadius - pad, outerRadius - pad);

        if (mDrawBackground) {
            mBackgroundPaint.setColor(mBackgroundColor);
            mBackgroundPaint.setStrokeWidth(mBackgroundStrokeWidth);
            mBackgroundPaint.setAntiAlias(true);
            mBackgroundPaint.setStrokeCap((mRoundedCorners) ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
            // This must come after setColor, which also sets alpha, so the track is always drawn
            // at 25 of 255 whatever alpha its color carries.
            mBackgroundPaint.setAlpha(25);

            canvas.drawArc(oval, mStartAngle, mEndAngle, false, mBackgroundPaint);
        }

        mProgressBarPaint.setColor(mProgressColor);
        mProgressBarPaint.setStrokeWidth(mProgressStrokeWidth);
        mProgressBarPaint.setAntiAlias(true);
        mProgressBarPaint.setStrokeCap((mRoundedCorners) ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        mProgressBarPaint.setStyle(Paint.Style.STROKE);

        // The sweep is mCurrentValue itself, so 180 degrees paints half the ring.
        canvas.drawArc(oval, mStartAngle, mCurrentValue, false, mProgressBarPaint);
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(GlobalResource.getPxInt(mTextDpSize));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));

        int xPos = canvas.getWidth() / 2;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down:
        // with ascent -30 and descent 8 the baseline sits 11 px below the center and the glyphs
        // appear vertically centered.
        int yPos = (int) ((canvas.getHeight() / 2) - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));

        // The label is a truncated integer, so 179 degrees shows 49%.
        canvas.drawText(calcProgressFromAngle(mCurrentValue) + "%", xPos, yPos, mTextPaint);
    }

    private float calcAngleFromProgress(int progress) {
        // Converts a count to degrees in float arithmetic because mEndAngle is a float: 50 of 100
        // gives 360 / 100 * 50 = 180.
        return mEndAngle / mMaxProgress * progress;
    }

    private float calcAngleFromProgress(float progress) {
        return mEndAngle / mMaxProgress * progress;
    }

    private int calcProgressFromAngle(float angle) {
        // Inverse of calcAngleFromProgress, truncated toward zero: 270 degrees gives 270 * 100 /
        // 360 = 75.
        return (int) ((angle * mMaxProgress) / mEndAngle);
    }

    public void clearProgress() {
        // Stops any owned animation first so a pending update cannot redraw a nonzero angle after
        // the reset.
        cancel();
        mCurrentValue = 0;
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, DEFAULT_ANIMATION_DURATION, false);
    }

    public void setProgress(int progress, int duration, boolean anim) {
        setProgress(progress, duration, anim, null);
    }

    /**
     * With anim false the owned animation is cancelled and the arc jumps, so duration and
     * completion are only used when animating.
     */
    public void setProgress(int progress, int duration, boolean anim, Runnable completion) {
        if (anim) {
            if (Objects.nonNull(mValueAnimator) && (mValueAnimator.isStarted() || mValueAnimator.isRunning())) {
                cancel();
                mValueAnimator = null;
            }

            // Starting from the current angle lets a new target continue smoothly from wherever a
            // previous run stopped.
            mValueAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(progress));

            mValueAnimator.setDuration(duration);
            mValueAnimator.setInterpolator(new LinearInterpolator());

            mValueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    CircularProgressBar.this.mValueAnimator = null;
                    // completion runs on the view's message queue 100 ms after a normal end; the
                    // cancel path never runs it.
                    postDelayed(() -> {
                        if (completion != null) {
                            completion.run();
                        }
                    }, 100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    CircularProgressBar.this.mValueAnimator = null;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentValue = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            mValueAnimator.start();
        } else {
            cancel();
            mCurrentValue = calcAngleFromProgress(progress);
            invalidate();
        }
    }

    /**
     * Returned unstarted and not stored, so cancel and isProgressing do not see it; while running
     * it still writes mCurrentValue and redraws, as the owned animator does.
     */
    public ValueAnimator getProgressAnimator(int progress, int duration) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(progress));

        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentValue = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });

        return valueAnimator;
    }

    public float getCurrentPercent() {
        // Unlike the label this keeps fractions: 270 degrees gives 75.0 and 180.5 gives about
        // 50.14.
        return mCurrentValue / mEndAngle * 100;
    }

    /**
     * Stops any owned animation, then runs linearly from the current angle to the full circle over
     * the given time.
     */
    public void finalizeProgressingValue(long duration) {
        cancel(mValueAnimator);

        mValueAnimator = ValueAnimator.ofFloat(mCurrentValue, calcAngleFromProgress(100.0F));
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setDuration(duration);

        mValueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is notified when the field is already null or still holds this
                // animator, compared by toString; if a newer animator has replaced it, nothing is
                // reported.
                if (mValueAnimator != null) {
                    if (mValueAnimator.toString().equals(animation.toString())) {
                        CircularProgressBar.this.mValueAnimator = null;
                        if (mOnEventListener != null) {
                            mOnEventListener.onCircularProgressFinished(CircularProgressBar.this);
                        }
                    }
                } else {
                    if (mOnEventListener != null) {
                        mOnEventListener.onCircularProgressFinished(CircularProgressBar.this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("JBTEST", "ON ANIMATION CANCELED");

                // Clearing the field here makes isProgressing return false once the run is
                // cancelled.
                CircularProgressBar.this.mValueAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        });

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentValue = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        mValueAnimator.start();
    }

    public void cancel() {
        cancel(mValueAnimator);
    }

    /**
     * A null animator is ignored; otherwise it is paused and then cancelled.
     */
    public void cancel(Animator animator) {
        if (animator != null) {
            animator.pause();
            animator.cancel();
        }
    }

    public boolean isProgressing() {
        // Only the owned animator counts, and only while it is running.
        if (mValueAnimator != null)
            return mValueAnimator.isRunning();
        return false;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setProgressStrokeWidth(int width) {
        mProgressStrokeWidth = width;
        invalidate();
    }

    public void setBackgroundStrokeWidth(int width) {
        mBackgroundStrokeWidth = width;
        invalidate();
    }

    public void setBackgroundStrokeColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setTextSize(float size) {
        mTextDpSize = size;
        invalidate();
    }

    public void showText(boolean show) {
        mShowText = show;
        invalidate();
    }

    public void drawBackground(boolean draw) {
        // No invalidate here, so the change shows at the next redraw.
        mDrawBackground = draw;
    }

    public void useRoundedCorners(boolean use) {
        this.mRoundedCorners = use;
        invalidate();
    }

}
