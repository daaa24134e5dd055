/*
 * Models one line of laid-out text: an ordered list of words plus vertical metrics that callers
 * set from outside (top, an inner offset, a top margin, a baseline measured from the top, and a
 * height). The getters combine those numbers into derived edges, and the width and frame methods
 * scan the words and their items to find bounding extents. The words are held by reference, so
 * changes made through getWords, addWord or getWord show up in every later measurement.
 */
package com.privodex.function.letter;

import com.privodex.ag.geometry.AGRectF;

import java.util.ArrayList;
import java.util.List;

public class LetterLine implements Cloneable {

    // MARK: - Members
    private List<LetterWord> mWords = new ArrayList<>();

    /**
     * Absolute top of the line; the baseline, margin and inner offset are all measured from it.
     */
    private float mTop;
    private float mOffsetHeight;
    private float mMarginTop;
    private float mBaseline;
    private float mHeight;

    // MARK: - Initialize
    public LetterLine() {

    }

    /**
     * Each word is cloned, so editing the copy's words leaves the source line's words untouched.
     */
    public LetterLine(LetterLine line) {
        this();

        for (LetterWord word : line.mWords) {
            mWords.add(word.clone());
        }
    }

    @Override
    public LetterLine clone() {
        return new LetterLine(this);
    }

    public int size() {
        return mWords.size();
    }

    public void addWord(LetterWord word) {
        mWords.add(word);
    }

    public List<LetterWord> getWords() {
        return mWords;
    }

    // MARK: - Properties

    public void setTop(float top, float offsetTop) {
        // The second argument is kept as the inner offset that getTopInside adds to the top.
        mTop = top;
        mOffsetHeight = offsetTop;
    }

    public void setBaseline(float baseline) {
        mBaseline = baseline;
    }

    public void setHeight(float height) {
        mHeight = height;
    }

    public void setMarginTop(float marginTop) {
        mMarginTop = marginTop;
    }

    public float getTop() {
        return mTop;
    }

    public float getTopInside() {
        // For example, top 100 with offset 8 gives 108.
        return getTop() + mOffsetHeight;
    }

    public float getTopFromZero() {
        // For example, top 100 with margin 12 gives 88.
        return getTop() - mMarginTop;
    }

    public float getMarginTop() {
        return mMarginTop;
    }

    public float getBaseline() {
        return mBaseline;
    }

    public float getBaselineAbsolute() {
        // The baseline is stored relative to the top, so baseline 30 on a line at top 100 gives
        // 130.
        return mBaseline + mTop;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getWidth() {
        // Start values are ±65536 so that the first word replaces both; words spanning 10–40 and
        // 50–90 give 90 - 10 = 80, and a line with no words returns -131072.
        float left = 65536;
        float right = -65536;

        for (LetterWord word : mWords) {
            if(left > word.getLeft()) {
                left = word.getLeft();
            }
            if(right < word.getRight()) {
                right = word.getRight();
            }
        }

        return right - left;
    }

    public float getBottom() {
        return mTop + mHeight;
    }

    public LetterWord getWord(int index) {
        return mWords.get(index);
    }

    // MARK: - Item frame

    // 외부 프레임 전체 얻기
    public AGRectF getAbsoluteRatioFrameDefault() {
        // The ±1000 start values cap the result: an item whose left edge is above 1000 leaves l at
        // 1000, and a line with no items yields width and height of -2000.
        float l = 1000f, r = -1000f, t = 1000f, b = -1000f;

        for (int i = 0; i < this.size(); i++) {
            LetterWord word = mWords.get(i);
            for (int j = 0; j < word.size(); j++) {
                // 정확한 프레임으로 좌표 선정
                if(l > word.getItem(j).getRatioFrameDefault().left()) {
                    l = word.getItem(j).getRatioFrameDefault().left();
                }
                if(r < word.getItem(j).getRatioFrameDefault().right()) {
                    r = word.getItem(j).getRatioFrameDefault().right();
                }
                if(t > word.getItem(j).getRatioFrameDefault().top()) {
                    t = word.getItem(j).getRatioFrameDefault().top();
                }
                if(b < word.getItem(j).getRatioFrameDefault().bottom()) {
                    b = word.getItem(j).getRatioFrameDefault().bottom();
                }
            }
        }

        // AGRectF takes left, top, width and height here, so extremes l=5, r=25, t=2, b=12 produce
        // a 20 by 10 rect at (5, 2).
        return new AGRectF(l, t, r - l, b - t);
    }

    // 외부 프레임 전체 얻기
    public AGRectF getAbsoluteRatioFrame(float w, float h) {
        // Same scan as the default version, but each item frame comes from getRatioFrame(w, h),
        // which is recomputed on every comparison and assignment.
        float l = 1000f, r = -1000f, t = 1000f, b = -1000f;

        for (int i = 0; i < this.size(); i++) {
            LetterWord word = mWords.get(i);
            for (int j = 0; j < word.size(); j++) {
                // 정확한 프레임으로 좌표 선정
                if(l > word.getItem(j).getRatioFrame(w, h).left()) {
                    l = word.getItem(j).getRatioFrame(w, h).left();
                }
                if(r < word.getItem(j).getRatioFrame(w, h).right()) {
                    r = word.getItem(j).getRatioFrame(w, h).right();
                }
                if(t > word.getItem(j).getRatioFrame(w, h).top()) {
                    t = word.getItem(j).getRatioFrame(w, h).top();
                }
                if(b < word.getItem(j).getRatioFrame(w, h).bottom()) {
                    b = word.getItem(j).getRatioFrame(w, h).bottom();
                }
            }
        }

        return new AGRectF(l, t, r - l, b - t);
    }

    // 아이템 프레임 기준으로 라인 전체 프레임 얻기
    public AGRectF getAbsoluteLineFrame(float w, float h) {
        // Same union, but built from each item's getItemFrame(w, h) instead of its ratio frame.
        float l = 1000f, r = -1000f, t = 1000f, b = -1000f;

        for (int i = 0; i < this.size(); i++) {
            LetterWord word = mWords.get(i);
            for (int j = 0; j < word.size(); j++) {
                // 정확한 프레임으로 좌표 선정
                if(l > word.getItem(j).getItemFrame(w, h).left()) {
                    l = word.getItem(j).getItemFrame(w, h).left();
                }
                if(r < word.getItem(j).getItemFrame(w, h).right()) {
                    r = word.getItem(j).getItemFrame(w, h).right();
                }
                if(t > word.getItem(j).getItemFrame(w, h).top()) {
                    t = word.getItem(j).getItemFrame(w, h).top();
                }
                if(b < word.getItem(j).getItemFrame(w, h).bottom()) {
                    b = word.getItem(j).getItemFrame(w, h).bottom();
                }
            }
        }

        return new AGRectF(l, t, r - l, b - t);
    }

    @Override
    public String toString() {
        String str = "";
        // Every word, including the last, is followed by one space.
        for (LetterWord word : mWords) {
            str += word.toString() + " ";
        }

        return str;
    }

}
