/*
 * Moves every letter item of each line sideways, away from or toward the line's centre, and fades
 * each whole line in or out. change() counts the items per line and finds the widest non-spacing
 * item. animateChangeReady(), animateChangeTo() and animateChangeEnd() then set the start pose,
 * each in-between frame and the final pose. Every frame resets each item's model matrix and
 * applies a single X translation. That translation is the item width times the move distance times
 * the item's signed offset from the line centre, scaled by eased progress. With IN, items travel
 * from displaced to rest; with OUT, from rest to displaced.
 */
package com.privodex.gl.render.letter.animation.lineitem;

import android.opengl.Matrix;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.ag.geometry.AGPointD;
import com.privodex.function.letter.LetterItem;
import com.privodex.function.letter.LetterLine;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterWord;
import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimation;
import com.privodex.lang.time.Time;

public class GLRenderLetterLineItemSpreadAnimation extends GLRenderLetterLineItemAnimation {

    public enum Type {
        IN(0),
        OUT(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }
    }

    public enum SpreadType {
        NARROW_TO_NORMAL(0),
        NORMAL_TO_WIDE(1);

        private final int value;

        SpreadType(int value) {
            this.value = value;
        }
    }

    /**
     * Chooses direction (IN ends at rest, OUT ends displaced) and which side of the centre moves
     * which way.
     */
    protected Type mType;
    protected SpreadType mSpreadType;

    /**
     * Set by animateChangeReady() and cleared by animateChangeEnd(); while set, animateChangeTo()
     * skips its early-time fallback to the ready pose.
     */
    protected boolean isAlreadyReady = false;

    /**
     * Items per line, spacing items included, indexed by line; filled by change() and read by
     * every animate method, so change() must run first.
     */
    protected int[] mLineItemCounts;

    /**
     * Largest frame width of any non-spacing item. It is only ever raised, so it holds the maximum
     * over every change() call, and it is the unit that offsets are multiplied by.
     */
    protected float mItemWidth;

    /**
     * Step per position away from the centre, in item widths; for example 0.5 moves the item two
     * places from the centre by one full item width.
     */
    protected float mTargetItemMoveDistance;

    public GLRenderLetterLineItemSpreadAnimation(GLContext context, double startTime, double duration, SpreadType spreadType, Type type, float targetItemMoveDistance) {
        super(context, startTime, duration);

        mSpreadType = spreadType;
        mType = type;
        mTargetItemMoveDistance = targetItemMoveDistance;

        // Runs after the fields are set because initCurve() branches on mType and mSpreadType.
        init();
    }

    public GLRenderLetterLineItemSpreadAnimation(GLRenderLetterAnimation instCopyAnimation) {
        super(instCopyAnimation);

        // For a source of another animation class the three fields stay null, null and 0.
        // initCurve() then picks the linear curve, the animate methods take the non-IN and
        // NORMAL_TO_WIDE branches, and every offset is zero.
        if (instCopyAnimation instanceof GLRenderLetterLineItemSpreadAnimation) {
            GLRenderLetterLineItemSpreadAnimation copySpreadAnimation = (GLRenderLetterLineItemSpreadAnimation) instCopyAnimation;

            mType = copySpreadAnimation.mType;
            mSpreadType = copySpreadAnimation.mSpreadType;
            mTargetItemMoveDistance = copySpreadAnimation.mTargetItemMoveDistance;
        }

        init();
    }

    protected void init() {
        initCurve();
    }

    /**
     * Builds the easing curve that maps a linear time ratio to movement progress, with different
     * control points for each direction and spread mode; the result replaces the inherited mCurve.
     */
    protected void initCurve() {
        AGBezierRatio bezierRatio = new AGBezierRatio();
        if (mSpreadType == SpreadType.NORMAL_TO_WIDE) {
            if (mType == Type.IN) {
                bezierRatio.setStartForce(new AGPointD(0.38, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.46, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(1.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.66, 1.0));
            }
        } else if (mSpreadType == SpreadType.NARROW_TO_NORMAL) {
            if (mType == Type.IN) {
                bezierRatio.setStartForce(new AGPointD(0.35, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.0, 1.0));
            } else {
                bezierRatio.setStartForce(new AGPointD(1.0, 0.0));
                bezierRatio.setEndForce(new AGPointD(0.65, 1.0));
            }
        } else {
            // Reached only when mSpreadType is null, giving a straight-line mapping.
            bezierRatio.setStartForce(new AGPointD(0.0, 0.0));
            bezierRatio.setEndForce(new AGPointD(1.0, 1.0));
        }
        bezierRatio.calculate();
        mCurve = bezierRatio;
    }

    @Override
    public void change(LetterText sceneLetter, Time duration, Time offset, double speed) {
        // The base class runs first; the per-line counts are rebuilt from the new text afterwards.
        super.change(sceneLetter, duration, offset, speed);

        if (sceneLetter != null) {
            mLineItemCounts = new int[sceneLetter.getLineCount()];
            for (int i = 0; i < sceneLetter.getLineCount(); i++) {
                LetterLine line = sceneLetter.getLine(i);

                for (int j = 0; j < line.size(); j++) {
                    LetterWord word = line.getWord(j);

                    // Every item counts toward the line's centre position, whitespace included, so
                    // spaces take part in the symmetric spread.
                    mLineItemCounts[i] += word.size();

                    for (int k = 0; k < word.size(); k++) {
                        LetterItem item = word.getItem(k);

                        if (!item.isSpacing()) {
                            // Spacing items are left out of the width, so the movement unit
                            // follows the widest visible glyph.
                            if (item.getItemFrame(0.0f, 2.0f).width() > mItemWidth) {
                                mItemWidth = item.getItemFrame(0.0f, 2.0f).width();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void animateChangeReady() {
        isAlreadyReady = true;

        // k indexes items across the whole text to match mItemValues; l counts positions within
        // the current line for the centre maths.
        int k = 0;
        for (int i = 0; i < mAnimateObject.getLineCount(); i++) {
            LetterLine line = mAnimateObject.getLine(i);

            // IN lines start invisible and OUT lines start fully visible; setLineAlpha() changes
            // them from there.
            if (mType == Type.IN) {
                mLineValues.get(i).opacity = 0.0f;
            } else {
                mLineValues.get(i).opacity = 1.0f;
            }

            int l = 0;

            for (int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);

                for (int l1 = 0; l1 < word.size(); l1++, k++, l++) {
                    mItemValues.get(k).reset();

                    float yOffset = 0.0f;
                    float distance = mItemWidth;

                    // Only IN needs a displaced start pose; OUT items start at rest after reset().
                    if (mType == Type.IN) {
                        float inOutXOffset = 0.0f;

                        if (mSpreadType == SpreadType.NARROW_TO_NORMAL) {
                            // Offset is the signed distance from the centre. For 4 items (half 2),
                            // NORMAL_TO_WIDE gives -2, -1, +1, +2, so there is no zero. For 5
                            // items it gives -2, -1, 0, +1, +2, and the middle item stays put.
                            // NARROW_TO_NORMAL uses the same magnitudes with signs flipped, so
                            // outer items start outside and move inward.
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        } else {
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = -mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        }

                        // X shift is item width times offset; for width 40, distance 0.5 and
                        // offset -2, the item starts 40 units left.
                        Matrix.translateM(mItemValues.get(k).model, 0, distance * inOutXOffset, -yOffset, 0.0f);
                    }
                }
            }
        }

        mTextValue.opacity = 1.0f;
    }

    @Override
    public void animateChangeTo(Time localTime) {
        // Before the ready pose has been set, times under 33_333 in Time's unit show the ready
        // pose instead of a frame.
        if (isAlreadyReady || localTime.value >= 33_333L) {

            int k = 0;
            for (int i = 0; i < mAnimateObject.getLineCount(); i++) {
                LetterLine line = mAnimateObject.getLine(i);

                int l = 0;
                for (int j = 0; j < line.size(); j++) {
                    LetterWord word = line.getWord(j);

                    for (int l1 = 0; l1 < word.size(); l1++, k++, l++) {
                        mItemValues.get(k).reset();

                        float yOffset = 0.0f;
                        float distance = mItemWidth;

                        // Each item has its own time range, so items can be staggered; the line's
                        // first item drives the line fade with the raw, uneased ratio.
                        float ratio = mTimeRanges.get(k).getRatioF(localTime);
                        float progress = (float) mCurve.getRatioValue(ratio);
                        if (l == 0) {
                            setLineAlpha(ratio, i);
                        }

                        if (mType == Type.IN) {
                            // Inverting makes IN offsets shrink from full to zero while OUT
                            // offsets grow from zero to full.
                            progress = 1.0f - progress;
                        }

                        float inOutXOffset = 0.0f;

                        if (mSpreadType == SpreadType.NARROW_TO_NORMAL) {
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        } else {
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = -mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        }

                        // Same offset as the ready and end poses, scaled by progress, so the first
                        // and last frames meet those poses.
                        Matrix.translateM(mItemValues.get(k).model, 0, distance * inOutXOffset * progress, -yOffset * progress, 0.0f);
                    }
                }
            }

            mTextValue.opacity = 1.0f;
        } else {
            animateChangeReady();
        }
    }

    @Override
    public void animateChangeEnd() {
        // Mirror of the ready pose: IN lines end visible with items at rest; OUT lines end hidden
        // with items left at full offset.
        isAlreadyReady = false;

        int k = 0;
        for (int i = 0; i < mAnimateObject.getLineCount(); i++) {
            LetterLine line = mAnimateObject.getLine(i);

            if (mType == Type.IN) {
                mLineValues.get(i).opacity = 1.0f;
            } else {
                mLineValues.get(i).opacity = 0.0f;
            }

            int l = 0;
            for (int j = 0; j < line.size(); j++) {
                LetterWord word = line.getWord(j);

                for (int l1 = 0; l1 < word.size(); l1++, k++, l++) {
                    mItemValues.get(k).reset();

                    float yOffset = 0.0f;
                    float distance = mItemWidth;

                    if (mType == Type.OUT) {
                        float inOutXOffset = 0.0f;

                        if (mSpreadType == SpreadType.NARROW_TO_NORMAL) {
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = -mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        } else {
                            if (l >= (mLineItemCounts[i] / 2)) {

                                if (mLineItemCounts[i] % 2 == 0) {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2) + 1);
                                } else {
                                    inOutXOffset = mTargetItemMoveDistance * (l - (mLineItemCounts[i] / 2));
                                }

                            } else {
                                inOutXOffset = -mTargetItemMoveDistance * ((mLineItemCounts[i] / 2) - l);
                            }
                        }

                        Matrix.translateM(mItemValues.get(k).model, 0, distance * inOutXOffset, -yOffset, 0.0f);
                    }
                }
            }
        }

        mTextValue.opacity = 1.0f;
    }

    /**
     * Both spread modes use the same opacity rules. IN fades linearly over the first 0.8/3 (about
     * 0.267) of the ratio; for example, 0.133 gives opacity 0.5, and anything later gives 1.
     */
    protected void setLineAlpha(float progress, int lineIndex) {
        if (mSpreadType == SpreadType.NORMAL_TO_WIDE) {
            if (mType == Type.IN) {
                if (progress > 0.8f / 3.0f) {
                    progress = 1.0f;
                } else {
                    progress = progress / (0.8f / 3.0f);
                }

                mLineValues.get(lineIndex).opacity = progress;
            } else {
                // OUT leaves opacity untouched until the ratio passes 5/9. It then computes (ratio
                // - 1/3) / (5/9): at 5/9 this is 0.4, giving opacity 0.6, and it reaches 1 at 8/9.
                // The value is clamped, so opacity stays 0 to the end.
                if (progress > 5.0f / 9.0f) {
                    progress = (progress - 3.0f / 9.0f) / (5.0f / 9.0f);
                    if (progress > 1.0f) {
                        progress = 1.0f;
                    }

                    mLineValues.get(lineIndex).opacity = 1.0f - progress;
                }
            }
        } else {
            if (mType == Type.IN) {
                if (progress > 0.8f / 3.0f) {
                    progress = 1.0f;
                } else {
                    progress = progress / (0.8f / 3.0f);
                }

                mLineValues.get(lineIndex).opacity = progress;
            } else {
                if (progress > 5.0f / 9.0f) {
                    progress = (progress - 3.0f / 9.0f) / (5.0f / 9.0f);
                    if (progress > 1.0f) {
                        progress = 1.0f;
                    }

                    mLineValues.get(lineIndex).opacity = 1.0f - progress;
                }
            }
        }
    }

}
