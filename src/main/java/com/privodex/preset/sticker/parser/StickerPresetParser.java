/*
 * Parses the sticker preset JSON into a StickerPresetData, then runs optional tag, color and
 * animation sub-parsers. The constructor creates each sub-parser only when its key is in the
 * options; a failure is printed and leaves that sub-parser null. parseData must run before
 * storePresetData: it fills presetParseData, which the tag parser needs to link tags to presets,
 * and storePresetData then publishes all four results to the shared PresetStore. Each element
 * passed to attachChildAttributes becomes a StickerPresetItem in one shared group.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.PresetStore;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerAnimationData;
import com.privodex.preset.sticker.data.StickerColorData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.group.StickerPresetGroup;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class StickerPresetParser extends PresetJsonParser<StickerPresetData> implements PresetAdapter<StickerPresetData> {

    protected StickerPresetData presetParseData;

    /**
     * One group instance collects every parsed preset; it is attached to the data once, and later
     * additions still appear through that same reference.
     */
    protected StickerPresetGroup parsingGroup = new StickerPresetGroup();
    protected StickerPresetItem parsingPreset;

    protected StickerTagData tagData;
    protected StickerColorData colorData;
    protected StickerAnimationData animationData;

    protected StickerTagParser tagParser;
    protected StickerColorParser colorParser;
    protected StickerAnimationParser animationParser;

    public StickerPresetParser(OptionMap args) {
        super(args);

        // Registers this object as the adapter, so the base parser calls the attach and detach
        // callbacks below while parsing.
        setAdapter(this);
        setDataClass(StickerPresetData.class);

        // Tag parser 생성
        if (args.containsKey("tag")) {
            try {
                // If the value is not an OptionMap, the cast throws, the error is printed and
                // tagParser stays null, so no tag data is produced.
                OptionMap tagArgs = (OptionMap) args.get("tag");
                tagParser = new StickerTagParser(tagArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Color parser 생성
        if (args.containsKey("color")) {
            try {
                OptionMap colorArgs = (OptionMap) args.get("color");
                colorParser = new StickerColorParser(colorArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // AnimationData parser 생성
        if (args.containsKey("animation")) {
            try {
                OptionMap animationArgs = (OptionMap) args.get("animation");
                animationParser = new StickerAnimationParser(animationArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public StickerPresetData parseData() {

        // The base parse calls attachChildAttributes for each element, so the global group is
        // complete before the tag parser reads it below.
        presetParseData = super.parseData();

        if (tagParser != null) {
            // The tag parser gets the preset data so it can find presets by name and add each tag
            // to them.
            tagData = tagParser.parseData(presetParseData);
        }

        if (colorParser != null) {
            colorData = colorParser.parseData();
        }

        if (animationParser != null) {
            animationData = animationParser.parseData();
        }

        return presetParseData;
    }

    @Override
    public void attachChildElement(StickerPresetData instance, String elementName) {
    }

    @Override
    public void attachChildAttributes(StickerPresetData instance, String elementName, OptionMap args) {

        // Each element's attributes become one item, keyed in the group by the item's name.
        parsingPreset = new StickerPresetItem(args);
        parsingGroup.addItem(parsingPreset.getName(), parsingPreset);

        // The group is added only when the data has no groups yet, so the first element attaches
        // it and later elements just add items to it.
        if (instance.getGroups().size() <= 0) {
            instance.addGroup("global_group", parsingGroup);
        }

    }

    @Override
    public void attachChildValue(StickerPresetData instance, String elementName, String elementValue) {
    }

    @Override
    public void detachChildElement(StickerPresetData instance, String elementName) {
    }

    public void storePresetData() {
        // Fields left unset, because parseData has not run or a sub-parser was not created, are
        // passed as null.
        PresetStore.store().putData(StickerPresetData.KEY, presetParseData);
        PresetStore.store().putData(StickerTagData.KEY, tagData);
        PresetStore.store().putData(StickerColorData.KEY, colorData);
        PresetStore.store().putData(StickerAnimationData.KEY, animationData);
    }

    public StickerTagData getTagData() {
        return tagData;
    }

    public StickerColorData getColorData() {
        return colorData;
    }

    public StickerAnimationData getAnimationData() {
        return animationData;
    }
}
