/*
 * A sticker animation option read from an OptionMap: an identifier plus the names of its normal
 * and selected thumbnails.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class StickerAnimationItem extends PresetItem {

    private Integer mIdentifier;
    private String mThumbNormalName;
    private String mThumbSelectedName;


    public StickerAnimationItem(OptionMap optionMap) {
        initAttributes(optionMap);
    }

    //
    // Override
    //

    @Override
    public void initAttributes(OptionMap om) {

        // Fields are reset before reading, so a missing key leaves -1 or null rather than a value
        // from an earlier call. The id entry must hold an Integer for the cast to succeed.
        mIdentifier = -1;
        mThumbNormalName = null;
        mThumbSelectedName = null;

        if (om.containsKey("id")) {
            mIdentifier = (Integer) om.get("id");
        }

        if (om.containsKey("thumb-normal")) {
            mThumbNormalName = (String) om.get("thumb-normal");
        }

        if (om.containsKey("thumb-selected")) {
            mThumbSelectedName = (String) om.get("thumb-selected");
        }

    }

    //
    // Gets
    //

    public Integer getIdentifier() {
        return mIdentifier;
    }

    public String getThumbNormalName() {
        return mThumbNormalName;
    }

    public String getThumbSelectedName() {
        return mThumbSelectedName;
    }

    /**
     * Animation items are never reported as obtained or update-checked.
     */
    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() { return false; }

}
