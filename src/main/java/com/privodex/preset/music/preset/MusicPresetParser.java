/*
 * Parses the music preset XML through PresetXmlParser, acting as its own adapter. Only attribute
 * events do anything: each element carrying a name attribute becomes a MusicPresetItem, stored in
 * a single group under that name. The group is registered into the data when the first item
 * arrives, and all other events are ignored.
 */
package com.privodex.preset.music.preset;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.parser.PresetXmlParser;

/**
 * Reads music_presets.xml: every element with a name attribute is one preset, kept in one global
 * group. Attribute names are the MusicParsableKey strings.
 */
public class MusicPresetParser extends PresetXmlParser<MusicPresetData> implements PresetAdapter<MusicPresetData> {

    /**
     * One group per parser instance, filled across the whole parse.
     */
    protected MusicPresetGroup parsingGroup = new MusicPresetGroup();
    protected MusicPresetItem parsingItem;

    public MusicPresetParser(OptionMap params) {
        super(params);

        setAdapter(this);
        setDataClass(MusicPresetData.class);
    }

    @Override
    public void attachChildAttributes(MusicPresetData data, String name, OptionMap attributes) {
        if (attributes.containsKey("name")) {
            parsingItem = new MusicPresetItem(attributes);
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

            // The group is added under "global_group" only while the data has no groups, so it is
            // registered once; input with no named element leaves the data without groups.
            if (data.getGroups().size() <= 0) {
                data.addGroup("global_group", parsingGroup);
            }
        }
    }

    @Override
    public void attachChildElement(MusicPresetData data, String name) {
    }

    @Override
    public void attachChildValue(MusicPresetData data, String name, String value) {
    }

    @Override
    public void detachChildElement(MusicPresetData data, String name) {
    }
}
