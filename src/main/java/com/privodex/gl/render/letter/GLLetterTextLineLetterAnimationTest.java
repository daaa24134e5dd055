/*
 * Experimental staggered animation that keeps three Bezier curves: a linear base curve in mCurve,
 * one for lines and one for letters. Rendering wraps time into a 9-second cycle before sampling
 * the matching curve. Each line is delayed by the default interval times its line index, and each
 * letter by half a second per item index.
 */
package com.privodex.gl.render.letter;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class GLLetterTextLineLetterAnimationTest extends GLLetterTextLineAnimation {

    // curve
    protected AGBezierRatio mLineCurve;
    protected AGBezierRatio mLetterCurve;

    // MARK: initialize

    protected GLLetterTextLineLetterAnimationTest() {
        super();
    }

    /**
     * There is no initDetails call here because the base constructor's call already dispatches to
     * this class's override, so the curves are built during super.
     */
    public GLLetterTextLineLetterAnimationTest(GLContext glContext, boolean isFrameBufferEnabled, float defaultInterval) {
        super(glContext, isFrameBufferEnabled, defaultInterval);
    }

    @Override
    protected void initDetails() {
        super.initDetails();

        // Default setting
        initCurve();
        initLineCurve();
        initLetterCurve();
    }

    /**
     * Start (0,0) and end (1,1) forces, the same pair the mask animation uses for its fallback
     * linear curve.
     */
    protected void initCurve() {
        AGBezierRatio bezierRatio = new AGBezierRatio();
        bezierRatio.setStartForce(new AGPointD(0.00, 0.00));
        bezierRatio.setEndForce(new AGPointD(1.00, 1.00));
        bezierRatio.calculate();
        mCurve = bezierRatio;
    }

    protected void initLineCurve() {
        mLineCurve = new AGBezierRatio();
        mLineCurve.setStartForce(new AGPointD(0.10, 0.10));
        mLineCurve.setEndForce(new AGPointD(1.00, 1.00));
        mLineCurve.calculate();
    }

    protected void initLetterCurve() {
        mLetterCurve = new AGBezierRatio();
        mLetterCurve.setStartForce(new AGPointD(0.20, 0.20));
        mLetterCurve.setEndForce(new AGPointD(0.80, 0.80));
        mLetterCurve.calculate();
    }

    // MARK: render

    @Override
    protected void renderLine(Time time, LetterLine line, OptionMap optionMap) {

        // Float % keeps the dividend's sign. At 10 s with interval 0.3 and line index 2, this
        // gives 1 - 0.6 = 0.4 s.
        time = Time.valueOf(time.getSeconds() % 9f - (mDefaultInterval * mLocalLineIndex));

        mLineCurve.getRatioValue(getRatio(time));
    }

    @Override
    protected void renderItem(Time time, LetterItem item, LetterWord word, LetterLine line, OptionMap optionMap) {

        // At 10 s, item index 3 gives 1 - 1.5 = -0.5 s, so later items sit before their start
        // early in each cycle.
        time = Time.valueOf(time.getSeconds() % 9f - (mLocalItemIndex * 0.5f));

        mLetterCurve.getRatioValue(getRatio(time));
    }

}
