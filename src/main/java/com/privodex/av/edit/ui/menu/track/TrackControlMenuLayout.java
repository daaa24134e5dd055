/*
 * Holds two button rows for track editing: a main row centred in the layout and a sub row pinned
 * to the right edge that starts hidden. Clicks from either row go to one OnClickMenuItemListener,
 * tagged Type.MAIN or Type.SUB. showSubLayoutAnimation fades the main row out, moves it beside the
 * sub row while it is transparent, then fades both in. hideSubLayoutAnimation fades both out,
 * centres the main row again and hides the sub row. mMenuSubShown records the requested state as
 * soon as either call is made, and refreshMenuMainViewLeftMargin uses it to set the sticker
 * button's margin on narrow screens.
 */
package com.privodex.av.edit.ui.menu.track;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class TrackControlMenuLayout extends RefConstraintLayout {

    /**
     * items is expected to hold both "main_items" and "sub_items". A missing key passes null on,
     * and getMenuWidth gives that row a width of 0.
     */
    public TrackControlMenuLayout(@NonNull Context context, HashMap<String, MenuItem[]> items) {
        super(context);
        init(null, items);
    }

    public TrackControlMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes an empty map, so both rows are built from null item arrays.
        init(attrs, new HashMap<>());
    }

    public enum Type {
        MAIN, SUB,
    }

    public interface OnClickMenuItemListener {
        void onClickMenuItem(View view, MenuItem item, Type type);

        void onLongClickMenuItem(View view, MenuItem item, Type type);
    }

    /**
     * Single receiver for both rows; while it is null, clicks are dropped.
     */
    protected TrackControlMenuLayout.OnClickMenuItemListener mOnClickMenuItemListener;

    protected TrackControlMenuMainLayout mMenuMainView;
    protected TrackControlMenuSubLayout mMenuSubView;

    protected boolean mMenuSubShown;

    /**
     * The main row is added first and the sub row second, so the sub row draws above the main row
     * wherever they overlap.
     */
    protected void init(AttributeSet attrs, HashMap<String, MenuItem[]> items) {
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        Context context = getContext();
        MenuItem[] mainItems = null;
        MenuItem[] subItems = null;

        if (items.containsKey("main_items")) {
            mainItems = items.get("main_items");
        }

        if (items.containsKey("sub_items")) {
            subItems = items.get("sub_items");
        }

        initMenuMainView(context, mainItems);
        initMenuSubView(context, subItems);
    }

    protected void initMenuMainView(Context context, MenuItem[] menuItems) {
        mMenuMainView = new TrackControlMenuMainLayout(context, menuItems);
        mMenuMainView.setId(View.generateViewId());
        // Main clicks reach the listener only while the main row is enabled, and this row reports
        // only plain clicks.
        mMenuMainView.setOnMenuClickListener(new TrackControlMenuMainLayout.OnMainMenuClickListener() {
            @Override
            public void onMainMenuClicked(View view, MenuItem item) {
                if (mMenuMainView.isEnabled() && mOnClickMenuItemListener != null) {
                    mOnClickMenuItemListener.onClickMenuItem(view, item, Type.MAIN);
                }
            }
        });
        addView(mMenuMainView);
        applyConstraintMenuMainViewCenter();
    }

    /**
     * Ties top and bottom to the parent and both sides to the parent with a fixed width from
     * getMenuWidth. Because the default bias is the middle, the row is centred horizontally.
     */
    protected void applyConstraintMenuMainViewCenter() {
        // Constraint.
        ConstraintSet set;
        set = new ConstraintSet();
        set.connect(mMenuMainView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuMainView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mMenuMainView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(mMenuMainView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        MenuItem[] items = mMenuMainView.getMenuItems();
        set.constrainWidth(mMenuMainView.getId(), (int) getMenuWidth(items));
        set.applyTo(this);
    }

    /**
     * Differs from the centred version only in tying the right side to the sub row's left edge.
     * The fixed-width row is therefore centred within the space to the left of the sub row, not
     * pushed against the left edge.
     */
    protected void applyConstraintMenuMainViewAlignLeft() {
        // Constraint.
        ConstraintSet set;
        set = new ConstraintSet();
        set.connect(mMenuMainView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuMainView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        set.connect(mMenuMainView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
        set.connect(mMenuMainView.getId(), ConstraintSet.RIGHT, mMenuSubView.getId(), ConstraintSet.LEFT);
        MenuItem[] items = mMenuMainView.getMenuItems();
        set.constrainWidth(mMenuMainView.getId(), (int) getMenuWidth(items));
        set.applyTo(this);
    }

    /**
     * The sub row forwards both clicks and long clicks, with no enabled check.
     */
    protected void initMenuSubView(Context context, MenuItem[] menuItems) {
        mMenuSubView = new TrackControlMenuSubLayout(context, menuItems);
        mMenuSubView.setOnSubMenuClickListener(new TrackControlMenuSubLayout.OnSubMenuClickListener() {
            @Override
            public void onSubMenuClicked(View view, MenuItem item) {
                if (mOnClickMenuItemListener != null) {
                    mOnClickMenuItemListener.onClickMenuItem(view, item, Type.SUB);
                }
            }

            @Override
            public void onSubMenuLongClicked(View view, MenuItem item) {
                if (mOnClickMenuItemListener != null) {
                    mOnClickMenuItemListener.onLongClickMenuItem(view, item, Type.SUB);
                }
            }
        });
        addView(mMenuSubView);

        // Constraint.
        ConstraintSet set;
        set = new ConstraintSet();
        set.connect(mMenuSubView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        set.connect(mMenuSubView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        // Only the right side is anchored, so the row keeps its getMenuWidth width against the
        // right edge.
        set.connect(mMenuSubView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        set.constrainWidth(mMenuSubView.getId(), (int) getMenuWidth(menuItems));
        set.applyTo(this);

        // Starts gone and fully transparent, so the show animation's fade to 1.0 starts from zero.
        mMenuSubView.setVisibility(GONE);
        mMenuSubView.setAlpha(0);
    }

    /**
     * Disabled uses 0.5, the same level the show and hide animations restore for a disabled main
     * row, so the dimming survives those animations.
     */
    public void setEnableMenuMainView(boolean enable) {
        if (enable) {
            mMenuMainView.setAlpha(1);
        } else {
            mMenuMainView.setAlpha(0.5f);
        }
        mMenuMainView.setEnabled(enable);
    }

    public void showSubLayoutAnimation() {
        showSubLayoutAnimation(false);
    }

    public void showSubLayoutAnimation(boolean refreshMainViewMargin) {
        showSubLayoutAnimation(refreshMainViewMargin, true, null);
    }

    public void showSubLayoutAnimation(boolean refreshMainViewMargin, Runnable completion) {
        showSubLayoutAnimation(refreshMainViewMargin, true, completion);
    }

    public void showSubLayoutAnimation(boolean refreshMainViewMargin, boolean animate) {
        showSubLayoutAnimation(refreshMainViewMargin, animate, null);
    }

    /**
     * With animate, the main row fades to 0 over 180 ms. From 185 ms the main row fades back to
     * 1.0, or 0.5 when disabled, while the sub row fades in to 1.0, both over 180 ms, so
     * everything settles at about 365 ms. The sub row is made visible first so its fade can be
     * seen.
     */
    public void showSubLayoutAnimation(boolean refreshMainViewMargin, boolean animate, Runnable completion) {
        mMenuSubView.setVisibility(VISIBLE);
        if (animate) {
            ArrayList<Animator> animatorList = new ArrayList<>();
            Animator startAnimator;
            Animator endAnimator1;
            Animator endAnimator2;

            startAnimator = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, 0.0f);
            startAnimator.setDuration(180);
            animatorList.add(startAnimator);

            float value1;
            if (mMenuMainView.isEnabled()) {
                value1 = 1.0f;
            } else {
                value1 = 0.5f;
            }

            endAnimator1 = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, value1);
            endAnimator2 = GlobalAnimator.getObjectAnimator(mMenuSubView, GlobalAnimator.Property.ALPHA, 1.0f);

            endAnimator1.setStartDelay(185);
            endAnimator2.setStartDelay(185);

            endAnimator1.setDuration(180);
            endAnimator2.setDuration(180);

            animatorList.add(endAnimator1);
            animatorList.add(endAnimator2);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animatorList);
            animatorSet.start();

            // At 183 ms the main row is nearly transparent, so its jump to the new position beside
            // the sub row is hidden. The completion runs at that point, before the fade-in has
            // finished.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyConstraintMenuMainViewAlignLeft();
                    if (refreshMainViewMargin) {
                        refreshMenuMainViewLeftMargin();
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            }, 183);

        } else {
            // Without animation, the same end alphas and layout are applied at once and the
            // completion runs synchronously.
            float value;
            if (mMenuMainView.isEnabled()) {
                value = 1.0f;
            } else {
                value = 0.5f;
            }

            mMenuMainView.setAlpha(value);
            mMenuSubView.setAlpha(1.0f);

            applyConstraintMenuMainViewAlignLeft();
            if (refreshMainViewMargin) {
                refreshMenuMainViewLeftMargin();
            }

            if (completion != null) {
                completion.run();
            }
        }

        mMenuSubShown = true;
    }

    public void hideSubLayoutAnimation() {
        hideSubLayoutAnimation(false, null);
    }

    /**
     * Both rows fade to 0 over 180 ms, then from 185 ms the main row fades back to 1.0 or 0.5. The
     * sub row stays at 0, so the next show fades it in from transparent.
     */
    public void hideSubLayoutAnimation(boolean refreshMainViewMargin, Runnable completion) {
        ArrayList<Animator> animatorList = new ArrayList<>();
        Animator endAnimator1;
        Animator endAnimator2;
        Animator startAnimator1;

        endAnimator1 = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, 0.0f);
        endAnimator2 = GlobalAnimator.getObjectAnimator(mMenuSubView, GlobalAnimator.Property.ALPHA, 0.0f);

        endAnimator1.setDuration(180);
        endAnimator2.setDuration(180);

        animatorList.add(endAnimator1);
        animatorList.add(endAnimator2);

        float value1;
        if (mMenuMainView.isEnabled()) {
            value1 = 1.0f;
        } else {
            value1 = 0.5f;
        }

        startAnimator1 = GlobalAnimator.getObjectAnimator(mMenuMainView, GlobalAnimator.Property.ALPHA, value1);
        startAnimator1.setStartDelay(185);
        startAnimator1.setDuration(180);

        animatorList.add(startAnimator1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.start();

        // At 185 ms both rows have reached 0, so the main row is centred again and the sub row is
        // removed from layout. The flag is already false by then, so a margin refresh restores the
        // sticker's original margin.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                applyConstraintMenuMainViewCenter();
                mMenuSubView.setVisibility(GONE);
                if (refreshMainViewMargin) {
                    refreshMenuMainViewLeftMargin();
                }

                if (completion != null) {
                    completion.run();
                }
            }
        }, 185);

        mMenuSubShown = false;
    }

    /**
     * The width in dp is the display width in pixels divided by the density. For example, 1080 px
     * at density 3.0 gives 360 and returns without change, while 1080 px at 3.5 gives 308 and goes
     * on. On such narrow screens, main-row buttons whose tag name equals "sticker" in any case get
     * a left margin of 0 while the sub row is shown, and getPxInt(5) otherwise.
     */
    public void refreshMenuMainViewLeftMargin() {
        int mWidth = (int) (GlobalFeature.getDisplaySize().width / GlobalFeature.getScreenDensity());
        if(mWidth >= 360) return;
        int OriginLeftMargin =  GlobalResource.getPxInt(5);
        int nowLeftMargin;

        if(mMenuSubView != null && mMenuSubShown) nowLeftMargin = 0;
        else nowLeftMargin = OriginLeftMargin;

        UIUtil.enumerateChild(mMenuMainView, (view, index) -> {
            if(view instanceof MenuButton) {
                if(((MenuButton)view).getItem().getTagName().equalsIgnoreCase("sticker")) {
                    ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    param.leftMargin = nowLeftMargin;
                    view.setLayoutParams(param);
                }
            }
        });
    }

    /**
     * The main row receives the given flag, while the sub row is always passed false.
     */
    public void setEnableTestColor(boolean enable) {
        if (mMenuMainView != null) {
            mMenuMainView.setEnableTestColor(enable);
        }

        if (mMenuSubView != null) {
            mMenuSubView.setEnableTestColor(false);
        }
    }

    public void setSubViewBackground(Drawable drawable) {
        if (mMenuSubView != null) {
            mMenuSubView.setBackground(drawable);
        }
    }

    /**
     * Sums each item's width plus its left margin, then adds the first item's left margin once
     * more as trailing space. Three 40-wide items with margin 10 give 3 × 50 + 10 = 160. A null or
     * empty array gives 0.
     */
    public float getMenuWidth(MenuItem[] items) {
        if (items == null || items.length == 0) return 0.0f;
        float menuWidth = 0.0f;
        for (MenuItem item : items) {
            AGSize itemSize = item.getSize();
            menuWidth += (float) (itemSize.width + item.getLeftMargin());
        }

        return (float) (menuWidth + items[0].getLeftMargin());
    }

    /* Setter */

    public void setOnClickMenuItemListener(OnClickMenuItemListener onClickMenuItemListener) {
        mOnClickMenuItemListener = onClickMenuItemListener;
    }

    /* Getter */

    public boolean getMenuSubShown() {
        return mMenuSubShown;
    }

    /**
     * Both lookups delegate to the row's own getMenuButton by tag name.
     */
    public MenuButton getMenuMainButton(String tagName) {
        return mMenuMainView.getMenuButton(tagName);
    }

    public MenuButton getMenuSubButton(String tagName) {
        return mMenuSubView.getMenuButton(tagName);
    }
}
