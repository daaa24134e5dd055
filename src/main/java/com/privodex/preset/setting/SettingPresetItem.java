/*
 * A single setting entry filled from parsed attributes. initAttributes copies eight string fields
 * and two booleans. Getters expose the strings and the update flag. Both status checks always
 * return false.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class SettingPresetItem extends PresetItem {

	protected String mType;
	protected String mName;
	protected String mAction;
	protected String mValue;
	protected String mDescriptionKey;
    protected String mShortDescriptionKey;
	protected String mLocaleKey;
	protected String mStoreKey;
	protected boolean mEnabled;
	protected boolean mUpdate;
	
	@Override
	public void initAttributes(OptionMap attributes) {
		mType = attributes.getString("type");
		mName = attributes.getString("name");
		mAction = attributes.getString("action");
		mValue = attributes.getString("value");
		mStoreKey = attributes.getString("storeKey");
		mLocaleKey = attributes.getString("localeKey");
		// The attribute keys differ from the field names: "descKey" and "shortDescKey" fill the
		// description fields.
		mDescriptionKey = attributes.getString("descKey");
        mShortDescriptionKey = attributes.getString("shortDescKey");
		
		// Both flags are read with false as the second argument, used when the attribute is
		// absent.
		mUpdate = attributes.getBoolean("update", false);
		mEnabled = attributes.getBoolean("enabled", false);		
	}

	public String getType() {
		return mType;
	}

	public String getName() {
		return mName;
	}

	public String getAction() {
		return mAction;
	}

	public String getValue() {
		return mValue;
	}
	
	public String getLocaleKey() {
		return mLocaleKey;
	}
	
	public String getDescriptionKey() {
		return mDescriptionKey;
	}

    public String getShortDescriptionKey() { return mShortDescriptionKey; }

	public String getStoreKey() {
		return mStoreKey;
	}
	
	public boolean getUpdate() {
		return mUpdate;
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
