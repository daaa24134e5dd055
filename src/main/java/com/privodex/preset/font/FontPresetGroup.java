/*
 * A font group tagged with its source type; it always reports itself obtained and never needs an
 * update check.
 */
package com.privodex.preset.font;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class FontPresetGroup extends PresetGroup<FontPresetItem> {

    private FontPreset.Type mType;

    @Override
    public void initAttributes(OptionMap options) {
        if(options.containsKey("type")) {
            Object value = options.get("type");

            // A Type is used as is, a string is parsed by key, and anything else becomes ASSET.
            initType((value instanceof FontPreset.Type) ? (FontPreset.Type) value : (value instanceof String) ? FontPreset.Type.from((String) value) : FontPreset.Type.ASSET);
        }
    }

    public void initType(FontPreset.Type type) {
        mType = type;
    }

    public FontPreset.Type getType() {
        return mType;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
