/*
 * Builds one wrap LinearLayout that holds a white rounded label and a small white oval, ordered by
 * the arrow option. It then sizes the whole guide to that wrap in onMeasure and lays the wrap out
 * at the guide's origin. The text and the arrow side are read from detailOptions each time they
 * are asked for.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;

import java.util.HashMap;

/**
 * The plain tap-here guide: a rounded label ("text" option, or the guide_tap_here string) with a
 * dot that points at the target, below the label or, with "arrowType" "right", beside it.
 */
public class GuideDefaultTapHereView extends GuideTapHereView {

    /**
     * Set by initSubviews; onMeasure and onLayout use mWrapView, so initSubviews must have run
     * before the guide is measured.
     */
    protected LinearLayout mWrapView;
    protected TextView mLabel;
    protected FrameLayout mArrowView;

    public GuideDefaultTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
    }

    protected String getText() {
        if (detailOptions.containsKey("text")) {
            // A "text" key wins even when its value is null, which leaves the label empty; a
            // non-String value throws ClassCastException here.
            return (String) detailOptions.get("text");
        }
        return GlobalResource.getString("guide_tap_here");
    }

    protected boolean isArrowRight() {
        // Any value other than the string "right", a missing key included, gives the vertical
        // layout.
        return "right".equals(detailOptions.get("arrowType"));
    }

    @Override
    protected void initSubviews() {
        mWrapView = new LinearLayout(getContext());
        // A horizontal row puts the dot beside the label and a vertical column puts it below;
        // centred gravity lines the two up on their middles.
        mWrapView.setOrientation(isArrowRight() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        mWrapView.setGravity(Gravity.CENTER);
        mWrapView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        GradientDrawable labelBackground = new GradientDrawable();
        labelBackground.setColor(Color.WHITE);
        labelBackground.setCornerRadius(GlobalResource.getPxInt(4));

        mLabel = new TextView(getContext());
        mLabel.setBackground(labelBackground);
        mLabel.setTextColor(Color.BLACK);
        mLabel.setTextSize(12);
        mLabel.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mLabel.setPadding(GlobalResource.getPxInt(8), GlobalResource.getPxInt(4), GlobalResource.getPxInt(8), GlobalResource.getPxInt(4));
        mLabel.setSingleLine(true);
        mLabel.setText(getText());
        mLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        GradientDrawable arrowBackground = new GradientDrawable();
        arrowBackground.setShape(GradientDrawable.OVAL);
        arrowBackground.setColor(Color.WHITE);

        // The dot is arrowLength square, with half of arrowLength as margin on every side, so its
        // slot in the wrap is twice arrowLength across. For example, 8 px gives an 8 px dot in a
        // 16 px slot.
        int arrowLength = GlobalResource.getPxInt(8);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowLength, arrowLength);
        arrowParams.setMargins(arrowLength / 2, arrowLength / 2, arrowLength / 2, arrowLength / 2);
        mArrowView = new FrameLayout(getContext());
        mArrowView.setBackground(arrowBackground);
        mArrowView.setLayoutParams(arrowParams);

        // With "right" the dot is added before the label, so it sits at the start of the row;
        // otherwise it follows the label and sits under it.
        if (isArrowRight()) {
            mWrapView.addView(mArrowView);
            mWrapView.addView(mLabel);
        } else {
            mWrapView.addView(mLabel);
            mWrapView.addView(mArrowView);
        }

        addView(mWrapView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // As the video guide: the parent's sizes are upper bounds for the label and dot, and the
        // guide reports their size, so it is placed right over its target.
        mWrapView.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        setMeasuredDimension(mWrapView.getMeasuredWidth(), mWrapView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The wrap is placed at the guide's top-left corner with the guide's measured size, which
        // onMeasure made equal to the wrap's own.
        mWrapView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
