/*
 * Builds the subscription picker. After inflation, three item buttons found by id are bound to
 * plan keys and sized to a capped width. Each gets either a yearly savings badge or a discount
 * countdown badge, which is moved into the matching button. The key list is chosen once from
 * whether an in-app event is available: monthly and yearly come first, then the discount or the
 * normal key. Layout work is deferred with post and relies on queue order, so the wrap width is
 * set before any button reads it. A Timer ticks twice a second to update the countdown; once the
 * countdown ends or premium is owned, it switches the third button to the normal key.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.inapp.InAppServiceEvent;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 구독 menu 레이아웃.
 */
public class SubscriptionSelectMenuLayout extends RefConstraintLayout {

    /**
     * Callback for the host; receives the key of the button that was tapped or selected through
     * setCurrentKey.
     */
    public interface OnSubscriptionSelectListener {
        void onSubscriptionSelectView(String key);
    }

    /**
     * Bound by view id: the top item is the monthly plan, the middle the yearly plan, the bottom
     * the discount or normal plan.
     */
    private SubscriptionItemButton mMonthlyButton;
    private SubscriptionItemButton mYearlyButton;
    private SubscriptionItemButton mOneTimeButton;
    private SubscriptionDiscountLayout mDiscountLayout;
    private SubscriptionTimerLayout mTimerLayout;
    /**
     * Ticks on its own thread; null before initCountDown and after resetCountDown.
     */
    private Timer mCountDownTimer;
    private RefConstraintLayout mItemsWrapLayout;
    /**
     * Key of the selected plan; null until something is selected.
     */
    private String mCurrentKey;
    /**
     * Plan keys in display order, built by initKeys; mItemButtons gets one button per key in the
     * same order.
     */
    private ArrayList<String> mKeys;
    private ArrayList<SubscriptionItemButton> mItemButtons;

    private SubscriptionItemButton selectedItemButton;
    /**
     * Public so the host can assign it directly; if it stays null, selection happens without
     * notification.
     */
    public OnSubscriptionSelectListener eventListener;

    public SubscriptionSelectMenuLayout(Context context) {
        super(context);
    }

    public SubscriptionSelectMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSelectMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lets badges attached to the item buttons draw outside this layout's bounds.
        setClipChildren(false);

        // Children are matched by both type and resource id, so a view of the right type with
        // another id stays unbound.
        UIUtil.enumerateChild(this, (View view, int id) -> {
            if (view instanceof RefConstraintLayout) {
                if (id == GlobalResource.getId("id", "subscription_select_item_wrap_layout")) {
                    mItemsWrapLayout = (RefConstraintLayout) view;
                    mItemsWrapLayout.setClipChildren(false);
                }
            }
            if (view instanceof SubscriptionItemButton && id == GlobalResource.getId("id", "subscription_select_top_item")) {
                mMonthlyButton = (SubscriptionItemButton) view;
            } else if (view instanceof SubscriptionItemButton && id == GlobalResource.getId("id", "subscription_select_middle_item")) {
                mYearlyButton = (SubscriptionItemButton) view;
            } else if (view instanceof SubscriptionItemButton && id == GlobalResource.getId("id", "subscription_select_bottom_item")) {
                mOneTimeButton = (SubscriptionItemButton) view;
            } else if (view instanceof SubscriptionDiscountLayout && id == GlobalResource.getId("id", "subscription_discount_layout")) {
                mDiscountLayout = (SubscriptionDiscountLayout) view;
            } else if (view instanceof SubscriptionTimerLayout && id == GlobalResource.getId("id", "subscription_timer_layout")) {
                mTimerLayout = (SubscriptionTimerLayout) view;
            }
        });

        // Order matters: the wrap width post is queued before the button posts, and
        // initItemButtons needs mKeys from initKeys.
        initItemsWrapLayout();
        initKeys();
        initItemButtons();
    }

    /**
     * 아이템 wrap 레이아웃 초기화.
     */
    private void initItemsWrapLayout() {
        // Posted because the wrap layout has no width until it has been laid out.
        post(() -> {
            int wrapWidth = mItemsWrapLayout.getWidth();
            int maxWidth = GlobalResource.getPxInt(360f);
            // Clamps the measured width to the pixel value of 360; a narrower measured width is
            // kept as is.
            wrapWidth = wrapWidth > maxWidth ? maxWidth : wrapWidth;

            setItemsWrapLayoutParams(wrapWidth);
        });
    }

    /**
     * key 초기화.
     */
    private void initKeys() {
        mKeys = new ArrayList<String>();

        // The third key depends on this event check and stays fixed for the life of this view.
        if (InAppServiceEvent.isAvailableEvent(getContext())) {
            mKeys.add(GlobalPayment.getPremiumMonthlyKey());
            mKeys.add(GlobalPayment.getPremiumYearlyKey());
            mKeys.add(GlobalPayment.getPremiumDiscountKey());
        } else {
            mKeys.add(GlobalPayment.getPremiumMonthlyKey());
            mKeys.add(GlobalPayment.getPremiumYearlyKey());
            mKeys.add(GlobalPayment.getPremiumNormalKey());
        }
    }

    /**
     * item 버튼 초기화.
     */
    private void initItemButtons() {
        mItemButtons = new ArrayList<SubscriptionItemButton>();

        for (String key : mKeys) {
            SubscriptionItemButton itemButton;

            // Keys compare case-insensitively; any key other than monthly or yearly goes to the
            // bottom button.
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumMonthlyKey())) {
                itemButton = mMonthlyButton;
            } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                itemButton = mYearlyButton;
            } else {
                itemButton = mOneTimeButton;
            }

            addItemButtons(itemButton, key);

            // 포스트로 item button 설정하기
            final SubscriptionItemButton postButton = itemButton;
            // Runs after the wrap layout post queued earlier, so the wrap width read here is
            // already the clamped value.
            post(() -> {
                SubscriptionSelectMenuLayout.this.setItemButtonLayoutParams(postButton, mItemsWrapLayout.getLayoutParams().width);
                postButton.refreshTotalTextViewWidth();

                // Only the discount key gets the countdown badge and only the yearly key gets the
                // savings badge; the normal key gets neither.
                if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                    addDiscountTimerLayout(postButton);
                    refreshDiscountTimerLeftMargin(postButton);
                } else if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                    addDiscountLayout(postButton);
                    refreshDiscountLeftMargin(postButton);
                }
            });
        }


        // The countdown starts only while the remaining duration is available; otherwise the timer
        // stays null.
        if (GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            initCountDown();
        }
    }

    /**
     * CountDown timer 초기화.
     */
    private void initCountDown() {
        mCountDownTimer = new Timer();

        // First tick after 500 ms, then every 500 ms; each tick is posted back to the UI thread
        // because a TimerTask runs on the Timer's own thread.
        mCountDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCountDown();
                    }
                });
            }
        }, 500, 500);
    }

    /**
     * 할인 레이아웃 표시 또는 숨김.
     * @param key item 버튼 key
     */
    private void showHideDiscount(String key) {
        if (mDiscountLayout == null) return;
        if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
            mDiscountLayout.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            mDiscountLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 타이머 레이아웃 표시 또는 숨김.
     * @param key item 버튼 key
     */
    private void showHideTimerView(String key) {
        if (mTimerLayout == null) return;
        if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
            mTimerLayout.setVisibility(VISIBLE);
        } else {
            mTimerLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * item 버튼 추가.
     * @param itemButton 추가 item 버튼
     * @param key item 버튼 key
     */
    private void addItemButtons(SubscriptionItemButton itemButton, String key) {
        itemButton.setItemType(key);
        itemButton.setOnClickListener(mClickListener);
        mItemButtons.add(itemButton);
    }

    /**
     * 할인 레이아웃 추가.
     * @param itemButton item 버튼
     */
    private void addDiscountLayout(SubscriptionItemButton itemButton) {
        if (mDiscountLayout == null) return;
        // A view may have only one parent, so the badge is removed from this layout before being
        // added to the button.
        removeView(mDiscountLayout);
        itemButton.addView(mDiscountLayout);

        mDiscountLayout.setTitle(getDiscountTitle());
        mDiscountLayout.refreshBackgroundView();
    }

    /**
     * 할인 타이머 레이아웃 추가.
     * @param itemButton item 버튼
     */
    private void addDiscountTimerLayout(SubscriptionItemButton itemButton) {
        if (mTimerLayout == null) return;
        removeView(mTimerLayout);
        itemButton.addView(mTimerLayout);

        // Becomes for example "70%" when getEventDiscountPercent returns 70.
        String discountPercent = String.format("%d", getEventDiscountPercent());
        discountPercent += "%";

        mTimerLayout.setDiscountTitle(discountPercent);
        mTimerLayout.refreshBackgroundView();
    }

    /**
     * 할인 레이아웃 왼쪽 마진 새로고침.
     * @param itemButton item 버튼
     */
    private void refreshDiscountLeftMargin(SubscriptionItemButton itemButton) {
        int totalCenterX = itemButton.getDiscountCenterX();
        // Copies the current size into new constraint params pinned to the parent's left and
        // bottom. It then offsets the badge left by the button's discount centre and up by the
        // pixel value of 41.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mDiscountLayout.getLayoutParams());
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = totalCenterX;
        params.bottomMargin = GlobalResource.getPxInt(41f);
        mDiscountLayout.setLayoutParams(params);
    }

    /**
     * 할인 타이머 레이아웃 왼쪽 마진 새로고침.
     * @param itemButton item 버튼
     */
    private void refreshDiscountTimerLeftMargin(SubscriptionItemButton itemButton) {
        int totalCenterX = itemButton.getCountDownCenterX();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(mTimerLayout.getLayoutParams());
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = totalCenterX;
        params.bottomMargin = GlobalResource.getPxInt(41f);
        mTimerLayout.setLayoutParams(params);
    }

    public void refreshCountDown() {
        // End state: premium is owned or the countdown is no longer available. The timer is
        // cancelled and the bottom button is switched to the normal key.
        if (GlobalPayment.ownedPremium() || !GlobalPayment.countDownAvailable(GlobalPayment.countDownGetDuration())) {
            resetCountDown();

            String normalKey = GlobalPayment.getPremiumNormalKey();
            // If the bottom button was selected, clearing the selection makes the next branch
            // reselect it, so mCurrentKey takes the new normal key.
            if (selectedItemButton == mOneTimeButton) {
                selectedItemButton = null;
            }

            if (mOneTimeButton != null) {
                mOneTimeButton.setItemType(normalKey);
            }

            if (selectedItemButton == null) {
                setSelectedItemButton(mOneTimeButton);
            } else {
                // Reselecting the current button updates badge visibility, and the bottom button
                // redraws for its new type.
                setSelectedItemButton(selectedItemButton);
                mOneTimeButton.refresh();
            }
        } else if (mTimerLayout != null && mTimerLayout.getVisibility() == VISIBLE) {
            String countDownString = GlobalPayment.countDownGetString(GlobalPayment.countDownGetDuration());
            mTimerLayout.setCountDownTime(countDownString);
        }
    }

    /**
     * CountDown timer 초기화.
     */
    private void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * wrap 레이아웃 파라메터 설정.
     * @param width 너비값
     */
    private void setItemsWrapLayoutParams(int width) {
        // Reuses the existing params object, so fields other than width keep their values.
        ViewGroup.LayoutParams params = mItemsWrapLayout.getLayoutParams();
        params.width = width;
        mItemsWrapLayout.setLayoutParams(params);
    }

    /**
     * item 버튼 레이아웃 파라메터 설정.
     * @param itemButton item 버튼
     * @param width 너비값
     */
    private void setItemButtonLayoutParams(SubscriptionItemButton itemButton, int width) {
        ViewGroup.LayoutParams params = itemButton.getLayoutParams();
        params.width = width;
        itemButton.setLayoutParams(params);
    }

    /**
     * 버튼 선택시.
     * @param currentKey 버튼 type key
     */
    public void setCurrentKey(String currentKey) {
        // Stored even when no button has this key; in that case no selection change or listener
        // call follows.
        mCurrentKey = currentKey;
        SubscriptionItemButton button = getItemButtonFromKey(currentKey);

        if (button != null) {
            itemButtonPressed(button);
        }
    }

    /**
     * 현재 key 반환.
     * @return 현재 key
     */
    public String getCurrentKey() {
        return mCurrentKey;
    }

    /**
     * item 버튼 반환.
     * @param key 버튼 type key
     * @return item 버튼 (없을 경우 null)
     */
    private SubscriptionItemButton getItemButtonFromKey(String key) {
        for (SubscriptionItemButton itemButton : mItemButtons) {
            // Comparison is case-insensitive, and the first matching button wins.
            if (key.equalsIgnoreCase(itemButton.getKey())) {
                return itemButton;
            }
        }
        return null;
    }

    /**
     * 할인 퍼센트 반환.
     * @return 할인율 (int)
     */
    private int getEventDiscountPercent() {
        double normalPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumNormalKey()).getValue();
        double discountPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumDiscountKey()).getValue();

        return getDiscountPercent(normalPrice, discountPrice);
    }

    /**
     * 할인 퍼센트 반환.
     * @param normalPrice 실제 가격
     * @param discountPrice 할인 가격
     * @return 할인율 (int)
     */
    private int getDiscountPercent(Double normalPrice, Double discountPrice) {
        // Rounds the saving to a whole percent, then to a multiple of ten: a remainder above 5
        // rounds up, 5 or below rounds down. Normal 10 and discount 3.5 give 65, remainder 5, so
        // 60; a saving of 67 gives 70; 64 gives 60.
        int percent = (int) Math.round((normalPrice - discountPrice) / normalPrice * 100);

        percent = (percent % 10 > 5) ? (int) Math.ceil(percent / 10.0f) * 10 : (int) Math.floor(percent / 10.0f) * 10;
        return percent;
    }

    /**
     * 할인 타이틀 반환.
     * @return 할인 타이틀
     */
    private String getDiscountTitle() {
        int discount = getYearlyDiscountPercent();

        String discountPercent = String.format("%d", discount);
        String discountFormat = GlobalResource.getString("iap_save");
        String discountTitle = String.format(discountFormat, discountPercent);

        return discountTitle;
    }

    /**
     * 연 단위 할인 퍼센트 반환.
     * @return 할인율 (int)
     */
    private int getYearlyDiscountPercent() {
        double monthPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumMonthlyKey()).getValue();
        double yearPrice = GlobalPayment.getPrice(GlobalPayment.getPremiumYearlyKey()).getValue();

        // Twelve monthly payments, rounded up to a whole unit, are the baseline the yearly price
        // is compared with.
        double yearCalcPrice = Math.ceil(monthPrice * 12);
        int selectedDiscount = getPreferYearlyDiscountPercent();
        int eventDiscount = getDiscountPercent(yearCalcPrice, yearPrice);

        // The preferred value acts as a floor. Monthly 9.99 gives a baseline of 120, and a yearly
        // price of 59.99 saves 50 percent, which stays 50 after rounding to tens, so 60 is
        // returned.
        if (eventDiscount >= selectedDiscount) {
            return eventDiscount;
        } else {
            return selectedDiscount;
        }
    }

    /**
     * Fixed minimum yearly saving shown in the badge, in percent.
     */
    private int getPreferYearlyDiscountPercent() {
        return 60;
    }

    /**
     * 버튼 선택시.
     * @param itemButton 선택된 버튼
     */
    private void itemButtonPressed(SubscriptionItemButton itemButton) {
        setSelectedItemButton(itemButton);

        if (eventListener != null) {
            // Reports the key after the selection has been applied, so getCurrentKey already
            // returns it.
            eventListener.onSubscriptionSelectView(itemButton.getKey());
        }
    }

    /**
     * 지정한 버튼 선택하기.
     * @param itemButton 선택할 item 버튼
     */
    private void setSelectedItemButton(SubscriptionItemButton itemButton) {
        // 새로 선택됬는지 여부
        boolean changedItem = itemButton.getKey() != mCurrentKey;

        // 이전 선택버튼 해제
        if (selectedItemButton != null) {
            selectedItemButton.setSelected(false);
        }

        // changedItem was computed from mCurrentKey before this assignment overwrites it; it
        // decides later whether the badge pops.
        selectedItemButton = itemButton;
        selectedItemButton.setSelected(true);
        mCurrentKey = selectedItemButton.getKey();

        showHideDiscount(selectedItemButton.getKey());
        showHideTimerView(selectedItemButton.getKey());

        // Deferred with post like the other layout work here. The lambda reads mCurrentKey when it
        // runs, not when it is posted.
        post(() -> {
            if (mCurrentKey.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                refreshDiscountTimerLeftMargin(selectedItemButton);
            } else if (mCurrentKey.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                refreshDiscountLeftMargin(selectedItemButton);
            }

            if (changedItem) {
                animatePop(itemButton.getKey());
            }
        });
    }

    /**
     * 애니메이션.
     * @param key 버튼 type key
     */
    private void animatePop(final String key) {
        animatePop(key, null);
    }

    /**
     * 애니메이션.
     * @param callback 완료 콜백
     */
    public void animatePop(final Runnable callback) {
        // With nothing selected there is nothing to animate, so the callback runs at once.
        if (mCurrentKey != null) {
            animatePop(mCurrentKey, callback);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * 애니메이션.
     * @param key 버튼 type key
     * @param callback 완료 콜백
     */
    private void animatePop(final String key, final Runnable callback) {
        // Without an event, only the yearly key has an animated badge; with an event, only the
        // discount key does. In any other case, or when the badge is missing, the callback runs
        // immediately.
        if (!InAppServiceEvent.isAvailableEvent(getContext())) {
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumYearlyKey())) {
                if (mDiscountLayout != null) {
                    mDiscountLayout.animatePop(callback);
                } else {
                    if (callback != null) {
                        callback.run();
                    }
                }
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
        } else {
            if (key.equalsIgnoreCase(GlobalPayment.getPremiumDiscountKey())) {
                if (mTimerLayout != null) {
                    mTimerLayout.animatePop(callback);
                } else {
                    if (callback != null) {
                        callback.run();
                    }
                }
            } else {
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * One listener is shared by all item buttons; the clicked view identifies which plan was
     * chosen.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof SubscriptionItemButton) {
                itemButtonPressed((SubscriptionItemButton) v);
            }
        }
    };
}
