/*
 * Lays out a horizontal row of group buttons, each wrapped with a hidden child list placed to its
 * right, on top of the state held by HorizontalExpandableListLayout. addGroupButton registers each
 * group under its index in groupDetailList, and addItemButtons attaches children by that index, so
 * groups must exist before their items. Clicks reach groupClick and childClick through listeners
 * set on each view, then go to the OnListListener. A group is handed to onInitializeGroup before
 * its first real click. The class also computes horizontal scroll offsets for centering, and
 * builds bounce animators that block all input while they run.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.HorizontalExpandableListLayout;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureThemeButton;

import java.util.ArrayList;

public class ThumbnailListLayout extends HorizontalExpandableListLayout {

    private final static String TAG = "FilterThemeListLayout";

    private Handler groupTouchHandler;
    private final long TAP_CONFIRM_DURATION = 250;

    private final float TOUCH_TOLORANCE = 30;

    private Runnable groupSelectedRunnable;

    private float touchDownX;
    private boolean touchMoved = false;

    private OnListListener listListener;

    /**
     * Also used in addGroupButton to centre a group vertically within the row.
     */
    public static int getGroupListLayoutHeight() {
        return GlobalResource.getPxInt(70);
    }

    public ThumbnailListLayout(Context context) {
        super(context);
    }

    @Override
    protected void initSizeValues() {
        // Fills the inherited size fields from the button classes' static sizes and fixed
        // spacings. The measure and offset math below read these fields.
        groupItemSize = ThumbnailGroupButton.getGroupButtonSize();
        childItemSize = ThumbnailItemButton.getItemButtonSize();
        layoutMarginW = getLayoutMarginWidth();
        groupSpacingLength = getGroupSpacingLength();
        childSpacingLength = getItemSpacingLength();
    }

    @Override
    protected void initListLayout(Context context) {
        groupTouchHandler = new Handler();
    }

    /**
     * Wraps the group view and an initially hidden child list in one RelativeLayout. The list sits
     * to the right of the group.
     */
    public void addGroupButton(View groupView) {

        groupView.setOnClickListener(groupClickListener);

        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);

        RelativeLayout buttonLayout = new RelativeLayout(this.getContext());
        buttonLayout.setClipChildren(false);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setLayoutParams(buttonLayoutParams);

        // Width starts at 0. The top margin centres it against the group: a 70 px row with a 52 px
        // group gives (70 - 52) / 2 = 9 px.
        RelativeLayout.LayoutParams childListLayoutParams = new RelativeLayout.LayoutParams(
                0,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        childListLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        childListLayoutParams.setMargins(
                0,
                (ThumbnailListLayout.getGroupListLayoutHeight() - groupItemSize.height) / 2,
                0,
                0);

        RelativeLayout childListLayout = new RelativeLayout(this.getContext());
        childListLayout.setLayoutParams(childListLayoutParams);
        childListLayout.setClipChildren(false);
        childListLayout.setVisibility(View.INVISIBLE);

        // The ID equals the current list size, so IDs run 0, 1, 2 in the order groups are added.
        int groupID = groupDetailList.size();
        HorizontalExpandableListLayout.GroupDetailInfo groupDetailInfo =
                new HorizontalExpandableListLayout.GroupDetailInfo(groupID, groupView, childListLayout, new ArrayList<View>());

        groupDetailList.add(groupDetailInfo);

        // The view needs an ID before the RIGHT_OF rule below can refer to it.
        groupView.setId(GlobalControl.generateViewId());

        // The child list is added first, so the group view draws above it.
        buttonLayout.addView(childListLayout);
        buttonLayout.addView(groupView);

        childListLayoutParams.addRule(RelativeLayout.RIGHT_OF, groupView.getId());
        // The params are set again so the RIGHT_OF rule added after the view was attached takes
        // effect.
        childListLayout.setLayoutParams(childListLayoutParams);

        this.addView(buttonLayout);
    }

    /**
     * groupID must be an index returned by an earlier addGroupButton, or the list lookup throws.
     * Each child gets childClickListener, which routes to childClick.
     */
    public void addItemButtons(int groupID, ArrayList<View> childViewList) {
        HorizontalExpandableListLayout.GroupDetailInfo groupDetailInfo = groupDetailList.get(groupID);

        for (View child : childViewList) {
            child.setOnClickListener(childClickListener);
        }

        groupDetailInfo.addChildView(childViewList);
    }

    public void release() {

        // Clears every child thumbnail's bitmap. Finalization also calls this.
        this.removeBitmapInfo();
    }

    @Override
    protected void finalize() throws Throwable {

        this.release();

        super.finalize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The width spec is widened by one group spacing before the base measure. The mode is kept
        // unchanged.
        super.onMeasure(MeasureSpec.makeMeasureSpec(parentWidth + groupSpacingLength, parentWidthMode), heightMeasureSpec);

        // Side padding is reset to layoutMarginW only when either side differs. Top and bottom
        // padding are zeroed only in that case.
        if(this.getPaddingLeft() != layoutMarginW
                || this.getPaddingRight() != layoutMarginW)
        {
            this.setPadding(layoutMarginW, 0, layoutMarginW, 0);
        }
    }

    public AGSize getGroupButtonSize() {
        return groupItemSize;
    }

    public AGSize getItemButtonSize() {
        return childItemSize;
    }

    public int getLayoutMarginWidth() {
        return GlobalResource.getPxInt(6);
    }

    public int getGroupSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    public int getItemSpacingLength() {
        return GlobalResource.getPxInt(7);
    }

    /**
     * Dimension values are rounded to whole pixels.
     */
    public AGSize getFilterItemSize(){
        return new AGSize(
                Math.round(GlobalResource.getDimension("capture_filter_image_width")),
                Math.round(GlobalResource.getDimension("capture_filter_image_height")));
    }

    public int getSelectedGroupOffsetCenterXInScrollLayout(int selectedGroupID, boolean defaultCenterX) {

        int offsetX = getSelectedGroupOffsetXInScrollLayout(selectedGroupID, defaultCenterX);

        // Converts the group's left offset to its centre, plus one group spacing. Offset 100,
        // width 52 and spacing 7 give 100 + 26 + 7 = 133.
        return offsetX + groupItemSize.width / 2 + groupSpacingLength;
    }

    @Override
    public int getSelectedGroupOffsetXInScrollLayout(int selectedGroupID, boolean defaultCenterX) {

        int offsetX = getGroupOffsetXInGroupLayout(selectedGroupID);

        // 중앙 맞춤 여부
        if (defaultCenterX) {

            // 그룹 리스트 너비와 현재 컨텐츠 사이즈를 비교하여 offset 변경
            offsetX += getDistanceOffsetCenterXCurrentToDefault(offsetX);
        }

        return offsetX;
    }

    protected int getDistanceOffsetCenterXCurrentToDefault(int offsetX) {

        int listWidth = getGroupLayoutWidth();

        // Offsets past listWidth minus half the content width are pulled back to that limit. With
        // listWidth 1000 and content width 400 the limit is 800, so offset 900 returns -100 and
        // ends at 800. Smaller offsets return 0.
        if (offsetX > listWidth - GlobalFeature.getContentSize().width / 2) {

            return listWidth - GlobalFeature.getContentSize().width / 2 - offsetX;
        }

        return 0;
    }

    /**
     * Returns the bounce animator of either button type, unstarted. Its listener blocks all input
     * for the animation's span.
     */
    @Override
    public AnimatorSet getSelectChildAnimator(View childView) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                childItemSize.width + childSpacingLength/2, childItemSize.height);
        layoutParams.setMargins(childSpacingLength/2, 0, 0, 0);

        AnimatorSet animatorSet = null;

        if (childView instanceof ThumbnailItemButton) {
            ThumbnailItemButton filterItemButton = (ThumbnailItemButton) childView;

            animatorSet = (AnimatorSet)filterItemButton.getAnimateWithCompletion(childView, null);
        }
        else if (childView instanceof ThumbnailGroupButton) {
            ThumbnailGroupButton filterGroupButton = (ThumbnailGroupButton) childView;

            animatorSet = (AnimatorSet) filterGroupButton.getAnimateWithCompletion(childView, null);
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                GlobalInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet calls onAnimationEnd after a cancel too, so each begin is matched by
                // an end.
                GlobalInteraction.endIgnoringAllEvents();
            }
        });

        return animatorSet;
    }

    public interface OnListListener {

        /**
         * groupClick expects this callback to set the group's initialized flag. Otherwise the
         * click is dropped.
         */
        public void onInitializeGroup(ThumbnailGroupButton openedGroupView);

        public void onGroupClick(ThumbnailGroupButton openedGroupView);

        public void onItemClick(ThumbnailItemButton selectedItemView,
                                     ThumbnailItemButton openedItemView);
    }

    public void setOnListListener(OnListListener listener) {
        this.listListener = listener;
    }

    public void setCurrentButton(GLIOCaptureThemeButton themeButton, GLIOCaptureFilter filterModel,
                                 boolean forcedSelect, boolean animated, Runnable completionRunnable) {

        // Delegates with setBackground false.
        this.setCurrentButton(themeButton, filterModel, forcedSelect, animated, false, completionRunnable);
    }

    public void setCurrentButton(GLIOCaptureThemeButton themeButton, GLIOCaptureFilter filterModel,
                                 boolean forcedSelect, boolean animated, boolean setBackground, final Runnable completionRunnable) {

        if (openedGroupView != null) {
            // Deselecting first means the true call is a real state change. View.setSelected does
            // nothing when the state is unchanged.
            openedGroupView.setSelected(false);
            openedGroupView.setSelected(true);
        }
    }

    @Override
    protected void groupClick(View groupView) {

        ThumbnailGroupButton selectedGroupView =
                (ThumbnailGroupButton) groupView;

        // The click is replayed only once onInitializeGroup has marked the group initialized.
        if (!selectedGroupView.initialized) {

            // Only the listener can initialize a group. Without a listener, an uninitialized group
            // ignores clicks.
            if (listListener != null) {
                listListener.onInitializeGroup(selectedGroupView);
            }

            // 그룹 버튼에 대한 초기화 과정이 끝나면 다시 콜하게 됨.
            if (selectedGroupView.initialized) {
                // The recursive call lands in the else branch, because initialized is now true.
                this.groupClick(selectedGroupView);
            }

        } else {

            if (listListener != null) {
                listListener.onGroupClick(selectedGroupView);
            }

            // The listener is notified before the base class runs its own group handling.
            super.groupClick(selectedGroupView);
        }
    }

    @Override
    public void childClick(View childView) {
        // This is the child selected before the click, and it may be null. The cast requires every
        // child view to be a ThumbnailItemButton.
        ThumbnailItemButton selectedFilterItemButton = (ThumbnailItemButton) this.getSelectedChildView();
        ThumbnailItemButton openedFilterItemButton = (ThumbnailItemButton) childView;

        // The base childClick is not called. Any change of selection is left to the listener.
        if (listListener != null) {
            listListener.onItemClick(selectedFilterItemButton, openedFilterItemButton);
        }
    }

    public void removeBitmapInfo() {

        // Input stays blocked while the bitmaps are cleared.
        GlobalInteraction.beginIgnoringAllEvents();

        for (int groupID=0; groupID<groupDetailList.size(); groupID++) {
            GroupDetailInfo groupDetailInfo = groupDetailList.get(groupID);

            ArrayList<View> routeViewList = groupDetailInfo.childList;

            for(int routeViewID=0; routeViewID<routeViewList.size(); routeViewID++) {

                ThumbnailItemButton button = (ThumbnailItemButton) routeViewList.get(routeViewID);

                // Only the thumbnail bitmap is cleared. The overlay icon and the label stay as
                // they are.
                button.thumbnailView.setImageBitmap(null);
            }
        }

        GlobalInteraction.endIgnoringAllEvents();
    }

    /**
     * Deselects, then nulls, the opened group, the selected group and the selected child. The
     * fields are nulled even when already null.
     */
    public void resetSelectedItem() {
        if (openedGroupView != null) {
            openedGroupView.setSelected(false);
        }
        openedGroupView = null;

        if (selectedGroupView != null) {
            selectedGroupView.setSelected(false);
        }
        selectedGroupView = null;

        if (selectedChildView != null) {
            selectedChildView.setSelected(false);
        }
        selectedChildView = null;
    }
}
