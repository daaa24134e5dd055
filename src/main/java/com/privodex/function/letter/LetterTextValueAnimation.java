package com.privodex.function.letter;

import com.privodex.gl.render.GLRenderAnimatorDuration;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.letter.LetterTextAnimationPresetData;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * animation을 나타낸다.
 *
 */
public class LetterTextValueAnimation implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    /** Duration 계산에 필요한 값이다. */
    public static enum DurationType {

        /** 가사 단위 */
        LETTERTEXT_DEPENDENT(0x0001),

        /** 시간 직접 입력 */
        CHANGEABLE(0x0002);

        // M : Members
        // ==================================================
        private final int value;

        // C : Constructor
        // ==================================================
        private DurationType(final int value) {
            this.value = value;
        }
    }

    // M : Members
    // ==================================================
    private LetterTextAnimationPresetItem mItem;
    /**
     * Holds a preset name read by initParsable() before preset data existed. getItem() resolves it
     * later and then clears it.
     */
    private String mItemName;
    private float mSpeed;
    private Time mDuration;
    private List<Float> mStartRandomList;
    private List<Float> mFadeRandomList;

    private GLRenderAnimatorDuration.Calculator<LetterText> mCalculator;

    // C : Constructor
    // ==================================================
    public LetterTextValueAnimation() {

        // Preset data may not be loaded yet. In that case mItem stays null, and
        // refreshCalculator() below falls back to the default calculator.
        if (LetterTextAnimationPresetData.data() != null)
            this.mItem = LetterTextAnimationPresetData.data().getNone();
        this.mSpeed = LetterTextValue.defaultSpeedBase();
        this.mDuration = LetterTextValue.defaultDurationBase();

        this.mStartRandomList = new ArrayList<>();
        this.mFadeRandomList = new ArrayList<>();

        refreshCalculator();
    }

    /**
     * The random lists and the Time are shared with the source, not copied, so changes to one list
     * show in both objects. A pending mItemName is carried over.
     */
    public LetterTextValueAnimation(LetterTextValueAnimation valueAnimation) {

        this.mItem = valueAnimation.mItem;
        this.mItemName = valueAnimation.mItemName;
        this.mSpeed = valueAnimation.mSpeed;
        this.mDuration = valueAnimation.mDuration;
        this.mStartRandomList = valueAnimation.mStartRandomList;
        this.mFadeRandomList = valueAnimation.mFadeRandomList;

        refreshCalculator();
    }

    @Override
    public LetterTextValueAnimation clone() {
        return new LetterTextValueAnimation(this);
    }

    // M : Method
    // ==================================================
    @Override
    public int editOptionMap(OptionMap optionMap) {

        int updateFlag = 0;

        // Any "animation-preset" key resets both random lists, even when its value is not a preset
        // item.
        if (optionMap.containsKey("animation-preset")) {

            // RandomList 초기화
            mStartRandomList = new ArrayList<>();
            mFadeRandomList = new ArrayList<>();

            Object object = optionMap.get("animation-preset");

            if (object instanceof LetterTextAnimationPresetItem) {

                mItem = (LetterTextAnimationPresetItem) object;
                refreshCalculator();

                // Flags are OR-ed, so a map holding both preset and speed keys returns their
                // combined bits.
                updateFlag |= 0xf;
            }
        }

        if (optionMap.containsKey("animation-speed")) {

            mSpeed = optionMap.getFloat("animation-speed");
            updateFlag |= 0xf;
        }

        return updateFlag;
    }

    public LetterTextAnimationPresetItem getItem() {

        // Lazy lookup runs once: the name is cleared even when getItem() returns null, so a failed
        // lookup is not retried.
        if ((mItem == null) && (mItemName != null) && (LetterTextAnimationPresetData.data() != null)) {
            mItem = LetterTextAnimationPresetData.data().getItem(mItemName);
            mItemName = null;
        }

        return mItem;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setDuration(Time duration) {
        this.mDuration = duration;
    }

    /**
     *
     * @param type LETTERTEXT_DEPENDENT 이면 text 에 따른 duration 을 계산하고, 아니면 설정된 duration 을 반환한다.
     * @return front, middle, back, last duration 을 합친 값 또는 설정된 duration.
     * */
    public Time getDuration(LetterText text, DurationType type) {

        // Refreshed on every call so that an item resolved lazily since construction gets its
        // calculator. Without an item, LETTERTEXT_DEPENDENT uses the default calculator.
        refreshCalculator();

        if (type == DurationType.LETTERTEXT_DEPENDENT) {

            Time frontDuration = mCalculator.getNaturalFrontDuration(text, mSpeed);
            Time middleDuration = LetterTextValueAnimation.defaultMiddleDuration();
            Time backDuration = mCalculator.getNaturalBackDuration(text, mSpeed);
            Time endDuration = mCalculator.getLastDuration();

            // Example: front 1.2 + middle 0.5 + back 0.8 + last 0.3 gives 2.8.
            Time totalDuration = frontDuration.add(middleDuration).add(backDuration).add(endDuration);

            return totalDuration;
        }

        else return mDuration;
    }

    public GLRenderAnimatorDuration.Calculator<LetterText> getCalculator() {
        return this.mCalculator;
    }

    public void refreshCalculator() {

        // Calls getItem() rather than reading mItem, so a pending mItemName is resolved first.
        if (getItem() != null)
            this.mCalculator = mItem.getAnimatorCalculator();
        else
            this.mCalculator = new GLRenderAnimatorDuration.Calculator<>();
    }

    public void setStartRandomList(List<Float> startRandomList) {
        this.mStartRandomList = startRandomList;
    }

    public List<Float> getStartRandomList() {

        // Never returns null. The empty list made for a null field is not stored, so anything
        // added to it is lost.
        if (mStartRandomList != null)
            return mStartRandomList;
        else
            return new ArrayList<>();
    }

    public void setFadeRandomList(List<Float> fadeRandomList) {
        this.mFadeRandomList = fadeRandomList;
    }

    public List<Float> getFadeRandomList() {

        if (mFadeRandomList != null)
            return mFadeRandomList;
        else
            return new ArrayList<>();
    }

    public static Time defaultMiddleDuration() {
        // Fixed gap inserted between the front and back parts of a text-dependent duration.
        return Time.valueOf(0.5);
    }

    // ========================================
    // region Parsable, ParsableToString

    public LetterTextValueAnimation(OptionMap optionMap) {
        // This path leaves both random lists null. Their getters cover that case.
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public void initParsable(ParsableMap m) {

        // Speed is always read. The item is set only when "item-name" is present, so without it
        // mItem stays null.
        mSpeed = m.getFloat("speed");

        if (m.containsKey("item-name")) {

            String itemName = m.getString("item-name");

            // Without preset data the name is kept in mItemName and resolved on first getItem().
            if (LetterTextAnimationPresetData.data() == null)
                mItemName = itemName;
            else
                mItem = LetterTextAnimationPresetData.data().getItem(itemName);

            refreshCalculator();
        }
    }

    @Override
    public String toParsableString() {

        // item-name is taken from the item when it resolves. A name that cannot be resolved yet is
        // written as it was read.
        if (this.getItem() != null)
            return "<animation-data speed='" + mSpeed + "' item-name='" + mItem.getName() + "' />";
        else if (mItemName != null)
            return "<animation-data speed='" + mSpeed + "' item-name='" + mItemName + "' />";
        else
            return "<animation-data speed='" + mSpeed + "' />";
    }

    // endregion
    // ========================================
}
