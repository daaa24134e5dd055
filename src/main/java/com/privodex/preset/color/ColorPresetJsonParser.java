/*
 * Builds ColorPresetData from JSON parse callbacks. An element whose name contains ":list" opens a
 * group named by the rest of the name, and every attribute callback adds a new item to that open
 * group under its tag. Closing a ":list" element stores the group in mParsingData under its name.
 * mParsingGroup carries the open group between callbacks, so attributes must come after a list
 * element has opened one.
 */
package com.privodex.preset.color;

import com.privodex.lang.OptionMap;
import com.privodex.preset.parser.PresetJsonParser;

public class ColorPresetJsonParser extends PresetJsonParser<ColorPresetData> {

    //////////////////////////////////////////////////
    // MARK: - Variables
    //////////////////////////////////////////////////

    protected ColorPresetGroup mParsingGroup;
    protected ColorPresetItem mParsingItem;

    //////////////////////////////////////////////////
    // MARK: - Magic Life-Cycle (Creation, Terminate)
    //////////////////////////////////////////////////

    public ColorPresetJsonParser(OptionMap pathInfo) {
        super(pathInfo);
        setDataClass(ColorPresetData.class);
    }

    //////////////////////////////////////////////////
    // MARK: - Parser Delegate
    //////////////////////////////////////////////////

    @Override
    protected void attachChildElement(String name) {

        // Group
        if (name.contains(":list")) {
            // "text-solid:list" gives the group name "text-solid".
            String groupName = name.replace(":list", "");
            mParsingGroup = new ColorPresetGroup();
            mParsingGroup.initAttributes(OptionMap.getMap("name", groupName));
        }

        super.attachChildElement(name);
    }

    @Override
    protected void attachChildAttributes(String name, OptionMap optionMap) {

        // The map gets this mark before the item reads it; lacking an "xml" key, the item reads
        // the JSON attribute names.
        optionMap.put("json", true);

        // Data
        mParsingItem = new ColorPresetItem();
        mParsingItem.initAttributes(optionMap);
        mParsingItem.initGroup(mParsingGroup);
        mParsingGroup.addItem(mParsingItem.getTag(), mParsingItem);

        super.attachChildAttributes(name, optionMap);
    }

    @Override
    protected void detachChildElement(String name) {

        super.detachChildElement(name);

        if (name.contains(":list")) {
            // The group is stored only after the superclass has handled the close.
            mParsingData.addGroup(mParsingGroup.getName(), mParsingGroup);

        }
    }
}
