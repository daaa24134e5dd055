/*
 * Builds one fixed-size thumbnail button: a square thumbnail stacked above a one-line text label,
 * plus an overlay icon view laid over the thumbnail area that shows only while the button is
 * selected. The static size helpers return the dimensions the constructor caches and lays out
 * with, and the list layout reads the same sizes. The corner radius flag is read only during
 * construction, so it must be set before buttons are created. The class also supplies a two-step
 * bounce animator for a given view.
 */
package com.privodex.ui.thumbnail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.privodex.zlegacy.control.ui.ControlBaseLayout;
import com.privodex.zlegacy.glio.capture.ui.GLIOBorderedImageView;

public class ThumbnailItemButton extends ControlBaseLayout {

    @SuppressWarnings("unused")
    private final static String TAG = "FilterButton";

    public Object item;

    public GLIOBorderedImageView thumbnailView;
    public GLIOBorderedImageView controlIconView;
    public TextAutoResizeLayout nameLabel;
    public RelativeLayout contentLayout;

    private boolean release = false;

    private AGSize itemSize;
    private AGSize thumbnailSize;
    private AGSize textSize;

    public static float itemButtonScale;

    /**
     * Read only inside init, so changing it affects buttons built afterwards and leaves existing
     * buttons as they are.
     */
    public static boolean staticCornerRadiusEnabled = true;

    /**
     * Width is the thumbnail width alone, and height is thumbnail height plus label height. The
     * label's own width is not part of the result.
     */
    public static AGSize getItemButtonSize() {
        AGSize thumbnailSize = ThumbnailItemButton.getThumbnailSize();
        AGSize textSize = ThumbnailItemButton.getTextLabelSize();

        return new AGSize(thumbnailSize.width, thumbnailSize.height + textSize.height);
    }

    public static AGSize getThumbnailSize() {
        // Floored to whole pixels. getItemButtonScale returns 1.0f, so the side is
        // floor(getPx(52)).
        int size = (int) Math.floor(GlobalResource.getPx(52) * getItemButtonScale());
        return new AGSize(size, size);
    }

    public static AGSize getTextLabelSize() {
        return new AGSize(GlobalResource.getPxInt(52), GlobalResource.getPxInt(12));
    }

    public static void registerCornerRadiusEnabled(boolean registerValue) {
        staticCornerRadiusEnabled = registerValue;
    }

    public ThumbnailItemButton(Context context) {
        super(context);

        // Cached here so the measure call and init share the same sizes.
        itemSize = getItemButtonSize();

        // EXACTLY specs fix the measured size to the item size before any child exists.
        this.measure(MeasureSpec.makeMeasureSpec(itemSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemSize.height, MeasureSpec.EXACTLY));

        // set thumbnail size
        thumbnailSize = getThumbnailSize();

        // set label size
        textSize = getTextLabelSize();

        // With clipping off, children can draw outside this layout's bounds.
        this.setClipChildren(false);

        this.init(context);
    }

    private void init(Context context) {

        this.setViewAlignment(ControlBaseLayout.ViewAlignment.FILL);
        this.setClipChildren(false);

        // make content layout
        contentLayout = new RelativeLayout(context);
        contentLayout.setClipChildren(false);

        this.addView(contentLayout);

        // make button layout
        ViewGroup.LayoutParams buttonLayoutParams = new ViewGroup.LayoutParams(
                itemSize.width,
                itemSize.height);

        // Stacks the thumbnail above the label. Its own children are clipped to the item size.
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setClipChildren(true);

        LinearLayout.LayoutParams thumbnailViewParams = new LinearLayout.LayoutParams(
                thumbnailSize.width,
                thumbnailSize.height);

        // setup thumbnail
        thumbnailView = new GLIOBorderedImageView(context);
        thumbnailView.setUseAlphaValue(false);
        thumbnailView.setLayoutParams(thumbnailViewParams);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A 3-unit corner radius is applied only when the static flag is on. The overlay and its
        // background below follow the same rule.
        if (staticCornerRadiusEnabled) {
            thumbnailView.setCornerRadius(GlobalResource.getPxInt(3));
        }

        // set filter name label text
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                textSize.width,
                textSize.height);

        nameLabel = new TextAutoResizeLayout(context);
        nameLabel.setId(GlobalControl.generateViewId());

        nameLabel.textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        nameLabel.textView.setTextSize(this.getNameLabelFontSize());
        nameLabel.textView.setTextColor(Color.WHITE);
        nameLabel.textView.setSingleLine(true);
        nameLabel.textView.setIncludeFontPadding(false);
        // Bottom alignment places the text at the lower edge of the 12-unit-high label area.
        nameLabel.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.BOTTOM);
        nameLabel.setLayoutParams(textLayoutParams);
        nameLabel.setClipChildren(false);

        buttonLayout.addView(thumbnailView);
        buttonLayout.addView(nameLabel);

        contentLayout.addView(buttonLayout);

        // make others
        GradientDrawable roundedBackgroundDrawable = new GradientDrawable();
        if (staticCornerRadiusEnabled) {
            roundedBackgroundDrawable.setCornerRadius(
                    GlobalResource.getPxInt(3));
        }
        roundedBackgroundDrawable.setColor(Color.BLACK);
        // 153 of 255 gives a black background at 60% opacity behind the icon.
        roundedBackgroundDrawable.setAlpha(153);

        RelativeLayout.LayoutParams controlIconViewParams = new RelativeLayout.LayoutParams(
                thumbnailSize.width,
                thumbnailSize.height);

        // Added to contentLayout after buttonLayout, so it draws on top of it. Its size matches
        // the thumbnail, so it covers the thumbnail exactly.
        controlIconView = new GLIOBorderedImageView(context);
        controlIconView.setLayoutParams(controlIconViewParams);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0, 0, thumbnailSize.width, thumbnailSize.height);
        controlIconView.setBackground(roundedBackgroundDrawable);
        controlIconView.setUseAlphaValue(false);
        if (staticCornerRadiusEnabled) {
            controlIconView.setCornerRadius(GlobalResource.getPxInt(3));
        }
        controlIconView.setSelected(false);
        // Hidden until setSelected(true).
        controlIconView.setVisibility(View.INVISIBLE);

        contentLayout.addView(controlIconView);
    }

    /**
     * The thumbnail is forced visible on every call. The overlay's visibility follows the selected
     * state read back after super.setSelected.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        thumbnailView.setVisibility(View.VISIBLE);

        if (isSelected()) {
            controlIconView.setVisibility(View.VISIBLE);
        } else {
            controlIconView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty hook that setSelectedImageDrawable calls after swapping the overlay image.
     */
    public void refreshViews() { }

    public void setSelectedImageDrawable(Drawable drawable) {
        controlIconView.setImageDrawable(drawable);
        this.refreshViews();
    }

    public void setLabelText(String text) {
        nameLabel.textView.setText(text);
    }

    public int getNameLabelOffsetY() {
        return GlobalResource.getPxInt(0);
    }

    private float getNameLabelFontSize() {
        return GlobalResource.getPx(9.5f);
    }

    private int getPointColor() {
        return 0xff3fb1dc; // = 255,63,177,220
    }

    /**
     * Uses the default durations: 0.15 s up and 0.21 s down.
     */
    public Animator getAnimateWithCompletion(final View targetView, final Runnable completionRunnable) {
        return getAnimateWithCompletion(targetView, 0.15f, 0.21f, completionRunnable);
    }

    /**
     * Returns an AnimatorSet typed as Animator, and the list layout casts it back. Durations are
     * given in seconds and converted to milliseconds, so 0.15f becomes 150 ms. The animator is not
     * started here.
     */
    public Animator getAnimateWithCompletion(final View targetView, final float topDuration, final float bottomDuration, final Runnable completionRunnable) {

        Animator animator;

        // The first step moves translation Y from 0 to minus getPx(12), lifting the view upward.
        Animator upAnimator = GlobalAnimator.getObjectAnimator(targetView,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0, -GlobalResource.getPx(12))});

        upAnimator.setDuration((long) (topDuration * 1000));

        // The second step brings translation Y back to 0.
        Animator downAnimator = GlobalAnimator.getObjectAnimator(targetView,
                new PropertyValuesHolder[]{GlobalAnimator.getTranslationYHolder(0)});

        downAnimator.setDuration((long) (bottomDuration * 1000));

        AnimatorSet animatorSet = new AnimatorSet();
        // Runs up, then down, never both at once.
        animatorSet.playSequentially(upAnimator, downAnimator);
        animator = animatorSet;

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // A null completion is allowed and is skipped.
                if (completionRunnable != null) {
                    completionRunnable.run();
                }
            }
        });

        return animator;
    }

    /**
     * Runs the completion at once with no animation.
     */
    public void animate(Runnable completionRunnable) {

        if (completionRunnable != null) {
            completionRunnable.run();
        }
    }

    public static float getItemButtonScale() {
        return 1.0f;
    }
}
