/*
 * Drives a per-letter flicker. Each item gets a stored list of ten opacity steps for the first
 * part of its time range, up to the ratio limit. It gets four more steps for the part after that,
 * and snaps to full opacity at a ratio of 0.999. setAlphaArray keeps both lists sized to
 * mTotalItemCount. animateChangeReady hides the items, animateChangeTo picks a step from each
 * item's range ratio, and animateChangeEnd shows every item and clears the ready flag. The text
 * value stays at opacity 1 in every phase.
 */
package com.privodex.gl.render.letter.animation.item;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.gl.render.letter.GLRenderLetterValue;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterItemElectronicAnimation extends GLRenderLetterItemAnimation {
    
    //////////////////////////////////////////////////
    //***** Parameter
    //////////////////////////////////////////////////

    protected AGBezierRatio mCurveForScale;

    /**
     * Set by animateChangeReady and cleared by animateChangeEnd. While it is false,
     * animateChangeTo with a time value below 33333 runs the ready step instead of animating.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Per-item opacity step lists, where entry i belongs to item i. Pre lists are read while the
     * ratio is below the limit, post lists after it. setAlphaArray fills them on first use.
     */
    protected List<List> mPreAlphaList;
    protected List<List> mPostAlphaList;

    //////////////////////////////////////////////////
    //***** Construct
    //////////////////////////////////////////////////

    public GLRenderLetterItemElectronicAnimation(GLContext context, double duration) {
        super(context, duration);

        mPreAlphaList = new ArrayList<>();
        mPostAlphaList = new ArrayList<>();
    }

    public GLRenderLetterItemElectronicAnimation(GLRenderLetterAnimation that) {
        super(that);

        // The cast throws ClassCastException unless that is this class. The new instance then
        // shares the same list objects, so resizing one affects the other.
        GLRenderLetterItemElectronicAnimation animation = (GLRenderLetterItemElectronicAnimation)that;
        mPreAlphaList = animation.mPreAlphaList;
        mPostAlphaList = animation.mPostAlphaList;
    }

    //////////////////////////////////////////////////
    //***** Overridable Method
    //////////////////////////////////////////////////

    protected float getPreAlphaRatioLimit() {
        // Share of each item's time range spent on the pre steps; the rest, up to 0.999, uses the
        // post steps.
        return 0.699f; // 70%
    }
    protected int getPreAlphaArrayCount() {
        return 10;
    }
    protected int getPostAlphaArrayCount() {
        return 4;
    }

    /**
     * Builds ten values by reading three tables at positions derived from index. Steps 0–2 come
     * from array1 with stride 3, steps 3–5 from array2 with stride 3, and steps 6–9 from array3
     * with stride 4. Each position is offset by num and wrapped by that table's length; for
     * example, index 0 reads array1[0..2], array2[0..2] and array3[0..3].
     */
    protected List<Float> getPreAlphaList(int index) {
        List<Float> preAlphaArray = new ArrayList<>();

        float[] alphaValues = {0.0f, 0.5f, 1.0f};
        int[] array1 = {2,0,0,0,0,1,0,1,0,0,1,2,0,0,1,1,1,0,0,0,0,0,1,1,0,0,2,2,0,0};
        int[] array2 = {1,2,0,1,0,0,0,2,1,2,0,0,1,0,2,0,0,2,1,1,2,0,1,0,2,0,0,2,0,0};
        int[] array3 = {0,1,0,1,1,2,0,0,0,0,1,1,2,2,2,1,2,1,0,0,0,0,2,0,0,0,1,2,0,1,0,0,1,1,1,1,1,0,0,1};

        // index / 10 is already integer division, so num is 0 for indexes 0–9 and 1 for 10–19,
        // moving the read window by one every ten items.
        int num = (int)Math.floor(index / 10);

        for (int i = 0; i < 10; i++) {
            int findIndex = 0;
            if (i < 3) {
                findIndex = (index * 3 + (i % 3 + num)) % array1.length;
                preAlphaArray.add(alphaValues[array1[findIndex]]);
            } else if (i < 6) {
                findIndex = (index * 3 + ((i - 3) % 3 + num)) % array2.length;
                preAlphaArray.add(alphaValues[array2[findIndex]]);
            } else {
                findIndex = (index * 4 + ((i - 3 - 3) % 4 + num)) % array3.length;
                preAlphaArray.add(alphaValues[array3[findIndex]]);
            }


        }

        return preAlphaArray;
    }

    /**
     * Reads four entries of alphaValues at index*4 + i + num, wrapped by its length. It then uses
     * each entry, cast to int, as a second position into the same table.
     */
    protected List<Float> getPostAlphaList(int index) {
        List<Float> postAlphaArray = new ArrayList<>();

        float[] alphaValues = {1,0.5f,0.5f,1,0.5f,1,1,1,1,0.5f,0.5f,1,1,1,1,1,0,1,0.5f,1,0,0.5f,1,1,1,1,0.5f,1,0,0.5f,0.5f,1,1,0.5f,1,1,0.5f,1,1,1};

        int num = (int)Math.floor(index / 10);

        for (int i = 0; i < 4; i++) {
            int findIndex = (index * 4 + (i % 4 + num)) % alphaValues.length;
            postAlphaArray.add(alphaValues[(int)alphaValues[findIndex]]);
        }

        return postAlphaArray;
    }

    //////////////////////////////////////////////////
    //***** Tool Method AlphaArray
    //////////////////////////////////////////////////

    protected void setAlphaArray() {
        int arraySize = mPreAlphaList.size();
        if (arraySize == mTotalItemCount) {
            return;
        }

        if (arraySize < mTotalItemCount) {
            for (int i = 0; i < mTotalItemCount - arraySize; i++) {
                mPreAlphaList.add(getPreAlphaList(i));
                mPostAlphaList.add(getPostAlphaList(i));
            }
        } else {
            for (int i = 0; i < arraySize - mTotalItemCount; i++) {
                mPreAlphaList.remove(mPreAlphaList.size() - 1);
                mPostAlphaList.remove(mPostAlphaList.size() - 1);
            }
        }
    }

    //////////////////////////////////////////////////
    //***** GLRenderLetterItemAnimation Override
    //////////////////////////////////////////////////

    @Override
    public void animateChangeReady() {

        // Hides every item but leaves the text value visible, and builds the step lists only when
        // none exist yet.
        isAlreadyReady = true;

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 0f;
        }

        mTextValue.opacity = 1f;

        if (mPreAlphaList.isEmpty()) {
            setAlphaArray();
        }
    }

    /**
     * Maps each item's range ratio onto its lists. Below the limit, step = ratio / limit * 10, so
     * 0.35 / 0.699 * 10 = 5.007 gives step 5. Up to 0.999, step = (ratio − limit) / (1 − limit) *
     * 4, so 0.85 gives 0.151 / 0.301 * 4 ≈ 2.007 and step 2. At 0.999 and above the item is fully
     * opaque.
     */
    @Override
    public void animateChangeTo(Time time) {

        // Before any ready call, an early time only runs the ready step and returns without
        // animating that frame.
        if (!isAlreadyReady && time.value < 33333L) {
            animateChangeReady();
            return;
        }

        if (mPreAlphaList.isEmpty()) {
            setAlphaArray();
        }

        float preAlphaRatioLimit = getPreAlphaRatioLimit();
        int preAlphaArrayCount = getPreAlphaArrayCount();
        int postAlphaArrayCount = getPostAlphaArrayCount();

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            TimeRange range = mTimeRanges.get(i);
            double alphaRatio = range.getRatio(time);

            if (alphaRatio < preAlphaRatioLimit) {
                List<Float> preAlphaArray = mPreAlphaList.get(i);
                int index = (int)Math.floor(alphaRatio / preAlphaRatioLimit * preAlphaArrayCount);
                // The clamp keeps a ratio just under the limit from rounding to an index past the
                // end of the list.
                if (index >= preAlphaArrayCount) {
                    index = preAlphaArrayCount - 1;
                }
                value.opacity = preAlphaArray.get(index);
            } else if (alphaRatio < 0.999f) {
                List<Float> postAlphaArray  = mPostAlphaList.get(i);
                int index = (int) Math.floor((alphaRatio - preAlphaRatioLimit) / (1.0 - preAlphaRatioLimit) * postAlphaArrayCount);
                if (index >= postAlphaArrayCount) {
                    index = postAlphaArrayCount - 1;
                }

                value.opacity = postAlphaArray.get(index);
            } else {
                value.opacity = 1f;
            }
        }

        mTextValue.opacity = 1f;
    }

    /**
     * Resizes the step lists to the current item count before showing everything. Clearing the
     * flag lets an early time in the next run call ready again.
     */
    @Override
    public void animateChangeEnd() {

        isAlreadyReady = false;
        setAlphaArray();

        for (int i = 0; i < mTotalItemCount; i++) {
            GLRenderLetterValue value = mItemValues.get(i);
            value.opacity = 1f;
        }

        mTextValue.opacity = 1f;
    }

}
