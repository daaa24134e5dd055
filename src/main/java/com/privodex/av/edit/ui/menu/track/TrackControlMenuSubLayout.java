/*
 * Builds a menu panel that stacks a background ImageView, a ScrollView and a content
 * ConstraintLayout, and fills the content layout with a horizontal row of MenuButtons, one per
 * MenuItem. Clicks on a button, and long clicks on buttons whose items allow them, go to one
 * OnSubMenuClickListener along with that button's item. The three children are added in the order
 * background, scroll view, content, so the content is drawn on top. The buttons are added to the
 * content layout in array order, so child index i there belongs to mMenuItems[i], and
 * getMenuButton depends on that.
 */
package com.privodex.av.edit.ui.menu.track;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;

public class TrackControlMenuSubLayout extends ConstraintLayout {

    public interface OnSubMenuClickListener {
        public void onSubMenuClicked(View view, MenuItem menuItem);
        public void onSubMenuLongClicked(View view, MenuItem menuItem);
    }

    /**
     * Read when the event happens, so it can be set after construction; while it is null, clicks
     * and long clicks are ignored, but a long click is still consumed.
     */
    protected OnSubMenuClickListener mOnMenuClickListener;

    protected ImageView mBackgroundView;
    protected ScrollView mScrollView;
    protected ConstraintLayout mContentLayout;

    protected MenuItem[] mMenuItems;

    // constructor
    public TrackControlMenuSubLayout(Context context, MenuItem[] menus) {
        super(context);
        init(null, menus);
    }

    public TrackControlMenuSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, null);
    }

    protected void init(AttributeSet attrs, MenuItem[] menus) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // mMenuItems is replaced with an empty array for null, but initContentLayout gets the raw
        // argument and does its own null and length check.
        mMenuItems = menus != null ? menus : new MenuItem[0];

        Context context = getContext();

        // 이미지 배경.
        initBackgroundImageView(context);

        // ScrollView
        initScrollView(context);

        // 메뉴 버튼들 컨텐츠 영역.
        initContentLayout(context, menus);
    }

    /**
     * The image view fills this layout; setEnableTestColor styles this layout itself, not this
     * view.
     */
    public void initBackgroundImageView(Context context) {
        mBackgroundView = new ImageView(context);
        mBackgroundView.setId(View.generateViewId());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mBackgroundView.setLayoutParams(layoutParams);
        addView(mBackgroundView);
    }

    /**
     * The scroll view also fills the layout. The content layout below is added to this layout, not
     * to the scroll view.
     */
    public void initScrollView(Context context) {
        mScrollView = new ScrollView(context);
        mScrollView.setId(View.generateViewId());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(layoutParams);
        addView(mScrollView);
    }

    public void initContentLayout(Context context, MenuItem[] menus) {
        mContentLayout = new ConstraintLayout(context);
        mContentLayout.setId(View.generateViewId());
        // Content width wraps the chained buttons and its height matches this layout, which gives
        // the buttons' top and bottom constraints their vertical bounds.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(layoutParams);
        addView(mContentLayout);

        // With null or an empty array the content layout stays empty and no ConstraintSet is
        // applied.
        if (menus != null && menus.length > 0) {
            MenuButton prevMenuButton = null;

            // 메뉴 버튼 사이즈
            int menuButtonImageSizeValue = GlobalResource.getPxInt(34);
            AGSize menuButtonImageSize = new AGSize(menuButtonImageSizeValue, menuButtonImageSizeValue);
            int index = 0;

            // 각 메뉴 버튼을 layout에 추가 및 정렬
            ConstraintSet constraintSet = new ConstraintSet();
            // All constraints are collected in one set and applied to mContentLayout after the
            // loop, once every button is already its child.
            for (MenuItem menuItem : menus) {
                OptionMap optionMap = new OptionMap();
                optionMap.put("resource_size", menuButtonImageSize);
                optionMap.put("text_color", Color.WHITE);
                optionMap.put("text_size", (float) 9.5);
                optionMap.put("top_margin", GlobalResource.getPxInt(3));
                optionMap.put("bottom_margin", GlobalResource.getPxInt(8));
                optionMap.put("tag_name", menuItem.getTagName());

                final MenuButton menuButton = new MenuButton(context, menuItem, optionMap);
                menuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof MenuButton) {
                            MenuButton subMenuButton = (MenuButton) view;
                            if (mOnMenuClickListener != null) {
                                mOnMenuClickListener.onSubMenuClicked(view, subMenuButton.getItem());
                            }
                        }
                    }
                });

                // 롱클릭 리스너 추가.
                if (menuItem.getLongTouchEnabled()) {
                    // Only items whose getLongTouchEnabled is true get a long-click handler.
                    // Returning true consumes the long press, so Android does not also fire the
                    // click handler for it.
                    menuButton.setLongClickable(true);
                    menuButton.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (mOnMenuClickListener != null) {
                                // Uses the captured menuButton instead of casting view; both are
                                // the same button.
                                mOnMenuClickListener.onSubMenuLongClicked(view, menuButton.getItem());
                            }
                            return true;
                        }
                    });
                }

                // 테스트 색상 추가.
                menuButton.setBackgroundColor(Color.argb(0, 216, 216, 216));

                mContentLayout.addView(menuButton);

                // 왼쪽 마진.
                double leftMargin = menuItem.getLeftMargin();

                // 처음 버튼 일 경우 부모에 바로 연결 아니면 이전 버튼에 연결한다.
                if (index == 0) {
                    // Chains to mContentLayout by its id, the one generated above, because the
                    // buttons belong to the content layout. The first button's left edge uses its
                    // item's left margin from the content's left; each later button uses its
                    // margin from the previous button's right edge.
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, mContentLayout.getId(), ConstraintSet.LEFT, (int) leftMargin);
                } else {
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, prevMenuButton.getId(), ConstraintSet.RIGHT, (int) leftMargin);
                }

                constraintSet.connect(menuButton.getId(), ConstraintSet.TOP, mContentLayout.getId(), ConstraintSet.TOP);
                constraintSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, mContentLayout.getId(), ConstraintSet.BOTTOM);

                // 버튼 사이즈 지정.
                constraintSet.constrainWidth(menuButton.getId(), (int) getMenuButtonWidth());
                constraintSet.constrainHeight(menuButton.getId(), (int) getMenuButtonHeight());

                prevMenuButton = menuButton;
                index++;
            }

            // Applied to mContentLayout, not this layout, since the constrained views are its
            // children.
            constraintSet.applyTo(mContentLayout);
        }
    }

    public void setOnSubMenuClickListener(OnSubMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }


    /**
     * true paints an opaque blue; false uses the drawable named timeline_edit_menu_2, resolved
     * through GlobalResource.getId.
     */
    public void setEnableTestColor(boolean enable) {
        if (enable) {
            setBackgroundColor(Color.argb(255, 0, 0, 255));
        } else {
            setBackgroundResource(GlobalResource.getId("drawable", "timeline_edit_menu_2"));
        }
    }

    public MenuItem[] getMenuItems() {
        return mMenuItems;
    }


    protected float getMenuButtonWidth() {
        return GlobalResource.getDimension("av_timeline_menu_button_width");
    }

    protected float getMenuButtonHeight() {
        return GlobalResource.getDimension("av_timeline_menu_button_height");
    }



    /**
     * Case-insensitive linear search over mMenuItems that returns the matching child of
     * mContentLayout at the same index, or null. tagName must be non-null.
     */
    public MenuButton getMenuButton(String tagName) {
        for (int i = 0; i < mMenuItems.length; i++) {
            if (tagName.equalsIgnoreCase(mMenuItems[i].getTagName())) {
                return (MenuButton) mContentLayout.getChildAt(i);
            }
        }

        return null;
    }

}
