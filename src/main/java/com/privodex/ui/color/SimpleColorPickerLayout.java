/*
 * Shows a horizontally scrolling row of color cells: one SOLID cell for each non-null item in the
 * text solid preset group, then a single PALETTE cell at the end. Selection lives in
 * mSelectedColorItemLayout. Selecting a cell clears every highlight, highlights that cell and
 * scrolls it to the center, and onLayout re-centers the selected cell after each layout pass.
 * Clicking a cell first updates the selection through setColorPresetItem, then notifies the
 * optional listener. A solid cell reports its color and code, and the palette cell reports -1 and
 * an empty code.
 */
package com.privodex.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;

public class SimpleColorPickerLayout extends ConstraintLayout {

    /* Member variables - System resources */

    protected HorizontalScrollView mScrollView;
    /**
     * Sole child of mScrollView, holding the cells left to right in creation order.
     */
    protected LinearLayout mPickerContentLayout;

    /* Member variables - Etc */

    protected ArrayList<ColorPickerItemLayout> mColorItemLayouts;
    /**
     * Can point at the palette cell even when no cell is highlighted, because setColorPresetItem
     * assigns it before deciding whether to highlight.
     */
    protected ColorPickerItemLayout mSelectedColorItemLayout;

    /**
     * Optional; every click path checks it for null before calling.
     */
    private OnColorPickerItemClickListener mOnColorPickerItemClickListener;

    /* Constructor */

    public SimpleColorPickerLayout(Context context) {
        this(context, null);
    }

    public SimpleColorPickerLayout(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SimpleColorPickerLayout(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);

        init(context, attributeSet, defStyleAttr);
    }

    /* Initialize */

    private void init(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        // The content layout must exist first, because initScrollView adds mPickerContentLayout as
        // the scroll view's child and would otherwise pass null.
        this.initPickerContentLayout(context);
        this.initScrollView(context);
        // With false this paints nothing; true colors the scroll view blue and the content green.
        this.setTestBackground(false);
    }

    private void initPickerContentLayout(Context context) {

        /* Content layout */

        mPickerContentLayout = new LinearLayout(context);
        mPickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Cells are added here in the same order as they are added to mPickerContentLayout, so
        // index i in this list matches child i; resetColorPickerItemLayout relies on that.
        mColorItemLayouts = new ArrayList<>();

        /* Solid color preset group. */

        ColorPresetGroup group = ColorPresetData.data().getTextSolidGroup();

        /* Add all color group cell as view. */

        int itemCount = group.getItemCount();
        for (int i = 0; i < itemCount; i++) {

            /* Item */

            ColorPresetItem item = group.getItem(i);

            // Null items are skipped, so the row can hold fewer solid cells than getItemCount
            // reports.
            if (item != null) {

                /* Item layout */

                ColorPickerItemLayout colorPickerItemLayout = new ColorPickerItemLayout(context);
                ColorPresetItem.Type type = ColorPresetItem.Type.SOLID;

                Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(type);

                colorPickerItemLayout.setType(type);

                int width = itemSize.getWidth();
                int height = itemSize.getHeight();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

                // Only the first solid cell gets the leading margin, which insets the whole row
                // from the left edge.
                if (i == 0) {
                    layoutParams.setMarginStart(this.getColorPickerLayoutMarginStart());
                }

                colorPickerItemLayout.setLayoutParams(layoutParams);
                colorPickerItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));
                colorPickerItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(type));
                colorPickerItemLayout.setColorPresetItem(item);

                colorPickerItemLayout.loadColorPresetItem(item);

                // The click first selects and centers this cell, then tells the listener the
                // preset item's color and code.
                colorPickerItemLayout.setOnClickListener(v -> {
                    if (v instanceof ColorPickerItemLayout) {
                        ColorPickerItemLayout view = (ColorPickerItemLayout) v;
                        if (view.getType().equals(ColorPresetItem.Type.SOLID)) {
                            // With preferPalette false, getColorItemLayout finds this cell by its
                            // color string, so the SOLID branch highlights it and scrolls with
                            // animation.
                            setColorPresetItem(view.getColorPresetItem(), false);
                            if (mOnColorPickerItemClickListener != null) {
                                mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(this,
                                        v, item.getColor(), item.getColorCode());
                            }
                        }
                    }
                });

                // Sets the same wrap-width, full-height params on each pass, so the content can
                // grow wider than the scroll view and scroll.
                mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                mPickerContentLayout.addView(colorPickerItemLayout);

                mColorItemLayouts.add(colorPickerItemLayout);
            }
        }

        // The palette cell is appended after the loop, so it is always the last child and the last
        // entry in mColorItemLayouts.
        ColorPresetItem item = ColorPresetData.data().getTextPaletteItem();
        ColorPickerItemLayout colorPickerItemLayout = new ColorPickerItemLayout(context);
        ColorPresetItem.Type type = ColorPresetItem.Type.PALETTE;
        colorPickerItemLayout.setType(type);

        Size itemSize = ColorPickerLayoutResource.getItemLayoutSize(type);

        // Set layout parameters.
        int width = itemSize.getWidth();
        int height = itemSize.getHeight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // Sits 6 units after the last solid cell and carries the row's trailing 24-unit end
        // margin.
        layoutParams.setMarginStart(this.getColorPaletteItemMarginStart());
        layoutParams.setMarginEnd(this.getColorPickerLayoutMarginEnd());

        colorPickerItemLayout.setColorPresetItem(item);
        colorPickerItemLayout.setThumbnailResourceString(ColorPickerLayoutResource.getThumbnailResourceName(type));
        colorPickerItemLayout.setSelectedResourceString(ColorPickerLayoutResource.getSelectedResource(type));
        colorPickerItemLayout.setLayoutParams(layoutParams);
        colorPickerItemLayout.setId(GlobalResource.getId("id", "ui_color_picker_palette_button"));

        // Set click listener.
        colorPickerItemLayout.setOnClickListener(v -> {
            // With preferPalette false, the lookup returns the palette cell unless a solid cell's
            // color string matches first, and the PALETTE branch then highlights nothing.
            setColorPresetItem(((ColorPickerItemLayout) v).getColorPresetItem(), false);
            if (mOnColorPickerItemClickListener != null) {
                // A palette click carries no concrete color, so -1 and an empty code are passed.
                mOnColorPickerItemClickListener.onColorPickerLayoutItemClicked(this, v,
                        -1, "");
            }
        });

        mPickerContentLayout.addView(colorPickerItemLayout);
        mColorItemLayouts.add(colorPickerItemLayout);
    }

    private void initScrollView(Context context) {
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);

        // Fills this ConstraintLayout; only the inner LinearLayout's width decides how far the row
        // can scroll.
        mScrollView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());
        mScrollView.addView(mPickerContentLayout);

        this.addView(mScrollView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Re-centering on every layout pass keeps the selected cell centered after size changes,
        // and it never animates here.
        this.refresh();
    }

    /* Getter / Setter */

    public void setOnColorPickerItemClickListener(OnColorPickerItemClickListener listener) {
        mOnColorPickerItemClickListener = listener;
    }

    /* Common methods */

    private void setTestBackground(boolean show) {
        if (show) {
            mScrollView.setBackgroundColor(Color.BLUE);
            mPickerContentLayout.setBackgroundColor(Color.GREEN);
        }
    }

    public void setColorString(String colorStr) {
        for (ColorPickerItemLayout layout : mColorItemLayouts) {
            // Matches ignoring case, and the loop does not stop, so if several cells match, the
            // last one ends up selected.
            if (layout.getColorString() != null && layout.getColorString().equalsIgnoreCase(colorStr)) {
                this.resetColorPickerItemLayout();
                mSelectedColorItemLayout = layout;
                layout.setSelected(true);
                // This call looks the cell up again using exact equals on the preset item's string
                // and redoes the highlight and scroll with animation.
                this.setColorPresetItem(ColorPresetData.data().getItemFromColorString(colorStr), false);
            }
        }
    }

    public void setColorPresetItem(ColorPresetItem item, boolean preferPalette) {
        this.setColorPresetItem(item, preferPalette, true);
    }

    /**
     * preferPalette picks the palette cell instead of a color match. animate is passed as the
     * smooth flag for scrolling.
     */
    public void setColorPresetItem(ColorPresetItem item, boolean preferPalette, boolean animate) {
        if (item != null) {
            // Assigned before the type check, so a PALETTE result with preferPalette false still
            // becomes the current selection without being highlighted or scrolled to.
            mSelectedColorItemLayout = this.getColorItemLayout(item.getColorString(), preferPalette);

            if (mSelectedColorItemLayout != null) {
                if (mSelectedColorItemLayout.getType() == ColorPresetItem.Type.SOLID) {
                    this.resetColorPickerItemLayout();
                    mSelectedColorItemLayout.setSelected(true);

                    this.scrollToCenter(mSelectedColorItemLayout, animate);
                } else if (mSelectedColorItemLayout.getType() == ColorPresetItem.Type.PALETTE) {
                    // The palette cell is highlighted only when asked for explicitly. Otherwise
                    // the previous highlight stays.
                    if (preferPalette) {
                        this.resetColorPickerItemLayout();
                        mSelectedColorItemLayout.setSelected(true);

                        this.scrollToCenter(mSelectedColorItemLayout, animate);
                    }
                }
            }
        }
    }

    /**
     * With preferPalette true, this returns the first PALETTE cell. With false, it returns the first
     * cell whose color string equals colorStr, or the palette cell if it is reached first. It
     * returns null only if neither is found.
     */
    public ColorPickerItemLayout getColorItemLayout(String colorStr, boolean preferPalette) {
        for (ColorPickerItemLayout layout : mColorItemLayouts) {
            if (!preferPalette && layout.getColorString().equals(colorStr)) {
                return layout;
            } else if (layout.getType() == ColorPresetItem.Type.PALETTE) {
                return layout;
            }
        }

        return null;
    }

    public ColorPresetItem getCurrentColorPresetItem() {
        // Returns the item of the tracked cell, which after a palette click can be the palette
        // item even though a solid cell still looks selected.
        return (mSelectedColorItemLayout != null) ? mSelectedColorItemLayout.getColorPresetItem() : null;
    }

    public ColorPresetItem getCurrentWhiteBorderedItem() {
        // Reads the visible highlight rather than mSelectedColorItemLayout. After a palette click
        // with preferPalette false, this still returns the earlier solid cell's item.
        for (ColorPickerItemLayout layout : mColorItemLayouts) {
            if (layout.isSelectedImageVisible()) {
                return layout.getColorPresetItem();
            }
        }

        return null;
    }

    public ColorPickerItemLayout getSelectedColorItemLayout() {
        return mSelectedColorItemLayout;
    }

    private int getColorPaletteItemMarginStart() {
        return new GlobalResource().getPxInt(6);
    }

    private int getColorPickerLayoutMarginStart() {
        return GlobalResource.getPxInt(24);
    }

    private int getColorPickerLayoutMarginEnd() {
        return GlobalResource.getPxInt(24);
    }

    public void resetColorPickerItemLayout() {
        // Counts with mColorItemLayouts but reads children of mPickerContentLayout, so it depends
        // on both holding the same cells in the same order.
        for (int i = 0, n = mColorItemLayouts.size(); i < n; i++) {
            View view = mPickerContentLayout.getChildAt(i);
            view.setSelected(false);
        }
    }

    public void resetScroll() {
        // Tracks the first child (the first solid cell, or the palette cell if the group gave no
        // items) without changing any highlight, and jumps there without animation.
        mSelectedColorItemLayout = (ColorPickerItemLayout) mPickerContentLayout.getChildAt(0);
        mScrollView.scrollToCenter(mSelectedColorItemLayout, false);
    }

    public void scrollToCenter(View view) {
        mScrollView.scrollToCenter(view);
    }

    public void scrollToCenter(View view, boolean smooth) {
        mScrollView.scrollToCenter(view, smooth);
    }

    public void refresh() {
        // Non-animated, because this runs from onLayout.
        this.scrollToCenter(mSelectedColorItemLayout, false);
    }

    /* Interface */

    public interface OnColorPickerItemClickListener {
        void onColorPickerLayoutItemClicked(SimpleColorPickerLayout view, View item, int color, String colorCode);
    }

}
