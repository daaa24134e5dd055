/*
 * Draws a fixed-height header strip: a white background, a thin line along the top and bottom
 * edges, and an image centred in the strip. The constructor creates the children, adds them in
 * drawing order and sets the image. onLayout places them only when the bounds change.
 */
package com.privodex.rookie.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.zlegacy.control.ui.ControlViewGroup;

public class SettingAppBannersTitleControl extends ControlViewGroup {
    private static final String TAG = "BannersTitleControl";

    // Instance
    private View backgroundView;
    private View upperLineView, lowerLineView;
    private ImageView titleImageView;

    // Static
    public static int appBannersTitleViewHeight() {

        // The height is 43 units on phones and 49 otherwise. The constructor fixes the strip to
        // it.
        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(43);
        }
        return GlobalResource.getPxInt(49);
    }

    public static AGSize appBannersTitleViewSize(Rect bounds) {
        return new AGSize(bounds.width(), appBannersTitleViewHeight());
    }

    public SettingAppBannersTitleControl(Context context, Rect bounds) {
        super(context);
        // The size is set directly with no measure pass; onLayout reads it back to place every
        // child.
        setMeasuredDimension(bounds.width(), appBannersTitleViewHeight());
        setInteractionEnabled(true);
        initChildViews(context);

        // Add order is drawing order: the background first, the image next, and the two lines
        // drawn over both.
        addView(backgroundView);

        addView(titleImageView);

        addView(upperLineView);
        addView(lowerLineView);

        initTitle();
    }

    private void initChildViews(Context context) {
        backgroundView = new View(context);
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);

        upperLineView = new View(context);
        upperLineView.measure(0, 0);
        upperLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        lowerLineView = new View(context);
        lowerLineView.measure(0, 0);
        lowerLineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));


        titleImageView = new ImageView(context);
        // The image is measured exactly to the title size in advance. onLayout then lays it out at
        // that same size.
        titleImageView.measure(
                MeasureSpec.makeMeasureSpec(getTitleViewWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getTitleViewHeight(),MeasureSpec.EXACTLY)
        );
    }

    private void initTitle() {
        titleImageView.setImageDrawable(GlobalResource.getDrawable("iap_privodex"));
        titleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

            Rect upperLineRect = getUpperLineViewBounds();
            upperLineView.layout(upperLineRect.left, upperLineRect.top, upperLineRect.right, upperLineRect.bottom);

            Rect lowerLineRect = getLowerLineViewBounds();
            lowerLineView.layout(lowerLineRect.left, lowerLineRect.top, lowerLineRect.right, lowerLineRect.bottom);

            // Centres the image. A phone strip 360 wide and 43 tall with a 150 by 16 image gives
            // padLeft (360-150)/2 = 105 and padTop (43-16)/2 = 13, because integer division drops
            // the half.
            int padLeft = (getMeasuredWidth() - getTitleViewWidth()) / 2;
            int padTop = (getMeasuredHeight() - getTitleViewHeight()) / 2;

            titleImageView.layout(padLeft,padTop,padLeft+getTitleViewWidth(),padTop+getTitleViewHeight());
        }
    }

    // --------------------------------------------------------------------------------
    //
    //
    // Tools
    //
    //
    // --------------------------------------------------------------------------------

    private int getLineViewHeight() {
        // If half a unit scales to 0, both lines are kept at 1 pixel so they still show.
        int lineViewHeight = GlobalResource.getPxInt(.5f);
        if (lineViewHeight == 0) lineViewHeight = 1;

        return lineViewHeight;
    }

    private Rect getUpperLineViewBounds() {
        return new Rect(0, 0, getMeasuredWidth(), getLineViewHeight());
    }

    private Rect getLowerLineViewBounds() {
        return new Rect(0, getMeasuredHeight() - getLineViewHeight(), getMeasuredWidth(), getMeasuredHeight());
    }

    private int getTitleViewWidth() {
        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(150);
        }
        return GlobalResource.getPxInt(168);
    }
    private int getTitleViewHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(16);
        }
        return GlobalResource.getPxInt(18);
    }

}
