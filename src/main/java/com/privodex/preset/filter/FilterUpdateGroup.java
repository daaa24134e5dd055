/*
 * Groups filter update entries under the version string read from the "version" attribute, which
 * the parser uses as the group's key; both status checks report false.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetGroup;

public class FilterUpdateGroup extends PresetGroup<FilterUpdateItem> {

    protected String mFilterUpdateVersion;

    public void initAttributes(OptionMap attrMap) {
        mFilterUpdateVersion = attrMap.getString("version");
    }

    public String getVersion() {
        return mFilterUpdateVersion;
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
