/*
 * Shows the text pattern presets as a horizontally scrolling row of ColorPickerItemLayout cells,
 * one per item of the text pattern group, with one cell marked as selected. Tapping a cell, or
 * naming a pattern through setPatternResource, clears the selection of every cell, selects the
 * match and scrolls it to the center; only a tap then notifies the registered listener.
 * mSelectedPatternItemLayout holds the shared selection state. refresh reads it, and onLayout
 * calls refresh after every layout pass to keep the selected cell centered.
 */
package com.privodex.ui.color;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetGroup;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.helper.ConstraintLayoutHelper;

import java.util.ArrayList;
import java.util.List;

public class PatternColorPickerLayout extends ConstraintLayout {

    static public interface OnPatternPickerItemClickListener {
        void onPatternPickerLayoutItemClicked(PatternColorPickerLayout patternColorPickerLayout, View view, ColorPresetItem colorPresetItem);
    }

    // Picker View.
    protected HorizontalScrollView mScrollView;
    /**
     * Holds the cells in group order; resetPatternPickerItemLayout and resetScroll address them by
     * child index.
     */
    protected LinearLayout mPickerContentLayout;

    protected ColorPickerItemLayout mSelectedPatternItemLayout;

    /**
     * The same cells in the same order, used for name lookups.
     */
    protected ArrayList<ColorPickerItemLayout> mPatternItemLayouts;

    private OnPatternPickerItemClickListener mOnPatternPickerItemClickListener;

    public PatternColorPickerLayout(final Context context) {
        this(context, null);
    }

    public PatternColorPickerLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternColorPickerLayout(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, final AttributeSet attrs, int defStyleAttr) {
        // The content layout must be built first, because initScrollView adds it to the scroll
        // view.
        initPickerContentLayout(context);
        initScrollView(context);

        setTestBackground(false);
    }

    public void setOnColorPickerItemClickListener(
            OnPatternPickerItemClickListener listener) {
        mOnPatternPickerItemClickListener = listener;
    }

    private void initPickerContentLayout(final Context context) {

        mPickerContentLayout = new LinearLayout(context);
        mPickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mPatternItemLayouts = new ArrayList<ColorPickerItemLayout>();

        ColorPresetGroup patternGroup =
                ColorPresetData.data().getTextPatternGroup();

        int groupCount = patternGroup.getItemCount();

        for(int index = 0; index < groupCount; index++) {

            ColorPickerItemLayout itemLayout = new ColorPickerItemLayout(context);

            final ColorPresetItem colorPresetItem = patternGroup.getItem(index);
            // This also sets the cell type to PATTERN, so the lookups below see PATTERN with an
            // empty name and return 18 by 28 and text_color_on.
            itemLayout.setPatternPresetItem(colorPresetItem);

            // Color picker item layout.
            int itemColorPickerLayoutWidth;
            int itemColorPickerLayoutHeight;

            ColorPresetItem.Type type = itemLayout.getType();
            Size size = ColorPickerLayoutResource.getItemLayoutSize(type);

            itemColorPickerLayoutWidth = size.getWidth();
            itemColorPickerLayoutHeight = size.getHeight();

            android.widget.LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(itemColorPickerLayoutWidth, itemColorPickerLayoutHeight);

            // Only the two ends of the row get outer margins; with a single item only the start
            // margin is applied, because of the else-if.
            if(index == 0) {
                layoutParam.setMarginStart(getColorPickerLayoutMarginStart());
            } else if(index == groupCount - 1) {
                layoutParam.setMarginEnd(getColorPickerLayoutMarginEnd());
            }

            itemLayout.setLayoutParams(layoutParam);

            // Every cell receives the same id from this resource lookup.
            itemLayout.setId(GlobalResource.getId("id", "ui_color_picker_layout_item"));

            String selectedString = ColorPickerLayoutResource.getSelectedResource(type);
            itemLayout.setSelectedResourceString(selectedString);

            // A tap selects and centers the cell with animation before the listener is told; the
            // item passed to the listener is the one captured for this cell.
            itemLayout.setOnClickListener((view) -> {
                setPatternPresetItem(((ColorPickerItemLayout) view).getPatternPresetItem());

                if (mOnPatternPickerItemClickListener != null) {
                    mOnPatternPickerItemClickListener.onPatternPickerLayoutItemClicked(this, view, colorPresetItem);
                }
            });

            mPickerContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            mPickerContentLayout.addView(itemLayout);
            mPatternItemLayouts.add(itemLayout);

        }
    }

    private void initScrollView(final Context context) {
        mScrollView = new HorizontalScrollView(context);
        mScrollView.setId(View.generateViewId());
        mScrollView.setHorizontalScrollBarEnabled(false);

        mScrollView.setLayoutParams(ConstraintLayoutHelper.getParentFitParams());

        // Add to parent constraint layout.
        mScrollView.addView(mPickerContentLayout);
        this.addView(mScrollView);
    }

    /**
     * Recenters the selected cell after each layout pass, without animation, so the scroll offset
     * uses the positions just laid out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        refresh();
    }

    private void setTestBackground(boolean testBackground) {
        if(testBackground) {
            mScrollView.setBackgroundColor(Color.BLUE);
            mPickerContentLayout.setBackgroundColor(Color.GREEN);
        }
    }

    /**
     * Returns null until a cell has been selected.
     */
    public ColorPresetItem getCurrentPatternPresetItem() {
        if (mSelectedPatternItemLayout != null) {
            return mSelectedPatternItemLayout.getPatternPresetItem();
        }
        return null;
    }

    public void setPatternResource(String resourceName) {
        setPatternResource(resourceName, true);
    }

    /**
     * Matches each cell's source name by substring, not equality, and does not stop at the first
     * hit: every matching cell is selected in turn, so the last match in row order ends up
     * selected. A null name is ignored, and no match leaves the current selection unchanged.
     */
    public void setPatternResource(String resourceName, boolean animated) {

        if(resourceName == null) return;

        for (ColorPickerItemLayout pickerItemLayout: mPatternItemLayouts) {
            if(pickerItemLayout.getPatternPresetItem() != null && pickerItemLayout.getPatternPresetItem().getSourceName().contains(resourceName)) {
                resetPatternPickerItemLayout();

                mSelectedPatternItemLayout = pickerItemLayout;
                pickerItemLayout.setSelected(true);
                setPatternPresetItem(pickerItemLayout.getPatternPresetItem(), animated);
            }
        }
    }

    private void setPatternPresetItem(ColorPresetItem colorPresetItem) {
        setPatternPresetItem(colorPresetItem, true);
    }

    /**
     * Finds the cell by source name, ignoring case, then clears all selections, selects it and
     * scrolls it to the display center. The scroll is animated over 0.3, as given to
     * GlobalAnimator, or done in one jump. A null item changes nothing; an unknown name still sets
     * mSelectedPatternItemLayout to null.
     */
    private void setPatternPresetItem(ColorPresetItem colorPresetItem, boolean animated) {
        if(colorPresetItem != null) {

            mSelectedPatternItemLayout = getPatternItemLayout(colorPresetItem.getSourceName());

            if (mSelectedPatternItemLayout != null
                    && mSelectedPatternItemLayout.getType() != null
                    && mSelectedPatternItemLayout.getType() == ColorPresetItem.Type.PATTERN) {

                resetPatternPickerItemLayout();

                mSelectedPatternItemLayout.setSelected(true);

                // The offset comes from the cell's current x and width, so it is only meaningful
                // after a completed layout.
                final int offsetX = mScrollView.getScrollOffsetXToDisplayCenter((int) mSelectedPatternItemLayout.getX(), mSelectedPatternItemLayout.getWidth());

                if (animated) {
                    GlobalAnimator.animateView(mScrollView, 0.3f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                            propertyValuesHolders.add(GlobalAnimator.getScrollXHolder(offsetX));
                        }
                    });
                } else {
                    mScrollView.setScrollX(offsetX);
                }

            }

        }

    }

    /**
     * Returns the first cell whose source name equals the argument, ignoring case, or null; cells
     * with a null source name are skipped.
     */
    public ColorPickerItemLayout getPatternItemLayout(String resourceName) {

        for (ColorPickerItemLayout pickerItemLayout: mPatternItemLayouts) {
            String name = pickerItemLayout.getPatternPresetItem().getSourceName();
            if(name != null && name.equalsIgnoreCase(resourceName)) {
                return pickerItemLayout;
            }
        }
        return null;
    }

    public ColorPickerItemLayout getSelectedPatternItemLayout() {
        return mSelectedPatternItemLayout;
    }

    /**
     * Walks child indices up to the group's item count and casts each child, so it relies on the
     * content layout holding exactly the cells built in initPickerContentLayout.
     */
    public void resetPatternPickerItemLayout() {
        ColorPresetGroup group = ColorPresetData.data().getTextPatternGroup();
        int itemCount = group.getItemCount();

        for (int index = 0; index < itemCount; index++) {
            ColorPickerItemLayout colorPickerItemLayout = (ColorPickerItemLayout) mPickerContentLayout.getChildAt(index);
            colorPickerItemLayout.setSelected(false);
        }
    }

    public void resetScroll() {
        // Makes the first cell current without marking it selected, then jumps to it without
        // animation.
        mSelectedPatternItemLayout = (ColorPickerItemLayout) mPickerContentLayout.getChildAt(0);
        mScrollView.scrollToCenter(mSelectedPatternItemLayout, false);
    }

    private int getColorPickerLayoutMarginStart() {
        return GlobalResource.getPxInt(24);
    }

    private int getColorPickerLayoutMarginEnd() {
        return GlobalResource.getPxInt(24);
    }

    public void scrollToCenter(View view) {
        mScrollView.scrollToCenter(view);
    }

    public void scrollToCenter(View view, boolean animate) {
        mScrollView.scrollToCenter(view, animate);
    }

    /**
     * Called from onLayout; recenters the current cell without animation.
     */
    public void refresh() {
        scrollToCenter(mSelectedPatternItemLayout, false);
    }

}
