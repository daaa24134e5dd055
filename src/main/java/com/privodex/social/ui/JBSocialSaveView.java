/*
 * Shows a full-screen save overlay: a dimmed backdrop, one thumbnail (or a before/after pair
 * joined by an arrow), a progress bar with a percentage label, and later a share panel that slides
 * up from the bottom edge. Private getters compute each child's frame from the view's measured
 * size, the current viewMode and the bitmaps, and onLayout and layoutThumbnails apply those frames
 * through JBViewUtil. Callers drive progress with setSaveProgress, mark the end with
 * setSaveCompleted, which reports SAVED after a delay, and then call showShareViewAnimated, which
 * switches viewMode to SHARE and rebuilds the layout around the share panel. Button taps and share
 * choices are forwarded as Event values to the one OnEventListener, and setProcessedThumbnail must
 * run before the share transition because SHARE-mode sizing reads the processed bitmap.
 */
package com.privodex.social.ui;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Lays out its children by hand: every child is placed through JBViewUtil with frames from the
 * getters below, so there is no measure pass for children and adding a child means giving it a
 * frame in onLayout or layoutThumbnails.
 */
public class JBSocialSaveView extends ViewGroup implements JBSocialViewable, JBSocialShareView.OnShareClickedListener {

    private static final String TAG = "JBSocialSaveView";

    /**
     * THUMBNAILS shows the normal and processed images side by side with an arrow between them;
     * SHARE is set by showShareViewAnimated and switches the frame getters to the share layout;
     * SAVE_COMPLETED starts with the success message already showing; THUMBNAIL is the
     * single-image layout that every non-THUMBNAILS, non-SHARE branch falls into.
     */
    public enum Mode {
        THUMBNAIL, THUMBNAILS, SAVE_COMPLETED, SHARE
    };

    /**
     * Full-size backdrop in black at alpha 128 of 255; the share transition fades it down to 0.1.
     */
    public View backgroundView;

    /**
     * Read by almost every frame getter, so changing it without relaying out leaves children at
     * frames from the old mode.
     */
    public Mode                 viewMode;

    protected ImageView     processedThumbnailView;
    protected ImageView     normalThumbnailView;
    protected TextView      descriptionTextView;
    protected TextView      subDescriptionTextView;
    protected ProgressBar   progressView;

    private ImageView     arrowView;

    /**
     * Null until the first phase of showShareViewAnimated finishes, so every use outside the SHARE
     * branches checks it first.
     */
    public JBSocialShareView shareView;

    /**
     * Both buttons are created and wired in the constructor but only added as children in
     * showShareViewAnimated, so they are not shown before the share transition.
     */
    protected JBCImageButton backButton;
    protected JBCImageButton homeButton;
    
    protected JBCImageButton shareEditButton;

    /**
     * The processed bitmap's width and height drive the thumbnail size in SHARE mode, so it must
     * be set before viewMode becomes SHARE.
     */
    protected Bitmap        processedThumbnail, normalThumbnail;
    
    /**
     * Holds the check icon and the "saved" label; it starts invisible at alpha 0 unless the view
     * is built in SAVE_COMPLETED mode.
     */
    protected FrameLayout           successDescriptionWrapLayout;
    protected RelativeLayout        successDescriptionLayout;
    private ImageView           successIconView;
    private TextView            successDescriptionTextView;
    
    private JBSocialViewable.OnEventListener        listener;

    /**
     * Compared in setSaveCompleted so that repeating the same value neither replays the progress
     * nor sends SAVED twice.
     */
    public boolean  saveCompleted;
    
    /**
     * Also decides the flag passed to the JBSocialShareView constructor (its negation) when the
     * share panel is built.
     */
    public boolean	useShareEditButton = false;
    
    protected String	logRoute;

    public JBSocialSaveView(Context context, View parentView, Mode mode) {
        super(context);

        // 모드 지정.
        viewMode = mode;

        // 반드시 필요합니다.
        setMeasuredDimension(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());

        backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        // Added first so it stays at the bottom of the z-order; later addView calls stack the
        // thumbnails, progress bar and labels on top of it.
        addView(backgroundView);

        backButton = new JBCImageButton(getContext());
        homeButton = new JBCImageButton(getContext());

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton(backButton);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                homeButton(homeButton);
            }
        });

        // 이하 썸네일 부분을 구성합니다.
        newThumbnailViews();
        // Creation order sets the drawing order: thumbnails, then progress bar, then the two
        // labels, then the success layout on top.
        newProgressView();
        newDescriptionTextView();
        newSuccessDescriptionView();

        // SAVE_COMPLETED 의 경우, 애니매이션을 최소한으로 하기 위해, 지정 정보에 따라서만 셋팅합니다.
        if (viewMode == Mode.SAVE_COMPLETED) {

            // 연관 설정을 합니다.
            descriptionTextView.setAlpha(0);
            // The progress UI is hidden and the success message shown at once, and the
            // non-animated call below sets the bar to 100 and schedules SAVED; the listener is
            // checked only when that delayed task runs, so one set right after construction still
            // receives it.
            subDescriptionTextView.setAlpha(0);
            progressView.setAlpha(0);

            successDescriptionWrapLayout.setAlpha(1);
            successDescriptionWrapLayout.setVisibility(VISIBLE);

            setSaveCompleted(true, false);
        }

    }

    /************************************************************************************************
     * private
     ***********************************************************************************************/

    private float getArrowViewAlpha() {
        // Only THUMBNAILS shows the arrow; layoutThumbnails lays it out only when this returns
        // exactly 1.
        return viewMode == Mode.THUMBNAILS ? 1 : 0;
    }

    private RectF getArrowViewBounds() {
        // Fixed arrow size of 22 by 16 dp-converted pixels, placed by getArrowViewCenter in the
        // gap between the two thumbnails.
        return new RectF(0, 0, JBResource.getPx(22), JBResource.getPx(16));
    }

    private PointF getArrowViewCenter() {
        // Horizontally centered in the view and vertically on the processed thumbnail's middle,
        // which in THUMBNAILS mode is the same height as the normal thumbnail.
        return new PointF(getMeasuredWidth() / 2f, getProcessedThumbnailViewFrame().centerY());
    }

    private String getBackButtonDrawableName() {
        return "save_back";
    }

    private RectF getBackButtonFrame() {
        // JBViewUtil.getRectF takes an origin and a size here, as the home frame below shows by
        // passing width minus 42 as x and 42 as the third value.
        return JBViewUtil.getRectF(0, 0, JBResource.getPx(42), JBResource.getPx(46));
    }

    private float getBottomViewHeight() {
        // Space reserved under the thumbnail for the progress bar and the two labels: 36 + 36 + 29
        // converted units, used to center the thumbnail and this block together vertically.
        return getProgressViewCenterMarginVertical() + getDescriptionLabelCenterMarginVertical() + getSubDescriptionLabelCenterMarginVertical();
    }

    private RectF getDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30));
    }

    private PointF getDescriptionLabelCenter() {
        PointF frame = getProgressViewCenter();
        // Each label hangs below the previous item by a fixed center-to-center step: the progress
        // bar sits 36 below the thumbnail bottom, this label 36 below the bar, and the sub-label
        // 29 below this one.
        return new PointF(frame.x, frame.y + getProgressViewCenterMarginVertical());
    }

    private float getDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(36);
    }

    private String getDescriptionString(float progress) {
        // For a progress of 50 this gives the localized "saving to album" text in upper case
        // followed by "...50%"; the fraction is cut off by the int cast.
        return JBResource.getString("save_saving_to_album").toUpperCase() + "..." + (int) progress + "%";
    }

    private String getDescriptionStringForSuccess() {
        return JBResource.getString("save_saved_to_album").toUpperCase();
    }

    private String getHomeButtonDrawableName() {
        return "save_camera";
    }

    private RectF getHomeButtonFrame() {
        // Mirrors the back button at the right edge: the same 42 by 46 size with x at the view
        // width minus 42.
        return JBViewUtil.getRectF(getMeasuredWidth() - JBResource.getPx(42), 0, JBResource.getPx(42), JBResource.getPx(46));
    }

    private float getNormalThumbnailViewAlpha() {
        // Same rule as the arrow: the normal thumbnail is visible only in THUMBNAILS mode.
        return viewMode == Mode.THUMBNAILS ? 1 : 0;
    }

    private RectF getNormalThumbnailViewFrame() {

        // In THUMBNAILS mode the normal image takes the left slot of the pair, starting at the
        // group's left edge; other modes get an empty rect, which layoutThumbnails never applies
        // because the alpha is 0 there.
        if (viewMode == Mode.THUMBNAILS) {
            float originX = getThumbnailViewTotalOriginX();
            float originY = getThumbnailOriginY();
            float width = getThumbnailWidth();
            float height = getThumbnailHeight();

            return new RectF(originX, originY, originX + width, originY + height);
        } else {
            return new RectF();
        }

    }

    private RectF getProcessedThumbnailViewFrame() {

        float originX = getThumbnailViewTotalOriginX();
        float originY = getThumbnailOriginY();
        float width = getThumbnailWidth();
        float height = getThumbnailHeight();
        float margin = getThumbnailArrowViewWidth();

        // In THUMBNAILS mode the processed image takes the right slot, shifted by one thumbnail
        // width plus the 44-unit arrow gap; otherwise it starts at the group origin on its own.
        if (viewMode == Mode.THUMBNAILS) {
            return new RectF(originX + width + margin, originY, originX + width + margin + width, originY + height);
        } else {
            return new RectF(originX, originY, originX + width, originY + height);
        }

    }

    private RectF getProgressViewBounds() {

        float minimumLength = 0;

        // The bar is as long as the shorter side of the view minus 60, so it fits in both
        // orientations; for a 1080 by 1920 view and a 60-pixel conversion it is 1020 wide and 18
        // units high.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            minimumLength = getMeasuredWidth();
        } else {
            minimumLength = getMeasuredHeight();
        }

        return new RectF(0, 0, minimumLength - JBResource.getPx(60), JBResource.getPx(18));
    }

    private PointF getProgressViewCenter() {
        RectF thumbnailFrame = getProcessedThumbnailViewFrame();
        return new PointF(getMeasuredWidth() / 2f, thumbnailFrame.bottom + getProgressViewCenterMarginVertical());
    }

    private float getProgressViewCenterMarginVertical() {
        return JBResource.getPx(36);
    }

    private RectF getShareEditButtonBounds() {
        return new RectF(0, 0, JBResource.getPx(60), JBResource.getPx(60));
    }

    private PointF getShareEditButtonCenter() {
        // Centered horizontally on the processed thumbnail, with its vertical center half a
        // thumbnail height below the thumbnail's bottom edge; this reads the views' current
        // layout, so it is only right after the thumbnails have been laid out.
        return new PointF(processedThumbnailView.getLeft() + processedThumbnailView.getWidth() / 2f, processedThumbnailView.getBottom() + processedThumbnailView.getHeight() / 2f);
    }

    private RectF getShareViewFrame(boolean toOutOfBounds) {
        // Both frames keep the panel at its measured size and centered horizontally; true puts its
        // top edge on the view's bottom edge so it sits just off-screen, false aligns its bottom
        // edge with the view's bottom edge.
        return toOutOfBounds ? JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2f, getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight())
                : JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth()) / 2f, getMeasuredHeight() - shareView.getMeasuredHeight(), shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
    }

    private RectF getShareViewScaledFrame(boolean toOutOfBounds, float scale) {
        // Same two placements as getShareViewFrame, with the panel's width and height multiplied
        // by scale before centering.
        return toOutOfBounds ? JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth() * scale) / 2f, getMeasuredHeight(), shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale)
                : JBViewUtil.getRectF((getMeasuredWidth() - shareView.getMeasuredWidth() * scale) / 2f, getMeasuredHeight() - shareView.getMeasuredHeight() * scale, shareView.getMeasuredWidth() * scale, shareView.getMeasuredHeight() * scale);
    }

    private RectF getSubDescriptionLabelBounds() {
        return new RectF(0, 0, getMeasuredWidth(), JBResource.getPx(30));
    }

    private PointF getSubDescriptionLabelCenter() {
        PointF frame = getDescriptionLabelCenter();
        return new PointF(frame.x, frame.y + getSubDescriptionLabelCenterMarginVertical());
    }

    private float getSubDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(29);
    }

    private PointF getSuccessDescriptionViewCenter() {

        PointF center;

        // In SHARE mode the message sits under the thumbnail's current bottom edge, 20 + 10 units
        // down; otherwise it takes the progress bar's place, nudged 5 units lower, since the bar
        // is faded out when the message appears.
        if (viewMode == Mode.SHARE) {
            center = new PointF(getMeasuredWidth() / 2f, processedThumbnailView.getBottom() + getSuccessDescriptionViewHeight() + JBResource.getPx(10));
        } else {
            center = getProgressViewCenter();
            center.y += JBResource.getPx(5);
        }

        return center;
    }

    private float getSuccessDescriptionViewHeight() {
        return JBResource.getPx(20);
    }

    private float getSuccessDescriptionViewRealHeight() {
        // The message's own 20-unit height plus 11 units of spacing, reserved under the thumbnail
        // when sizing and centering it in SHARE mode.
        return getSuccessDescriptionViewHeight() + JBResource.getPx(11);
    }

    private float getThumbnailArrowViewWidth() {
        return JBResource.getPx(44);
    }

    private float getThumbnailHeight() {

        float resultHeight = 0;

        // In SHARE mode the image must fit a box 0.67 of the view width wide and, in height, 70%
        // of the space above the share panel minus the message space; comparing the box's aspect
        // with the bitmap's picks which side limits it. With a 1000 by 1600 view, a 400-high panel
        // and 31 units of message space the box is 670 by 809; a 4000 by 3000 bitmap is wider than
        // the box, so the height becomes 670 * 3000 / 4000 = 502.5.
        if (viewMode == Mode.SHARE) {
            float floatMaximumHeight = getMeasuredWidth() * 0.67f;
            // Requires shareView and processedThumbnail to be non-null, which holds once
            // showShareViewAnimated has built the panel.
            float maximumHeight = (float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.7f) - getSuccessDescriptionViewRealHeight();

            if (floatMaximumHeight / maximumHeight > (float) processedThumbnail.getWidth() / processedThumbnail.getHeight()) {
                resultHeight = maximumHeight;
            } else {
                resultHeight = floatMaximumHeight * processedThumbnail.getHeight() / processedThumbnail.getWidth();
            }
        } else if (viewMode == Mode.THUMBNAILS) {
            // The pair uses a 3:4 portrait shape per thumbnail, floored; a 488-wide thumbnail is
            // 650 high.
            resultHeight = (float) Math.floor(getThumbnailWidth() * 4f / 3f);
        } else {
            resultHeight = getThumbnailWidth();
        }

        return resultHeight;
    }

    private float getThumbnailOriginY() {

        float originY = 0;

        if (viewMode == Mode.SHARE) {
            // Centers the thumbnail and the message space below it within the area above the share
            // panel, floored to whole pixels.
            originY = (float) Math.floor((getMeasuredHeight() - shareView.getMeasuredHeight() - (getThumbnailHeight() + getSuccessDescriptionViewRealHeight())) / 2f);
        } else {
            // Centers the thumbnail together with the progress and label block from
            // getBottomViewHeight, floored to whole pixels.
            originY = (float) Math.floor((getMeasuredHeight() - getThumbnailHeight() - getBottomViewHeight()) / 2f);
        }

        return originY;
    }

    private float getThumbnailViewTotalOriginX() {
        return (float) Math.floor((getMeasuredWidth() - getThumbnailViewTotalWidth()) / 2f);
    }

    private float getThumbnailViewTotalWidth() {

        float resultWidth = 0;

        // Uses the same fitting box as getThumbnailHeight, but the comparison is inverted to solve
        // for width: with the 670 by 809 box and a 4000 by 3000 bitmap, the bitmap is wider, so
        // the width is 670.
        if (viewMode == Mode.SHARE) {
            float floatMaximumWidth = getWidth() * 0.67f;
            float maximumWidth = (float) Math.floor(((float) getMeasuredHeight() - shareView.getMeasuredHeight()) * 0.7f) - getSuccessDescriptionViewRealHeight();

            if (floatMaximumWidth / maximumWidth < (float) processedThumbnail.getWidth() / processedThumbnail.getHeight()) {
                resultWidth = floatMaximumWidth;
            } else {
                resultWidth = maximumWidth * processedThumbnail.getWidth() / processedThumbnail.getHeight();
            }
        } else {
            // Outside SHARE mode the thumbnails fill the width less 60 units of total side margin;
            // for a 1080-wide view with 1:1 conversion that is 1020.
            resultWidth = getWidth() - JBResource.getPx(60);
        }

        return resultWidth;
    }

    private float getThumbnailWidth(){
        // In THUMBNAILS mode the total width is shared by two thumbnails and the arrow gap, so
        // 1020 total gives (1020 - 44) / 2 = 488 each.
        return viewMode == Mode.THUMBNAILS ? (getThumbnailViewTotalWidth() - getThumbnailArrowViewWidth()) / 2f : getThumbnailViewTotalWidth();
    }

    private void backButton(JBCImageButton button) {

        if (listener != null) {
            listener.onSocialViewEvented(this, Event.BACK, null);
        }

    }

    private void homeButton(JBCImageButton button) {

        if (listener != null) {
            listener.onSocialViewEvented(this, Event.HOME, null);
        }

    }

    private void newDescriptionTextView() {
        descriptionTextView = new TextView(getContext());
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
        descriptionTextView.setGravity(Gravity.CENTER);
        addView(descriptionTextView);

        subDescriptionTextView = new TextView(getContext());
        subDescriptionTextView.setTextColor(Color.WHITE);
        subDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subDescriptionTextView.setGravity(Gravity.CENTER);
        addView(subDescriptionTextView);
    }

    private void newProgressView() {
        progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        progressView.setProgress(0);
        // Wrapping the fill drawable in a ScaleDrawable anchored left and scaled only horizontally
        // (-1 leaves the height alone) lets the bar's level grow the fill from the left edge.
        progressView.setProgressDrawable(new ScaleDrawable(JBResource.getDrawable("load_progress_bar_in"), Gravity.LEFT, 1, -1));
        // The track image is set as the view background, so it shows behind the fill at every
        // progress value.
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));
        addView(progressView);
    }

    private void newSuccessDescriptionView() {

        int width = getMeasuredWidth();
        // The wrap layout gets the full view width and 30 units of height; the inner layout wraps
        // its content and is centered inside it, so the icon and label stay centered as a pair
        // whatever the text length.
        int height = JBResource.getPxInt(30);

        successDescriptionWrapLayout = new FrameLayout(getContext());
        successDescriptionWrapLayout.setAlpha(0);
        successDescriptionWrapLayout.setVisibility(INVISIBLE);
        addView(successDescriptionWrapLayout);

        FrameLayout.LayoutParams wrapLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

        successDescriptionLayout = new RelativeLayout(getContext());
        successDescriptionLayout.setLayoutParams(wrapLayoutParams);
        successDescriptionWrapLayout.addView(successDescriptionLayout);

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(JBResource.getPxInt(17), JBResource.getPxInt(16));
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The icon is pushed 6 units down from the vertical center to line it up with the label
        // text.
        iconLayoutParams.topMargin = JBResource.getPxInt(6);

        successIconView = new ImageView(getContext());
        successIconView.setImageDrawable(JBResource.getDrawable("save_check"));
        successIconView.setLayoutParams(iconLayoutParams);
        successDescriptionLayout.addView(successIconView);

        RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        labelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 22-unit margin leaves room for the 17-unit-wide icon, which is anchored on the left.
        labelLayoutParams.leftMargin = JBResource.getPxInt(22);

        successDescriptionTextView = new TextView(getContext());
        successDescriptionTextView.setTextColor(Color.WHITE);
        successDescriptionTextView.setLayoutParams(labelLayoutParams);
        successDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        successDescriptionTextView.setText(getDescriptionStringForSuccess());
        successDescriptionLayout.addView(successDescriptionTextView);

        // Measured here so the wrap layout already has a size when layoutSuccessDescriptionLayout
        // places it by its center point.
        JBViewUtil.measureValue(successDescriptionWrapLayout, width, height);

        // Layout
        layoutSuccessDescriptionLayout();

    }

    private void newThumbnailViews() {

        arrowView = new ImageView(getContext());
        Drawable arrowDrawable = JBResource.getDrawable("save_arrow");
        arrowView.setImageDrawable(arrowDrawable);
        addView(arrowView);

        normalThumbnailView = new ImageView(getContext());
        // FIT_CENTER keeps the bitmap's aspect ratio inside whatever frame the getters give the
        // view, leaving margins on one side.
        normalThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(normalThumbnailView);

        processedThumbnailView = new ImageView(getContext());
        processedThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(processedThumbnailView);

    }

    private void shareEditButton(JBCImageButton button) {
        if (listener != null) {

            // The tapped button is passed under the key "sender" so the listener can position
            // anything related to it.
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("sender", button);

            listener.onSocialViewEvented(this, Event.EDIT_MORE_PIC, info);
        }
    }

    /************************************************************************************************
     * @override
     ***********************************************************************************************/

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    /************************************************************************************************
     * view method
     ***********************************************************************************************/

    public boolean getSaveCompleted() {
        return saveCompleted;
    }

    public void hideShareViewAnimated(final Runnable callback) {

        // Reverses the share layout over 0.4: buttons, message, thumbnails and edit button fade to
        // 0 while the share panel slides back to its off-screen frame below; viewMode stays SHARE
        // and no child is removed.
        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {

                valuesHolders.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(0)));
                valuesHolders.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(0)));
                valuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(0)));
                if (processedThumbnailView != null) {
                    valuesHolders.add(JBAnimator.getVVH(processedThumbnailView, JBAnimator.getAlphaHolder(0)));
                }

                if (normalThumbnailView != null) {
                    valuesHolders.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0)));
                }

                if (shareEditButton != null) {
                    valuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(0)));
                }

                // sharedView
                if (shareView != null) {
                    // Animates from the panel's current frame in its parent, so a hide that starts
                    // partway through a show still moves smoothly.
                    valuesHolders.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(true))));
                }

            }

            @Override
            public void animatorsCompleted(boolean finished) {
                if (callback != null) {
                    callback.run();
                }
            }
        });

    }

    public void layoutDescriptionLabel(int progress) {
        if (descriptionTextView != null) {
            // Called with the whole percentage already rounded by setSaveProgress, so the text
            // changes in steps of ten.
            descriptionTextView.setText(getDescriptionString(progress));
            descriptionTextView.invalidate();
        }
    }

    public void layoutSuccessDescriptionLayout() {
        JBViewUtil.layoutValue(successDescriptionWrapLayout, getSuccessDescriptionViewCenter());
    }

    public void layoutThumbnails() {

        // The processed view is always placed; the normal thumbnail and arrow are placed only when
        // their alpha, set from the mode just before, is exactly 1.
        JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

        normalThumbnailView.setAlpha(getNormalThumbnailViewAlpha());
        if (normalThumbnailView.getAlpha() == 1) {
            JBViewUtil.layoutValue(normalThumbnailView, getNormalThumbnailViewFrame());
        }

        if (descriptionTextView != null) {
            JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
        }

        arrowView.setAlpha(getArrowViewAlpha());
        if (arrowView.getAlpha() == 1) {
            JBViewUtil.layoutValue(arrowView, getArrowViewBounds(), getArrowViewCenter());
        }


        if (shareEditButton != null) {
            // Re-centered each time because its position is taken from the processed thumbnail's
            // frame set a few lines above.
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Work is skipped when the bounds have not changed, so frame changes caused by a mode
        // switch have to be applied by direct calls like layoutThumbnails rather than through
        // requestLayout.
        if (changed) {

            // The passed bounds are in the parent's coordinates, applied to the backdrop as they
            // are.
            backgroundView.layout(l, t, r, b);

            JBViewUtil.layoutValue(backButton, getBackButtonFrame());
            JBViewUtil.layoutValue(homeButton, getHomeButtonFrame());
            if (shareView != null) {
                // Outside SHARE mode the panel is kept just below the bottom edge, so a relayout
                // does not reveal it early.
                JBViewUtil.layoutValue(shareView, getShareViewFrame(viewMode != Mode.SHARE));

            }

            JBViewUtil.layoutValue(progressView, getProgressViewBounds(), getProgressViewCenter());

            if (descriptionTextView != null) {
                JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
            }
            JBViewUtil.layoutValue(subDescriptionTextView, getSubDescriptionLabelBounds(), getSubDescriptionLabelCenter());

            // Rewrites the label from the bar's current value so a relayout keeps the text in step
            // with progress.
            layoutDescriptionLabel(progressView.getProgress());
            layoutThumbnails();

            layoutSuccessDescriptionLayout();

        }

    }

    // OnShareClicked
    @Override
    public void onShareClicked(String shareName) {

        if (listener != null) {
            // The share target name is turned into an Event by Event.fromString, so the listener
            // gets the same callback as for other events.
            listener.onSocialViewEvented(this, Event.fromString(shareName), null);
        }

    }

    @Override
    public void onSharePromotionClicked(String which) {

        if (listener != null) {

            HashMap<String, Object> info = new HashMap<String, Object>();
            // The promotion id goes under the key "value"; the listener gets PROMOTION with that
            // map.
            info.put("value", which);

            listener.onSocialViewEvented(this, Event.PROMOTION, info);
        }

    }

    public void setLogRouteAndSendFlurry(String takeRoute) {

        logRoute = takeRoute;
        
        // The route is stored either way, but the "SaveMenu" event with a "Route" parameter is
        // only logged when it is non-null.
        if (logRoute != null) {
        	JBCLog.logEvent("SaveMenu", JBCLog.getParams("Route", logRoute));
        }
        
    }
    
    public void setProcessedThumbnail(Bitmap bitmap, Bitmap normalBitmap) {
        processedThumbnail = bitmap;
        normalThumbnail = normalBitmap;

        processedThumbnailView.setImageBitmap(processedThumbnail);
        normalThumbnailView.setImageBitmap(normalThumbnail);

        // Relays out at once because in SHARE mode the thumbnail frame depends on the new bitmap's
        // aspect ratio.
        layoutThumbnails();
    }

    public void setSaveCompleted(boolean completed) {
        setSaveCompleted(completed, true);
    }

    public void setSaveCompleted(boolean completed, boolean animation) {

        // A repeated value is ignored, so the progress jump and the SAVED event happen once per
        // change; setting false after true also runs both.
        if (saveCompleted != completed) {

            saveCompleted = completed;

            // Either way the bar is driven to 100 before SAVED is sent.
            setSaveProgress(1, animation);

            // SAVED goes out after a 0.9 delay, giving the 0.5 progress animation time to finish;
            // the listener is read when the task runs, not when it is scheduled.
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSocialViewEvented(JBSocialSaveView.this, Event.SAVED, null);
                    }
                }
            }, 0.9f);

        }

    }

    public void setSaveProgress(float progress, boolean animation) {
        setSaveProgress(progress, animation, null);
    }

    public void setSaveProgress(float progress, boolean animation, final Runnable callback) {

        // Progress is a 0-to-1 fraction snapped to the nearest tenth and turned into a percentage:
        // 0.46 gives round(4.6) = 5, so 50; 1 gives 100, the bar's maximum set in newProgressView.
        final int progressValue = Math.round(progress * 10) * 10;

        if (animation) {

            // The curve and ease settings are set on JBAnimator itself before the call, so the
            // progress fill moves at a constant rate.
            JBAnimator.setCurrentCurveType(JBAnimator.Interpolator.CurveType.Linear);
            JBAnimator.setCurrentEaseType(JBAnimator.Interpolator.EaseType.None);

            JBAnimator.animateView(progressView, 0.5f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                    // Starts from the bar's current value, so an update that interrupts a running
                    // animation continues from where the bar is.
                    holders.add(JBAnimator.getProgressHolder(progressView.getProgress(), progressValue));
                }
            }, callback);

        } else {
            progressView.setProgress(progressValue);
            if (callback != null) {
                callback.run();
            }
        }

        // The label jumps to the target percentage right away, even while the bar is still
        // animating toward it.
        layoutDescriptionLabel(progressValue);

    }

    public void setSubDescriptionString(String text) {
        // The text must be non-null since toUpperCase is called on it; it is shown in upper case
        // like the main label.
        subDescriptionTextView.setText(text.toUpperCase());
    }

    public void setUseShareEditButton(boolean useShareEditButton) {

        this.useShareEditButton = useShareEditButton;
        
    	// Any existing button is removed first, so calling this more than once never leaves two
    	// edit buttons.
    	if (shareEditButton != null) {
    		removeView(shareEditButton);
    		shareEditButton = null;
    	}
        
        if (this.useShareEditButton) {
        	
            shareEditButton = new JBCImageButton(getContext());
            // Created invisible and shown only during the share transition, where it is faded in
            // over the thumbnail.
            shareEditButton.setVisibility(View.INVISIBLE);
            shareEditButton.setImageDrawable(JBResource.getDrawable("save_editmore"));
            // Placed from the processed thumbnail's current bounds before it is added, so it is in
            // place the first time it is drawn.
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
            shareEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareEditButton(shareEditButton);
                }
            });
            
            addView(shareEditButton);
        }
        
    }

    /**
     * Runs in two animated phases: first the progress UI fades out and the success text fades in;
     * then, in the completion callback, the share panel is built, the mode becomes SHARE and the
     * thumbnail, buttons, message and panel animate into the share layout before the callback
     * runs.
     */
    public void showShareViewAnimated(final Runnable callback) {

        final JBSocialSaveView sSelf = this;

        // 실제 표시
        successDescriptionLayout.setVisibility(VISIBLE);
        successDescriptionWrapLayout.setVisibility(VISIBLE);

        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {

                valuesHolders.add(JBAnimator.getVVH(backgroundView, JBAnimator.getAlphaHolder(0.1f)));
                valuesHolders.add(JBAnimator.getVVH(descriptionTextView, JBAnimator.getAlphaHolder(0f)));
                valuesHolders.add(JBAnimator.getVVH(subDescriptionTextView, JBAnimator.getAlphaHolder(0f)));
                valuesHolders.add(JBAnimator.getVVH(progressView, JBAnimator.getAlphaHolder(0f)));
                valuesHolders.add(JBAnimator.getVVH(successDescriptionTextView, JBAnimator.getAlphaHolder(1)));

            }

            @Override
            public void animatorsCompleted(boolean finished) {

                // prepare shareView
                shareView = new JBSocialShareView(getContext(), !useShareEditButton);
                shareView.setOnShareClickedListener(sSelf);
                addView(shareView);
                JBViewUtil.layoutValue(shareView, getShareViewFrame(true));

                // Switched after the panel exists, because the SHARE branches of the frame getters
                // read shareView and would fail while it is null.
                viewMode = Mode.SHARE;

                // replace icons
                backButton.setImageDrawable(JBResource.getDrawable(getBackButtonDrawableName()));
                homeButton.setImageDrawable(JBResource.getDrawable(getHomeButtonDrawableName()));

                // The buttons are added here for the first time, at alpha 0, and faded in during
                // the second phase.
                addView(backButton);
                addView(homeButton);
                backButton.setAlpha(0);
                homeButton.setAlpha(0);

                // prepare thumbnail
                final ImageView animatingImageView = new ImageView(getContext());
                animatingImageView.setImageBitmap(processedThumbnail);

                RectF fitFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

                processedThumbnailView.setVisibility(INVISIBLE);    // 눈에 안보이는 상태로 놔두기. 애니메이션을 재현하기 위함.

                // Inserted at the real thumbnail's index so it draws at the same depth, under the
                // buttons and labels added later.
                addView(animatingImageView, indexOfChild(processedThumbnailView));
                JBViewUtil.layoutValue(animatingImageView, fitFrame);   // 임시 프레임 지정.

                // 오른쪽 위치 강제. 레이아웃 되었던 것을 이제 강제로 움직이게 만듬.
                JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

                if (shareEditButton != null) {
                    // The edit button starts centered on the thumbnail's old visible rect,
                    // invisible, and is moved to the new center in the second phase.
                    JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), new PointF(fitFrame.centerX(), fitFrame.centerY()));
                    shareEditButton.setAlpha(0);
                    shareEditButton.setVisibility(VISIBLE);
                }

                // LAST Animation
                JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> valuesHolders, List<Animator> animators) {

                        // Computed after the real view has been moved, so this is the target rect
                        // in the share layout, not the start rect captured above.
                        final RectF fitFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());

                        valuesHolders.add(JBAnimator.getVVH(backButton, JBAnimator.getAlphaHolder(1)));
                        valuesHolders.add(JBAnimator.getVVH(homeButton, JBAnimator.getAlphaHolder(1)));
                        valuesHolders.add(JBAnimator.getVVH(animatingImageView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(animatingImageView), fitFrame)));

                        valuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getAlphaHolder(1)));
                        // The message is animated both in alpha and to its SHARE-mode center,
                        // which getSuccessDescriptionViewCenter now takes from the thumbnail's new
                        // bottom edge.
                        valuesHolders.add(JBAnimator.getVVH(successDescriptionWrapLayout, JBAnimator.getViewToPointFOnParentHolder(successDescriptionWrapLayout, getSuccessDescriptionViewCenter())));

                        if (arrowView != null) {
                            valuesHolders.add(JBAnimator.getVVH(arrowView, JBAnimator.getAlphaHolder(0)));
                        }

                        if (normalThumbnailView != null) {
                            valuesHolders.add(JBAnimator.getVVH(normalThumbnailView, JBAnimator.getAlphaHolder(0)));
                        }

                        if (shareEditButton != null) {
                            valuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getViewToPointFOnParentHolder(shareEditButton, new PointF(fitFrame.centerX(), fitFrame.centerY()))));
                            valuesHolders.add(JBAnimator.getVVH(shareEditButton, JBAnimator.getAlphaHolder(1)));
                        }

                        if (shareView != null) {
                            // Slides the panel from its off-screen frame up to the bottom-aligned
                            // frame.
                            valuesHolders.add(JBAnimator.getVVH(shareView, JBAnimator.getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(false))));
                        }

                    }

                    @Override
                    public void animatorsCompleted(boolean finished) {
                        processedThumbnailView.setVisibility(VISIBLE);
                        removeView(animatingImageView);

                        if (callback != null) {
                            callback.run();
                        }
                    }
                });

                // Removed after the second animation has been started. It is already at alpha 0
                // from the first phase, and the field is left null; the layout methods skip it.
                removeView(descriptionTextView);
                descriptionTextView = null;

            }

        });

    }

}
