/*
 * A frame layout that can paint a left-to-right gradient background with rounded corners. init
 * gives the view an id if it has none and applies the gradient built from getGradientColors. That
 * method returns null here, so this class sets no background until setGradientDrawable is called.
 * Subclasses supply colors and radius by overriding getGradientColors and getCornerRadius.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefFrameLayout;

public class TrimmerOverlayLayout extends RefFrameLayout {



    //////////////////////////////////////////////
    //
    // Create
    //
    //////////////////////////////////////////////

    public TrimmerOverlayLayout(Context context) {
        super(context);
        // Each constructor runs init, so the id and the optional background are set however the
        // view is created.
        init();
    }

    public TrimmerOverlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrimmerOverlayLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {

        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        GradientDrawable gradientDrawable = getGradientDrawable();

        if (gradientDrawable != null) {
            setBackground(gradientDrawable);
        }
    }

    //////////////////////////////////////////////
    //
    // Setter
    //
    //////////////////////////////////////////////

    /**
     * GradientDrawable 를 설정한다.
     * @param gradientColors Drawable 컬러 설정값.
     */
    public void setGradientDrawable(int[] gradientColors) {

        // With null colors the current background is left unchanged.
        if (gradientColors == null) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        // The radius is passed as raw pixels, with no density conversion.
        gradientDrawable.setCornerRadius(getCornerRadius());

        setBackground(gradientDrawable);
    }

    /**
     * GradientDrawable 를 생성한다.
     * @return GradientDrawable
     */
    public GradientDrawable getGradientDrawable() {

        GradientDrawable gradientDrawable = null;

        int[] colors = getGradientColors();

        if (colors != null) {

            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradientDrawable.setCornerRadius(getCornerRadius());
        }

        return gradientDrawable;
    }

    //////////////////////////////////////////////
    //
    // Getter
    //
    //////////////////////////////////////////////

    public int getCornerRadius() {
        // A raw pixel value of 8, the same on all screen densities.
        return 8;
    }

    public int[] getGradientColors() {
        return null;
    }
}
