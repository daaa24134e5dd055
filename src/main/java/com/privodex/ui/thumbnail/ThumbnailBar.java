/*
 * Hosts a horizontally centered, bottom-aligned ThumbnailListScrollView that wraps a
 * ThumbnailListLayout of group buttons and their item buttons, and forwards most calls straight to
 * one of these two views. List events come back through the OnListListener methods, which update
 * selection on the list layout and then relay to an optional OnThumbnailBarListener. Selection and
 * open state live in the list layout; this class holds only the item-clickable flag and the sizes
 * computed at construction. Buttons must be added through addGroupButton and addItemButtons before
 * index-based calls such as swipeGroupAndItem or setShuffleGroupTexture can reach them.
 */
package com.privodex.ui.thumbnail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class ThumbnailBar extends RelativeLayout implements ThumbnailListLayout.OnListListener {

    ///////////////////////////////////////////////////////////////////////
    //region Values

    private static final String TAG = "FilterGroupLayout";


    private final int layoutBgColor;

    /* Size */
    private AGSize listLayoutSize;
    /**
     * Built as a separate AGSize from listLayoutSize, so changing one object does not change the
     * other; its height also fixes this bar's height in setLayoutParams.
     */
    private AGSize scrollLayoutSize;

    /* Layout */
    public ThumbnailListLayout listLayout;
    public ThumbnailListScrollView scrollLayout;

    /* Interface */
    private OnThumbnailBarListener thumbnailBarListener;

    /**
     * Gates only onItemClick; group clicks are still handled while this is false.
     */
    private boolean itemClickable = true;
    public boolean shown = false;

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Initialize & Release

    public ThumbnailBar(Context context) {

        super(context);

        this.layoutBgColor = GlobalResource.getColor("capture_theme_layout");

        this.initViewSize();
        this.initGroupLayout(context);

        // Only the scroll view is added here; the list layout is passed into the scroll view and
        // lives inside it.
        this.addView(this.scrollLayout);
        // Clipping is turned off on this bar, the list and the scroll view so children may draw
        // beyond their own bounds.
        this.setClipChildren(false);
    }

    private void initViewSize() {

        // Width comes from the content size and height from
        // ThumbnailListLayout.getGroupListLayoutHeight, both read once, so later changes to those
        // sources are not picked up.
        this.listLayoutSize = new AGSize(GlobalFeature.getContentSize().width, ThumbnailListLayout.getGroupListLayoutHeight());
        this.scrollLayoutSize = new AGSize(this.listLayoutSize.width, this.listLayoutSize.height);
    }

    private void initGroupLayout(Context context) {

        this.listLayout = new ThumbnailListLayout(context);
        this.listLayout.setClipChildren(false);

        RelativeLayout.LayoutParams scrollLayParams = new RelativeLayout.LayoutParams(listLayoutSize.width, listLayoutSize.height);
        scrollLayParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLayParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        this.scrollLayout = new ThumbnailListScrollView(context, this.listLayout);
        this.scrollLayout.setLayoutParams(scrollLayParams);
        this.scrollLayout.setId(GlobalControl.generateViewId());
        this.scrollLayout.setClipChildren(false);
        // Routes the scroll view's list events back into this class's OnListListener methods,
        // which then relay to thumbnailBarListener.
        this.scrollLayout.setOnListListener(this);
        this.scrollLayout.listLayout.setOnListItemClickListener(null);
    }

    /**
     * The list is released first, then the child layout is hidden without animation before the
     * scroll view itself is released.
     */
    public void release() {

        this.listLayout.release();
        this.scrollLayout.hideChildLayout(false);
        this.scrollLayout.release();
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Menu Load & Select

    public void addGroupButton(View groupView) {
        this.listLayout.addGroupButton(groupView);
    }

    public void addItemButtons(int groupIndex, ArrayList<View> itemViewList) {
        this.listLayout.addItemButtons(groupIndex, itemViewList);
    }

    public void setOnThumbnailBarListener(OnThumbnailBarListener listener) {
        this.thumbnailBarListener = listener;
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Layout & Layer

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // Whatever height the caller passes is overwritten with the scroll layout height, and the
        // caller's params object is changed in place.
        params.height = scrollLayoutSize.height;

        super.setLayoutParams(params);
    }

    public void setSelectedItemInfo(int mainGroup, int subGroup) {
        this.scrollLayout.setSelectedItemInfo(mainGroup, subGroup);
    }

    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    /**
     * @param groupView 선택할 그룹 버튼
     */
    public void changeSelectedGroupButton(View groupView) {
        this.listLayout.setSelectedGroupView(groupView);
    }

    /**
     * @param childView 선택할 아이템 버튼
     */
    public void changeSelectedItemButton(View childView) {
        this.listLayout.setSelectedChildView(childView);
    }

    /**
     * @param groupIndex 선택할 그룹 인덱스
     * @param childIndex 선택할 아이템 인덱스
     */
    public void changeSelectedItemButton(int groupIndex, int childIndex) {
        this.listLayout.setSelectedChildView(groupIndex, childIndex);
    }

    /**
     * @param groupIndex 그룹 인덱스
     * @param childIndex 아이템 인덱스
     */
    public void setShuffleGroupTexture(int groupIndex, int childIndex) {

        // Clears the current item and the opened group, closing that group's child layout with
        // animation, before selecting the requested pair.
        if (this.listLayout.getSelectedChildView() != null) {
            this.listLayout.getSelectedChildView().setSelected(false);
        }

        if (this.listLayout.getOpenedGroupView() != null) {
            this.listLayout.getOpenedGroupView().setSelected(false);
            // The opened group's tag must be an Integer group index, since it is unboxed here as
            // the index to hide.
            this.hideChildLayout((int) this.listLayout.getOpenedGroupView().getTag(), true, true);
        }

        // Both indices must be in range for groupDetailList and that group's childList, otherwise
        // the list lookups throw.
        this.listLayout.setSelectedGroupView(this.listLayout.groupDetailList.get(groupIndex).groupView);
        this.listLayout.setSelectedChildView(this.listLayout.groupDetailList.get(groupIndex).childList.get(childIndex));
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Getter

    /*
        size
     */

    public AGSize getListLayoutSize() {
        return this.listLayoutSize;
    }

    public AGSize getScrollLayoutSize() {
        return this.scrollLayoutSize;
    }

    /*
       selected & open
    */

    public int getCurrentSelectedGroupIndex() {
        return this.listLayout.getSelectedGroupIndex();
    }

    public int getCurrentSelectedChildIndex() {
        return this.listLayout.getSelectedChildIndex();
    }

    public View getSelectedGroupButton() {
        return this.listLayout.getSelectedGroupView();
    }

    public View getSelectedItemButton() {
        return this.listLayout.getSelectedChildView();
    }

    public View getGroupButtonAt(int groupIndex) {
        return this.listLayout.getGroupView(groupIndex);
    }

    public View getGroupButtonWithItem(Object item) {

        // Compares items by reference, not equals, and returns the first group whose item is the
        // same object, or null when none matches; every groupView must be a ThumbnailGroupButton
        // for the cast.
        for (int i = 0; i < listLayout.groupDetailList.size(); i++) {
            if (((ThumbnailGroupButton) listLayout.groupDetailList.get(i).groupView).item == item) {
                return listLayout.groupDetailList.get(i).groupView;
            }
        }

        return null;
    }

    /*
        layout info
     */

    public AGSize getGroupButtonSize() {
        return this.listLayout.getGroupButtonSize();
    }

    public AGSize getItemButtonSize() {
        return this.listLayout.getItemButtonSize();
    }

    public int getLayoutMarginWidth() {
        return this.listLayout.getLayoutMarginWidth();
    }

    public int getGroupSpacingLength() {
        return this.listLayout.getGroupSpacingLength();
    }

    public int getItemSpacingLength() {
        return this.listLayout.getItemSpacingLength();
    }

    public View getItemButtonAt(int mainIndex, int subIndex) {
        return this.listLayout.getChildView(mainIndex, subIndex);
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region ListLayout Listener

    @Override
    public void onInitializeGroup(ThumbnailGroupButton groupButton) {
        // The bar listener is optional here; events are dropped when none is set.
        if (thumbnailBarListener != null) {
            thumbnailBarListener.onInitializeGroup(groupButton);
        }
    }

    @Override
    public void onGroupClick(ThumbnailGroupButton groupButton) {

        // The scroll view handles the group click before the outside listener hears of it, so the
        // listener sees the updated layout state.
        scrollLayout.onGroupClick(groupButton);

        if (thumbnailBarListener != null) {
            thumbnailBarListener.onGroupClick(groupButton);
        }
    }

    @Override
    public void onItemClick(ThumbnailItemButton previousButton, ThumbnailItemButton currentButton) {

        // Returns before any selection change, so a disabled bar neither deselects nor notifies.
        if (!this.itemClickable) return;

        // A click on a new button changes selection and reports onItemClick; a second click on the
        // already current button is reported as onMoreClick instead.
        if (previousButton != currentButton) {

            // 이전 버튼
            if (previousButton != currentButton && previousButton != null) {
                previousButton.setSelected(false);
            }

            // 현재 버튼
            listLayout.setSelectedGroupView(listLayout.getOpenedGroupView());
            listLayout.setSelectedChildView(currentButton);

            if (thumbnailBarListener != null) {
                thumbnailBarListener.onItemClick(previousButton, currentButton);
            }

        } else {

            if (thumbnailBarListener != null) {
                thumbnailBarListener.onMoreClick(currentButton);
            }

        }
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region Scroll Layout & Layer

    public void showChildLayout(int groupIndex, boolean animated, boolean reDraw) {
        this.scrollLayout.showChildLayout(groupIndex, animated, reDraw);
    }

    public void hideChildLayout(boolean animated) {
        this.scrollLayout.hideChildLayout(animated);
    }

    public void hideChildLayout(int groupIndex, boolean animated, boolean reDraw) {
        this.scrollLayout.hideChildLayout(groupIndex, animated, reDraw);
    }

    /**
     * @param groupIndex 그룹 인덱스
     * @param animated   true : 스크롤 애니메이션 적용
     */
    public void scrollToGroup(int groupIndex, boolean animated, final Runnable completion) {
        this.scrollLayout.scrollToGroup(groupIndex, animated, completion);
    }

    /**
     * @param mainIndex 그룹 인덱스
     * @param subIndex  아이템 인덱스
     */
    public void swipeGroupAndItem(int mainIndex, int subIndex) {

        // Requires an opened group whose tag holds an Integer index; with no opened group the cast
        // fails.
        int beforeGroup = (int) ((ThumbnailGroupButton) this.listLayout.getOpenedGroupView()).getTag();
        ThumbnailGroupButton groupButton = (ThumbnailGroupButton) this.getGroupButtonAt(mainIndex);

        // Unlike the listener relays, this call does not check thumbnailBarListener for null, so a
        // listener must be set before swiping to an uninitialized group.
        if (!groupButton.initialized) {
            this.thumbnailBarListener.onInitializeGroup(groupButton);
        }

        // Within the same group only the selected item changes and the scroll view brings it into
        // view.
        if (beforeGroup == mainIndex) {

            this.changeSelectedItemButton((ThumbnailItemButton) this.getItemButtonAt(mainIndex, subIndex));
            this.scrollLayout.scrollToSelectedChild(true);

        } else {

            ThumbnailItemButton selectedItemButton = (ThumbnailItemButton) this.getItemButtonAt(mainIndex, subIndex);

            this.changeSelectedGroupButton(groupButton);
            this.changeSelectedItemButton(selectedItemButton);
            // Across groups the new group and item are selected first, then the previous group's
            // child layout is closed with animation but without redraw before scrolling.
            this.hideChildLayout(beforeGroup, true, false);
            this.scrollLayout.scrollToSelectedChild(true, false);
        }
    }

    //endregion


    ///////////////////////////////////////////////////////////////////////
    //region GroupListener

    /**
     * group, item button 클릭시 호출되는 리스너
     */
    public interface OnThumbnailBarListener {

        void onInitializeGroup(ThumbnailGroupButton groupButton);

        void onGroupClick(ThumbnailGroupButton groupButton);

        void onItemClick(ThumbnailItemButton previousButton, ThumbnailItemButton currentButton);

        void onMoreClick(ThumbnailItemButton currentButton);
    }

    //endregion
}
