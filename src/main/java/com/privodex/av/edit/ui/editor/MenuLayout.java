/*
 * Builds and manages the editor's horizontally scrolling row of menu buttons. After inflation,
 * initMenuLayout collects the MenuButton children of the scroll layout and wires each one to
 * onMenuButtonClicked. It sets aside the button tagged "Shop", shows badges for registered names
 * not yet seen, and lays the buttons out with a ConstraintSet. For non-premium users the shop
 * button goes to the front of the list, and a 500 ms timer may refresh its countdown title on the
 * UI thread. Taps are held off for 300 ms and forwarded to an OnEventListener, split by item type,
 * while showHideMenuLayout fades the whole layout with touch ignored globally.
 */
package com.privodex.av.edit.ui.editor;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalPreferences;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

public class MenuLayout extends com.privodex.av.edit.ui.MenuLayout {

    // Log
    protected final static String TAG = MenuLayout.class.getSimpleName();


    // Badge Target
    protected static ArrayList<String> staticBadgeTargetNames;


    /**
     * Replaces the shared name list with a copy of the given one; only layouts that run
     * initMenuLayout afterwards use the new names for their badges.
     */
    public static void registerBadgeTargetNames(ArrayList<String> badgeTargetNames) {

        if (staticBadgeTargetNames != null) {
            staticBadgeTargetNames.clear();
        }

        staticBadgeTargetNames = new ArrayList<>(badgeTargetNames);

    }


    // State

    private boolean isIgnoringTouch;
    /**
     * Last value passed to setMenuButtonsEnabled, read back by getEnabledAllMenu.
     */
    private boolean mEnabledAllMenu;
    /**
     * Premium ownership as of init or the last change seen by refreshShopButton; comparing it with
     * the live value decides whether the shop button must be re-added or hidden.
     */
    private boolean mCachePremium;


    // Constraints

    protected AnimatorSet mAnimatorSet;
    protected ConstraintLayout mMenuScrollLayout;
    protected HorizontalScrollView mMenuScrollView;
    /**
     * Rebuilt from the scroll layout's current constraints on every refreshConstraintSet call.
     */
    protected ConstraintSet mMenuScrollLayoutSet;


    // Menu button

    private MenuButton mShopMenuButton;
    /**
     * Buttons laid out in order by refreshConstraintSet; the shop button is in this list only
     * after addOrRemoveShopMenuButton has put it at index 0.
     */
    protected List<MenuButton> mMenuButtons;


    // Event

    protected OnEventListener mEventListener;
    /**
     * Non-null only while the countdown timer runs, which lets startCountDown avoid scheduling a
     * second timer.
     */
    private Timer mCountDownTimer;


    // Initialize


    public MenuLayout(Context context) {
        super(context, null);

        init();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Shared by all constructors and run before inflation finishes, so the button list exists
     * before onFinishInflate fills it.
     */
    protected void init() {

        // Clip
        setClipChildren(false);

        // Cache
        mCachePremium = GlobalPayment.ownedPremium();

        // Id
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        // Menu buttons
        mMenuButtons = new ArrayList<>();

    }


    // Event

    protected void initMenuLayout() {

        // Scroll view
        mMenuScrollView = findViewById(R.id.av_menu_scroll_view);
        mMenuScrollView.setHorizontalScrollBarEnabled(false);
        mMenuScrollView.setVerticalScrollBarEnabled(false);
        mMenuScrollView.setClipChildren(false);

        // Menu layout
        mMenuScrollLayout = findViewById(R.id.av_menu_scroll_layout);
        mMenuScrollLayout.setClipChildren(false);

        // Register menu actions
        for (int i = 0; i < mMenuScrollLayout.getChildCount(); i++) {

            View child = mMenuScrollLayout.getChildAt(i);

            if (child instanceof MenuButton) {

                // Menu button
                MenuButton button = (MenuButton) child;
                // Each button gets a freshly generated id, replacing any id from XML, because
                // refreshConstraintSet addresses buttons only by id.
                button.setId(View.generateViewId());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onMenuButtonClicked(button);
                    }
                });

                // Menu item
                MenuItem menuItem = button.getItem();
                // The tag-name match ignores case; the shop button is kept out of mMenuButtons
                // here and only joins it through addOrRemoveShopMenuButton.
                if (menuItem.getTagName() != null && menuItem.getTagName().equalsIgnoreCase("Shop")) {
                    mShopMenuButton = button;
                } else {
                    mMenuButtons.add(button);
                }

                // The view tag must be a String or this cast throws; it also forms the key of the
                // badge-seen flag.
                String tag = (String) button.getTag();
                // A badge shows only when the tag is a registered target and the stored flag for
                // this tag and app version name is still false; onMenuButtonClicked sets that
                // flag.
                if (staticBadgeTargetNames != null && staticBadgeTargetNames.contains(tag) && !getActionTagStoredValue(getActionTagStoreKey(tag))) {
                    // Deferred with post, so the badge is set later on the UI thread instead of
                    // during inflation.
                    button.post(new Runnable() {
                        @Override
                        public void run() {
                            button.setBadgeEnabled(true);
                        }
                    });
                }

            }

        }

        // Must run before refreshConstraintSet, so a shop button added to the list is included in
        // the layout pass.
        addOrRemoveShopMenuButton();

        refreshConstraintSet();
        setMenuButtonsEnabled(true);

    }

    /**
     * Non-premium users get the shop button inserted at the front, made visible and given its
     * image, with the countdown timer started when a countdown is available; for premium users it
     * is only hidden.
     */
    private void addOrRemoveShopMenuButton() {
        if (!GlobalPayment.ownedPremium()) {
            // Not premium user
            if (mShopMenuButton != null) {
                mMenuButtons.add(0, mShopMenuButton);
                mShopMenuButton.setVisibility(View.VISIBLE);
                refreshShopItemResource();

                // If count-down available, show count-down message.
                if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                    startCountDown();
                }
            }
        } else {
            // premium application.
            mShopMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     * With enable false, buttons whose command key contains "Delete" stay enabled at full alpha,
     * while all others are disabled and dimmed to 0.5. Only listed buttons change, so a shop
     * button kept aside is untouched.
     */
    public void setEnableButtons(boolean enable) {
        if (mMenuButtons != null && !mMenuButtons.isEmpty()) {

            MenuButton menuButton;
            MenuItem menuItem;

            for (int i = 0; i < mMenuButtons.size(); i++) {
                menuButton = mMenuButtons.get(i);
                menuItem = menuButton.getItem();
                if (enable || menuItem.getCommandKey().contains("Delete")) {
                    menuButton.setEnabled(true);
                    menuButton.setAlpha(1.0f);
                } else {
                    menuButton.setEnabled(false);
                    menuButton.setAlpha(0.5f);
                }
            }
        }
    }

    /**
     * Places each visible button by a start margin from the parent, accumulating offsets left to
     * right, and fixes its width and height.
     */
    protected void refreshConstraintSet() {

        // Calculation spacing
        float spaceRatio = getSpacingScaleRatio();

        // Menu layout constraint
        mMenuScrollLayoutSet = new ConstraintSet();
        mMenuScrollLayoutSet.clone(mMenuScrollLayout);

        // AtomicReference only serves as a mutable holder for this local offset.
        AtomicReference<Integer> nextMarginSpace = new AtomicReference<>((int) (getMenuLayoutMarginWidth() * spaceRatio));

        for (int i = 0; i < mMenuButtons.size(); i++) {

            MenuButton button = mMenuButtons.get(i);
            if (button.getVisibility() == View.GONE) {
                // GONE buttons get no constraints and do not advance the offset.
                continue;
            }

            // Top & bottom margin
            mMenuScrollLayoutSet.connect(button.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            mMenuScrollLayoutSet.connect(button.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

            // Start, end margin (Scroll)
            mMenuScrollLayoutSet.connect(button.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, nextMarginSpace.get());
            // Only the last list entry gets an end constraint; its margin gives the scrolling
            // content a trailing gap.
            if (i == mMenuButtons.size() - 1) {
                mMenuScrollLayoutSet.connect(button.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) (getMenuLayoutMarginWidth() * spaceRatio));
            }

            // Width & height
            mMenuScrollLayoutSet.constrainWidth(button.getId(), getMenuButtonWidth());
            mMenuScrollLayoutSet.constrainHeight(button.getId(), getMenuButtonHeight());

            // Next margin
            nextMarginSpace.set((int) (nextMarginSpace.get() + refStyle.width + (getMenuLayoutPaddingWidth() * spaceRatio)));

        }

        // Writes the collected constraints back onto the scroll layout's children.
        mMenuScrollLayoutSet.applyTo(mMenuScrollLayout);

    }

    /**
     * The shop button is re-added or hidden and the row relaid out only when premium ownership
     * changed since the cached value; the image and countdown title refresh on every call.
     */
    public void refreshShopButton() {
        if (mCachePremium != GlobalPayment.ownedPremium()) {
            addOrRemoveShopMenuButton();
            refreshConstraintSet();
            mCachePremium = GlobalPayment.ownedPremium();
        }
        refreshShopItemResource();
        refreshCountDown();
    }

    private void refreshShopItemResource() {
        if (mShopMenuButton == null && !GlobalPayment.ownedPremium()) {
            return;
        }
        mShopMenuButton.setImageView(getShopItemResource());
    }

    /**
     * Acts on every MenuButton child of the scroll layout, including a shop button kept aside,
     * unlike setEnableButtons, which walks only the list.
     */
    public void setMenuButtonsEnabled(boolean enable) {

        // Enabled/Disabled control actions.
        for (int i = 0; i < mMenuScrollLayout.getChildCount(); i++) {
            View child = mMenuScrollLayout.getChildAt(i);
            if (child instanceof MenuButton) {
                ((MenuButton) child).setMenuEnabled(enable);
            }
        }

        mEnabledAllMenu = enable;

    }

    /**
     * The key includes the app version name, so flags stored under one version name are not found
     * under another and badges show again.
     */
    protected String getActionTagStoreKey(String actionTag) {
        return String.format("EditEditorMenuViewBadge_%s_%s", actionTag, GlobalFeature.getAppPackageVersionName());
    }

    /**
     * Takes the full key built by getActionTagStoreKey, not the raw tag; a missing key reads as
     * false.
     */
    protected boolean getActionTagStoredValue(String actionTag) {
        return GlobalPreferences.getSharedPreferences(getContext()).getBoolean(actionTag, false);
    }

    public boolean getEnabledAllMenu() {
        return mEnabledAllMenu;
    }

    public List<MenuButton> getMenuButtons() {
        return mMenuButtons;
    }

    public int getMenuLayoutMarginWidth() {
        return refStyle.marginWidth;
    }

    public int getMenuLayoutPaddingWidth() {
        return refStyle.paddingWidth;
    }

    public int getMenuLayoutTotalWidth() {
        // Example: 4 buttons of width 60, padding 10, margin 20 give 240 + 30 + 40 = 310.
        return (getMenuButtonWidth() * mMenuButtons.size()) + (getMenuLayoutPaddingWidth() * (mMenuButtons.size() - 1)) + (getMenuLayoutMarginWidth() * 2);
    }

    public int getMenuLayoutMinimumWidth() {
        return GlobalFeature.getScreenSize().width;
    }

    /**
     * Widens the gaps when the natural row is narrower than the screen. Example: screen 400, four
     * buttons of 60, padding 10, margin 20 give minimumSpace 160 and totalSpace 70, a ratio of
     * about 2.29. A row already as wide as the screen gives 1.
     */
    public float getSpacingScaleRatio() {
        int buttonsWidth = getMenuButtonWidth() * mMenuButtons.size();
        int minimumSpace = getMenuLayoutMinimumWidth() - buttonsWidth;
        int totalSpace = getMenuLayoutTotalWidth() - buttonsWidth;
        if (totalSpace < minimumSpace) {
            return (float) minimumSpace / totalSpace;
        }
        return 1.0f;
    }

    public int getMenuButtonWidth() {

        // Fixed scroll.
        if (refStyle.width > 0) {
            // A positive style width fixes every button's width; otherwise each button spans the
            // full screen width.
            return refStyle.width;
        }

        return GlobalFeature.getScreenSize().width;

    }

    public int getMenuButtonHeight() {
        return refStyle.height;
    }

    /**
     * Premium users get the plain subscription image; otherwise the current in-app event type
     * picks the XMAS or the general event variant.
     */
    private int getShopItemResource() {
        if(GlobalPayment.ownedPremium()) {
            return GlobalResource.getId("drawable", "edit_main_subscription_i");
        }else if( InAppServiceEvent.getEventType() == InAppServiceEvent.InAppServiceEventType.XMAS) {
            return GlobalResource.getId("drawable", "edit_main_subscription_xmas_i");
        }else {
            return GlobalResource.getId("drawable", "edit_main_subscription_event_i");
        }
    }


    // Event

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Builds the menu only once; initMenuLayout looks both views up by id, so the inflated
        // children must contain them.
        if (mMenuScrollView == null && mMenuScrollLayout == null) {
            initMenuLayout();
        }

    }


    // UI

    public void showHideMenuLayout(boolean showing, boolean animated) {
        // Touch stays ignored globally until the change completes; every exit below must call
        // endIgnoringTouchEvents to balance this.
        GlobalInteraction.beginIgnoringTouchEvents();

        final boolean shown = showing;

        float toAlpha = (shown ? 1.0f : 0.0f);
        final int toVisibility = (shown ? View.VISIBLE : View.GONE);

        // A running fade is cancelled and dropped first, so a new fade does not compete with it
        // for alpha.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.removeAllListeners();
            mAnimatorSet = null;
        }

        // Already at the target alpha and visibility, so there is nothing to change.
        if (getAlpha() == toAlpha && getVisibility() == toVisibility) {
            GlobalInteraction.endIgnoringTouchEvents();
            return;
        }

        // When showing, visibility is set before fading in so the fade can be seen; when hiding,
        // GONE is applied only after the fade ends.
        if (animated) {

            // visibility
            if (shown) setVisibility(toVisibility);

            // Add animators
            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(GlobalAnimator.createAlphaAnimator(this, getAlpha(), toAlpha, null));

            // AnimatorSet
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.setDuration(300);
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                @Override
                public void onAnimationCompleted(Animator animation) {

                    // Hiding sets GONE here, after the fade has reached zero alpha.
                    if (!shown) MenuLayout.this.setVisibility(toVisibility);
                    GlobalInteraction.endIgnoringTouchEvents();

                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            mAnimatorSet.start();

        } else {

            setAlpha(toAlpha);
            setVisibility(toVisibility);

            GlobalInteraction.endIgnoringTouchEvents();

        }

    }


    // Listener

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Without a listener nothing happens, not even badge clearing; taps within 300 ms of a
     * forwarded one are dropped.
     */
    protected void onMenuButtonClicked(final MenuButton menuButton) {

        if (mEventListener != null) {

            if (isIgnoringTouch) {
                return;
            }

            isIgnoringTouch = true;

            // Stores the seen flag under this tag and the version key, so initMenuLayout will not
            // show the badge again.
            if (menuButton.isBadgeEnabled()) {

                SharedPreferences pref = GlobalPreferences.getSharedPreferences(getContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(getActionTagStoreKey((String) menuButton.getTag()), true);
                editor.apply();

                menuButton.setBadgeEnabled(false);

            }

            // CLASS_NAME items go to the class-item callback; every other type goes to the
            // command-item callback.
            if (menuButton.getItem().getType().equals(MenuItem.Type.CLASS_NAME))
                mEventListener.onMenuLayoutCommandClassItemClicked(this, menuButton.getItem());
            else
                mEventListener.onMenuLayoutCommandItemClicked(this, menuButton.getItem());

            // Re-opens taps 300 ms after this one, on the view's UI thread.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isIgnoringTouch = false;
                }
            }, 300);

        }
    }

    /**
     * Searches only mMenuButtons with an exact, case-sensitive match, so the shop item is found
     * only while it is in the list; returns null when nothing matches.
     */
    public MenuItem getMenuItem(String tagName) {
        for (MenuButton menuButton : mMenuButtons) {
            MenuItem item = menuButton.getItem();
            if (item.getTagName().equals(tagName)) {
                return item;
            }
        }

        return null;

    }

    /**
     * The timer thread only posts to this view, so refreshCountDown runs on the UI thread every
     * 500 ms after a 500 ms delay; a call while a timer exists does nothing.
     */
    private void startCountDown() {
        if (mCountDownTimer == null) {
            mCountDownTimer = new Timer();
            mCountDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MenuLayout.this.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCountDown();
                        }
                    });
                }
            }, 500, 500);
        }
    }

    /**
     * While a countdown is available the shop title shows its text; once it is not, the item name
     * and plain subscription image come back and the timer stops. Premium users only stop the
     * timer.
     */
    private void refreshCountDown() {
        if (!GlobalPayment.ownedPremium()) {
            if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
                String timerText = GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());
                if (mShopMenuButton != null) {
                    mShopMenuButton.setTitleText(timerText);
                }
            } else {
                if (mShopMenuButton != null) {
                    MenuItem menuItem = mShopMenuButton.getItem();
                    mShopMenuButton.setTitleText(menuItem.getName());
                    int shopItemResId = GlobalResource.getId("drawable", "edit_main_subscription_i");
                    mShopMenuButton.setImageView(shopItemResId);
                }
                resetCountDownTimer();
            }
        } else {
            resetCountDownTimer();
        }
    }

    /**
     * Does nothing when no timer runs; clearing the field lets startCountDown create a new timer
     * later.
     */
    public void resetCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }


//    interface

    public interface OnEventListener {
        /**
         * Called for items whose type is CLASS_NAME; the next method receives all other types.
         */
        void onMenuLayoutCommandClassItemClicked(MenuLayout menuLayout, MenuItem item);
        void onMenuLayoutCommandItemClicked(MenuLayout menuLayout, MenuItem item);
    }

}
