/*
 * Builds sticker addons from preset items or image paths, in three kinds: asset addons for video
 * presets, sequence addons for other presets, and image addons from file paths. Each kind has one
 * full factory that takes a time range, a layer tag and a layer priority. The shorter overloads
 * fill in a zero time range and a zero tag and priority, then delegate to that factory.
 * createStickerAddon chooses between the asset and sequence kinds by the item's asset type.
 */
package com.privodex.function.sticker;

import com.privodex.av.multitrack.addon.sticker.AssetStickerAddon;
import com.privodex.av.multitrack.addon.sticker.ImageStickerAddon;
import com.privodex.av.multitrack.addon.sticker.SequenceStickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.sticker.StickerParsableKey;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class StickerAddonCreator {

    /**
     * Returns a zero range when there is no addon; otherwise the range is built from the given
     * start time and the addon's own default duration.
     */
    public static TimeRange defaultTimeRange(StickerAddon addon, Time time) {
        if (addon == null) {
            return TimeRange.zero();
        }

        return new TimeRange(time, addon.getDefaultDuration());
    }

    /**
     * Only VIDEO goes to the asset path; every other asset type, a null one included, yields a
     * sequence addon with a zero range, tag and priority. A null item throws NullPointerException.
     */
    public static StickerAddon createStickerAddon(StickerPresetItem item) {
        if (item.getAssetType() == StickerPresetItem.AssetType.VIDEO) {
            return createAssetStickerAddon(item);
        } else {
            return createSequenceStickerAddon(item);
        }
    }

    // VIDEO Type
    public static StickerAddon createAssetStickerAddon(StickerPresetItem item, TimeRange timeRange, int layerTag, int provideLayerPointer) {
        // The provideLayerPointer argument becomes the layer priority, and the time range is set
        // as given, even when it is null.
        StickerAddon addon = new AssetStickerAddon(item.getProcessInfo());
        addon.setTimeRange(timeRange);
        addon.setLayerTag(layerTag);
        addon.setLayerPriority(provideLayerPointer);

        return addon;
    }

    public static StickerAddon createAssetStickerAddon(StickerPresetItem item, TimeRange timeRange, int layerTag) {
        return createAssetStickerAddon(item, timeRange, layerTag, 0);
    }

    /**
     * The overloads chain down: passing only the item gives tag 0, then a zero time range, then
     * priority 0.
     */
    public static StickerAddon createAssetStickerAddon(StickerPresetItem item, int layerTag) {
        return createAssetStickerAddon(item, TimeRange.zero(), layerTag);
    }

    public static StickerAddon createAssetStickerAddon(StickerPresetItem item) {
        return createAssetStickerAddon(item, 0);
    }

    // IMAGE Type
    public static StickerAddon createImageStickerAddon(String imagePath, String thumbCoverPath, TimeRange timeRange, int layerTag, int provideLayerPointer, OptionMap staticParameter) {
        // IMAGE_PATH is always put, even when imagePath is null, while THUMB_COVER_PATH is added
        // only when one is given.
        OptionMap parameter = new OptionMap();
        parameter.put(StickerParsableKey.IMAGE_PATH.toString(), imagePath);
        if (thumbCoverPath != null) {
            parameter.put(StickerParsableKey.THUMB_COVER_PATH.toString(), thumbCoverPath);
        }

        // Static parameters are put after the path entries, so they are written last for any key
        // they share with them.
        if (staticParameter != null) {
            parameter.putAll(staticParameter);
        }

        StickerAddon addon = new ImageStickerAddon(parameter);

        // A null range leaves whatever range the ImageStickerAddon constructor set, unlike the
        // asset and sequence factories, which always set it.
        if (timeRange != null) {
            addon.setTimeRange(timeRange);
        }

        addon.setLayerTag(layerTag);
        addon.setLayerPriority(provideLayerPointer);

        return addon;
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbCoverPath, int layerTag, int provideLayerPointer, OptionMap staticParameter) {
        return createImageStickerAddon(imagePath, thumbCoverPath, TimeRange.zero(), layerTag, provideLayerPointer, staticParameter);
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbCoverPath, OptionMap staticParameter) {
        return createImageStickerAddon(imagePath, thumbCoverPath, 0, 0, staticParameter);
    }

    public static StickerAddon createImageStickerAddon(String imagePath, String thumbCoverPath) {
        return createImageStickerAddon(imagePath, thumbCoverPath, 0, 0, null);
    }

    // SEQUENCE Type
    public static StickerAddon createSequenceStickerAddon(StickerPresetItem item, TimeRange timeRange, int layerTag, int provideLayerPointer) {
        // Fills a new ParsableMap with the item's process info and passes it to initParsable
        // before the setters run, so the explicit range, tag and priority are applied after
        // parsing.
        ParsableMap parameter = new ParsableMap();
        SequenceStickerAddon addon = new SequenceStickerAddon();

        parameter.putAll(item.getProcessInfo());
        addon.initParsable(parameter);
        addon.setTimeRange(timeRange);
        addon.setLayerTag(layerTag);
        addon.setLayerPriority(provideLayerPointer);

        return addon;
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem item, TimeRange timeRange, int layerTag) {
        return createSequenceStickerAddon(item, timeRange, layerTag, 0);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem item, int layerTag, int provideLayerPointer) {
        return createSequenceStickerAddon(item, TimeRange.zero(), layerTag, provideLayerPointer);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem item, int layerTag) {
        return createSequenceStickerAddon(item, TimeRange.zero(), layerTag, 0);
    }

    public static StickerAddon createSequenceStickerAddon(StickerPresetItem item) {
        return createSequenceStickerAddon(item, TimeRange.zero(), 0, 0);
    }

}
