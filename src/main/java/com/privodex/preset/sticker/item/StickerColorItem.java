/*
 * A sticker color option built from an OptionMap that holds an id, a color value string and a
 * thumbnail name, with a log helper that prints all three.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class StickerColorItem extends PresetItem{

    private Integer mIdentifier;

    private String mValue;

    private String mThumbnail;

    public StickerColorItem(OptionMap optionMap) {
        initAttributes(optionMap);
    }

    //
    // Override
    //

    @Override
    public void initAttributes(OptionMap om) {

        // Each field is reset just before its key is read, so absent keys leave -1 or null.
        // getIdentifier unboxes the stored Integer.
        mIdentifier = -1;

        if (om.containsKey("id")) {
            mIdentifier = (Integer) om.get("id");
        }

        mValue = null;

        if (om.containsKey("value")) {
            mValue = (String) om.get("value");
        }

        mThumbnail = null;

        if (om.containsKey("thumbnail")) {
            mThumbnail = (String) om.get("thumbnail");
        }
    }

    //
    // Gets
    //


    public int getIdentifier() {
        return mIdentifier;
    }

    public String getValue() { return mValue; }

    public String getThumbnail() { return mThumbnail; }

    //
    // Log
    //

    public void debugLog() {
        Log.logInfo("ID: " + mIdentifier + " VALUE: " + mValue + " THUMBNAIL: " + mThumbnail);
    }

    /**
     * Color items are never treated as obtained or update-checked.
     */
    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() { return false; }

}
