/*
 * Hosts the text-editing panel. Its constructors inflate one content layout per category that has
 * a layout id, and all of them share one LetterTextEditManager. newText and editText pass the text
 * to the manager and then initialise every content layout. The manager's callbacks are registered
 * on attach and removed on detach, and this view forwards them to an outside callback while
 * toggling the category bar's confirm state. Choosing a category swaps the matching content layout
 * into the base frame and recomputes the constraint params of this view and its children from the
 * bar height, the content's default heights and the root layout height. cancel and confirm end the
 * session and reset the category.
 */
package com.privodex.function.letter.edit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalAnimator;
import com.privodex.function.letter.LetterText;
import com.privodex.function.sticker.ui.edit.StickerEditAdjustLayout;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.ui.app.AppActivityLayout;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Acts as the category bar's click listener, as a manager callback and as the root layout's
 * height-change callback. onFinishInflate must run before any method that touches the bar, base
 * frame or category state.
 */
public class LetterTextEditLayout extends RefConstraintLayout implements LetterTextEditCategoryLayout.OnCategoryListener, LetterTextEdit.Callback, AppActivityLayout.OnChangingHeightCallBack {

    /**
     * Records how the current session began. editText keeps NEW if newText started the session, so
     * a new text stays NEW through later edits until cancel or confirm sets it back to null.
     */
    public enum EnterType {
        NEW,
        EDIT,
    }

    private LetterTextEditWrapLayout mEditWrapLayout;
    private FrameLayout mBaseLayout;
    private LetterTextEditCategoryLayout mCategoryLayout;

    private AppActivityLayout mRootLayout;
    /**
     * Root layout height captured in refreshRootLayout, which reads 0 if the root has not been
     * laid out yet. topMargin is computed as this height minus the panel height, so the panel's
     * bottom lands at the root's bottom; for example 2000 - 850 gives a margin of 1150.
     */
    private int mRootTotalHeight;

    private LayoutParams mCategoryLayoutParams;
    private LayoutParams mBaseLayoutParams;

    /**
     * This view's own params, captured in setLayoutParams only when they are the constraint type.
     * They stay null until then, yet changeContentCategory and onChangingHeight write to them
     * directly.
     */
    private LayoutParams mRootParams;

    /**
     * Read once from the category bar's params in onFinishInflate, and used as the bar's share of
     * every panel height sum.
     */
    private int mCategoryLayoutHeight;

    private LetterTextEditContentLayout mEditingLayout;
    private LetterTextEdit.Category mContentCategory;

    /**
     * Insertion-ordered, so editInit, callback registration, cancel and confirm visit content
     * layouts in Category.values() order.
     */
    private HashMap<String, LetterTextEditContentLayout> mContentLayoutMap;

    private LetterTextEdit.Callback mCallback;

    private EnterType mRecentEnterType;

    private LetterTextEditManager mManager;

    /**
     * Posted after a fade-out. It disables the confirm button and makes the view INVISIBLE, and
     * animateShown cancels it first so a quick show is not undone by a pending hide.
     */
    private final Runnable mHideRunnable = () -> {
        if(mCategoryLayout != null) {
            mCategoryLayout.setEnabledTextContent(false);
        }

        setVisibility(INVISIBLE);
    };

    public LetterTextEditLayout(Context context) {
        super(context);

        init(context, null);
    }

    public LetterTextEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public LetterTextEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    /**
     * Called from every constructor after super, so the manager and the content layouts exist
     * before inflation finishes or the view attaches.
     */
    public void init(Context context, AttributeSet attrs){
        mManager = LetterTextEditManager.newManager();

        mContentLayoutMap = new LinkedHashMap<>();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LetterTextEditContentLayout layout = null;

        for (LetterTextEdit.Category category : LetterTextEdit.Category.values()) {
            // Categories whose layout id is -1 get no entry, so selecting them leaves
            // mEditingLayout null.
            if (category.asLayoutId() != -1) {

                try {
                    View childView = inflater.inflate(category.asLayoutId(), null);

                    // An inflated view that is not a content layout is dropped, leaving that
                    // category without an entry.
                    if (childView instanceof LetterTextEditContentLayout) {

                        layout = (LetterTextEditContentLayout) childView;
                        layout.setManager(mManager);

                        mContentLayoutMap.put(category.toKey(), layout);
                    }

                } catch (Exception e) {

                    // If inflation throws, a bare content layout stands in, so the category still
                    // maps to a layout that shares the manager.
                    layout = new LetterTextEditContentLayout(getContext());
                    layout.setManager(mManager);

                    mContentLayoutMap.put(category.toKey(), layout);
                }
            }
        }
    }

    /**
     * Releasing the manager clears and nulls its callback list, and this view then holds no
     * manager at all, so nothing that uses mManager may run afterwards.
     */
    public void destroy() {
        LetterTextEditManager.releaseManager(mManager);
        mManager = null;
    }

    public void newText(LetterText text, Time offset) {
        // The manager marks the text EDITING (returning any previous text to IDLE) and stores the
        // offset before editInit reads them back.
        mManager.editText(text, offset);

        mRecentEnterType = EnterType.NEW;

        editInit();
    }

    public void editText(LetterText text, Time offset) {
        mManager.editText(text, offset);

        // The empty branch keeps an existing NEW, so only sessions not begun by newText become
        // EDIT.
        if (mRecentEnterType == EnterType.NEW) { }
        else { mRecentEnterType = EnterType.EDIT; }

        editInit();

        // 텍스트 문구에 따른 확정 버튼 활성화
        mCategoryLayout.setEnabledTextContent(text.getText().length() > 0);
    }

    /**
     * Must follow manager.editText, because every content layout receives the manager's current
     * text and offset rather than the arguments.
     */
    public void editInit() {
        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            contentLayout.onCategoryEditInit(getEditingText(), getEditingOffset());
        }
    }

    public EnterType getRecentEnterType() {
        return mRecentEnterType;
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        if (params instanceof LayoutParams) {
            mRootParams = (LayoutParams) params;
        }
    }

    public void setCallback(LetterTextEdit.Callback callback) {
        mCallback = callback;
    }

    public LetterText getEditingText() {
        return mManager.getEditingText();
    }

    public Time getEditingOffset() {
        return mManager.getEditingOffset();
    }

    /**
     * Children are bound by type. LetterTextEditWrapLayout is itself a FrameLayout, so it also
     * passes the first check, and mBaseLayout ends up as whichever FrameLayout is enumerated last.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(LetterTextEditLayout.this, (childView, count) -> {

            if (childView instanceof FrameLayout) {
                mBaseLayout = (FrameLayout) childView;
                mBaseLayoutParams = (LayoutParams) mBaseLayout.getLayoutParams();
            }

            if (childView instanceof LetterTextEditCategoryLayout) {
                mCategoryLayout = (LetterTextEditCategoryLayout) childView;
                mCategoryLayout.setOnCategoryListener(this);

                if (mCategoryLayout != null && mCategoryLayout.getId() == View.NO_ID) {
                    mCategoryLayout.setId(View.generateViewId());
                }

                mCategoryLayoutParams = (LayoutParams) mCategoryLayout.getLayoutParams();
                // The bar starts pinned to the parent's bottom. changeContentCategory later clears
                // this and anchors it to the top instead.
                mCategoryLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
                mCategoryLayoutHeight = mCategoryLayoutParams.height;
            }

            if (childView instanceof LetterTextEditWrapLayout) {
                mEditWrapLayout = (LetterTextEditWrapLayout) childView;
            }
        });

        // mContentCategory is still null here, so NONE counts as a change: the bar shows no
        // selection and no content is attached.
        changeContentCategory(LetterTextEdit.Category.NONE);
    }

    /**
     * Runs on attach and on every show, so the height used for topMargin tracks the current root.
     * The callback is keyed "text", and onDetachedFromWindow removes it by the same key.
     */
    public void refreshRootLayout() {
        mRootLayout = AppActivityLayout.getAttachingLayout();

        if (mRootLayout != null) {
            mRootTotalHeight = mRootLayout.getHeight();

            mRootLayout.addOnChangingHeightCallBack("text", this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Content layouts are registered before this view, so the manager's dispatch reaches them
        // first, in category order.
        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            mManager.addCallback(contentLayout);
        }

        mManager.addCallback(this);

        refreshRootLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            mManager.removeCallback(contentLayout);
        }

        mManager.removeCallback(this);

        if (mRootLayout != null) {
            mRootLayout.removeOnChangingHeightCallBack("text");
        }
    }

    @Override
    public void onTextEditCallback(LetterText editingText, OptionMap options, OptionMap callbackOptions) {
        if (mCallback != null) {
            mCallback.onTextEditCallback(editingText, options, callbackOptions);
        }

        // 텍스트 문구에 따른 확정 버튼 활성화
        mCategoryLayout.setEnabledTextContent(editingText.getText().length() > 0);
    }

    @Override
    public void onTextPlayingCallback(LetterText editingText, Time playOffset, OptionMap options) {
        if (mCallback != null) {
            mCallback.onTextPlayingCallback(editingText, playOffset, options);
        }
    }

    @Override
    public void onTextNoticeCallback(OptionMap options) {
        if (mCallback != null) {
            mCallback.onTextNoticeCallback(options);

        }

    }

    /**
     * Keeps the panel height in step with the root's reported height while a content layout is
     * showing. Only TOP-positioned layouts are resized.
     */
    public void onChangingHeight(AppActivityLayout layout, int height, boolean hidden) {
        if (mEditingLayout == null) {
            return;
        }

        // For example, a 150 bar, a 300 top height and a reported height of 800 give 1250, so with
        // a root of 2000 the topMargin becomes 750.
        int rootHeight = mCategoryLayoutHeight + mEditingLayout.defaultTopHeight() + height;

        // && binds tighter than ?:, so this is true when hidden or when the current height differs
        // from rootHeight. It is compared before the assignment below.
        boolean isChangedRoot = !hidden && mRootParams.height == rootHeight ? false : true;

        if (mEditingLayout.defaultLayoutPosition() == LetterTextEditContentLayout.Position.TOP) {

            mRootParams.height = rootHeight;

            mRootParams.topToTop = LayoutParams.PARENT_ID;
            mRootParams.bottomToBottom = LayoutParams.UNSET;
            mRootParams.topMargin = mRootTotalHeight - rootHeight;
        }

        if (isChangedRoot) {
            // Posted, so the layout request runs later from the view's message queue rather than
            // inside this callback.
            post(() -> requestLayout());
        }
    }

    public LetterTextEditManager getManager() {
        return mManager;
    }

    public LetterTextEditContentLayout getEditingLayout() {
        return mEditingLayout;
    }

    // 컨텐츠 전환
    public void changeContentCategory(LetterTextEdit.Category category) {
        // Reselecting the current category does nothing, which also makes animateShown's KEYBOARD
        // switch a no-op while keyboard is already active.
        if (mContentCategory == category) {
            return;
        }

        mCategoryLayout.setSelectedCategory(category);

        mContentCategory = category;

        // The old layout leaves the base frame before the new one is looked up. A missing map
        // entry therefore leaves the panel empty, with its params unchanged.
        removeEditingLayout();

        if (!mContentCategory.isNone()) {
            mEditingLayout = mContentLayoutMap.get(mContentCategory.toKey());

            if (mEditingLayout != null) {

                mEditingLayout.setEditing(true);
                mBaseLayout.addView(mEditingLayout);

                int categoryHeight = mCategoryLayoutHeight;
                int contentTopHeight = mEditingLayout.defaultTopHeight();
                int contentBottomHeight = mEditingLayout.defaultBottomHeight();
                // Panel height is bar plus both content heights; for example 150 + 300 + 400 =
                // 850.
                int contentCategoryHeight = categoryHeight + contentTopHeight + contentBottomHeight;

                mRootParams.height = contentCategoryHeight;

                LetterTextEditContentLayout.Position position = mEditingLayout.defaultLayoutPosition();

                // Both branches set the same constraints, so the panel is always top-anchored,
                // with a margin that puts its bottom at the root's bottom.
                if (position == LetterTextEditContentLayout.Position.TOP) {

                    mRootParams.topToTop = LayoutParams.PARENT_ID;
                    mRootParams.bottomToBottom = LayoutParams.UNSET;
                    mRootParams.topMargin = mRootTotalHeight - contentCategoryHeight;

                } else {

                    mRootParams.topToTop = LayoutParams.PARENT_ID;
                    mRootParams.bottomToBottom = LayoutParams.UNSET;
                    mRootParams.topMargin = mRootTotalHeight - contentCategoryHeight;
                }

                LetterTextEditContentLayout.Position contentPosition = mEditingLayout.defaultContentPosition();

                // TOP puts the base frame in the first contentTopHeight pixels with the bar below
                // it; with 150/300/400 that is frame 0–300 and bar from 300. Otherwise the bar
                // sits at 0, and the frame of contentBottomHeight is pinned to the bottom,
                // 450–850.
                if (contentPosition == LetterTextEditContentLayout.Position.TOP) {

                    mCategoryLayoutParams.topToTop = LayoutParams.PARENT_ID;
                    mCategoryLayoutParams.bottomToBottom = LayoutParams.UNSET;
                    mCategoryLayoutParams.topMargin = contentTopHeight;

                    mBaseLayoutParams.height = contentTopHeight;
                    mBaseLayoutParams.bottomToBottom = LayoutParams.UNSET;
                    mBaseLayoutParams.topToTop = LayoutParams.PARENT_ID;

                } else {

                    mCategoryLayoutParams.topToTop = LayoutParams.PARENT_ID;
                    mCategoryLayoutParams.bottomToBottom = LayoutParams.UNSET;
                    mCategoryLayoutParams.topMargin = 0;

                    mBaseLayoutParams.height = contentBottomHeight;
                    mBaseLayoutParams.topToTop = LayoutParams.UNSET;
                    mBaseLayoutParams.bottomToBottom = LayoutParams.PARENT_ID;
                }

                mEditingLayout.requestLayout();
            }

        }
    }

    /**
     * Showing refreshes the root height first, because changeContentCategory uses it for
     * topMargin. Hiding leaves the category and content attached.
     */
    public void animateShown(boolean shown) {
        float alpha = shown ? 1.f : 0.f;

        // A hide still pending from an earlier call is cancelled.
        removeCallbacks(mHideRunnable);

        if (shown) {
            refreshRootLayout();
            setVisibility(VISIBLE);

            changeContentCategory(LetterTextEdit.Category.KEYBOARD);
        }

        ArrayList<Animator> animatorArray = new ArrayList<>();

        animatorArray.add(GlobalAnimator.getObjectAnimator(this, GlobalAnimator.Property.ALPHA, alpha));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(280L);
        animatorSet.playTogether(animatorArray);
        animatorSet.start();

        if (shown == false) {
            // Posted 285 ms after a 280 ms fade starts, so the view turns invisible only once the
            // alpha animation has finished.
            postDelayed(mHideRunnable, 285L);
        }
    }

    public void cancel() {
        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            contentLayout.performCancel();

            // Reset on every pass. With the category at NONE, the next animateShown(true)
            // re-attaches the keyboard layout instead of short-circuiting on an unchanged
            // category.
            mContentCategory = LetterTextEdit.Category.NONE;
        }

        // The manager returns the text to IDLE with animation re-enabled and drops it and its
        // offset. Unlike confirm, it keeps no cached copy.
        mManager.cancelEditingText();

        removeEditingLayout();

        mRecentEnterType = null;
    }

    public void confirm() {
        for (LetterTextEditContentLayout contentLayout : mContentLayoutMap.values()) {
            contentLayout.performConfirm();

            mContentCategory = LetterTextEdit.Category.NONE;
        }

        // Besides going IDLE, the manager caches a clone of the text value before dropping the
        // text.
        mManager.confirmEditingText();

        removeEditingLayout();

        mRecentEnterType = null;
    }

    @Override
    public void onCategoryClick(LetterTextEdit.Category category) {
        // The background style is updated before the content switches, and it is also applied when
        // the clicked category is already active.
        refreshRoundLayout(category);

        changeContentCategory(category);
    }

    protected void refreshRoundLayout(LetterTextEdit.Category category) {

        // Compares the enum name with KEYBOARD's toString() ignoring case. For keyboard the wrap
        // layout gets the rounded top and the bar turns flat; every other category gets the
        // reverse.
        boolean isKeyboard = category.name().equalsIgnoreCase(LetterTextEdit.Category.KEYBOARD.toString());

        if (isKeyboard) {
            if (mCategoryLayout != null) { mCategoryLayout.setEnabledRoundBackground(false); }
            if (mEditWrapLayout != null) { mEditWrapLayout.setEnabledRoundBackground(true); }

        } else {
            if (mCategoryLayout != null) { mCategoryLayout.setEnabledRoundBackground(true); }
            if (mEditWrapLayout != null) { mEditWrapLayout.setEnabledRoundBackground(false); }
        }
    }

    /**
     * Content layouts stay in the map after removal and are reused on the next selection of their
     * category.
     */
    private void removeEditingLayout() {
        if (mEditingLayout != null) {
            mEditingLayout.setEditing(false);
            mBaseLayout.removeView(mEditingLayout);
            mEditingLayout = null;
        }
    }

    public boolean getShown() {
        // True only when visible at full alpha, so it reports false throughout a fade-in or
        // fade-out.
        return this.getVisibility() == VISIBLE && this.getAlpha() == 1.f;
    }

    // 텍스트 애니메이션
    public void refreshTextAnimation(boolean force) {
        // Requires a selected category with a content layout; otherwise mEditingLayout is null.
        mEditingLayout.refreshTextAnimation(force);
    }

    // Adjust
    public void setAdjustSeekBarListener(StickerEditAdjustLayout.OnAdjustSeekBarListener listener) {

    }

    public void setAdjustColorType(StickerPresetItem.ColorType colorType) {

    }

    // 밑에 오브젝트 터치 막기 위해
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
