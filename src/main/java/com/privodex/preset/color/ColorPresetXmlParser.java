/*
 * Builds ColorPresetData from XML parse callbacks. An element whose name contains "group" opens a
 * group named by the whole element name, and attributes on elements whose names contain "color"
 * become items added to that group under their tag. Closing a "group" element stores the group in
 * mParsingData. Attributes of other elements reach only the superclass.
 */
package com.privodex.preset.color;

import com.privodex.lang.OptionMap;
import com.privodex.preset.parser.PresetXmlParser;

public class ColorPresetXmlParser extends PresetXmlParser<ColorPresetData> {

    //////////////////////////////////////////////////
    // MARK: - Variables
    //////////////////////////////////////////////////

    protected ColorPresetGroup mParsingGroup;
    protected ColorPresetItem mParsingItem;

    //////////////////////////////////////////////////
    // MARK: - Magic Life-Cycle (Creation, Terminate)
    //////////////////////////////////////////////////

    public ColorPresetXmlParser(OptionMap pathInfo) {
        super(pathInfo);
        setDataClass(ColorPresetData.class);
    }

    //////////////////////////////////////////////////
    // MARK: - Parser Delegate
    //////////////////////////////////////////////////

    @Override
    protected void attachChildElement(String name) {

        // Group
        if (name.contains("group")) {
            mParsingGroup = new ColorPresetGroup();
            mParsingGroup.initAttributes(OptionMap.getMap("name", name));
        }

        super.attachChildElement(name);
    }

    @Override
    protected void attachChildAttributes(String name, OptionMap optionMap) {

        // The superclass sees the attributes before any item is built, the reverse of the JSON
        // parser's order.
        super.attachChildAttributes(name, optionMap);

        // Data
        if (name.contains("color")) {
            mParsingItem = new ColorPresetItem();
            mParsingItem.initAttributes(optionMap);
            mParsingItem.initGroup(mParsingGroup);
            mParsingGroup.addItem(mParsingItem.getTag(), mParsingItem);
        }
    }

    @Override
    protected void detachChildElement(String name) {

        super.detachChildElement(name);

        // Group
        if (name.contains("group")) {
            mParsingData.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
