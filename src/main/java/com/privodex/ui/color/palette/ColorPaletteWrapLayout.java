/*
 * Wraps an inflated ColorPaletteLayout and a back button, forwarding palette drag events and back
 * clicks to one optional OnEventListener. onFinishInflate finds both children by resource id and
 * wires the palette's drag listener and the button's click handler. animateShown fades the whole
 * panel in or out and switches it between VISIBLE and GONE.
 */
package com.privodex.ui.color.palette;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.util.UIUtil;

import java.util.List;

public class ColorPaletteWrapLayout extends ConstraintLayout implements ColorPaletteLayout.OnColorPaletteDragListener {

    /* Member variables - System resources */

    ColorPaletteLayout mColorPaletteLayout;

    ImageView mColorPaletteBackButton;

    protected OnEventListener mOnEventListener;

    /* Constructor */

    public ColorPaletteWrapLayout(Context context) {
        this(context, null);
    }

    public ColorPaletteWrapLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ColorPaletteWrapLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        // Consuming every touch on this layout keeps touches that land on the panel from reaching
        // views behind it.
        this.setOnTouchListener((view, event) -> true);
    }

    /* Getter / Setter */

    public void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    /* Events */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Matches children by resource id, so the XML must use ui_color_palette_layout and
        // ui_color_palette_back_button. If an id is missing, that field stays null.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int id) {
                if (id == GlobalResource.getId("id", "ui_color_palette_layout")) {
                    mColorPaletteLayout = (ColorPaletteLayout) view;
                    mColorPaletteLayout.setOnColorPaletteDragListener(ColorPaletteWrapLayout.this);
                } else if (id == GlobalResource.getId("id", "ui_color_palette_back_button")) {
                    mColorPaletteBackButton = (ImageView) view;
                    // A back click only reports the close; hiding the panel is left to the
                    // listener, for example through animateShown(false, true).
                    mColorPaletteBackButton.setOnClickListener(v -> {
                        if (mOnEventListener != null) {
                            mOnEventListener.onColorPaletteClosed(ColorPaletteWrapLayout.this);
                        }
                    });
                }
            }
        });
    }

    /* Common methods */

    public void animateShown(boolean shown, boolean animated) {
        float alpha = (shown) ? 1 : 0;
        int visibility = (shown) ? ColorPaletteWrapLayout.VISIBLE : ColorPaletteWrapLayout.GONE;

        // Does nothing if both alpha and visibility already match the target, for example when
        // showing a panel that is already visible at alpha 1.
        if (this.getAlpha() != alpha || this.getVisibility() != visibility) {
            if (animated) {
                // When showing, the panel becomes visible before the fade starts, so the fade from
                // its current alpha to 1 can be seen.
                if (shown) this.setVisibility(visibility);

                GlobalAnimator.animateView(this, 0.23f,
                        new GlobalAnimator.AnimatorCallback() {

                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                                holders.add(GlobalAnimator.getAlphaHolder(alpha));
                            }
                        }, () -> {
                            // When hiding, GONE is set only after the fade to 0 finishes; setting
                            // it earlier would hide the panel with no visible fade.
                            if (!shown) this.setVisibility(visibility);
                        });
            } else {
                // Without animation, alpha and visibility are both set at once.
                this.setAlpha(alpha);
                this.setVisibility(visibility);
            }
        }
    }

    /* Interface */

    public interface OnEventListener {

        void onColorPaletteDragging(ColorPaletteWrapLayout view, View colorPaletteLayout, OptionMap options);

        void onColorPaletteDragEnded(ColorPaletteWrapLayout view, View colorPaletteLayout, OptionMap options);

        void onColorPaletteClosed(ColorPaletteWrapLayout view);
    }

    /* ColorPaletteLayout.OnColorPaletteDragListener */

    @Override
    public void onColorPaletteDragging(View view, OptionMap options) {
        // Forwards only events whose source has the palette layout's id, and passes this wrapper
        // together with that source view.
        if (view.getId() == GlobalResource.getId("id", "ui_color_palette_layout")) {
            if (mOnEventListener != null) {
                mOnEventListener.onColorPaletteDragging(this, view, options);
            }
        }
    }

    @Override
    public void onColorPaletteDragEnded(View view, OptionMap options) {
        if (view.getId() == GlobalResource.getId("id", "ui_color_palette_layout")) {
            if (mOnEventListener != null) {
                mOnEventListener.onColorPaletteDragEnded(this, view, options);
            }
        }
    }

}
