/*
 * Keeps a single-line text view's text small enough to fit its measured width. A hidden TextView
 * mirrors the text, requested size and typeface and is measured with AT_MOST 10000 by 1000 to get
 * the text's natural one-line width. After each measure or each text, size or typeface change,
 * refreshAutoSize scales the requested size by the ratio of available to natural width. It clamps
 * the result between the minimum dimen and the requested size and applies it only when it changed.
 * The hidden view is created in initStyle, which must run before setTextSize is called.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GR;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefTextView;

import java.util.Objects;

public class SingleLineTextView extends RefTextView {

    /**
     * Bounds for measuring the hidden view; AT_MOST lets it take the text's natural width up to
     * these limits.
     */
    private static final int SINGLE_LINE_MAX_WIDTH  = 10000;
    private static final int SINGLE_LINE_MAX_HEIGHT = 1000;

    protected boolean mAutoResizeEnabled;
    protected boolean mFitParamsEnabled;

    /**
     * This view's width from the last onMeasure; it is 0 before the first measure, and
     * refreshAutoSize then applies the requested size unchanged.
     */
    protected int mMeasuredWidth;

    protected TextView mMeasuringTextView;

    /**
     * mMeasuringTextPx is the fitted size just computed and mMeasuredTextPx the last one applied;
     * comparing them skips redundant resizing.
     */
    protected float mMeasuringTextPx;
    protected float mMeasuredTextPx;

    /**
     * mRelayingTextPx is the requested size in px, mRelayedTextPx the last requested size acted
     * on.
     */
    protected float mRelayingTextPx;
    protected float mRelayedTextPx;

    public float defaultMinTextSize() {
        return GR.dimen(R.dimen.ui_text_auto_resize_minimum_size);
    }

    public SingleLineTextView(Context context) {
        super(context, null);
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        // The superclass method is called directly because this class's own setSingleLine
        // overrides do nothing.
        super.setSingleLine(true);

        mRelayingTextPx = getTextSize();
        mRelayedTextPx = getTextSize();

        mMeasuringTextView = new TextView(getContext());
        mMeasuringTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMeasuringTextView.setSingleLine(true);
        mMeasuringTextView.setText(getText());
        // The hidden view holds the requested size, not the fitted one, so its measured width is
        // the width that has to fit.
        mMeasuringTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRelayingTextPx);
        mMeasuringTextView.setTypeface(getTypeface());

        // Only when both primary and secondary flags are present are auto-resize and fit params
        // set together; otherwise auto-resize comes from the style and fit params stay false.
        if (refStyle.primary.hasEnabled && refStyle.secondary.hasEnabled) {
            setAllEnabled(refStyle.primary.enabled, refStyle.secondary.enabled);
        } else {
            setAutoResizeEnabled(refStyle.enabled);
        }
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // Not use
    }

    @Override
    public void setSingleLine() {
        // Not use
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Skips mirroring while the hidden view does not exist yet, i.e. before initStyle.
        if (Objects.nonNull(mMeasuringTextView)) {
            mMeasuringTextView.setText(text, type);

            // A failed measure is printed and ignored; refreshAutoSize then works from the hidden
            // view's previous measured width.
            try {
                mMeasuringTextView.measure(MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, MeasureSpec.AT_MOST));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            refreshAutoSize();
        }
    }

    @Override
    public void setTextSize(int unit, float size) {
        // No null check here, so this relies on initStyle having created the hidden view.
        mMeasuringTextView.setTextSize(unit, size);

        try {
            mMeasuringTextView.measure(MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, MeasureSpec.AT_MOST));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Converts to px with the display metrics, e.g. 14 dp at density 2.0 gives 28 px.
        mRelayingTextPx = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        refreshAutoSize();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);

        if (mMeasuringTextView != null) {
            mMeasuringTextView.setTypeface(tf);

            // A null typeface is mirrored but neither re-measured nor refreshed.
            if (Objects.nonNull(tf)) {
                try {
                    mMeasuringTextView.measure(MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, MeasureSpec.AT_MOST));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                refreshAutoSize();
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Not use
    }

    protected void setAutoResizeEnabled(boolean enabled) {
        mAutoResizeEnabled = enabled;
        refreshAutoSize();
    }

    /**
     * The flag is acted on in onMeasure, where it may widen the layout params.
     */
    public void setFitParamsEnabled(boolean enabled) {
        mFitParamsEnabled = enabled;
        refreshAutoSize();
    }

    public void setAllEnabled(boolean AutoResizeEnabled, boolean FitParamsEnabled) {
        mAutoResizeEnabled = AutoResizeEnabled;
        mFitParamsEnabled = FitParamsEnabled;
        refreshAutoSize();
    }

    public boolean isAutoResizeEnabled() {
        return mAutoResizeEnabled;
    }

    public float getMeasureText() {
        // Adds the same 2.0 border from GlobalResource.getPxInt that refreshAutoSize subtracts.
        return getMeasureText(GlobalResource.getPxInt(2.0f));
    }

    public float getMeasureText(float addValue) {
        // Measures with the hidden view's paint, so the width is at the requested size rather than
        // the fitted one; addValue alone is returned when the text is null.
        if (mMeasuringTextView.getText() != null) {
            CharSequence charSequence = mMeasuringTextView.getText();
            return mMeasuringTextView.getPaint().measureText(charSequence.toString()) + addValue;
        }

        return addValue;
    }

    private void refreshAutoSize() {
        if (mAutoResizeEnabled) {
            if (mMeasuredWidth > 0) {
                int borderPx = GlobalResource.getPxInt(2.0f);

                // Example: width 200, a 4 px border and a natural width of 294 at a requested 30
                // px give 30 × 196 / 294 = 20 px; a minimum dimen above 20 raises it to that
                // minimum, and the upper bound keeps the result at most the requested size.
                if (mMeasuringTextView.getMeasuredWidth() > mMeasuredWidth - borderPx) {
                    mMeasuringTextPx = mRelayingTextPx * ((mMeasuredWidth - borderPx) / (float) mMeasuringTextView.getMeasuredWidth());

                    if (mMeasuringTextPx < defaultMinTextSize()) {
                        mMeasuringTextPx = defaultMinTextSize();
                    } else if (mMeasuringTextPx > mRelayingTextPx) {
                        mMeasuringTextPx = mRelayingTextPx;
                    }
                } else {
                    mMeasuringTextPx = mRelayingTextPx;
                }
            } else {
                mMeasuringTextPx = mRelayingTextPx;
            }
        } else {
            mMeasuringTextPx = mRelayingTextPx;
        }

        // Applying only on change matters because onMeasure calls this method and each size change
        // can request a new layout.
        if ((mRelayedTextPx != mRelayingTextPx) || (mMeasuredTextPx != mMeasuringTextPx)) {
            mRelayedTextPx = mRelayingTextPx;
            mMeasuredTextPx = mMeasuringTextPx;
            // Calls super so the override does not overwrite the hidden view and mRelayingTextPx
            // with the fitted size.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMeasuredTextPx);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after super.onMeasure so the fit uses the width just measured.
        mMeasuredWidth = getMeasuredWidth();

        try {
            mMeasuringTextView.measure(MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_WIDTH, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(SINGLE_LINE_MAX_HEIGHT, MeasureSpec.AT_MOST));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Sets the layout width to the larger of the measured width and the text's natural width;
        // the change only affects a later layout pass.
        if (mFitParamsEnabled) {
            if (mMeasuredWidth > mMeasuringTextView.getMeasuredWidth()) {
                getLayoutParams().width = mMeasuredWidth;
            } else {
                getLayoutParams().width = mMeasuringTextView.getMeasuredWidth();
            }
        }

        // Runs after the width update and fresh measure so the fitted size uses current numbers.
        refreshAutoSize();
    }
}
