/*
 * Builds the adjustment category's bottom bar: a LinearLayout holding one horizontal list with
 * eleven adjustment icons. The adapter tags each item view with its ActionType, and a tap passes
 * that tag to delegate.onChangeActionTo. Three arrays run in parallel by position: the adapter's
 * itemList, getBottomRes and uiSizeInfo. Entry i in each must describe the same action, and
 * getCount takes its length from getBottomRes.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.util.old.Utils;
import com.privodex.rookie.zlegacy.ui.horizontallistview.RKSelectorHorizontalListView;

public class BottomAdjustLayout extends BottomLayout {

    private RKSelectorHorizontalListView adjustmentItemList;

    public BottomAdjustLayout(Context context, RootControllerDelegate delegate) {
        super(context, RookieType.ActionCategoryType.ADJUST_BASIC, delegate);
    }

    /**
     * Always answers false for the adjustment bar.
     */
    @Override
    public boolean isResetDismiss() {
        return false;
    }

    @Override
    public void createBottomLayout(Context context) {

        RelativeLayout.LayoutParams layoutParams;
        LinearLayout.LayoutParams itemLayoutParams;


        // Basic layout.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getBottomHeight(context));
        // The bar fills the parent's width at the bottom height and is pinned to the bottom centre
        // of its RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Assigns the inherited bottomLayout field, which the base class then uses as this bar's
        // root.
        bottomLayout =  new LinearLayout(context);
        bottomLayout.setLayoutParams(layoutParams);


        // basic item list view
        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getBottomHeight(context), 1);
        adjustmentItemList = new RKSelectorHorizontalListView(context);
        adjustmentItemList.setLayoutParams(itemLayoutParams);
        adjustmentItemList.setAdapter(new AdjustItemListAdapter(context));
        adjustmentItemList.setOnItemClickListener(getItemClickListener());
        adjustmentItemList.setBackgroundColor(Utils.getColor(context, R.color.adjust_bot_bg));
        bottomLayout.addView(adjustmentItemList);

    }

    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The cast depends on getView tagging every item with its ActionType, so the
                // listener does not use position or getItem.
                delegate.onChangeActionTo((RookieType.ActionType) view.getTag());
            }
        };
    }

    @Override
    public Integer[] getBottomRes() {

        // The order must match itemList and uiSizeInfo in the adapter; here crop comes first and
        // blend (double exposure) comes last.
        Integer[] itemResourceByAdjustMenu = {
                R.drawable.adjust_crop_off,
                R.drawable.adjust_rotate_off,
                R.drawable.adjust_clarity_off,
                R.drawable.adjust_exposure_off,
                R.drawable.adjust_color_off,
                R.drawable.adjust_vibrance_off,
                R.drawable.adjust_colortemp_off,
                R.drawable.adjust_fade_off,
                R.drawable.adjust_hs_off,
                R.drawable.adjust_sharpen_off,
                R.drawable.adjust_double_off
        };

        return itemResourceByAdjustMenu;
    }

    // adapter
    private class AdjustItemListAdapter extends BaseAdapter {

        private Integer[] itemResList;
        /**
         * Position i here must be the action whose icon is at position i of getBottomRes.
         */
        RookieType.ActionType[] itemList = {
                RookieType.ActionType.ACTION_ADJUST_CROP,
                RookieType.ActionType.ACTION_ADJUST_ROTATE,
                RookieType.ActionType.ACTION_ADJUST_AUTO,
                RookieType.ActionType.ACTION_ADJUST_EXPOSURE,
                RookieType.ActionType.ACTION_ADJUST_COLOR,
                RookieType.ActionType.ACTION_ADJUST_VIBRANCE,
                RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE,
                RookieType.ActionType.ACTION_ADJUST_FADE,
                RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT,
                RookieType.ActionType.ACTION_ADJUST_SHARPEN,
                RookieType.ActionType.ACTION_ADJUST_BLEND
        };

        private Context context;
        /**
         * Holds whichever view getView built or reused last; it is overwritten on each call.
         */
        private BottomAdjustItemLayout itemLayout;
        private int listItemHeight;
        private int startSpacing;
        private int endSpacing;
        private int defaultSpacing;
        /**
         * One icon width per position in pixels, in the same order as itemList.
         */
        private int[] uiSizeInfo;


        public AdjustItemListAdapter(Context context) {
            this.context = context;
            this.itemResList = getBottomRes();
            // getDimension returns a float pixel value, and the cast drops any fraction.
            this.listItemHeight = (int) context.getResources().
                    getDimension(R.dimen.main_bot_icon_height);
            this.startSpacing = (int) context.getResources().
                    getDimension(R.dimen.adjust_bot_icon_start_spacing);
            this.endSpacing = (int) context.getResources().
                    getDimension(R.dimen.adjust_bot_icon_end_spacing);
            this.defaultSpacing = (int) context.getResources().
                    getDimension(R.dimen.adjust_bot_icon_default_spacing);
            uiSizeInfo = new int[]{
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_crop_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_rotate_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_auto_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_exposure_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_color_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_vibrance_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_whitebalance_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_fade_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_highlight_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_sharpen_width),
                    (int) context.getResources().getDimension(R.dimen.adjust_bot_icon_blend_width)
            };
        }

        @Override
        public int getCount() {
            // getView indexes itemList and uiSizeInfo with every position below this count, so
            // both need at least as many entries as getBottomRes.
            return itemResList.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry their data in the view tag, so this is not needed for clicks.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Only a newly built view gets this size; a reused view is resized by the layout
            // parameters set below.
            Size<Integer> uiSize = new Size<Integer>(uiSizeInfo[position], listItemHeight);
            if (convertView == null) {

                itemLayout = new BottomAdjustItemLayout(context, uiSize);
                convertView = itemLayout;

            } else {
                // A reused view is cast back, so this list must hold only BottomAdjustItemLayout
                // items.
                itemLayout = (BottomAdjustItemLayout)convertView;
            }

            // Tag and icon are set on every call because a reused view may have shown a different
            // action before.
            itemLayout.setTag(itemList[position]);
            itemLayout.setImageResoure(itemResList[position]);

            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams)itemLayout.getLayoutParams();
            RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams)itemLayout.item.getLayoutParams();

            itemParams.width = uiSizeInfo[position];
            // The first item's left margin is startSpacing and the last item's right margin is
            // endSpacing; all other sides use defaultSpacing. With startSpacing 20, icon 60 and
            // defaultSpacing 10, the first container is 20 + 60 + 10 = 90, and a middle one is 10
            // + 60 + 10 = 80. Two neighbours are therefore 2 × defaultSpacing apart. With a single
            // item, the first branch wins and endSpacing is never applied.
            if (position == 0) {
                itemParams.setMargins(startSpacing, 0, defaultSpacing, 0);
                parentParams.width = startSpacing + uiSizeInfo[position] + defaultSpacing;
            } else if (position == getCount() - 1) {
                itemParams.setMargins(defaultSpacing, 0, endSpacing, 0);
                parentParams.width = defaultSpacing + uiSizeInfo[position] + endSpacing;
            } else {
                itemParams.setMargins(defaultSpacing, 0, defaultSpacing, 0);
                parentParams.width = defaultSpacing + uiSizeInfo[position] + defaultSpacing;
            }

            // The changed parameter objects are set again so the new widths and margins go through
            // layout.
            itemLayout.setLayoutParams(parentParams);
            itemLayout.item.setLayoutParams(itemParams);

            return itemLayout;
        }

    }
}
