/*
 * Wraps a single TextAutoResizeView child and gives it exactly the layout's size minus padding, so
 * the child's size fitting always works against a fixed box. The constructor reads
 * android:textColor and applies gravity before the child is added. The alignment setters combine
 * one horizontal and one vertical enum gravity into the child's gravity at once. onMeasure sizes
 * the layout with the default measure and then measures the child EXACTLY. onLayout measures the
 * child again only when its size differs from the inner box, then places it inside the padding.
 */
package com.privodex.ui.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one auto-resizing text view that fills the layout inside its padding, with the text
 * aligned horizontally and vertically as set (default centre, middle), in the layout's
 * android:textColor when it has one.
 */
public class TextAutoResizeLayout extends ViewGroup {

    /**
     * Each constant carries the Gravity bits it contributes, and refreshGravity ORs one horizontal
     * value with one vertical value; for example RIGHT with BOTTOM puts the text in the
     * bottom-right corner.
     */
    public enum HorizontalAlignment {
        LEFT(Gravity.LEFT),
        CENTER(Gravity.CENTER_HORIZONTAL),
        RIGHT(Gravity.RIGHT);

        private final int gravity;

        HorizontalAlignment(int gravity) {
            this.gravity = gravity;
        }
    }

    public enum VerticalAlignment {
        TOP(Gravity.TOP),
        MIDDLE(Gravity.CENTER_VERTICAL),
        BOTTOM(Gravity.BOTTOM);

        private final int gravity;

        VerticalAlignment(int gravity) {
            this.gravity = gravity;
        }
    }

    public TextView textView;

    protected HorizontalAlignment mHorizontalAlignment = HorizontalAlignment.CENTER;
    protected VerticalAlignment mVerticalAlignment = VerticalAlignment.MIDDLE;

    public TextAutoResizeLayout(Context context) {
        this(context, null);
    }

    public TextAutoResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        textView = new TextAutoResizeView(context);
        // The attribute array holds one entry, so index 0 is textColor. When the attribute is
        // absent, getColor returns the fallback, which is the child's current colour.
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        textView.setTextColor(array.getColor(0, textView.getCurrentTextColor()));
        array.recycle();
        // The fields already hold CENTER and MIDDLE here, so the child starts centred; each setter
        // reapplies the gravity after it changes its field.
        refreshGravity();
        addView(textView);
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
        refreshGravity();
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
        mVerticalAlignment = alignment;
        refreshGravity();
    }

    protected void refreshGravity() {
        textView.setGravity(mHorizontalAlignment.gravity | mVerticalAlignment.gravity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Clamped at zero so padding wider than the layout never produces a negative exact spec;
        // for example, 100 px wide with 60 px of padding on each side gives 0.
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();

        // Measured here too when the layout was given its frame without a measure pass.
        if (textView.getMeasuredWidth() != width || textView.getMeasuredHeight() != height) {
            textView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
        // The child's frame starts at the padding's top-left corner and spans the inner width and
        // height computed above.
        textView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
    }
}
