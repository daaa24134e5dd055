/*
 * A player view built on a constraint layout. It stacks a GL rendering view, a content overlay,
 * playback controls, a time label and a watermark image with a close button. setRenderingLayout
 * inserts the rendering view beneath the content layout and calls refreshRenderingLayoutParams; on
 * a later UI turn that call resizes the controls, builds and places the watermark, and notifies
 * the event listener. showHidePlayControl fades the time and control layouts in a 300 ms set; when
 * asked, it hides them again 1800 ms later unless a newer call has replaced the set or bumped
 * mAutoHideCount. presentFullScreen and dismissFullScreen scale, move and, for wide content,
 * rotate the rendering and watermark views over a black backdrop, and block touches until the
 * animation ends.
 */
package com.privodex.av.edit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.R;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.av.edit.service.PlayerService;
import com.privodex.gl.GLLayout;
import com.privodex.support.store.StoreService;
import com.privodex.ui.SeekBar;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.watermark.WatermarkCloseButton;
import com.privodex.ui.watermark.WatermarkImageView;
import com.privodex.util.PositionUtil;
import com.privodex.zlegacy.GlobalInteraction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The type Play layout.
 */
public class PlayLayout extends RefConstraintLayout implements SeekBar.OnEventListener {

    // Control.
    protected PlayControlLayout mControlLayout;
    /**
     * Gets the same MATCH_PARENT params as the rendering view in refreshRenderingLayoutParams. Its
     * child index is where setRenderingLayout inserts the rendering view, so the rendering view is
     * drawn directly beneath it.
     */
    protected PlayContentLayout mContentLayout;
    /**
     * Created by initTimeTextView, which onFinishInflate calls. While it is null,
     * showHidePlayControl returns without touching either layout, and refreshTimeText does
     * nothing.
     */
    protected PlayTimeLayout mPlayTimeLayout;

    // Rendering.
    protected GLLayout mRenderingLayout;

    // State.
    protected boolean isTimeLayoutEnabled, isEditor;
    /**
     * isFullScreenRotated is set by presentFullScreen when the rendering size is wider than it is
     * tall, which is the case that adds a 90 degree rotation.
     */
    protected boolean isFullScreen, isFullScreenRotated;
    /**
     * Is 1.0 outside full screen. In full screen it holds the uniform scale applied to the
     * rendering and watermark views, and initWatermarkView divides by it to counter-scale the
     * image.
     */
    protected float mFullScreenScaleValue;

    // Event.
    protected OnEventListener mEventListener;
    /**
     * Receives onWatermarkClicked(false) from a tap on the close button and
     * onWatermarkClicked(true) from a release over the button in onFullScreenTouch.
     */
    protected OnWatermarkEventListener mWatermarkEventListener;

    // Background.
    protected View mFullScreenBackground;
    /**
     * The wrap is sized to the rendering view's texture rect and holds the watermark image and
     * button. It gets the same full-screen rotation, move and scale as the rendering view, so the
     * watermark stays over the video.
     */
    protected RefConstraintLayout mWatermarkWrapLayout;
    protected WatermarkImageView mWatermarkImage;
    protected WatermarkCloseButton mWatermarkButton;

    // Animation.
    protected AnimatorSet mPlayControlAnimatorSet;
    /**
     * Raised on each animated show or hide. A delayed auto-hide only fires if the value it
     * captured still equals this field, so only the latest request can hide the controls.
     */
    protected int mAutoHideCount;

    /**
     * Only delegates to the superclass. Kept as an override point for subclasses.
     */
    @Override protected void initStyle(final Context context, final AttributeSet attrs) {

        super.initStyle(context, attrs);

    }

    /**
     * Instantiates a new Play layout.
     *
     * @param context the context
     */
    public PlayLayout(final Context context) {
        // Passes a null attribute set to the superclass, then builds the child views the same way
        // the other two constructors do.
        super(context, null);

        initView();
    }

    /**
     * Instantiates a new Play layout.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PlayLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Instantiates a new Play layout.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public PlayLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Init view.
     */
    protected void initView() {

        // Lets children draw outside this layout's bounds. The close button is raised above the
        // image by its bottom margin, and full-screen scaling grows the views past their slots.
        setClipChildren(false);
        // Keeps an id that came from XML and only generates one when none was set.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        isEditor = false;
        isTimeLayoutEnabled = false;
        isFullScreen = false;
        mFullScreenScaleValue = 1.0f;
        mAutoHideCount = 0;

        // Every instance gets the same transition name, "play", for shared-element transitions.
        setTransitionName(defaultTransitionName());

        // Content layout
        initContentLayout();

        // Control layout
        initControlLayout();

        // Listeners
        setOnClickListener(view -> {
            // A tap is forwarded only while the control layout and all its ancestors are visible,
            // since isShown checks the whole parent chain.
            if (mEventListener != null && mControlLayout != null && mControlLayout.isShown()) {
                mEventListener.onPlayLayoutClicked(this);
            }
        });
    }

    /**
     * Init full screen background.
     */
    protected void initFullScreenBackground() {

        View view;
        Constraints.LayoutParams layoutParams;

        // The backdrop is as big as the whole screen. Setting its Y to minus this layout's top
        // moves its top edge to the parent's top. It starts fully transparent and
        // presentFullScreen fades it in.
        AGSize screenSize = GlobalFeature.getScreenSize();

        layoutParams = new Constraints.LayoutParams(screenSize.width, screenSize.height);
        view = mFullScreenBackground = new View(getContext());
        view.setY(-getTop());
        view.setLayoutParams(layoutParams);
        view.setAlpha(0.0f);
        view.setBackgroundColor(Color.BLACK);
        // Returning true consumes every touch on the backdrop, so views under it get none while it
        // is attached.
        view.setOnTouchListener((view1, motionEvent) -> true);

        // Index 0 draws the backdrop behind every other child of this layout.
        addView(view, 0);
    }

    /**
     * Init content layout.
     */
    protected void initContentLayout() {
        // Added before any other child. Its index is later the insertion point that puts the
        // rendering view directly beneath it.
        addView(mContentLayout = new PlayContentLayout(getContext()));
    }

    /**
     * Init control layout.
     */
    protected void initControlLayout() {
        // The null check stops a repeated call from inflating and adding a second control layout.
        if (Objects.isNull(mControlLayout)) {
            // Inflating with a null root means the XML root's layout_ attributes are not applied.
            // The addView below then gives the view default params.
            mControlLayout = (PlayControlLayout) LayoutInflater.from(getContext()).inflate(R.layout.av_editor_play_control_layout, null);
            // Routes the control layout's seek bar events to the SeekBar.OnEventListener methods
            // of this class.
            mControlLayout.setOnSeekBarEventListener(this);
            addView(mControlLayout);
            mControlLayout.showHideControlLayout(false, false);
        }
    }

    /**
     * Init time text view.
     */
    protected void initTimeTextView() {
        // The null check makes creation happen only once. The layout starts transparent and
        // INVISIBLE, so the first animated show fades it in from alpha 0.
        if (Objects.isNull(mPlayTimeLayout)) {
            mPlayTimeLayout = new PlayTimeLayout(getContext());
            mPlayTimeLayout.setId(View.generateViewId());
            mPlayTimeLayout.setAlpha(0.0f);
            mPlayTimeLayout.setVisibility(View.INVISIBLE);

            addView(mPlayTimeLayout);
        }
    }

    /**
     * Init watermark wrap view.
     */
    protected void initWatermarkWrapView() {

        // Created once and given a fresh id, because the watermark image and button use that id as
        // their constraint anchor.
        if (mWatermarkWrapLayout == null) {
            mWatermarkWrapLayout = new RefConstraintLayout(getContext());
            mWatermarkWrapLayout.setId(ConstraintLayout.generateViewId());
            mWatermarkWrapLayout.setClipChildren(false);

            addView(mWatermarkWrapLayout);
        }
    }

    /**
     * Refresh watermark wrap view.
     */
    public void refreshWatermarkWrapView() {
        // Needs both views. The wrap takes the texture rect's width and height and is offset from
        // the rendering view's top by the rect's top. Its start and end are tied to the rendering
        // view, which centers it horizontally. For example, a texture rect with top 420 and size
        // 1080x1080 gives a 1080x1080 wrap placed 420 px down.
        if (mWatermarkWrapLayout != null && mRenderingLayout != null) {
            AGRect rect = mRenderingLayout.getTextureViewRect();
            int marginTop = rect.top();

            ConstraintLayout.LayoutParams layoutParams = new Constraints.LayoutParams(rect.width(), rect.height());
            layoutParams.topMargin = marginTop;
            layoutParams.topToTop = mRenderingLayout.getId();
            layoutParams.startToStart = mRenderingLayout.getId();
            layoutParams.endToEnd = mRenderingLayout.getId();

            mWatermarkWrapLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Init watermark view.
     */
    protected void initWatermarkView() {

        // Needs the wrap, so refreshRenderingLayoutParams calls initWatermarkWrapView just before
        // this method.
        if (mWatermarkWrapLayout == null) {
            return;
        }

        if (mWatermarkImage == null) {

            if (Objects.isNull(mWatermarkButton) || (Objects.isNull(mWatermarkImage) && isEnableWatermarkStoredValue())) {

                ConstraintLayout.LayoutParams imageLayoutParams;
                ConstraintLayout.LayoutParams buttonLayoutParams;

                // The size comes from the current rendering size. For a 1080x1920 rendering it is
                // 280x140, because the ratio 1.78 is not above 2.33, so 1080*0.26 = 280 and
                // 1080*0.13 = 140.
                AGSize watermarkSize = getWatermarkSize();

                // The image and button are inflated without a root and given generated ids, so the
                // constraints below can refer to them.
                mWatermarkImage = (WatermarkImageView) LayoutInflater.from(getContext()).inflate(R.layout.watermark_image_view, null);
                mWatermarkImage.setId(View.generateViewId());

                mWatermarkButton = (WatermarkCloseButton) LayoutInflater.from(getContext()).inflate(R.layout.watermark_close_button, null);
                mWatermarkButton.setId(View.generateViewId());
                mWatermarkButton.setClipChildren(false);
                // A tap on the close button reports onWatermarkClicked(false), unlike the
                // full-screen touch path, which reports true.
                mWatermarkButton.setOnClickListener((v) -> {
                    if (mWatermarkEventListener != null) {
                        mWatermarkEventListener.onWatermarkClicked(false);
                    }
                });

                // Watermark image.
                imageLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                // Pins the image to the wrap's bottom-end corner, which is the bottom-right of the
                // video area in left-to-right layouts.
                imageLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                imageLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();

                // The horizontal inset is 9% of the watermark width and the vertical offset is
                // half its height. For 280x140 that gives 25 and 70.
                int closeButtonHorizontalMargin = (int) (watermarkSize.width * 0.09f);
                int closeButtonVerticalMargin = (int) (watermarkSize.height / 2.0);

                // Watermark close button.
                buttonLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                buttonLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                buttonLayoutParams.bottomToBottom = mWatermarkImage.getId();
                // The button is as big as the image and shares its bottom edge. A bottom margin of
                // height minus half height (140 - 70 = 70) lifts the button by half its height.
                buttonLayoutParams.bottomMargin = watermarkSize.height - closeButtonVerticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(closeButtonHorizontalMargin, closeButtonVerticalMargin);

                mWatermarkImage.setLayoutParams(imageLayoutParams);
                mWatermarkButton.setLayoutParams(buttonLayoutParams);

                // The image is added first so the button draws over it.
                mWatermarkWrapLayout.addView(mWatermarkImage);
                mWatermarkWrapLayout.addView(mWatermarkButton);
            }
            else if (Objects.nonNull(mWatermarkImage)) {

                AGSize watermarkSize = getWatermarkSize();

                // Divides out the full-screen scale, so for a scale of 2.0 the image is scaled by
                // 0.5 and its rotation is reset to 0.
                if (isFullScreenRotated) {
                    mWatermarkImage.setRotation(0);
                    mWatermarkImage.setScaleY(1.0f / mFullScreenScaleValue);
                    mWatermarkImage.setScaleX(1.0f / mFullScreenScaleValue);
                }

                ConstraintLayout.LayoutParams imageLayoutParams;
                ConstraintLayout.LayoutParams buttonLayoutParams;

                // Watermark image.
                imageLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                imageLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
                imageLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();

                // Watermark close button.
                int closeButtonHorizontalMargin = (int) (watermarkSize.width * 0.09f);
                int closeButtonVerticalMargin = (int) (watermarkSize.height / 2.0);

                buttonLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
                buttonLayoutParams.endToEnd = mWatermarkImage.getId();
                buttonLayoutParams.bottomToBottom = mWatermarkImage.getId();
                buttonLayoutParams.bottomMargin = watermarkSize.height - closeButtonVerticalMargin;

                mWatermarkButton.setImageViewHorizontalMargin(closeButtonHorizontalMargin, closeButtonVerticalMargin);
                mWatermarkImage.setLayoutParams(imageLayoutParams);
                mWatermarkButton.setLayoutParams(buttonLayoutParams);

                // Moves the image and then the button to the end of the wrap's child order, so the
                // button draws on top.
                mWatermarkImage.bringToFront();
                mWatermarkButton.bringToFront();
            }
        }
    }

    /**
     * Destroy.
     */
    public void destroy() {

        // Control.
        if (Objects.nonNull(mControlLayout)) {
            // Removes the control and time layouts and clears the main listener. The rendering
            // view, the watermark views and the watermark listener stay in place. Later calls that
            // dereference mControlLayout need initControlLayout to run again first.
            removeView(mControlLayout);
            mControlLayout = null;
        }

        // Time.
        if (Objects.nonNull(mPlayTimeLayout)) {
            removeView(mPlayTimeLayout);
            mPlayTimeLayout = null;
        }

        mEventListener = null;
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Seeds refStyle's ratio with the measured size at inflation time. changeRatio overwrites
        // it later.
        refStyle.horizontal = getMeasuredWidth();
        refStyle.vertical = getMeasuredHeight();

        // The time layout is created here, so only XML-inflated instances get one unless a
        // subclass calls initTimeTextView itself.
        initTimeTextView();
    }

    /**
     * Refresh rendering layout params.
     */
    public void refreshRenderingLayoutParams() {
        // Does nothing until a rendering view is set. Each call to getRenderingLayoutParams
        // returns a new object, so the two views never share one params instance.
        if (Objects.nonNull(mRenderingLayout)) {

            mRenderingLayout.setLayoutParams(getRenderingLayoutParams());
            mContentLayout.setLayoutParams(getRenderingLayoutParams());

            // post
            mRenderingLayout.post(() -> {

                refreshControlLayout(mRenderingLayout);

                initWatermarkWrapView();
                initWatermarkView();
                refreshWatermarkWrapView();
                if (!isEditor) showHideWatermarkView(false);

                if (mEventListener != null) {
                    mEventListener.onRenderingLayoutParamsUpdated(this);
                }
            });
        }
    }

    /**
     * Refresh time text.
     */
    public void refreshTimeText() {
        // Reads the current position and total length from the PlayerService singleton rather than
        // from the seek bar.
        refreshTimeText(PlayerService.service().getTimeSeconds(), PlayerService.service().getTotalDurationSeconds());
    }

    /**
     * Refresh time text.
     */
    public void refreshTimeText(final double time, final double totalTime) {
        // Skipped when there is no time layout, so calls before onFinishInflate or after destroy
        // have no effect.
        if (Objects.nonNull(mPlayTimeLayout)) {
            mPlayTimeLayout.setTime(time, totalTime);
        }
    }

    /**
     * Change ratio.
     *
     * @param ratio the ratio
     */
    public void changeRatio(final AGRatio ratio) {
        changeRatio(ratio.horizontal, ratio.vertical);
    }

    /**
     * Change ratio.
     *
     * @param horizontal the horizontal
     * @param vertical   the vertical
     */
    public void changeRatio(final int horizontal, final int vertical) {

        // Stored in refStyle so getRatio returns it even when there is no rendering view. It is
        // forwarded only to the rendering view that exists at the time of the call.
        refStyle.horizontal = horizontal;
        refStyle.vertical = vertical;

        if (mRenderingLayout != null) {
            mRenderingLayout.changeRatio(refStyle.horizontal, refStyle.vertical);
        }
    }

    /**
     * Sets play time layout enabled.
     *
     * @param isEnabled the is enabled
     */
    public void setPlayTimeLayoutEnabled(final boolean isEnabled) {
        this.isTimeLayoutEnabled = isEnabled;
    }

    /**
     * Sets play control layout enabled.
     *
     * @param isEnabled the is enabled
     */
    public void setPlayControlLayoutEnabled(final boolean isEnabled) {
        // Requires the control layout, which destroy sets to null.
        mControlLayout.setControlLayoutEnabled(isEnabled);
    }

    /**
     * Sets play seek bar ratio.
     *
     * @param ratio the ratio
     */
    public void setPlaySeekBarRatio(final float ratio) {
        mControlLayout.setPlaySeekBarValue(ratio);
    }

    /**
     * Sets on event listener.
     *
     * @param eventListener the event listener
     */
    public void setOnEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Sets on watermark listener.
     *
     * @param eventListener the event listener
     */
    public void setOnWatermarkListener(OnWatermarkEventListener eventListener) {
        mWatermarkEventListener = eventListener;
    }

    /**
     * Sets is editor.
     *
     * @param isEditor the is editor
     */
    public void setIsEditor(boolean isEditor) {
        this.isEditor = isEditor;
    }

    /**
     * Sets rendering layout.
     *
     * @param renderingLayout the rendering layout
     */
    public void setRenderingLayout(final GLLayout renderingLayout) {

        // An old view that has already moved to another parent is treated as absent, so it is not
        // detached from that parent here.
        GLLayout oldRenderingLayout = mRenderingLayout;

        if (oldRenderingLayout != null && oldRenderingLayout.getParent() != this) {
            oldRenderingLayout = null;
        }

        // Passing the view that is already attached does nothing, so it keeps its id and its
        // params.
        if (oldRenderingLayout != renderingLayout) {

            if (oldRenderingLayout != null) {
                ViewParent oldRenderingParentView = oldRenderingLayout.getParent();
                if (oldRenderingParentView != null && oldRenderingParentView instanceof ViewGroup) {
                    ((ViewGroup) oldRenderingParentView).removeView(oldRenderingLayout);
                }
            }

            if (renderingLayout != null) {
                ViewParent newRenderingParentView = renderingLayout.getParent();
                // Detaches the new view from any current parent first, because a view can only
                // have one parent.
                if (newRenderingParentView != null && newRenderingParentView instanceof ViewGroup) {
                    ((ViewGroup) newRenderingParentView).removeView(renderingLayout);
                }
            }

            // A null argument just removes the old view and leaves mRenderingLayout null.
            mRenderingLayout = renderingLayout;

            if (mRenderingLayout != null) {
                // Each attach gets a new id, and the watermark wrap's constraints are rebuilt
                // against it in the posted refresh. The params are set before addView; the posted
                // work runs after the insertion.
                mRenderingLayout.setId(View.generateViewId());
                refreshRenderingLayoutParams();
                // Inserting at the content layout's index pushes the content layout up by one, so
                // the rendering view is drawn right under it.
                addView(mRenderingLayout, indexOfChild(mContentLayout));
            }
        }
    }

    /**
     * Is full screen boolean.
     *
     * @return the boolean
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Is full screen rotated boolean.
     *
     * @return the boolean
     */
    public boolean isFullScreenRotated() {
        return isFullScreenRotated;
    }

    /**
     * Is control enabled boolean.
     *
     * @return the boolean
     */
    public boolean isControlEnabled() {
        // Returns false once destroy has cleared the control layout.
        return (mControlLayout != null) ? mControlLayout.isControlLayoutEnabled() : false;
    }

    /**
     * Is enable watermark stored value boolean.
     *
     * @return the boolean
     */
    protected boolean isEnableWatermarkStoredValue() {
        // The stored flag is inverted: the watermark counts as enabled unless REMOVE_WATERMARK was
        // stored as true.
        return !StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey());
    }

    /**
     * Gets full screen scale value.
     *
     * @return the full screen scale value
     */
    public float getFullScreenScaleValue() {
        return mFullScreenScaleValue;
    }

    /**
     * Gets rendering layout.
     *
     * @return the rendering layout
     */
    public GLLayout getRenderingLayout() {
        return mRenderingLayout;
    }

    /**
     * Gets content layout.
     *
     * @return the content layout
     */
    public RefFrameLayout getContentLayout() {
        return mContentLayout;
    }

    /**
     * Gets rendering layout size.
     *
     * @return the rendering layout size
     */
    public AGSize getRenderingLayoutSize() {
        if (mRenderingLayout != null) {
            return mRenderingLayout.getRenderingSize();
        }
        // With no rendering view the size is 0x0. getWatermarkSize then takes the portrait branch,
        // because 0 - 0 >= 0. The float 0/0 gives NaN, which is not greater than the threshold, so
        // the watermark size comes out as 0x0.
        return AGSize.zero();
    }

    /**
     * Gets ratio.
     *
     * @return the ratio
     */
    public AGRatio getRatio() {
        return new AGRatio(refStyle.horizontal, refStyle.vertical);
    }

    /**
     * Gets rendering layout
     * ConstraintLayout.LayoutParams.
     *
     * @return the rendering layout LayoutParams
     */
    private ConstraintLayout.LayoutParams getRenderingLayoutParams() {

        // Returns fresh MATCH_PARENT by MATCH_PARENT params, so the rendering and content layouts
        // fill this view.
        ConstraintLayout.LayoutParams constraintLayoutParams = null;
        if (Objects.isNull(null)) {
            constraintLayoutParams = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        }

        return constraintLayoutParams;
    }

    /**
     * Gets watermark size.
     *
     * @return the watermark size
     */
    protected AGSize getWatermarkSize() {

        AGSize adjustedRenderingSize = getRenderingLayoutSize();
        // A square rendering counts as portrait, because the difference 0 passes the >= 0 test.
        boolean isVerticalRatio = (adjustedRenderingSize.height - adjustedRenderingSize.width >= 0) ? true : false;

        if (isVerticalRatio) {
            float extremeRatio = (1.0f * adjustedRenderingSize.height) / adjustedRenderingSize.width;
            // 2.3333333 is 21/9. Above it, height*9/21 (the width a 9:21 frame of that height
            // would have) replaces the real width. For 1080x2560, the ratio is 2.37, which gives
            // 2560*9*0.26/21 = 285 by 2560*9*0.13/21 = 142.
            if (extremeRatio > 2.3333333f) {
                return new AGSize((int) (adjustedRenderingSize.height * 9 * 0.26 / 21.0),
                            (int) (adjustedRenderingSize.height * 9 * 0.13 / 21.0));
            }
            else {
                return new AGSize((int) (adjustedRenderingSize.width * 0.26), (int) (adjustedRenderingSize.width * 0.13));
            }
        }
        else {
            // Landscape uses 24% and 12% of the width. For 1920x1080 that is 460x230.
            return new AGSize((int) (adjustedRenderingSize.width * 0.24), (int) (adjustedRenderingSize.width * 0.12));
        }
    }

    /**
     * Gets watermark layout.
     *
     * @return the watermark layout
     */
    public View getWatermarkLayout() {
        // Returns the close button, not the image or the wrap.
        return mWatermarkButton;
    }

    /**
     * Gets watermark rect.
     *
     * @return the watermark rect
     */
    public Rect getWatermarkRect() {
        if (mWatermarkButton != null) {
            // The rect is in window coordinates. When there is no button, an empty Rect is
            // returned, which contains no point.
            return PositionUtil.getRectInWindow(mWatermarkButton);
        }
        return new Rect();
    }

    /**
     * Gets show hide animator list.
     *
     * @param view   the view
     * @param isShow the is show
     * @return the show hide animator list
     */
    protected ArrayList<Animator> getShowHideAnimatorList(final View view, final boolean isShow) {

        ArrayList<Animator> animatorArrayList = new ArrayList<>();

        float targetAlphaValue = 0.0f;
        if (isShow) targetAlphaValue = 1.0f;

        // Starts the fade from the view's current alpha, so a fade that was cut off goes on from
        // where it stopped instead of jumping.
        animatorArrayList.add(GlobalAnimator.createAlphaAnimator(view, view.getAlpha(), targetAlphaValue, null));

        return animatorArrayList;
    }

    /**
     * Show hide rendering layout.
     *
     * @param isShow the is show
     */
    public void showHideRenderingLayout(final boolean isShow) {

        if (mRenderingLayout != null) {
            if (isShow) {
                mRenderingLayout.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE, so the rendering view keeps its space and the
                // constraints that use its id keep working.
                mRenderingLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Show hide time layout.
     *
     * @param isShow the is show
     */
    public void showHideTimeLayout(final boolean isShow, final boolean animated) {
        // Targets only the time layout, with auto-hide on, so showing it animated schedules its
        // own fade-out. The animated path skips the time layout unless isTimeLayoutEnabled is set.
        showHidePlayControl(true, false, isShow, isShow, animated, true);
    }

    /**
     * Show hide control layout.
     *
     * @param isShow the is show
     */
    public void showHideControlLayout(final boolean isShow, final boolean animated) {
        // Targets only the controls, with auto-hide on. The animated path skips them while the
        // control layout is disabled.
        showHidePlayControl(false, true, isShow, isShow, animated, true);
    }

    /**
     * Show hide play control.
     *
     * @param isShow     the is show
     * @param animated   the animated
     * @param autoHiding the auto hiding
     */
    public void showHidePlayControl(final boolean isShow, final boolean animated, final boolean autoHiding) {
        // Targets both layouts with the same show flag. This is also the form the delayed
        // auto-hide calls, with show, animation and auto-hide all off.
        showHidePlayControl(true, true, isShow, isShow, animated, autoHiding);
    }

    /**
     * Show hide play control.
     *
     * @param isTimeTarget    the is time target
     * @param isControlTarget the is control target
     * @param isShowTime      the is show time
     * @param isShowControl   the is show control
     * @param isAnimated      the is animated
     * @param autoHiding      the auto hiding
     */
    public void showHidePlayControl(final boolean isTimeTarget, final boolean isControlTarget,
                                    final boolean isShowTime, final boolean isShowControl, final boolean isAnimated, final boolean autoHiding) {

        // Both layouts must exist. After destroy, or before onFinishInflate has created the time
        // layout, the call has no effect.
        if (mPlayTimeLayout != null && mControlLayout != null) {

            if (mPlayControlAnimatorSet != null) {
                // Stops any running fade and drops the set. A delayed auto-hide compares against
                // mPlayControlAnimatorSet, so any new call, animated or not, cancels a pending
                // hide. It also drops the listeners.
                mPlayControlAnimatorSet.cancel();
                mPlayControlAnimatorSet.removeAllListeners();
                mPlayControlAnimatorSet = null;
            }

            if (isAnimated) {

                // Captures this request's number, so the delayed hide can tell whether a later
                // request has come in since.
                final int showCountID = ++mAutoHideCount;

                ArrayList<Animator> animatorArrayList = new ArrayList<>();

                if (isTimeTarget && isTimeLayoutEnabled) {

                    animatorArrayList.addAll(getShowHideAnimatorList(mPlayTimeLayout, isShowTime));

                    if (isShowTime) {
                        // The layout is made visible before a fade-in so the fade can be seen. On
                        // a hide it stays visible until the completion handler runs.
                        mPlayTimeLayout.setVisibility(View.VISIBLE);
                    }
                }

                if (isControlTarget && mControlLayout.isControlLayoutEnabled()) {

                    animatorArrayList.addAll(getShowHideAnimatorList(mControlLayout, isShowControl));

                    if (isShowControl) {
                        mControlLayout.setVisibility(View.VISIBLE);
                    }
                }

                mPlayControlAnimatorSet = new AnimatorSet();
                mPlayControlAnimatorSet.setDuration(300);
                // Every collected fade runs together over 300 ms.
                mPlayControlAnimatorSet.playTogether(animatorArrayList);
                mPlayControlAnimatorSet.addListener(new GlobalAnimator.AnimationListener() {
                    @Override public void onAnimationStart(Animator animator) {

                    }

                    @Override public void onAnimationCompleted(Animator animator) {

                        // Visibility here follows the show flags even for a layout that was not a
                        // target. A layout faded to alpha 0 ends up INVISIBLE so it takes no
                        // touches.
                        if (!isShowTime) {
                            if (Objects.nonNull(mPlayTimeLayout)) {
                                mPlayTimeLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        if (!isShowControl) {
                            if (Objects.nonNull(mControlLayout)) {
                                mControlLayout.setVisibility(View.INVISIBLE);
                            }
                        }

                        // Hide again after a delay unless another show/hide started meanwhile.
                        if (autoHiding && ((isTimeTarget && isShowTime) || (isControlTarget && isShowControl))) {
                            postDelayed(() -> {
                                if (animator == mPlayControlAnimatorSet && showCountID == mAutoHideCount) {
                                    showHidePlayControl(false, true, false);
                                }
                            }, 1800);
                        }
                    }
                });

                mPlayControlAnimatorSet.start();
            }
            else {

                // The immediate path sets alpha and visibility directly. Unlike the animated path,
                // it ignores isTimeLayoutEnabled and the control layout's enabled flag, and it
                // does not raise mAutoHideCount.
                if (isTimeTarget) {
                    if (Objects.nonNull(mPlayTimeLayout)) {
                        if (isShowTime) {
                            mPlayTimeLayout.setAlpha(1.0f);
                            mPlayTimeLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            mPlayTimeLayout.setAlpha(0.0f);
                            mPlayTimeLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                if (isControlTarget) {
                    if (Objects.nonNull(mControlLayout)) {
                        if (isShowControl) {
                            mControlLayout.setAlpha(1.0f);
                            mControlLayout.setVisibility(View.VISIBLE);
                        }
                        else {
                            mControlLayout.setAlpha(0.0f);
                            mControlLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Show hide watermark view.
     *
     * @param isShow the is show
     */
    public void showHideWatermarkView(final boolean isShow) {

        if (mWatermarkWrapLayout != null) {
            // The wrap, button and image are shown only when asked and the rendering view is
            // VISIBLE, and are GONE otherwise. Each existing watermark view assumes a rendering
            // view is set, since its visibility is read here.
            if (isShow && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkWrapLayout.setVisibility(View.VISIBLE);
            } else {
                mWatermarkWrapLayout.setVisibility(View.GONE);
            }
        }

        if (mWatermarkButton != null) {
            if (isShow && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkButton.setVisibility(View.VISIBLE);
            }
            else {
                mWatermarkButton.setVisibility(View.GONE);
            }
        }

        if (mWatermarkImage != null) {
            if (isShow && mRenderingLayout.getVisibility() == View.VISIBLE) {
                mWatermarkImage.setVisibility(View.VISIBLE);
            }
            else {
                mWatermarkImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Show hide watermark button.
     *
     * @param isShow the is show
     */
    private void showHideWatermarkButton(final boolean isShow) {

        if (mWatermarkButton == null) {
            return;
        }

        if (isShow) {
            mWatermarkButton.setVisibility(View.VISIBLE);
        }
        else {
            mWatermarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Refresh watermark.
     */
    public void refreshWatermark() {
        // Premium owners follow the watermark setting, and when the watermark is on only the image
        // stays: the close button is hidden. Everyone else gets the full watermark with its
        // button, still subject to the rendering view being visible.
        if (GlobalPayment.ownedPremium()) {
            final boolean enableWatermark = !GlobalFeature.getSettingWatermarkDisabled();
            showHideWatermarkView(enableWatermark);
            if (enableWatermark) showHideWatermarkButton(false);
        }
        else {
            showHideWatermarkView(true);
        }
    }

    /**
     * Refresh watermark size.
     */
    public void refreshWatermarkSize() {

        // Recomputes the watermark size from the current rendering size and applies the same
        // anchors and margins as initWatermarkView. The button's bottom anchor is the image id, so
        // the image is expected to exist when the button does.
        if (mWatermarkWrapLayout == null) {
            return;
        }

        AGSize watermarkSize = getWatermarkSize();
        ConstraintLayout.LayoutParams constraintLayoutParams;
        int closeButtonHorizontalMargin;
        int closeButtonVerticalMargin;

        if (mWatermarkImage != null) {
            constraintLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
            constraintLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
            constraintLayoutParams.bottomToBottom = mWatermarkWrapLayout.getId();
            mWatermarkImage.setLayoutParams(constraintLayoutParams);
        }

        if (mWatermarkButton != null) {

            closeButtonHorizontalMargin = (int) (watermarkSize.width * 0.09f);
            closeButtonVerticalMargin = (int) (watermarkSize.height / 2.0);

            constraintLayoutParams = new ConstraintLayout.LayoutParams(watermarkSize.width, watermarkSize.height);
            constraintLayoutParams.endToEnd = mWatermarkWrapLayout.getId();
            constraintLayoutParams.bottomToBottom = mWatermarkImage.getId();
            constraintLayoutParams.bottomMargin = watermarkSize.height - closeButtonVerticalMargin;

            mWatermarkButton.setImageViewHorizontalMargin(closeButtonHorizontalMargin, closeButtonVerticalMargin);
            mWatermarkButton.setLayoutParams(constraintLayoutParams);
        }
    }

    /**
     * Refresh control layout.
     *
     * @param renderingLayout the rendering layout
     */
    public void refreshControlLayout(final GLLayout renderingLayout) {

        // Controller.
        mControlLayout.bringToFront();
        mControlLayout.refreshLayout(renderingLayout);

        // Play time.
        mPlayTimeLayout.bringToFront();
        mPlayTimeLayout.refreshLayout(renderingLayout);

        // Refresh time.
        refreshTimeText();
    }

    /**
     * Present full screen.
     *
     * @param completionHandler the completion handler
     */
    public void presentFullScreen(final Runnable completionHandler) {

        // Touches stay blocked until actionFinish runs at the end of the animation. The flag is
        // set first, so onFullScreenTouch already reacts during the transition.
        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = true;

        // Initialize full screen background view.
        initFullScreenBackground();

        // Initialize constants.
        AGSize displaySize = GlobalFeature.getDisplaySize();
        AGSize targetRenderingLayoutSize =  getRenderingLayoutSize();

        // Set full screen background view.
        mFullScreenBackground.setVisibility(View.VISIBLE);
        GlobalAnimator.animateView(mFullScreenBackground, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                holders.add(GlobalAnimator.getAlphaHolder(1.0f));
            }
        });

        // Initialize constants.
        Rect viewRect = PositionUtil.getRectInWindow(this);
        int targetViewCenterY = displaySize.height / 2;
        // Moves the view's center to the display's vertical center. For example, a center at 600
        // px on a 2340 px display gives 1170 - 600 = 570.
        int translationY = targetViewCenterY - viewRect.centerY();

        // Start animation.
        showHidePlayControl(false, false, false);

        // Set action finish block.
        final Runnable actionFinish = () -> {
            // Once the views are in place, the controls are refreshed against the transformed
            // rendering view and touches are allowed again, before the caller's handler runs.
            refreshControlLayout(mRenderingLayout);
            GlobalInteraction.endIgnoringTouchEvents();
        };

        // Initialize size.
        if (targetRenderingLayoutSize.width > targetRenderingLayoutSize.height) {

            isFullScreenRotated = true;
            // Wide content is turned 90 degrees, so its height is matched to the display width.
            // For example, a display of 1080x2340 and a rendering of 1080x608 give min(1080/608,
            // 2340/1080) = min(1.78, 2.17) = 1.78.
            mFullScreenScaleValue = Math.min(((float) displaySize.width / targetRenderingLayoutSize.height),
                    ((float) displaySize.height / (float) targetRenderingLayoutSize.width));

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {
                    vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(90)));
                    vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(translationY)));
                    vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));

                    vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(90)));
                    vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(translationY)));
                    vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                }
            }, () -> {
                actionFinish.run();
                if (completionHandler != null) {
                    completionHandler.run();
                }
            });
        }
        else {

            isFullScreenRotated = false;
            // Portrait content keeps its orientation. For a display of 1080x2340 and a rendering
            // of 1080x1350 the scale is min(1.0, 1.73) = 1.0, so the content only moves.
            mFullScreenScaleValue = Math.min(((float) displaySize.width / targetRenderingLayoutSize.width),
                    ((float) displaySize.height / (float) targetRenderingLayoutSize.height));

            GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {
                    vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(translationY)));

                    vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(mFullScreenScaleValue, mFullScreenScaleValue)));
                    vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(translationY)));
                }
            }, () -> {
                actionFinish.run();
                if (completionHandler != null) {
                    completionHandler.run();
                }
            });
        }
    }

    /**
     * Dismiss full screen.
     */
    public void dismissFullScreen() {
        dismissFullScreen(false);
    }

    /**
     * Dismiss full screen.
     *
     * @param isShowControl the is show control
     */
    public void dismissFullScreen(final boolean isShowControl) {

        // Resets the scale to 1.0 right away, while the views animate back over 0.3 s to no
        // rotation, no offset and scale 1, and the backdrop fades out.
        GlobalInteraction.beginIgnoringTouchEvents();

        isFullScreen = false;
        mFullScreenScaleValue = 1.0f;

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> vvhList, List<Animator> list) {
                vvhList.add(GlobalAnimator.getVVH(mFullScreenBackground, GlobalAnimator.getAlphaHolder(0.0f)));
                vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getRotationHolder(0.0f)));
                vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getTranslationYHolder(0.0f)));
                vvhList.add(GlobalAnimator.getVVH(mRenderingLayout, GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)));

                vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getRotationHolder(0.0f)));
                vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getTranslationYHolder(0.0f)));
                vvhList.add(GlobalAnimator.getVVH(mWatermarkWrapLayout, GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)));
            }
        }, () -> {

            // After the animation the backdrop is detached and the field cleared. In player mode
            // the watermark is hidden again, and the controls are set at once to the requested
            // state with no auto-hide. Only then are touches re-enabled.
            ViewGroup viewParent = (ViewGroup) mFullScreenBackground.getParent();
            if (viewParent != null) {
                viewParent.removeView(mFullScreenBackground);
                mFullScreenBackground = null;
            }

            if (!isEditor) {
                showHideWatermarkView(false);
            }
            showHidePlayControl(isShowControl, false, false);

            GlobalInteraction.endIgnoringTouchEvents();
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The thumb shows the pressed drawable while dragging. onStopTrackingTouch and
        // onSeekBarReset switch it back to the normal drawable.
        seekBar.setThumb(mControlLayout.getSeekBarPressedThumbDrawable());
        if (mEventListener != null) {
            mEventListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean fromUser) {
        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());
        if (mEventListener != null) {
            mEventListener.onStopTrackingTouch(seekBar, fromUser);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float ratio, int percentageValue, boolean fromUser) {
        // The time text is refreshed from the player's position rather than from ratio, then the
        // event is forwarded.
        refreshTimeText();

        if (mEventListener != null) {
            mEventListener.onProgressChanged(seekBar, ratio, percentageValue, fromUser);
        }
    }

    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        seekBar.setThumb(mControlLayout.getSeekBarThumbDrawable());
    }

    /**
     * Gets screen bitmap.
     *
     * @return the screen bitmap
     */
    public Bitmap getScreenBitmap() {
        // Draws this layout into a bitmap, then paints the rendering view's own bitmap, stretched
        // from its full size, into the rect that view covers inside this layout. Requires a
        // rendering view.
        Bitmap bitmap = BitmapEngine.createViewBitmap(this);
        Canvas canvas = new Canvas(bitmap);

        Bitmap renderingBitmap = mRenderingLayout.getScreenBitmap();
        RectF dstRect = PositionUtil.getRawRectFOnParent(mRenderingLayout, this);
        Rect srcRect = new Rect(0, 0, renderingBitmap.getWidth(), renderingBitmap.getHeight());

        canvas.drawBitmap(renderingBitmap, srcRect, dstRect, null);
        // Detaches the canvas from the bitmap before the bitmap is returned.
        canvas.setBitmap(null);

        return bitmap;
    }

    /**
     * Gets texture bitmap.
     *
     * @return the texture bitmap
     */
    public Bitmap getTextureBitmap() {
        if (mRenderingLayout != null) {
            // Returns null when no rendering view is set.
            return mRenderingLayout.getTextureBitmap();
        }
        return null;
    }

    /**
     * On full screen touch.
     *
     * @param event the event
     */
    public void onFullScreenTouch(MotionEvent event) {

        // Only active in full screen. The hit test compares the event's getX/getY against a rect
        // in window coordinates, so the caller must pass window-space coordinates. While full
        // screen is on, the watermark button must exist.
        if (!isFullScreen) return;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Touching down on the button dims it to half alpha and marks it pressed.
                if (getWatermarkRect().contains((int) event.getX(), (int) event.getY())) {
                    mWatermarkButton.setAlpha(0.5f);
                    mWatermarkButton.setPressed(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Moving keeps the pressed look only while the finger stays over the button.
                if (getWatermarkRect().contains((int) event.getX(), (int) event.getY())) {
                    mWatermarkButton.setAlpha(0.5f);
                    mWatermarkButton.setPressed(true);
                }
                else {
                    mWatermarkButton.setAlpha(1.0f);
                    mWatermarkButton.setPressed(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Both ACTION_UP and ACTION_CANCEL inside the rect count as a click and report
                // onWatermarkClicked(true). The button is then reset whether or not the touch
                // ended over it.
                if (getWatermarkRect().contains((int) event.getX(), (int) event.getY())) {
                    if (mWatermarkEventListener != null) {
                        mWatermarkEventListener.onWatermarkClicked(true);
                    }
                }

                mWatermarkButton.setAlpha(1.0f);
                mWatermarkButton.setPressed(false);

                break;

            default:
                break;
        }
    }

    /**
     * Default transition name string.
     *
     * @return the string
     */
    public static String defaultTransitionName() {
        // The transition name that initView gives every instance.
        return "play";
    }

    /**
     * The interface On event listener.
     */
    public interface OnEventListener {
        /**
         * On play layout clicked.
         *
         * @param playLayout the play layout
         */
        void onPlayLayoutClicked(final PlayLayout playLayout);

        /**
         * On rendering layout params updated.
         *
         * @param playLayout the play layout
         */
        void onRenderingLayoutParamsUpdated(final PlayLayout playLayout);

        /**
         * On start tracking touch.
         *
         * @param seekBar the seek bar
         */
        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * On stop tracking touch.
         *
         * @param seekBar  the seek bar
         * @param fromUser the from user
         */
        void onStopTrackingTouch(SeekBar seekBar, boolean fromUser);

        /**
         * On progress changed.
         *
         * @param seekBar         the seek bar
         * @param ratio           the ratio
         * @param percentageValue the percentage value
         * @param fromUser        the from user
         */
        void onProgressChanged(SeekBar seekBar, float ratio, int percentageValue, boolean fromUser);
    }

    /**
     * The interface On watermark event listener.
     */
    public interface OnWatermarkEventListener {
        /**
         * On watermark clicked.
         *
         * @param showWarning the show warning
         */
        void onWatermarkClicked(boolean showWarning);
    }
}
