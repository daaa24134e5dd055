package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

/**
 * Focus indicator that swaps between locked and unlocked images and plays a different animation
 * for each state.
 */
public class JBGLCaptureLockableFocusView extends JBGLCaptureAutoFocusView {

    public JBGLCaptureLockableFocusView(Context context) {
        super(context);
    }

    /**
     * boundary lock 의 여부를 체크하여 focus 의 boundary 이미지를 생성시킨다.
     *
     * @param locked 잠금 여부
     * @return focusLength 크기로 bounds 가 설정된 Drawable
     */
    public Drawable boundaryImageWithLocked(boolean locked) {

        Drawable drawable;

        if (locked) {
            drawable = JBResource.getDrawable("camera_focus_lock_1");
            // A square of focusLength per side, matching crossImageViewFrame.
            drawable.setBounds(0, 0, focusLength, focusLength);
        } else {
            drawable = JBResource.getDrawable("camera_focus_1");
            drawable.setBounds(0, 0, focusLength, focusLength);
        }

        return drawable;
    }

    /**
     * 해당 focus 의 RectF 사이즈를 생성시킨다.
     *
     * @return RectF
     */
    public RectF crossImageViewFrame() {

        // getX and getY include translation but not scale, so scale animations do not change the
        // returned rect.
        return new RectF(getX(), getY(), getX() + focusLength, getY() + focusLength);
    }

    /**
     * boundary lock 의 여부를 체크하여 focus 의 cross 를 생성시킨다.
     *
     * @param locked 잠금 여부
     * @return focusLength 크기로 bounds 가 설정된 Drawable
     */
    public Drawable crossImageWithLocked(boolean locked) {

        Drawable drawable;

        if (locked) {
            drawable = JBResource.getDrawable("camera_focus_lock");
            drawable.setBounds(0, 0, focusLength, focusLength);
        } else {
            drawable = JBResource.getDrawable("camera_focus");
            drawable.setBounds(0, 0, focusLength, focusLength);
        }

        return drawable;
    }

    /**
     * focus image 를 생성 시킨다.
     */
    @Override
    protected void initView() {

        // Runs before the assignments below, so the unlocked images are what is in place when
        // initView returns.
        super.initView();

        focusDrawable = boundaryImageWithLocked(false);
        focusAreaDrawable = crossImageWithLocked(false);
    }

    /**
     * 뷰를 rect 의 좌측 상단 위치로 옮긴다.
     *
     * @param rect 위치로 사용할 RectF
     */
    public void setFrame(RectF rect) {

        // Only moves the view; its size is unchanged.
        setX(rect.left);
        setY(rect.top);
    }

    /**
     * locked 여부에 맞춰 focusArea, focusImage 들을 다시 생성하고 invalidate 를 요청한다.
     *
     * @param locked 잠금 여부
     */
    public void setImageWithLocked(boolean locked) {

        focusDrawable = boundaryImageWithLocked(locked);
        focusAreaDrawable = crossImageWithLocked(locked);

        invalidate();
    }

    /**
     * 잠금 상태가 바뀌면 이미지를 갱신한다.
     *
     * @param locked 잠금 여부
     */
    public void setLocked(boolean locked) {

        // Skips reloading drawables when the state is unchanged.
        if (this.locked != locked) {
            this.locked = locked;

            setImageWithLocked(locked);
        }
    }

    /**
     * lock 여부에 따라 각각 애니메이션 효과를 적용 시킨다.
     */
    @Override
    public void startAnimating() {

        if (locked) {

            startLockedTransformAnimating();

        } else {

            startTransformAnimating();
        }

    }

    /**
     * 잠금 상태일 때 scale 애니메이션을 반복 실행한다.
     */
    public void startLockedTransformAnimating() {

        // Every start method stops the previous set first, so only one animatorSet runs at a time.
        stopAnimating();

        setVisibility(VISIBLE);

        // Goes from 1.5 times the current scale back down. Each axis ends at the other axis's
        // value, which is the same when scaleX equals scaleY. A repeat count of 2 means three 300
        // ms runs, 900 ms in all.
        ObjectAnimator scaleAnimator = JBAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", getScaleX() * 1.5f, getScaleY()),
                PropertyValuesHolder.ofFloat("scaleY", getScaleY() * 1.5f, getScaleX())});
        scaleAnimator.setDuration(300);
        scaleAnimator.setRepeatCount(2);
        scaleAnimator.setRepeatMode(ObjectAnimator.RESTART);

        animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimator);
        animatorSet.start();
    }

    /**
     * alpha 를 1 과 0.7 사이에서 무한 반복 애니메이션 한다.
     */
    public void startOpacityAnimating() {

        stopAnimating();

        // Despite its name this animates alpha. It repeats forever, so only stopAnimating ends it.
        // Visibility is not changed here.
        ObjectAnimator scaleAnimator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1f, 0.7f);
        scaleAnimator.setDuration(300);
        scaleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        scaleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimator);
        animatorSet.start();
    }

    /**
     * scale 을 1.5 에서 1 로 줄인 뒤 opacity 애니메이션을 시작한다.
     */
    public void startTransformAnimating() {

        stopAnimating();

        setVisibility(VISIBLE);

        ObjectAnimator animator = JBAnimator.getObjectAnimator(this,
                new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1f)});
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                super.onAnimationEnd(animation);

                // Chains the endless alpha pulse after the 300 ms shrink. With the locked repeat
                // below, this happens only after all three runs.
                startOpacityAnimating();
            }
        });

        // startAnimating only reaches this method when unlocked, so this branch applies only to
        // direct callers.
        if (locked) {
            animator.setRepeatCount(2);
            animator.setRepeatMode(ObjectAnimator.RESTART);
        }

        animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.start();
    }

    @Override
    public void stopAnimating() {
        removeAllAnimations();
    }
}
