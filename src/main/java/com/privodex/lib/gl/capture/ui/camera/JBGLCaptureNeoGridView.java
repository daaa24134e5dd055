/*
 * Draws a rule-of-thirds guide over the view's visible rectangle: two horizontal and two vertical
 * lines, each built from three thin segment views. showGridView places the segments at the
 * one-third and two-thirds positions. hideGridView parks them 2 px beyond the edges. onLayout
 * re-runs the visible placement whenever the view's bounds change, unless linesHidden is set. The
 * show and hide variants combine placement with visibility and a 250 ms alpha fade.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureNeoGridView extends RelativeLayout {

    private final String TAG = "JBGLCaptureNeoGridView";

    /**
     * Set only by setLinesHidden; while true, onLayout stops repositioning the segments, and
     * hide() leaves it unchanged.
     */
    public boolean linesHidden;

    /**
     * Horizontal segments: indexes 0–2 form the upper line and 3–5 the lower one, each running
     * left to right.
     */
    private View[] widthView;
    /**
     * Vertical segments: indexes 0–2 form the left line and 3–5 the right one, each running top to
     * bottom.
     */
    private View[] heightView;

    public JBGLCaptureNeoGridView(Context context) {

        super(context);

        initView(context);
    }

    public Rect getCropBounds() {

        Rect cropBoundsOnScreen;
        Rect cropBounds;

        cropBoundsOnScreen = new Rect();
        getGlobalVisibleRect(cropBoundsOnScreen);
        cropBounds = new Rect();
        // This is the visible area in this view's own coordinates, and every placement below is
        // measured against it.
        getLocalVisibleRect(cropBounds);

        return cropBounds;
    }

    /**
     * 그리드 선을 분리 시키는 unit 개수를 리턴한다.
     * getLinesCount() 와 한 쌍으로 사용 된다.
     *
     * @return 선 하나를 나누는 조각 개수
     */
    public int getLineDividedCount() {

        return 3;
    }

    /**
     * 가로와 세로에 존재하는 선의 개수를 리턴한다.
     *
     * @return 한 방향의 선 개수
     */
    public int getLinesCount() {

        return 2;
    }

    /**
     * widthView 와 heightView 배열 각각의 크기(선 조각 개수)를 리턴한다.
     *
     * @return 선 조각 개수
     */
    public int getTotalUnitLinesCount() {

        // 2 × 3 = 6, the length of each segment array.
        return getLinesCount() * getLineDividedCount();
    }

    /**
     * 파라미터 index 로 heightView 를 리턴한다.
     *
     * @param index 조각 위치
     * @return 해당 heightView
     */
    public View heightViewAtIndex(int index) {

        // Valid indexes are 0 to getTotalUnitLinesCount() - 1; any other index throws
        // ArrayIndexOutOfBoundsException.
        return heightView[index];
    }

    /**
     * grid view 를 숨긴다.
     */
    public void hide() {

        setVisibility(INVISIBLE);
        // Besides hiding the view, this moves the segments to the edges; show() returns them to
        // the grid positions.
        hideGridView();
    }

    public void hideAnimatedWithCompletion(final Runnable completion) {

        // Visibility becomes INVISIBLE only when the 250 ms fade ends. Alpha is left at 0 until
        // show() or showAnimatedWithCompletion restores it. completion may be null.
        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 1, 0);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setVisibility(INVISIBLE);

                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    /**
     * 선 조각들을 crop 영역 바깥 가장자리로 옮긴다.
     */
    public void hideGridView() {

        // 모든 측정을 boundingBound 로 한다.
        Rect boundingBound = getCropBounds();

        // This divides integers: for a width of 1000, wunit is 333 and the three segments span 999
        // px, whereas showGridView divides in float.
        float wunitHidden = boundingBound.width() / 3;
        float wunitVisible = (boundingBound.width() * 2) / 3;
        float wunit = boundingBound.width() / getLineDividedCount();

        float hunitHidden = boundingBound.height() / 3;
        float hunitVisible = (boundingBound.height() * 2) / 3;
        float hunit = boundingBound.height() / getLineDividedCount();

        // 선 두께
        int px = JBResource.getPxInt(1);

        // The first three horizontal segments go 2 px above the top edge and the rest 2 px below
        // the bottom edge.
        for(int i=0; i<getTotalUnitLinesCount(); i++){

            if (i < getLineDividedCount()) {

                widthView[i].getLayoutParams().width = (int) wunit;
                widthView[i].getLayoutParams().height = px;
                // i % 3 is the segment's place within its line; e.g. i = 4 gives 1, so x = left +
                // wunit.
                widthView[i].setX(boundingBound.left + (i % getLineDividedCount()) * wunit);
                widthView[i].setY(boundingBound.top - 2);

            } else {

                widthView[i].getLayoutParams().width = (int) wunit;
                widthView[i].getLayoutParams().height = px;
                widthView[i].setX(boundingBound.left + (i % getLineDividedCount()) * wunit);
                widthView[i].setY(boundingBound.top + boundingBound.height() + 2);
            }

            // The layout params were edited in place, so the new size only applies after a layout
            // pass.
            widthView[i].requestLayout();
        }

        // The first three vertical segments sit 2 px left of the rectangle and the rest 2 px right
        // of it.
        for(int i=0; i<getTotalUnitLinesCount(); i++) {

            if(i < getLineDividedCount()){

                heightView[i].getLayoutParams().width = px;
                heightView[i].getLayoutParams().height = (int) hunit;
                heightView[i].setX(boundingBound.left - 2);
                heightView[i].setY(boundingBound.top + (i % getLineDividedCount()) * hunit);

            } else {

                heightView[i].getLayoutParams().width = px;
                heightView[i].getLayoutParams().height = (int) hunit;
                heightView[i].setX(boundingBound.left + boundingBound.width() + 2);
                heightView[i].setY(boundingBound.top + (i % getLineDividedCount()) * hunit);
            }

            heightView[i].requestLayout();
        }

        invalidate();
    }

    /**
     * 가로, 세로 선 조각 뷰들을 생성하고 색상을 지정한 뒤 추가한다.
     */
    public void initView(Context context) {

        // White at alpha 102 of 255, about 40 % opaque.
        int lineColor = Color.argb(102, 255, 255, 255);

        widthView = new View[getTotalUnitLinesCount()];
        heightView = new View[getTotalUnitLinesCount()];

        for(int i=0; i<getTotalUnitLinesCount(); i++){

            // This runs from the constructor before any measure pass, so getMeasuredWidth() is 0
            // and each segment starts at 0 × 1 px until a placement method sizes it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getMeasuredWidth(), 1);

            widthView[i] = new View(context);
            widthView[i].setBackgroundColor(lineColor);
            widthView[i].setLayoutParams(layoutParams);
            addView(widthView[i]);
        }

        for(int i=0; i<getTotalUnitLinesCount(); i++){

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, getMeasuredWidth());

            heightView[i] = new View(context);
            heightView[i].setBackgroundColor(lineColor);
            heightView[i].setLayoutParams(layoutParams);
            addView(heightView[i]);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // This reacts only to changes in this view's own bounds, so the grid follows resizes;
        // setLinesHidden(true) turns it off.
        if (changed && !linesHidden) {
            refreshViews();
        }
    }

    /**
     * grid 선들의 위치를 다시 잡는다.
     */
    public void refreshViews() {

        showGridView();
    }

    /**
     * 선 조각들의 표시 여부를 설정한다.
     *
     * @param hidden 숨김 여부
     */
    public void setLinesHidden(boolean hidden) {

        // Only segment visibility changes; positions stay where the last placement put them.
        linesHidden = hidden;

        for(int i=0; i<getTotalUnitLinesCount(); i++){

            if (hidden) {

                widthView[i].setVisibility(INVISIBLE);
                heightView[i].setVisibility(INVISIBLE);

            } else {

                widthView[i].setVisibility(VISIBLE);
                heightView[i].setVisibility(VISIBLE);
            }
        }
    }

    public void show() {

        setVisibility(VISIBLE);
        // This is needed because hideAnimatedWithCompletion leaves alpha at 0.
        setAlpha(1);
        showGridView();
    }

    public void showAnimatedWithCompletion(final Runnable completion) {

        // The view is made visible and placed before the fade, so the lines appear in position
        // from the first frame.
        setVisibility(VISIBLE);
        showGridView();

        // The fade starts from 0 whatever the current alpha is, so an already shown grid jumps to
        // transparent first.
        Animator animator = JBAnimator.getObjectAnimator(this, JBAnimator.Property.ALPHA, 0, 1);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // This runs when the fade ends, and also after a cancel, because Animator.cancel
                // is followed by onAnimationEnd.
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    public void showGridView() {

        // 모든 측정을 boundingBound 로 한다.
        Rect boundingBound = getCropBounds();

        // For a 1080 × 1440 rectangle, the horizontal lines land at y = 480 and 960 with 360 px
        // segments at x = 0, 360 and 720; the vertical lines land at x = 360 and 720.
        float wunitHidden = boundingBound.width() / 3.0f;
        float wunitVisible = (boundingBound.width() * 2) / 3.0f;
        // Float division keeps the start positions exact, while the (int) cast below truncates
        // each length: a width of 1000 gives 333 px segments starting at 0, 333.33 and 666.67.
        float wunit = (float) boundingBound.width() / getLineDividedCount();

        float hunitHidden = boundingBound.height() / 3.0f;
        float hunitVisible = (boundingBound.height() * 2) / 3.0f;
        float hunit = (float) boundingBound.height() / getLineDividedCount();

        // 선 두께
        int px = JBResource.getPxInt(1);

        for(int i=0; i<getTotalUnitLinesCount(); i++){

            if(i < getLineDividedCount()){

                widthView[i].getLayoutParams().width = (int) wunit;
                widthView[i].getLayoutParams().height = px;
                widthView[i].setX(boundingBound.left + (i % getLineDividedCount()) * wunit);
                // The first three horizontal segments form the line one third down; the rest go on
                // the line two thirds down.
                widthView[i].setY(boundingBound.top + hunitHidden);

            } else {

                widthView[i].getLayoutParams().width = (int) wunit;
                widthView[i].getLayoutParams().height = px;
                widthView[i].setX(boundingBound.left + (i % getLineDividedCount()) * wunit);
                widthView[i].setY(boundingBound.top + hunitVisible);
            }

            widthView[i].requestLayout();
        }

        for(int i=0; i<getTotalUnitLinesCount(); i++){

            if(i < getLineDividedCount()){

                heightView[i].getLayoutParams().width = px;
                heightView[i].getLayoutParams().height = (int) hunit;
                // The left vertical line sits one third across and the right one two thirds
                // across.
                heightView[i].setX(boundingBound.left + wunitHidden);
                heightView[i].setY(boundingBound.top + (i % getLineDividedCount()) * hunit);

            } else {

                heightView[i].getLayoutParams().width = px;
                heightView[i].getLayoutParams().height = (int) hunit;
                heightView[i].setX(boundingBound.left + wunitVisible);
                heightView[i].setY(boundingBound.top + (i % getLineDividedCount()) * hunit);
            }

            heightView[i].requestLayout();
        }

        invalidate();
    }

    public View widthViewAtIndex(int index) {

        // Indexes 0–2 return the upper line and 3–5 the lower one; any other index throws.
        return widthView[index];
    }
}
