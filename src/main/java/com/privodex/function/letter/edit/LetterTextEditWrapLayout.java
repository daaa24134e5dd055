/*
 * A frame whose background is either a flat color or a GradientDrawable of the same color with
 * only the top corners rounded. It starts rounded, and the edit layout switches the mode per
 * category.
 */
package com.privodex.function.letter.edit;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;

public class LetterTextEditWrapLayout extends FrameLayout {

    public LetterTextEditWrapLayout(Context context) {
        super(context);

        init();
    }

    public LetterTextEditWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LetterTextEditWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    protected void init() {
        setEnabledRoundBackground(true);
    }

    public void setEnabledRoundBackground(boolean enables) {
        if (enables) {
            setBackground(getBackgroundDrawable());

        } else {
            // Clearing first drops any rounded drawable before the flat color is applied.
            setBackground(null);
            setBackgroundColor(getBackgroundColor());
        }
    }

    protected GradientDrawable getBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(getBackgroundColor());

        // GradientDrawable takes four x/y radius pairs in top-left, top-right, bottom-right,
        // bottom-left order, so only the two top corners are rounded and the bottom edge stays
        // square.
        drawable.setCornerRadii(new float[] {
                getCornerRadius(),
                getCornerRadius(),
                getCornerRadius(),
                getCornerRadius(),
                0f,
                0f,
                0f,
                0f
        });

        return drawable;
    }

    protected float getCornerRadius() {
        // 8 is converted to whole pixels by GlobalResource and widened to float.
        return GlobalResource.getPxInt(8.0f);
    }

    protected int getBackgroundColor() {
        // Both background modes use this one named color resource.
        return GlobalResource.getColor("av_sticker_edit_content_background_color");
    }
}
