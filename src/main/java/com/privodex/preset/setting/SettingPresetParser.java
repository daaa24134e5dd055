/*
 * Builds SettingPresetData from XML and acts as its own adapter. An element whose name contains
 * "group" starts a new SettingPresetGroup from its attributes. An "item" element creates an item
 * and adds it to the current group. When a group element closes, that group is stored in the data.
 * This works because the XML parser sends attributes before children.
 */
package com.privodex.preset.setting;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class SettingPresetParser extends PresetXmlParser<SettingPresetData> implements PresetAdapter<SettingPresetData> {

    /**
     * The group and item currently being filled, shared between the attribute and detach
     * callbacks.
     */
    protected SettingPresetGroup parsingGroup;
    protected SettingPresetItem parsingItem;

    public SettingPresetParser(OptionMap params) {
        super(params);

        // 블록의 어댑터와 인스턴스 클래스를 설정한다.
        setAdapter(this);
        setDataClass(SettingPresetData.class);
    }

    @Override
    public void attachChildAttributes(SettingPresetData settingData, String name, OptionMap attributes) {
        // The "group" check comes first, so a name containing both words is treated as a group.
        if (name.contains("group")) {
            parsingGroup = new SettingPresetGroup();
            parsingGroup.initAttributes(attributes);

        } else if (name.contains("item")) {
            parsingItem = new SettingPresetItem();
            parsingItem.initAttributes(attributes);

            // An item must come after a group has been started; otherwise parsingGroup is null.
            // Items are keyed by their name attribute.
            parsingGroup.addItem(parsingItem.getName(), parsingItem);
        }
    }

    @Override
    public void attachChildElement(SettingPresetData settingData, String key) {

    }

    @Override
    public void attachChildValue(SettingPresetData settingData, String key, String value) {

    }

    @Override
    public void detachChildElement(SettingPresetData SettingPresetData, String name) {
        if (name.contains("group")) {
            // The group is stored under the element name, not under its name attribute.
            SettingPresetData.addGroup(name, parsingGroup);
        }
    }
}
