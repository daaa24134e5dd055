/*
 * Holds the name and premium string read from an animation-category element; its items read the
 * premium value from here, and isObtained and isUpdatingChecked always return false.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class LetterTextAnimationPresetGroup extends PresetGroup<LetterTextAnimationPresetItem> {

    protected String mName;
    protected String mPremium;

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        this.mName = attributes.getString("name");
        // Kept as a raw string; items parse it as an integer to decide premium status.
        this.mPremium = attributes.getString("premium");
    }

    public String getName() {
        return this.mName;
    }

    public String getPremium() {
        return this.mPremium;
    }

}
