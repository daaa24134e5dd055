/*
 * Builds AnimationPresetData from JSON presets and serves as its own adapter for the base parser.
 * An element whose name contains ":list" opens a new group named after the rest of the name, and
 * each child's attributes become an item filed in that group by name. Closing the ":list" element
 * adds the finished group to the data, so items arrive only after their group is opened.
 */
package com.privodex.preset.animation;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;

public class AnimationPresetParser extends PresetJsonParser<AnimationPresetData> implements PresetAdapter<AnimationPresetData> {

    protected AnimationPresetGroup mParsingGroup;
    protected AnimationPresetItem mParsingPreset;

    public AnimationPresetParser(OptionMap options) {
        super(options);

        setAdapter(this);
        setDataClass(AnimationPresetData.class);
    }

    @Override
    protected void attachChildElement(String elementName) {

        // For example, "zoom:list" opens a group named "zoom", set up before the superclass
        // handles the element.
        if (elementName.contains(":list")) {
            String groupName = elementName.replace(":list", "");

            mParsingGroup = new AnimationPresetGroup();
            mParsingGroup.initAttributes(OptionMap.getMap("name", groupName));
        }

        super.attachChildElement(elementName);
    }

    @Override
    public void attachChildAttributes(AnimationPresetData data, String elementName, OptionMap attributes) {
        mParsingPreset = new AnimationPresetItem(attributes);
        mParsingPreset.setGroup(mParsingGroup);

        // Items are filed under their name, the same key the name lookups in AnimationPresetData
        // search.
        mParsingGroup.addItem(mParsingPreset.getName(), mParsingPreset);
    }

    @Override
    public void attachChildValue(AnimationPresetData data, String elementName, String elementValue) { }

    @Override
    public void attachChildElement(AnimationPresetData data,String elementName) { }

    @Override
    public void detachChildElement(AnimationPresetData data,String elementName) {
        if (elementName.contains(":list")) {
            data.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }

}
