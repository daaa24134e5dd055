/*
 * Static lookups that map a color preset type, optionally with a resource name, to the size of a
 * picker cell and to the drawable names for its thumbnail and selection overlay.
 * PatternColorPickerLayout uses the size and selection lookups when it builds its cells.
 */
package com.privodex.ui.color;

import android.util.Size;

import com.privodex.GlobalResource;
import com.privodex.preset.color.ColorPresetItem;

public class ColorPickerLayoutResource {

    public static Size getItemLayoutSize(ColorPresetItem.Type type) {
        // The empty name means PATTERN never matches canvas here and always gets 18 by 28.
        return getItemLayoutSize(type, "");
    }

    public static Size getItemLayoutSize(ColorPresetItem.Type type, String resourceName) {

        switch (type) {
            // Non-color views.
            case DROPPER:
            case PALETTE:
                return new Size(GlobalResource.getPxInt(24), GlobalResource.getPxInt(28));

            case PATTERN:
                // Only a name containing canvas gives a pattern the 40 by 40 cell.
                if(resourceName.contains("canvas")) {
                    return new Size(GlobalResource.getPxInt(40), GlobalResource.getPxInt(40));
                } else {
                    return new Size(GlobalResource.getPxInt(18), GlobalResource.getPxInt(28));
                }
            case VERTICAL:
            case VIDEO:
            case TEXTURE:
                return new Size(GlobalResource.getPxInt(40), GlobalResource.getPxInt(40));

            default:
                return new Size(GlobalResource.getPxInt(18), GlobalResource.getPxInt(28));
        }

    }

    public static String getThumbnailResourceName(ColorPresetItem.Type type) {
        return getThumbnailResourceName(type, "");
    }

    public static String getThumbnailResourceName(ColorPresetItem.Type type, String resourceName) {

        switch (type) {
            case PALETTE:
                return "text_style_color_palette";
            case DROPPER:
                return "canvas_background_spoid_off";

            case PATTERN:
                return "pattern_color_01_t";

            default:
                // VERTICAL, VIDEO, TEXTURE and any other type not listed have no fixed thumbnail
                // and get an empty name.
                return "";
        }

    }

    public static String getSelectedResource(ColorPresetItem.Type type) {
        return getSelectedResource(type, "");
    }

    public static String getSelectedResource(ColorPresetItem.Type type, String resourceName) {

        switch (type) {
            case PALETTE:
                return "text_style_color_palette_on";
            case DROPPER:
                return "canvas_background_spoid_on";

            case PATTERN:
                if(resourceName.contains("canvas")) {
                    return "canvas_background_thumb_slider";
                } else {
                    return "text_color_on";
                }

            case VERTICAL:
                return "canvas_background_thumb_shuffle";

            case VIDEO:
            case TEXTURE:
                return "canvas_background_thumb_slider";

            default:
                // Any type not listed, such as SOLID, falls back to the text_color_on overlay.
                return "text_color_on";
        }

    }

}
