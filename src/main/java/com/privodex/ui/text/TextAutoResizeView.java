package com.privodex.ui.text;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.privodex.R;

/**
 * Text that shrinks from the size last set until it fits its size: a single line must fit the
 * width and the line height, wrapped text the height. The size never goes below the minimum
 * dimen, and grows back up to the set size when there is room again.
 */
public class TextAutoResizeView extends AppCompatTextView {

    /**
     * The size the caller asked for, in px. The displayed size is at most this.
     */
    protected float mRequestedTextSizePx;

    private boolean mResizing;

    public float defaultMinTextSize() {
        return getResources().getDimension(R.dimen.ui_text_auto_resize_minimum_size);
    }

    public TextAutoResizeView(Context context) {
        super(context);
        mRequestedTextSizePx = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        mRequestedTextSizePx = getTextSize();
        refreshTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refreshTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fit needs the final size, so the view is measured, fitted, then measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fitTextSize(getMeasuredWidth(), getMeasuredHeight())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void refreshTextSize() {
        if (getWidth() > 0 && getHeight() > 0) {
            fitTextSize(getWidth(), getHeight());
        }
    }

    /**
     * @return true when the displayed size changed.
     */
    protected boolean fitTextSize(int width, int height) {
        // Called again from setTextSize below; that call must not restart the fit.
        if (mResizing || mRequestedTextSizePx <= 0) return false;

        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) return false;

        CharSequence text = getText();
        float size = mRequestedTextSizePx;
        float minimum = Math.min(defaultMinTextSize(), mRequestedTextSizePx);

        TextPaint paint = new TextPaint(getPaint());

        // Shrinks by 1 px steps until the text fits. For example, 10 characters of 20 px text
        // that measure 160 px in a 120 px wide single line end near 15 px.
        while (size > minimum && !fits(paint, text, size, availableWidth, availableHeight)) {
            size = Math.max(minimum, size - 1.0f);
        }

        if (size == getTextSize()) return false;

        mResizing = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        mResizing = false;
        return true;
    }

    private boolean fits(TextPaint paint, CharSequence text, float size, int width, int height) {
        paint.setTextSize(size);

        if (getMaxLines() == 1) {
            float lineHeight = paint.getFontMetrics(null);
            return paint.measureText(text, 0, text.length()) <= width && lineHeight <= height;
        }

        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight() <= height;
    }
}
