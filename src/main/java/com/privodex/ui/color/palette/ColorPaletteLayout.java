/*
 * Turns touches on a palette image into picked colors and reports them to one optional drag
 * listener. The palette view and indicator are created in onFinishInflate, so they exist only once
 * this layout has been inflated. Down and move events let the palette view pick the color under
 * the finger, move the indicator there and report a dragging event. Up clears the indicator's
 * touch flag and reports a drag-ended event with the last color.
 */
package com.privodex.ui.color.palette;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;

public class ColorPaletteLayout extends ConstraintLayout implements View.OnTouchListener {

    /* Member variables - System resources */

    private OnColorPaletteDragListener mOnColorPaletteDragListener;
    /**
     * Stretched over the whole layout with FIT_XY, so the palette image fills it exactly; this
     * layout is its touch listener.
     */
    private ColorSpoidView mColorPaletteView;
    /**
     * Added after the palette view, so it is drawn above it.
     */
    private ColorSpoidIndicator mColorPaletteIndicator;

    /* Constructor */

    public ColorPaletteLayout(Context context) {
        this(context, null);
    }

    public ColorPaletteLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public ColorPaletteLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /* Getter / Setter */

    public void setOnColorPaletteDragListener(OnColorPaletteDragListener listener) {
        mOnColorPaletteDragListener = listener;
    }

    /* Events */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Paints nothing when passed false.
        this.showTestBackground(false);
        this.initColorPaletteView();
        this.initPaletteIndicatorView();
    }

    /* Initialize */

    private void initColorPaletteView() {
        ConstraintLayout.LayoutParams parentFitParams = ConstraintLayoutHelper.getParentFitParams();
        mColorPaletteView = new ColorSpoidView(this.getContext(), false);
        mColorPaletteView.setLayoutParams(parentFitParams);
        mColorPaletteView.setImageDrawable(GlobalResource.getDrawable("text_color_palette"));
        mColorPaletteView.setScaleType(ImageView.ScaleType.FIT_XY);
        // This listener is attached only here, which is what makes the ColorSpoidView cast in
        // onTouch hold.
        mColorPaletteView.setOnTouchListener(this);
        this.addView(mColorPaletteView);
    }

    private void initPaletteIndicatorView() {
        mColorPaletteIndicator = new ColorSpoidIndicator(this.getContext(), false);
        mColorPaletteIndicator.setIndicatorExtraOffsetYScaleFactor(1);
        this.addView(mColorPaletteIndicator);
    }

    /* Common methods */

    private void showTestBackground(boolean show) {
        if (show) {
            this.setBackgroundColor(Color.GREEN);
        }
    }

    /* Interface */

    public interface OnColorPaletteDragListener {
        void onColorPaletteDragging(View view, OptionMap options);

        void onColorPaletteDragEnded(View view, OptionMap options);
    }

    /* View.OnTouchListener */

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ColorSpoidView view = (ColorSpoidView) v;

        // Only down, move and up are handled. Other actions, such as cancel, do nothing and send
        // no callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.onTouchEventAction(event);
                mColorPaletteIndicator.setIndicatorPosition(view);
                mColorPaletteIndicator.setCurrentColor(view.getSelectedColor());
                mColorPaletteIndicator.invalidate();
                // Set only on down and cleared on up; move leaves it as it is.
                mColorPaletteIndicator.toggleTouchFlag(true);

                this.setSelectedColor(view, false);
                break;
            case MotionEvent.ACTION_MOVE:
                view.onTouchEventAction(event);
                mColorPaletteIndicator.setIndicatorPosition(view);
                mColorPaletteIndicator.setCurrentColor(view.getSelectedColor());
                mColorPaletteIndicator.invalidate();

                this.setSelectedColor(view, false);
                break;
            case MotionEvent.ACTION_UP:
                // Up does not pass the event to the palette view, so the reported color is the one
                // picked by the last down or move.
                mColorPaletteIndicator.toggleTouchFlag(false);

                this.setSelectedColor(view, true);
                break;
        }
        // Returning true for every event keeps the whole gesture coming to this listener.
        return true;
    }

    private void setSelectedColor(ColorSpoidView view, boolean dragEnded) {
        OptionMap map = new OptionMap();
        map.put("color", view.getSelectedColor());
        // The mask drops the alpha byte and %06X pads to six uppercase digits, so 0xFF3366CC
        // becomes "#3366CC".
        map.put("hex_text", String.format("#%06X", (0xFFFFFF & view.getSelectedColor())));
        // -1 marks a palette pick rather than a preset index.
        map.put("selected_index", -1);

        // The map is built before this check, so with no listener the work is done but nothing is
        // sent.
        if (mOnColorPaletteDragListener == null) {
            return;
        }

        if (dragEnded) {
            mOnColorPaletteDragListener.onColorPaletteDragEnded(this, map);
        } else {
            mOnColorPaletteDragListener.onColorPaletteDragging(this, map);
        }
    }

}
