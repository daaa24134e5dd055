/*
 * Holds one filter theme: its name, image and thumbnail names and item type read from XML
 * attributes, plus the items the parser adds to it. FilterPresetItem.initGroup sets
 * mHasNormalFilter on the group directly.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;
import com.privodex.preset.PresetItem;

public class FilterPresetGroup extends PresetGroup<FilterPresetItem> {

    protected String mName;
    protected String mPrimaryImageName;
    protected String mThumbnailImageName;
    /**
     * This class never assigns it; it is set only by FilterPresetItem.initGroup, when an item's
     * name contains "Normal".
     */
    protected boolean mHasNormalFilter;

    public FilterPresetGroup() {
        super();
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
        mPrimaryImageName = attributes.getString("image");
        mThumbnailImageName = attributes.getString("thumbnail");

        // Items copy this type in initItemType, so the group's attributes must be read before its
        // items are attached.
        mItemType = PresetItem.ItemType.from(attributes);
    }

    /**
     * Groups report both updating-checked and obtained as true unconditionally; the per-item state
     * lives in FilterPresetItem's store keys.
     */
    @Override
    public boolean isUpdatingChecked() {
        return true;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getImageName() {
        return mPrimaryImageName;
    }

    public void setImageName(String mImageName) {
        this.mPrimaryImageName = mImageName;
    }

    public String getThumbnailName() {
        return mThumbnailImageName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.mThumbnailImageName = thumbnailName;
    }

    public boolean hasNormalFilter() {
        return mHasNormalFilter;
    }

    @Override
    public String toString() {
        return mName;
    }
}
