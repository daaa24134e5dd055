/*
 * Group of transition presets that carries a display name, primary image, thumbnail, premium flag
 * and item type, all read from its options in initAttributes. It always reports itself as obtained
 * and update-checked, and toString gives its name, so it shows by name wherever it is turned into
 * text.
 */
package com.privodex.preset.transition;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetItem;

public class TransitionPresetGroup extends PresetGroup<TransitionPresetItem> {

    protected String mName;
    protected String mPrimaryImageName;
    protected String mThumbnailImageName;
    protected boolean mHasNormalTransition;
    protected boolean mPremium;

    @Override
    public void initAttributes(OptionMap args) {
        // Reads the keys name, image, premium and thumbnail; the group's items are not read here.
        mName = args.getString("name");
        mPrimaryImageName = args.getString("image");
        mPremium = args.getBoolean("premium");
        mThumbnailImageName = args.getString("thumbnail");

        // The item type is derived from the same options as the other fields.
        mItemType = PresetItem.ItemType.from(args);
    }

    /*
     *  Getter | Setter
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImageName() {
        return mPrimaryImageName;
    }

    public void setImageName(String imageName) {
        mPrimaryImageName = imageName;
    }

    public String getThumbnailName() {
        return mThumbnailImageName;
    }

    public void setThumbnailName(String imageName) {
        mThumbnailImageName = imageName;
    }

    public boolean hasNormalTransition() {
        return mHasNormalTransition;
    }

    /*
     *  Override
     */
    @Override
    public String toString() {
        // Null until initAttributes or setName sets a name.
        return mName;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return true;
    }

}
