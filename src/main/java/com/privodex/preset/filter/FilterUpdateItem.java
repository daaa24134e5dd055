/*
 * One filter entry of an update. initAttributes reads its name and theme, initGroup links it to
 * its owning group, and both status checks report false. The parser files the entry in its group
 * under that name.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

public class FilterUpdateItem extends PresetItem {

    protected FilterUpdateGroup mGroup;

    protected String nName;

    protected String nTheme;

    public void initAttributes(OptionMap attrMap) {
        nName = attrMap.getString("name");

        nTheme = attrMap.getString("theme");
    }

    public void initGroup(FilterUpdateGroup group) {
        mGroup = group;
    }

    public String getName() {
        return nName;
    }

    public String getTheme() {
        return nTheme;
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
