/*
 * Shows a current time label and a total time label on either side of a thin white divider line
 * inside a frame. setTime rounds both second values, formats them through Time, writes the strings
 * into the two TextViews and then calls refreshLayout. refreshLayout places all three children by
 * left and top margins computed from the frame's size and from the protected geometry hooks, which
 * subclasses can override. The current label is right-aligned against the line by measuring the
 * text setTime last stored, so setTime supplies the strings that refreshLayout measures.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefFrameLayout;

public class ClockLayout extends RefFrameLayout {

    /**
     * Divider between the two labels; its size and position are rebuilt in refreshLayout from the
     * getLineView hooks.
     */
    protected View mLineView;

    protected TextView mCurrentTimeView;
    protected TextView mTotalTimeView;

    /**
     * Last formatted strings, kept so refreshLayout can measure the current label's pixel width.
     */
    protected String mCurrentString;
    protected String mTotalString;

    public ClockLayout(Context context) {
        super(context);
        init(null);
    }

    public ClockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ClockLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Starting size only; refreshLayout replaces these params with ones built from
        // getLineViewWidth and getLineViewHeight.
        FrameLayout.LayoutParams layoutParams = new LayoutParams(GlobalResource.getPxInt(1), GlobalResource.getPxInt(6));

        mLineView = new View(getContext());
        mLineView.setId(View.generateViewId());
        mLineView.setLayoutParams(layoutParams);
        mLineView.setBackgroundColor(Color.WHITE);
        mLineView.setAlpha(0.65f);
        addView(mLineView);

        mCurrentTimeView = new TextView(getContext());
        mCurrentTimeView.setId(View.generateViewId());
        // Plain ViewGroup params for now; refreshLayout swaps in FrameLayout params that carry the
        // left margin.
        mCurrentTimeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCurrentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
        mCurrentTimeView.setTextColor(Color.WHITE);
        mCurrentTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mCurrentTimeView.setSingleLine(true);
        mCurrentTimeView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mCurrentTimeView);

        mTotalTimeView = new TextView(getContext());
        mTotalTimeView.setId(View.generateViewId());
        mTotalTimeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTotalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
        mTotalTimeView.setTextColor(Color.WHITE);
        mTotalTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        mTotalTimeView.setSingleLine(true);
        mTotalTimeView.setGravity(Gravity.CENTER_VERTICAL);
        // Only the total label is dimmed, so the current time stands out from it.
        mTotalTimeView.setAlpha(0.7f);
        addView(mTotalTimeView);
    }

    public void setTime(double currentPosition, double totalSeconds) {
        // Rounds to the nearest whole second before formatting, e.g. 12.6 gives 13 and 12.4 gives
        // 12.
        double currentSeconds = Math.round(currentPosition);
        double totalTime = Math.round(totalSeconds);

        Time currentTime = new Time(currentSeconds);
        Time totalTimeObj = new Time(totalTime);

        // 현재 작업 영상 영역 밖에서의 음수값은 예외처리
        if (currentTime.getSeconds() < 0) {
            mCurrentString = "00:00";
        } else {
            mCurrentString = currentTime.toTimeString(Time.TimeStringType.TIME_FORMAT);
        }
        // The total has no negative check and is formatted as given.
        mTotalString = totalTimeObj.toTimeString(Time.TimeStringType.TIME_FORMAT);

        mCurrentTimeView.setText(mCurrentString);
        mTotalTimeView.setText(mTotalString);

        // The current label's width depends on its text, so positions are recomputed on every time
        // change.
        refreshLayout();
    }

    /**
     * Returns a raw pixel count, unlike the other hooks, which convert through GlobalResource.
     */
    protected int getLineViewWidth() {
        return 1;
    }

    protected int getLineViewHeight() {
        return GlobalResource.getPxInt(6);
    }

    protected int getLineViewLeftMargin() {
        return GlobalResource.getPxInt(1);
    }

    protected int getLineViewTopMargin() {
        return GlobalResource.getPxInt(1);
    }

    protected int getTimeViewHorizontalMargin() {
        return GlobalResource.getPxInt(1.5f);
    }

    public void refreshLayout() {

        int baseViewWidth;
        int baseViewHeight;

        // Sizes requested in the layout params win over the measured size; the measured size is
        // used only when no params are attached.
        if (getLayoutParams() != null) {
            baseViewWidth = getLayoutParams().width;
            baseViewHeight = getLayoutParams().height;
        } else {
            baseViewWidth = getMeasuredWidth();
            baseViewHeight = getMeasuredHeight();
        }

        // Integer division floors, so an odd remainder leaves the extra pixel on the right, e.g.
        // (100-1)/2 = 49.
        int blankLineViewLeftMargin = (baseViewWidth - getLineViewWidth()) / 2;
        int blankLineViewTopMargin = (baseViewHeight - getLineViewHeight()) / 2;

        int lineViewLeftMargin = blankLineViewLeftMargin + getLineViewLeftMargin();
        int lineViewTopMargin = blankLineViewTopMargin + getLineViewTopMargin();

        // First x to the right of the line, where the total label's gap starts.
        int totalTimeStartLeftMargin = lineViewLeftMargin + getLineViewWidth();

        FrameLayout.LayoutParams lineViewLayoutParams = new LayoutParams(getLineViewWidth(), getLineViewHeight());
        lineViewLayoutParams.leftMargin = lineViewLeftMargin;
        lineViewLayoutParams.topMargin = lineViewTopMargin;
        mLineView.setLayoutParams(lineViewLayoutParams);

        // Float text width is truncated to whole pixels.
        int currentTextWidth = (int) (mCurrentTimeView.getPaint().measureText(mCurrentString));

        FrameLayout.LayoutParams currentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Puts the label's right edge one gap plus one line width left of the line's left edge.
        currentLayoutParams.leftMargin = lineViewLeftMargin - currentTextWidth - getTimeViewHorizontalMargin() - getLineViewWidth();
        mCurrentTimeView.setLayoutParams(currentLayoutParams);

        FrameLayout.LayoutParams totalLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The total label starts one gap past the line's right edge.
        totalLayoutParams.leftMargin = totalTimeStartLeftMargin + getTimeViewHorizontalMargin();
        mTotalTimeView.setLayoutParams(totalLayoutParams);
    }
}
