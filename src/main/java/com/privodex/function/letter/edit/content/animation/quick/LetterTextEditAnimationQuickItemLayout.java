/*
 * Displays one animation preset as a type button that first shows the item's static front
 * drawable, then swaps in its AnimationDrawable and starts it. The AnimationDrawable is built on
 * an executor supplied by the owning strip, and the swap is posted to the main thread. A
 * generation counter, mDrawableItemLoadingIndex, is bumped whenever the drawable is reset or the
 * layout is removed. Each load captures the counter value it started with, so a load that has been
 * superseded is dropped. setExecutorService must be called before setItem submits work, and the
 * button is looked up once inflation finishes.
 */
package com.privodex.function.letter.edit.content.animation.quick;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.function.letter.edit.content.ui.LetterTextEditTypeButton;
import com.privodex.preset.letter.LetterTextAnimationPresetGroup;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.ui.quick.QuickItemLayout;
import com.privodex.util.UIUtil;

import java.util.concurrent.ExecutorService;

public class LetterTextEditAnimationQuickItemLayout extends QuickItemLayout<LetterTextAnimationPresetGroup, LetterTextAnimationPresetItem> {

    /**
     * Found by resource id in onFinishInflate; it stays null if no child matches, which the null
     * checks in showHideFreeImageView and setSelected allow for.
     */
    private LetterTextEditTypeButton mAnimationTypeButton;

    protected boolean mSelected;

    protected ExecutorService mExecutorService;

    protected String mDrawableItemName;
    protected AnimationDrawable mDrawable;
    /**
     * Generation counter for drawable loads: a background result is applied only while this still
     * equals the value captured when that load was submitted.
     */
    protected int mDrawableItemLoadingIndex;

    public LetterTextEditAnimationQuickItemLayout(Context context) {
        super(context);
    }

    public LetterTextEditAnimationQuickItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterTextEditAnimationQuickItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View view, int level) {
                if (view instanceof LetterTextEditTypeButton) {

                    // The id is resolved by name at runtime through GlobalResource, so only the
                    // button with that resource name is kept.
                    if (view.getId() == GlobalResource.getId("id", "av_letter_text_edit_animation_quick_item")) {
                        mAnimationTypeButton = (LetterTextEditTypeButton) view;
                    }
                }
            }
        });
    }

    protected void resetDrawable() {
        // Stops the running animation before dropping the reference, then bumps the generation so
        // any load still in flight is discarded when it finishes.
        if (mDrawable != null) {
            mDrawable.stop();
            mDrawable = null;
        }

        mDrawableItemLoadingIndex++;
    }

    public void showHideFreeImageView(boolean isShow) {
        if (mAnimationTypeButton != null) mAnimationTypeButton.showHideFreeImageView(isShow);
    }

    // item layout remove
    public void onQuickItemLayoutRemoved() {
        super.onQuickItemLayoutRemoved();

        // 진행 중인 drawable 로딩 결과를 무효화함
        mDrawableItemLoadingIndex++;
    }

    public void setExecutorService(ExecutorService executorService) {
        mExecutorService = executorService;
    }

    @Override
    public void setItem(LetterTextAnimationPresetItem item) {

        LetterTextAnimationPresetItem previousItem = mItem;

        super.setItem(item);

        // Reloads only when a different item arrives or nothing has loaded yet; e.g. setItem(A)
        // followed by setItem(A) keeps the running animation, while setItem(A) then setItem(B)
        // resets it and starts a new load.
        if (previousItem != item || mDrawableItemName == null) {

            // 기존 그림 삭제
            String itemName = item.getName();
            // resetDrawable increments the counter before it is captured below, so this load gets
            // a fresh generation number.
            resetDrawable();
            mDrawableItemName = itemName;

            // 로딩 중에는 드로 할 이미지 없음 - front ver
            mAnimationTypeButton.setImageDrawable(item.getFrontDrawable());

            // item reset 으로 인한 item 가변 버그 처리를 위함
            // 이를 위해서 item layout removed 시, 값 증가 시킴
            // 동일 인덱스
            int loadingItemIndex = mDrawableItemLoadingIndex;

            // 백그라운드 쓰레드에서 drawable 로드함
            // 이를 시간쯤 걸릴 수 있고 기타 작업에 방해되지 않기 위함
            mExecutorService.submit(() -> {

                // back run ->
                AnimationDrawable drawable = mItem.getAnimationDrawable();

                // reset 되었는지 확인
                if (drawable != null) {
                    // This first check runs on the worker thread and avoids posting to main when
                    // the load is already stale; e.g. if the captured value was 3 and a later
                    // setItem or removal raised the counter to 4, nothing is posted.
                    if (loadingItemIndex == mDrawableItemLoadingIndex) {

                        GlobalThread.runAsyncOnMain(() -> {

                            // async on main -> (front → background) 변이 되어도 그대로 있는지 확인
                            if (loadingItemIndex == mDrawableItemLoadingIndex) {
                                mAnimationTypeButton.setImageDrawable(drawable);
                                // mDrawable is assigned only here, so resetDrawable stops exactly
                                // the animation that was started on this button.
                                mDrawable = drawable;
                                drawable.start();
                            }
                        });
                    }
                }
            });
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {

        // The flag is stored even when no button was found, so isSelected still reports it.
        mSelected = selected;

        if (mAnimationTypeButton != null)
        {
            if (selected) {
                mAnimationTypeButton.setSelected(true);
            } else {
                mAnimationTypeButton.setSelected(false);
            }
        }
    }
}
