/*
 * Shows a discount percentage in red next to a countdown text, on a background sized to the
 * countdown's measured width. The owner sets the percentage and countdown string and calls
 * refreshBackgroundView to resize the background. It can also play a pop animation that scales the
 * whole layout up and back, then runs a callback.
 */
package com.privodex.payment.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;

/**
 * 구독 menu > 할인 타이머 레이아웃
 */
public class SubscriptionTimerLayout extends RefConstraintLayout {

    private SubscriptionDiscountTextLayout mDiscountTextLayout;
    private SingleLineTextView mCountDownText;
    private View mBackgroundView;

    public SubscriptionTimerLayout(Context context) {
        super(context);
    }

    public SubscriptionTimerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionTimerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, (View view, int id) -> {
            // Every child is a View, so the background is matched by id alone, while the discount
            // text layout is matched by type alone.
            if (view instanceof View && id == GlobalResource.getId("id", "subscription_timer_background")) {
                mBackgroundView = view;
            } else if (view instanceof SubscriptionDiscountTextLayout) {
                mDiscountTextLayout = (SubscriptionDiscountTextLayout) view;
                // Whichever SubscriptionDiscountTextLayout is found last during enumeration is the
                // one kept, set to the red colour type.
                mDiscountTextLayout.setColorType(SubscriptionDiscountTextLayout.SubscriptionDiscountColorType.RED);
            } else if (view instanceof SingleLineTextView && id == GlobalResource.getId("id", "subscription_timer_countdown_text")) {
                mCountDownText = (SingleLineTextView) view;
            }
        });

        initCountDownText();
    }

    /**
     * Count down 텍스트 뷰 초기화
     */
    private void initCountDownText() {
        if (mCountDownText == null) return;

        // Size is in dp, so it scales with screen density.
        mCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        mCountDownText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_700));
        mCountDownText.setTextColor(getDefaultCountDownTextColor());
    }

    /**
     * 할인율 설정.
     * @param discountPercent 할인율 텍스트
     */
    public void setDiscountTitle(String discountPercent) {
        if (mDiscountTextLayout == null) return;
        mDiscountTextLayout.setTitle(discountPercent);
    }

    /**
     * 카운트다운 텍스트 설정.
     * @param countDownTime 카운트다운 문자열
     */
    public void setCountDownTime(String countDownTime) {
        if (mCountDownText == null) return;

        mCountDownText.setText(countDownTime);
        ViewGroup.LayoutParams params = mCountDownText.getLayoutParams();
        // The width is set to the measured text width, so the view fits the current countdown
        // string.
        params.width = (int) mCountDownText.getMeasureText();
        mCountDownText.setLayoutParams(params);
    }

    /**
     * 배경 새로고침.
     */
    public void refreshBackgroundView() {
        if (mBackgroundView == null) return;

        // Uses the countdown text width, so the background matches the text last set. If
        // getPxInt(11f) gives 33, an 80 px text yields 80 + 66 = 146.
        int textPixelWidth = (int)mCountDownText.getMeasureText();
        int margin = GlobalResource.getPxInt(11f);

        ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();
        params.width = textPixelWidth + margin * 2;
        mBackgroundView.setLayoutParams(params);
    }

    /**
     * 뷰의 넓이값.
     * @return 픽셀값
     */
    public float getViewWidth() {
        // Reports the background's layout width, the value set by refreshBackgroundView.
        ViewGroup.LayoutParams params = mBackgroundView.getLayoutParams();
        return params.width;
    }

    /**
     * 기본 카운트 다운 텍스트 색상
     * @return 컬러
     */
    private int getDefaultCountDownTextColor() {
        return Color.parseColor("#323234");
    }

    /**
     * 애니메이션.
     * @param callback 콜백
     */
    public void animatePop(Runnable callback) {
        ArrayList<Animator> scaleUpAnimatorList = new ArrayList<Animator>();

        // Scales up to 1.2 on both axes over 200 ms.
        Animator scaleXUp = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.2f);
        Animator scaleYUp = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.2f);
        scaleXUp.setDuration(200);
        scaleYUp.setDuration(200);
        scaleUpAnimatorList.add(scaleXUp);
        scaleUpAnimatorList.add(scaleYUp);

        AnimatorSet scaleUpAnimateSet = new AnimatorSet();
        scaleUpAnimateSet.playTogether(scaleUpAnimatorList);
        scaleUpAnimateSet.start();

        ArrayList<Animator> scaleDownAnimatorList = new ArrayList<Animator>();
        Animator scaleXDown = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_X, 1.00f);
        Animator scaleYDown = GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.SCALE_Y, 1.00f);
        scaleXDown.setDuration(160);
        scaleYDown.setDuration(160);
        scaleDownAnimatorList.add(scaleXDown);
        scaleDownAnimatorList.add(scaleYDown);

        AnimatorSet scaleDownAnimateSet = new AnimatorSet();
        scaleDownAnimateSet.playTogether(scaleDownAnimatorList);
        // Starts once the 200 ms scale-up is over and returns to 1.0 over 160 ms, so the whole pop
        // lasts about 360 ms.
        scaleDownAnimateSet.setStartDelay(200);
        scaleDownAnimateSet.start();
        // Added after start, but the set is still waiting on its delay, so the callback runs when
        // the scale-down ends.
        scaleDownAnimateSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }
}
