/*
 * Holds the color preset groups that PresetStore keeps under KEY and answers lookups on them.
 * data() fetches and caches that instance, and each group getter maps a text or canvas use to a
 * fixed group name. Item lookups walk every group's items through enumerateAllItem with a stop
 * flag that the callback raises on a match. The static factories build standalone items from
 * ColorPresetItem's attribute maps.
 */
package com.privodex.preset.color;

import com.privodex.lang.Enumerable;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetData;
import com.privodex.preset.PresetStore;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ColorPresetData extends PresetData<ColorPresetGroup> {

    /**
     * Key under which PresetStore keeps this data; data() casts whatever is stored there to
     * ColorPresetData.
     */
    public static final String KEY = "ColorPresetData";

    //////////////////////////////////////////////////
    // MARK: - Shared Instance
    //////////////////////////////////////////////////

    private static ColorPresetData sharedData = null;

    /**
     * The store is queried only while sharedData is null, so a null result is retried on the next
     * call; once set, the cached instance is returned without asking the store again.
     */
    public static final ColorPresetData data() {

        if (sharedData == null) {
            sharedData = (ColorPresetData) PresetStore.store().getData(KEY);
        }

        if (noneGroup == null) {
            noneGroup = new ColorPresetGroup();
            noneGroup.initAttributes(OptionMap.getMap("name", "none"));
        }

        return sharedData;
    }

    /**
     * Built from defaultNoneAttributes, so this is a GLASS item with source name "none", and its
     * getBlurStrength() gives the default 0.8.
     */
    public static ColorPresetItem defaultNoneItem() {

        ColorPresetItem defaultItem = new ColorPresetItem();
        defaultItem.initAttributes(ColorPresetItem.defaultNoneAttributes());

        return defaultItem;
    }

    public static ColorPresetItem defaultTypeItem(String type, String name) {

        ColorPresetItem defaultItem = new ColorPresetItem();
        defaultItem.initAttributes(ColorPresetItem.defaultTypeNameAttributes(type, name));

        return defaultItem;
    }

    /**
     * The value is written with "%f", so 0.5 becomes the source name "0.500000", which
     * getBlurStrength() parses back to 0.5.
     */
    public static ColorPresetItem defaultGlassItem(float value) {

        ColorPresetItem defaultItem = new ColorPresetItem();
        defaultItem.initAttributes(ColorPresetItem.defaultGlassAttributes(value));

        return defaultItem;
    }

    //////////////////////////////////////////////////
    // MARK: - Color Preset Group
    //////////////////////////////////////////////////

    public ColorPresetGroup getTextSolidGroup() {
        return getGroup("text-solid");
    }

    /**
     * Returns a PALETTE item of the "text-palette" group, or null when that group has none.
     */
    public ColorPresetItem getTextPaletteItem() {
        return getGroup("text-palette").getPaletteItem();
    }

    public ColorPresetGroup getTextPatternGroup() {
        return getGroup("text-pattern");
    }

    public ColorPresetGroup getCanvasSolidGroup() {
        return getGroup("canvas-solid");
    }

    public ColorPresetGroup getCanvasPatternGroup() {
        return getGroup("canvas-pattern");
    }

    public ColorPresetGroup getCanvasVerticalGroup() {
        return getGroup("canvas-vertical");
    }

    public ColorPresetGroup getCanvasMovingGroup() {
        return getGroup("canvas-moving");
    }

    public ColorPresetGroup getCanvasTextureGroup() {
        return getGroup("canvas-texture");
    }

    private static ColorPresetGroup noneGroup;

    /**
     * GLASS has no backing group and yields null; UNKNOWN, SOLID and the unlisted PALETTE and
     * DROPPER all fall to the canvas solid group. Groups are read from the shared instance
     * returned by data(), not from this object.
     */
    public ColorPresetGroup getCanvasPresetGroup(ColorPresetItem.Type type) {

        Log.logInfo("type:" + type);
        switch (type) {
            case GLASS:
                return null;
            case PATTERN:
                return data().getCanvasPatternGroup();
            case VERTICAL:
                return data().getCanvasVerticalGroup();
            case TEXTURE:
                return data().getCanvasTextureGroup();
            case VIDEO:
                return data().getCanvasMovingGroup();
            case UNKNOWN:
            case SOLID:
            default:
                return data().getCanvasSolidGroup();
        }
    }

    //////////////////////////////////////////////////
    // MARK: - Color Preset Item
    //////////////////////////////////////////////////

    public ColorPresetItem getItemFromColorString(String colorString) {

        // Atomic holders let the anonymous callback hand back results, since it can capture only
        // effectively final locals.
        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean stop = new AtomicBoolean();

        enumerateAllItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem item) {

                // Only SOLID items match, and the color string must equal colorString exactly,
                // case included; the result stays null when nothing matches.
                if (item.isSolid() && item.getColorString().contentEquals(colorString)) {
                    refItem.set(item);
                    stop.set(true);
                }
            }
        }, stop);

        return refItem.get();
    }

    public ColorPresetItem getItem(String type, String tag) {

        AtomicReference<ColorPresetItem> refItem = new AtomicReference<>();
        AtomicBoolean stop = new AtomicBoolean();

        enumerateAllItem(new Enumerable<ColorPresetItem>() {
            @Override
            public void enumerateObject(ColorPresetItem item) {

                // The type key is compared case-sensitively, unlike Type.fromKey, so "Solid"
                // matches no item.
                if (item.getType().asKey().contentEquals(type) &&
                        item.getTag().contentEquals(tag)) {
                    refItem.set(item);
                    stop.set(true);
                }
            }
        }, stop);

        // On a miss, tag serves as name, tag and source name of a new item; getItem("solid",
        // "FF0000") then gives a SOLID item whose getColor() parses "#FF0000", so this never
        // returns null.
        return (refItem.get() != null ? refItem.get() : defaultTypeItem(type, tag));
    }
}
