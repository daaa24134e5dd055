/*
 * Shakes a whole letter block by jumping it between six fixed offsets. change() finds the largest
 * item frame in the text and builds the offset list from that width and height. animateChangeTo()
 * picks one offset per frame from how far the time has moved through the time range. Each frame
 * resets mTextValue and translates its model by the chosen offset, so the block jumps from point
 * to point rather than gliding between them.
 */
package com.privodex.gl.render.letter.animation.total;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterTotalShockAnimation extends GLRenderLetterAnimation {

    protected boolean isAlreadyReady = false;

    /**
     * Filled by initMovePoint(), which change() calls only for non-null text.
     */
    protected List<AGPointD> mMovePointList;
    protected int mShockListIndex;

    public GLRenderLetterTotalShockAnimation(GLContext context) {

        super(context);

        init();
    }

    public GLRenderLetterTotalShockAnimation(GLRenderLetterAnimation animation) {

        super(animation);

        init();
    }

    protected void init() {

        initCurve();
    }

    protected void initCurve() {

        AGBezierRatio curve = new AGBezierRatio();

        curve.setStartForce(new AGPointD(0, 0));
        curve.setEndForce(new AGPointD(1, 1));
        curve.calculate();

        mCurve = curve;
    }

    protected void initMovePoint(float width, float height) {

        // Offsets are fractions of the largest item size; for example, width 100 and height 50
        // make the second point (-11, 3.85). The list starts at (0, 0), so the first slice of the
        // range shows the text unmoved.
        mShockListIndex = 0;

        mMovePointList = new ArrayList<AGPointD>();

        double x, y;

        x = width * 0;
        y = height * 0;
        mMovePointList.add(new AGPointD(x, y));

        x = width * -0.11;
        y = height * 0.077;
        mMovePointList.add(new AGPointD(x, y));

        x = width * 0.11;
        y = height * 0.077;
        mMovePointList.add(new AGPointD(x, y));

        x = width * -0.11;
        y = height * 0;
        mMovePointList.add(new AGPointD(x, y));

        x = width * 0;
        y = height * 0.077;
        mMovePointList.add(new AGPointD(x, y));

        x = width * 0.11;
        y = height * -0.077;
        mMovePointList.add(new AGPointD(x, y));
    }

    @Override
    public void change(LetterText letterText, Time duration, Time offset, double speed) {

        super.change(letterText, duration, offset, speed);

        if(letterText != null) {

            float text_max_width = 0, text_max_height = 0;

            for(int line_index = 0; line_index < letterText.getLineCount(); line_index++) {

                LetterLine letterLine = letterText.getLine(line_index);

                for(int word_index = 0; word_index < letterLine.size(); word_index++) {

                    LetterWord letterWord = letterLine.getWord(word_index);

                    for(int item_index = 0; item_index < letterWord.size(); item_index++) {

                        // Width and height are maximised separately, so they may come from
                        // different items; text with no items leaves both at 0 and every offset at
                        // (0, 0).
                        AGRectF frame = letterWord.getItem(item_index).getItemFrame(0, 2);

                        if(frame.width() > text_max_width) text_max_width = frame.width();

                        if(frame.height() > text_max_height) text_max_height = frame.height();
                    }
                }
            }

            initMovePoint(text_max_width, text_max_height);
        }
    }

    @Override
    public void animateChangeReady() {

        isAlreadyReady = true;

        mTextValue.reset();
    }

    @Override
    public void animateChangeTo(Time time) {

        if(!isAlreadyReady) {
            // 아직 준비되지 않았고 시작 직후라면 준비만 하고 종료
            if (time.value < 33333) {
                animateChangeReady();
                return;
            }
        }

        // The index is elapsed seconds over duration seconds, times the list size, plus 0.0006,
        // truncated and wrapped. With a 1 s duration, 0.5 s gives 3.0006 and index 3, while 1.0 s
        // gives 6.0006, which wraps to 0. The small addend lifts a product that falls just under a
        // whole number onto that number.
        mShockListIndex = (int) (time.subtract(getTimeRange().getStart()).getSeconds() / getTimeRange().getDuration().getSeconds() * mMovePointList.size() + 0.0006) % mMovePointList.size();

        AGPointD movePoint = mMovePointList.get(mShockListIndex);

        // The reset comes before translating, so the offset is absolute instead of adding onto the
        // last frame's offset.
        mTextValue.reset();
        Matrix.translateM(mTextValue.model, 0, (float) movePoint.x, (float) movePoint.y, 0);
    }

    @Override
    public void animateChangeEnd() {

        isAlreadyReady = false;

        mTextValue.reset();
    }
}
