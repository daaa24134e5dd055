/*
 * Builds a single horizontal row of MenuButtons from a MenuItem array and forwards each button
 * click to one OnMainMenuClickListener along with that button's item. The buttons are created only
 * when the array is passed to the constructor; the XML constructors pass null, so those layouts
 * stay empty. Each button is placed to the right of the previous one and is pinned to both the top
 * and the bottom of this layout. The buttons are the only children this code adds, in array order,
 * so child index i belongs to mMenuItems[i], and getMenuButton depends on that.
 */
package com.privodex.av.edit.ui.menu.track;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;

public class TrackControlMenuMainLayout extends ConstraintLayout {

    public interface OnMainMenuClickListener {
        public void onMainMenuClicked(View view, MenuItem menuItem);
    }

    /**
     * The click handler reads this field at click time, so the listener can be set after
     * construction; while it is null, clicks are dropped.
     */
    protected OnMainMenuClickListener mOnClickListener;
    protected MenuItem[] mMenuItems;

    public TrackControlMenuMainLayout(Context context, MenuItem[] menus) {
        super(context);

        init(null, menus);
    }

    public TrackControlMenuMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs, null);
    }

    public TrackControlMenuMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs, null);
    }

    protected void init(AttributeSet attrs, MenuItem[] menus) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // A null argument becomes an empty array, so getMenuItems and getMenuButton never see
        // null, and no buttons or constraints are built.
        mMenuItems = menus != null ? menus : new MenuItem[0];
        if (mMenuItems.length > 0) {
            // One ConstraintSet gathers the constraints for every button and is applied once after
            // the loop; each button is added as a child before that, so the constraints can refer
            // to it by id.
            ConstraintSet constraintSet = new ConstraintSet();
            MenuButton prevMenuButton = null;

            // 메뉴 버튼 사이즈
            int menuButtonImageSizeValue = GlobalResource.getPxInt(34);
            // Square image size, 34 converted to pixels by GlobalResource; it is shared by every
            // button.
            AGSize menuButtonImageSize = new AGSize(menuButtonImageSizeValue, menuButtonImageSizeValue);
            int index = 0;

            for (MenuItem menuItem : mMenuItems) {
                // A new OptionMap is built for each button because tag_name differs per item.
                OptionMap optionMap = new OptionMap();
                optionMap.put("resource_size", menuButtonImageSize);
                optionMap.put("text_color", Color.WHITE);
                optionMap.put("text_size", (float) 9.5);
                optionMap.put("top_margin", GlobalResource.getPxInt(3));
                optionMap.put("bottom_margin", GlobalResource.getPxInt(8));
                optionMap.put("tag_name", menuItem.getTagName());

                final MenuButton menuButton = new MenuButton(getContext(), menuItem, optionMap);
                menuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof MenuButton) {
                            MenuButton subMenuButton = (MenuButton) view;
                            if (mOnClickListener != null) {
                                // The item passed on is the one held by the clicked button, not
                                // one looked up again in mMenuItems.
                                mOnClickListener.onMainMenuClicked(view, subMenuButton.getItem());
                            }
                        }
                    }
                });

                // 테스트 색상 추가.
                menuButton.setBackgroundColor(Color.argb(0, 216, 216, 216));

                addView(menuButton);

                // 왼쪽 마진
                double leftMargin = menuItem.getLeftMargin();

                // 처음 버튼 일 경우 부모에 바로 연결 아니면 이전 버튼에 연결한다.
                if (index == 0) {
                    // The first button's left edge is tied to the parent's left edge; every later
                    // button's left edge is tied to the previous button's right edge. With margins
                    // 10 and 5 and width W, the first button starts at x=10 and the second at
                    // 10+W+5. The double margin is truncated to int.
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (int) leftMargin);
                } else {
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, prevMenuButton.getId(), ConstraintSet.RIGHT, (int) leftMargin);
                }

                // Tying both top and bottom to the parent, with a fixed height, centers each
                // button vertically.
                constraintSet.connect(menuButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

                // 버튼 사이즈 지정.
                constraintSet.constrainWidth(menuButton.getId(), (int) getMenuButtonWidth());
                constraintSet.constrainHeight(menuButton.getId(), (int) getMenuButtonHeight());

                // Keeps the previous button for the next iteration to chain against; it is only
                // read when index > 0, so null is never dereferenced.
                prevMenuButton = menuButton;
                index++;
            }

            constraintSet.applyTo(this);
        }
    }

    /**
     * Width and height come from these overridable getters, so a subclass can resize every button
     * without touching init.
     */
    protected float getMenuButtonWidth() {
        return GlobalResource.getDimension("av_timeline_menu_button_width");
    }

    protected float getMenuButtonHeight() {
        return GlobalResource.getDimension("av_timeline_menu_button_height");
    }

    public void setOnMenuClickListener(OnMainMenuClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setEnableTestColor(boolean enable) {
        setBackgroundColor(Color.argb(255, 26, 26, 26));
    }

    public MenuItem[] getMenuItems() {
        return mMenuItems;
    }

    /**
     * Case-insensitive linear search that returns the first matching button, or null if none
     * matches. tagName must be non-null because equalsIgnoreCase is called on it.
     */
    public MenuButton getMenuButton(String tagName) {
        for (int i = 0; i < mMenuItems.length; i++) {
            if (tagName.equalsIgnoreCase(mMenuItems[i].getTagName())) {
                return (MenuButton) getChildAt(i);
            }
        }

        return null;
    }

}
