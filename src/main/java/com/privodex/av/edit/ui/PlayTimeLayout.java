/*
 * Shows a current and total playback time side by side, split by a small separator image, and
 * sizes itself by hand to fit the text. setTime formats both times, keeps the strings and calls
 * refreshViews. refreshViews measures the text with each view's paint, places the separator and
 * the total-time view by left margin, and writes the summed width into this view's own layout
 * params and measuredWidth. refreshLayout pins the view below the top of a GL layout's texture
 * rect through ConstraintLayout params, then runs refreshViews again. init builds the three child
 * views once, from every constructor.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.gl.GLLayout;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefFrameLayout;

/**
 * 재생 시간 layout
 *
 */

public class PlayTimeLayout extends RefFrameLayout {

    /**
     * Last formatted strings. They stay null until the first setTime, and refreshViews does
     * nothing while either is null.
     */
    protected String mCurrentString;
    protected String mTotalString;

    protected TextView mCurrentTimeView;
    protected TextView mTotalTimeView;
    protected ImageView mLineView;

    /**
     * Width written by the last refreshViews and returned by getLayoutMeasuredWidth; zero until
     * text has been set and measured.
     */
    protected int measuredWidth;

    // MARK: - Constructor

    public PlayTimeLayout(Context context) {
        super(context);
        init();
    }
    public PlayTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public PlayTimeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // MARK: - Life cycle

    private void init() {
        measuredWidth = 0;

        // 서체 color
        int fontColor = Color.WHITE;
        // Text shadow colour: black with alpha 0x3f out of 0xff, about 25% opaque.
        int fontShadowColor = Color.argb(0x3f, 0x00, 0x00, 0x00);

        // LineView layout params
        FrameLayout.LayoutParams lineViewLayoutParams = new FrameLayout.LayoutParams(getLineViewWidth(), getLineViewHeight());
        // The separator's size comes from the overridable getters at construction time, so
        // changing getLineViewWidth or getLineViewHeight changes it here. Only its left margin is
        // set later, in refreshViews.
        lineViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // LineView 설정
        mLineView = new ImageView(getContext());
        mLineView.setId(View.generateViewId());
        mLineView.setLayoutParams(lineViewLayoutParams);
        mLineView.setImageDrawable(GlobalResource.getDrawable("preview_time"));
        // Children are added as separator, current time, total time, and a FrameLayout draws later
        // children on top.
        this.addView(mLineView);

        // CurrentTime TextView layout params
        FrameLayout.LayoutParams currentTimeLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // current time 설정
        mCurrentTimeView = new TextView(getContext());
        mCurrentTimeView.setId(View.generateViewId());
        // The current-time view never gets a left margin, so its text starts at this layout's left
        // edge.
        mCurrentTimeView.setLayoutParams(currentTimeLayoutParams);
        mCurrentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        mCurrentTimeView.setTextColor(fontColor);
        mCurrentTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mCurrentTimeView.setSingleLine(true);
        mCurrentTimeView.setIncludeFontPadding(false);
        mCurrentTimeView.setShadowLayer(3, 0, 0, fontShadowColor);
        this.addView(mCurrentTimeView);

        // TotalTime TextView layout params
        FrameLayout.LayoutParams totalTimeLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        // total time 설정
        mTotalTimeView = new TextView(getContext());
        mTotalTimeView.setId(View.generateViewId());
        mTotalTimeView.setLayoutParams(totalTimeLayoutParams);
        mTotalTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        mTotalTimeView.setTextColor(fontColor);
        mTotalTimeView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        mTotalTimeView.setSingleLine(true);
        mTotalTimeView.setIncludeFontPadding(false);
        mTotalTimeView.setShadowLayer(3, 0, 0, fontShadowColor);
        this.addView(mTotalTimeView);

        // Lets children draw past this layout's bounds, which refreshViews sets from measured text
        // widths and margins only.
        this.setClipChildren(false);
    }

    /**
     * Wraps the raw values in Time; Time decides how the doubles are read.
     */
    public void setTime(double currentTime, double totalTime) {
        setTime(new Time(currentTime), new Time(totalTime));
    }

    /**
     * Both arguments must be non-null. Both strings are replaced before refreshViews runs, so the
     * pair is measured together.
     */
    public void setTime(Time currentTime, Time totalTime) {
        // 문자 표시 설정
        mCurrentString = currentTime.toTimeString(Time.TimeStringType.TIME_FORMAT);
        mTotalString = totalTime.toTimeString(Time.TimeStringType.TIME_FORMAT);

        // 문자 변경
        mCurrentTimeView.setText(mCurrentString);
        mTotalTimeView.setText(mTotalString);

        refreshViews();
    }

    // MARK: - Layout

    protected int getLayoutMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * All sizes go through GlobalResource.getPxInt. This one is added below the texture rect's top
     * in refreshLayout.
     */
    protected int getTopMargin() {
        return GlobalResource.getPxInt(8);
    }

    protected int getLineViewWidth() {
        return GlobalResource.getPxInt(4);
    }
    protected int getLineViewHeight() {
        return GlobalResource.getPxInt(14);
    }
    /**
     * Gap on each side of the separator, so it is counted twice in the total width.
     */
    protected int getLineViewHorizontalMargin() {
        return GlobalResource.getPxInt(5);
    }

    // MARK:- Refresh

    public void refreshViews() {
        if (mCurrentString == null || mTotalString == null) {
            return;
        }

        // measureText returns a float and the cast truncates it, so each width can be up to one
        // pixel under the drawn text.
        int currentMeasuredWidth = (int)mCurrentTimeView.getPaint().measureText(mCurrentString);
        int totalMeasuredWidth = (int)mTotalTimeView.getPaint().measureText(mTotalString);

        // 전체 넓이 계산
        int totalWidth = (currentMeasuredWidth + getLineViewWidth() + totalMeasuredWidth) + (getLineViewHorizontalMargin() * 2);

        // 구분자 마진 계산
        int lineViewMargin = (totalWidth - getLineViewWidth()) / 2;

        // 구분자 위치 설정
        FrameLayout.LayoutParams lineViewLayoutParams = (FrameLayout.LayoutParams) mLineView.getLayoutParams();
        // Example: current 40 px, total 40 px, separator 4 px, gap 5 px. totalWidth = 40 + 4 + 40
        // + 10 = 94. The separator's left margin is (94 - 4) / 2 = 45, centring it on the whole
        // width, and the total view's margin below is 94 - 40 = 54.
        lineViewLayoutParams.leftMargin = lineViewMargin;
        mLineView.setLayoutParams(lineViewLayoutParams);

        // 현재 시간 위치 설정
        FrameLayout.LayoutParams currentTimeLayoutParams = (FrameLayout.LayoutParams) mCurrentTimeView.getLayoutParams();
        // The params are set back unchanged, so the current-time view stays at margin 0.
        mCurrentTimeView.setLayoutParams(currentTimeLayoutParams);

        // 전체 시간 위치 설정
        FrameLayout.LayoutParams totalTimeLayoutParams = (FrameLayout.LayoutParams) mTotalTimeView.getLayoutParams();
        totalTimeLayoutParams.leftMargin = totalWidth - totalMeasuredWidth;
        mTotalTimeView.setLayoutParams(totalTimeLayoutParams);

        // 전체 넓이 설정
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // This view must already have layout params from its parent. getLayoutParams returns null
        // before that, and this line would then throw.
        layoutParams.width = totalWidth;
        this.setLayoutParams(layoutParams);

        measuredWidth = totalWidth;
    }

    public void refreshLayout(GLLayout textureLayout) {

        // Example: a texture rect top of 120.7 and a getTopMargin of 16 px give a top margin of
        // 120 + 16 = 136.
        int topMargin = ((int)textureLayout.getTextureViewRect().top()) + getTopMargin();

        // The cast requires a ConstraintLayout parent. With start and end both tied to the texture
        // layout, ConstraintLayout centres this view horizontally over it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = topMargin;
        layoutParams.topToTop = textureLayout.getId();
        layoutParams.startToStart = textureLayout.getId();
        layoutParams.endToEnd = textureLayout.getId();
        setLayoutParams(layoutParams);

        // Runs refreshViews again so the width is written onto the params just set.
        refreshViews();
    }

}
