/*
 * Parses the sticker animation JSON through PresetJsonParser, acting as its own adapter. Only the
 * attributes event does work: each one builds a StickerAnimationItem and adds it to a single
 * group, keyed by its identifier as a string. That group is registered into the data on the first
 * item, and element, value and close events are ignored.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.group.StickerAnimationGroup;
import com.privodex.preset.sticker.item.StickerAnimationItem;

/**
 * Reads motion-sticker-animation-preset.json into one global group, keyed by id:
 * {"animations":[{"id":1,"thumb-normal":"...","thumb-selected":"..."}]}.
 */
public class StickerAnimationParser extends PresetJsonParser<StickerAnimationData> implements PresetAdapter<StickerAnimationData> {

    protected StickerAnimationGroup parsingGroup = new StickerAnimationGroup();
    protected StickerAnimationItem parsingItem;

    public StickerAnimationParser(OptionMap args) {
        super(args);

        setAdapter(this);
        setDataClass(StickerAnimationData.class);
    }

    @Override
    public void attachChildElement(StickerAnimationData instance, String elementName) {
    }

    @Override
    public void attachChildAttributes(StickerAnimationData instance, String elementName, OptionMap args) {
        // elementName is not checked, so every attributes event the JSON parser sends becomes an
        // item.
        parsingItem = new StickerAnimationItem(args);
        // Concatenating with an empty string makes the key text, so identifier 7 is stored under
        // "7".
        parsingGroup.addItem("" + parsingItem.getIdentifier(), parsingItem);

        // The group is registered under "global_group" only while the data has no groups yet, so
        // the first item adds it once and later items just fill it.
        if (instance.getGroups().size() <= 0) {
            instance.addGroup("global_group", parsingGroup);
        }
    }

    @Override
    public void attachChildValue(StickerAnimationData instance, String elementName, String elementValue) {
    }

    @Override
    public void detachChildElement(StickerAnimationData instance, String elementName) {
    }
}
