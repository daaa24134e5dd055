/*
 * Builds one filter button for the capture screen on top of GLIOCaptureFilterButton. The
 * constructor stores the sizes, then init adds a dimmed icon overlay to contentLayout and resizes
 * nameLabel. setFilter fills the label and picks the overlay icon, and setSelected shows that
 * overlay only while the button is selected. Static helpers derive scale, padding, thumbnail and
 * label metrics from the filter button scale and, on phones, from the shorter side of the content
 * size. animateWithCompletion builds a short hop animation that runs a callback at its end.
 */
package com.privodex.rookie.capture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.ui.GLIOBorderedImageView;
import com.privodex.zlegacy.glio.capture.ui.theme.GLIOCaptureFilterButton;

public class CaptureFilterButton extends GLIOCaptureFilterButton {

    public GLIOBorderedImageView controlIconView;
    private AGSize layoutSize;
    private AGSize imageSize;

    /**
     * Adds 0.5 to the filter button scale, so a scale of 1.0 gives 1.5.
     */
    public static float filterButtonContentScale() {
        return getFilterButtonScale()-0.5f+1;
    }

    /**
     * Scales the pixel value of 8 and rounds down; for example 24 pixels at scale 1.2 gives
     * floor(28.8) = 28.
     */
    public static float filterButtonPadding() {
        return (float) Math.floor(GlobalResource.getPxInt(8.f) * getFilterButtonScale());
    }

    /**
     * Returns a square whose side is the pixel value of 55 times the filter button scale, rounded
     * down to whole pixels.
     */
    public static AGSize thumbnailSize() {
        int viewRectApltCorner = (int)Math.floor(GlobalResource.getPx(55.f) * getFilterButtonScale());
        return new AGSize(viewRectApltCorner, viewRectApltCorner);
    }

    // Capture Filter Name
    public static float nameLabelHeight() {

        float nameLabelFontSize;

        if (GlobalFeature.getScreenType().isPhone()) {

            // Uses the shorter side of the content size, so the result is the same in portrait and
            // landscape.
            float screenSize = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            // A shorter side equal to the pixel value of 370 fails the first test and passes the
            // second, so it yields the pixel value of 14.
            if (screenSize < GlobalResource.getPxInt(350)) {
                nameLabelFontSize = GlobalResource.getPx(13);
            } else if (screenSize < GlobalResource.getPxInt(400)) {
                nameLabelFontSize = GlobalResource.getPx(14);
            } else {
                nameLabelFontSize = GlobalResource.getPx(15);
            }
        } else {
            nameLabelFontSize = GlobalResource.getPx(13);
        }

        return nameLabelFontSize;
    }


    /**
     * Same banding as nameLabelHeight, giving the pixel values of 11, 11.5 or 12 on phones and 11
     * on other screens.
     */
    public static float nameLabelMarginBottom() {

        float nameLabelMarginBottom;

        if (GlobalFeature.getScreenType().isPhone()) {

            float screenSize = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            if (screenSize < GlobalResource.getPxInt(350)) {
                nameLabelMarginBottom = GlobalResource.getPx(11);
            } else if (screenSize < GlobalResource.getPxInt(400)) {
                nameLabelMarginBottom = GlobalResource.getPx(11.5f);
            } else {
                nameLabelMarginBottom = GlobalResource.getPx(12);
            }
        } else {
            nameLabelMarginBottom = GlobalResource.getPx(11);
        }
        
        return nameLabelMarginBottom;
    }


    /**
     * Same banding again, giving the pixel values of 11, 12 or 13 on phones and 11 elsewhere; init
     * applies this as the label text size.
     */
    public static float nameLabelFontSize() {

        float nameLabelFontSize;

        if (GlobalFeature.getScreenType().isPhone()) {
            float screenSize = GlobalFeature.getContentSize().width < GlobalFeature.getContentSize().height ? GlobalFeature.getContentSize().width : GlobalFeature.getContentSize().height;

            if (screenSize < GlobalResource.getPxInt(350)) {
                nameLabelFontSize = GlobalResource.getPx(11);
            } else if (screenSize < GlobalResource.getPxInt(400)) {
                nameLabelFontSize = GlobalResource.getPx(12);
            } else {
                nameLabelFontSize = GlobalResource.getPx(13);
            }
        } else {
            nameLabelFontSize = GlobalResource.getPx(11);
        }

        return nameLabelFontSize;
    }

    /**
     * 생성자 메서드
     *  - 초기화
     *
     * @param context 컨텍스트
     * @param layoutSize 레이아웃 사이즈
     * @param imageSize 썸네일 사이즈
     */
    public CaptureFilterButton(Context context, AGSize layoutSize, AGSize imageSize) {
        // init reads imageSize, so both fields are assigned after the super call and before init
        // runs.
        super(context, layoutSize, imageSize);

        this.layoutSize = layoutSize;
        this.imageSize = imageSize;

        init(context);
    }


    /**
     * 초기화
     *
     * @param context 컨텍스트
     */
    private void init(Context context) {

        // The overlay is sized exactly to the thumbnail, and its border bounds cover that same
        // full rectangle.
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(imageSize.width, imageSize.height);

        controlIconView = new GLIOBorderedImageView(context);
        controlIconView.setLayoutParams(para);
        controlIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        controlIconView.setBorderBounds(0.f, 0.f, imageSize.width, imageSize.height);
        // Alpha 153 of 255 tints the area behind the icon about 60% black.
        controlIconView.setBackgroundColor(
                Color.argb(153, 0, 0, 0)
        );
        controlIconView.setUseAlphaValue(false);
        contentLayout.addView(controlIconView);

        // Capture Filter Name
        LinearLayout.LayoutParams nameLabelLayoutParams = (LinearLayout.LayoutParams)nameLabel.getLayoutParams();
        nameLabelLayoutParams.width = GlobalResource.getPxInt(61);
        nameLabelLayoutParams.height = GlobalResource.getPxInt(13);
        // nameLabelFontSize already returns pixels, so the raw pixel unit avoids a second density
        // conversion.
        nameLabel.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameLabelFontSize());

        nameLabelLayoutParams.setMargins(0,GlobalResource.getPxInt(2),0,0);
        nameLabel.setLayoutParams(nameLabelLayoutParams);

    }

    /**
     * Boxes the int and stores it through the inherited Object tag setter, so getTag() returns an
     * Integer.
     */
    public void setTag(int tag) {
        super.setTag(Integer.valueOf(tag));
    }

    /**
     * Accepts null, which clears the label and uses the plain thumbnail icon. Only an exact,
     * case-sensitive name of NORMAL gets the check icon. The label shows the name upper-cased.
     */
    @Override
    public void setFilter(GLIOCaptureFilter filter) {

        if (this.filter != null) {
            this.filter = null;
        }

        if (filter != null) {
            this.filter = filter;
        } else {
            this.filter = null;
        }

        if (filter != null) {
            nameLabel.textView.setText(filter.name.toUpperCase());
        } else {
            nameLabel.textView.setText("");
        }

        if (filter != null && filter.name.equals("NORMAL")) {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_check_on"));
        } else {
            controlIconView.setImageDrawable(GlobalResource.getDrawable("camera_fx_thumb_on"));
        }


        // — refresh views
        refreshViews();
    }


    @Override
    public void setSelected(boolean selected) {

        // Calls super first, so isSelected() below reads the state just applied.
        super.setSelected(selected);

        // The thumbnail stays visible in both states. The overlay uses INVISIBLE rather than GONE,
        // so it keeps its place in the layout while hidden.
        thumbnailView.setVisibility(View.VISIBLE);
        if (isSelected()) {
            controlIconView.setVisibility(View.VISIBLE);
        } else {
            controlIconView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Returns the set without starting it, so the caller must start it. The button moves up by the
     * pixel value of 12 over 150 ms, then back to a translation of 0 over 210 ms, 360 ms in all.
     */
    public Animator animateWithCompletion(Runnable completion) {

        Animator animatorUp;
        Animator animatorDown;
        AnimatorSet animatorSet;

        animatorUp = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{
                GlobalAnimator.getTranslationYHolder(0.f, -GlobalResource.getPx(12.f))
        });
        animatorUp.setDuration(150);

        animatorDown = GlobalAnimator.getObjectAnimator(this, new PropertyValuesHolder[]{
                GlobalAnimator.getTranslationYHolder(0.f)
        });
        animatorDown.setDuration(210);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorUp, animatorDown);
        // Android also calls onAnimationEnd after a cancel, so completion runs then too; a null
        // completion is skipped.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (completion != null) {
                    completion.run();
                }
            }
        });

        return animatorSet;
    }


    private int getPointColor() {
        return 0xff3fb1dc;
    }

}
