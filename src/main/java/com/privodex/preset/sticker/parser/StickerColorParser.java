/*
 * Parses the sticker colour JSON through PresetJsonParser, acting as its own adapter. Each
 * attributes event builds a StickerColorItem and adds it to a single group under its identifier as
 * a string. On the first item that group is attached to the data; the other adapter events do
 * nothing.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.group.StickerColorGroup;
import com.privodex.preset.sticker.item.StickerColorItem;

/**
 * Reads motion-sticker-color-preset.json into one global group, keyed by id:
 * {"colors":[{"id":1,"value":"#RRGGBB","thumbnail":"..."}]}.
 */
public class StickerColorParser extends PresetJsonParser<StickerColorData> implements PresetAdapter<StickerColorData> {

    protected StickerColorGroup parsingGroup = new StickerColorGroup();
    protected StickerColorItem parsingItem;

    public StickerColorParser(OptionMap args) {
        super(args);

        setAdapter(this);
        setDataClass(StickerColorData.class);
    }

    @Override
    public void attachChildElement(StickerColorData instance, String elementName) {
    }

    @Override
    public void attachChildAttributes(StickerColorData instance, String elementName, OptionMap args) {
        // The element name is not consulted; any attributes event produces a colour item.
        parsingItem = new StickerColorItem(args);
        // The identifier becomes a string key, e.g. id 3 is stored under "3".
        parsingGroup.addItem("" + parsingItem.getIdentifier(), parsingItem);

        // Only the first item registers the group as "global_group"; after that the data already
        // holds it and later items land in the same group.
        if (instance.getGroups().size() <= 0) {
            instance.addGroup("global_group", parsingGroup);
        }
    }

    @Override
    public void attachChildValue(StickerColorData instance, String elementName, String elementValue) {
    }

    @Override
    public void detachChildElement(StickerColorData instance, String elementName) {
    }
}
