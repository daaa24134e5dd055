/*
 * A settings group holding SettingPresetItem entries. Its name, type and locale key are copied as
 * strings from the parsed attributes. The obtained and update-checked flags are always false.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class SettingPresetGroup extends PresetGroup<SettingPresetItem> {

	protected String mName;
	protected String mType;
	protected String mLocaleKey;
	
	@Override
	public void initAttributes(OptionMap attributes) {
		mName = attributes.getString("name");
		mType = attributes.getString("type");
		mLocaleKey = attributes.getString("localeKey");
	}

	public String getName() {
		return mName;
	}
		
	public String getType() {
		return mType;
	}

	public String getLocaleKey() {
		return mLocaleKey;
	}

	@Override
	public String toString() {
		// The locale key is left out of this text.
		return "SettingPresetGroup{" +
				"mName='" + mName + '\'' +
				", mType='" + mType + '\'' +
				'}';
	}

    @Override
    public boolean isObtained() {
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

}
