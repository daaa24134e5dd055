/*
 * Builds a capture layout button on GLIOCaptureLayoutButton that shows a small frame icon for
 * known layouts and carries a hidden round badge. The constructor runs init to create the badge.
 * setLayout swaps the icon before passing the layout to the superclass, and
 * refreshHighlightedSelected dims the icon while the button is neither selected nor pressed.
 */
package com.privodex.rookie.capture.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.function.layout.Layout;
import com.privodex.zlegacy.glio.capture.ui.layout.GLIOCaptureLayoutButton;

public class CaptureLayoutButton extends GLIOCaptureLayoutButton {

    private static String TAG = CaptureLayoutButton.class.getSimpleName();

    private ImageView nameView;

    private ShapeDrawable badgeDrawable;
    private ImageView badgeView;

    public CaptureLayoutButton(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {

        // The badge drawable is built once and then reused. It is a filled, anti-aliased circle of
        // the pixel value of 8 in the point colour.
        int badgeViewSize = GlobalResource.getPxInt(8.f);
        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(badgeViewSize);
            badgeDrawable.setIntrinsicHeight(badgeViewSize);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(badgeViewSize, badgeViewSize);

        badgeView = new ImageView(context);
        // The badge starts hidden, and no method in this class makes it visible.
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(badgeLayoutParams);

        addView(badgeView);
    }

    @Override
    public void setLayout(Layout layout) {
        
        // Removes the previous icon first, so repeated calls never stack icons.
        if (nameView != null) {

            removeView(nameView);
            nameView = null;
        }

        // Only the exact names Basic_01 and Square_01 get an icon; any other name leaves nameView
        // null.
        if (layout.name.equals("Basic_01")) {

            nameView = new ImageView(getContext());
            nameView.setImageResource(GlobalResource.getId("drawable", "camera_frame_portrait_on"));
            // Index 0 makes the icon the first child drawn, so it sits beneath the badge.
            addView(nameView, 0);

        } else if (layout.name.equals("Square_01")) {

            nameView = new ImageView(getContext());
            nameView.setImageResource(GlobalResource.getId("drawable", "camera_frame_square_on"));
            addView(nameView, 0);
        }

        if (nameView != null) {

            int size = GlobalResource.getPxInt(20);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            // The icon is a centred square of the pixel value of 20.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nameView.setLayoutParams(layoutParams);
        }

        super.setLayout(layout);
    }


    @Override
    public void refreshHighlightedSelected() {

        super.refreshHighlightedSelected();

        if (nameView != null) {

            // Full opacity while selected or pressed, half opacity otherwise.
            boolean isOn = isSelected() || isPressed();
            nameView.setAlpha(isOn ? 1.f : 0.5f);
        }
    }

    /**
     * Sets the inherited shown flag, then redraws through refreshViews.
     */
    public void setShown(boolean shown) {

        this.shown = shown;

        refreshViews();
    }

    private int getPointColor() {
        return 0xff3fb1dc;
    }
}
