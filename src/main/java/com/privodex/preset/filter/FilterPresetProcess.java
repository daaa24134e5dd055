/*
 * Describes one step of a filter preset and turns it into a GL process. initAttributes must run
 * first: it maps the "name" attribute to a Type and a SliderType, reads "opacity" (1.0 when
 * absent) and keeps every other attribute in mData. getGLProcess then builds an option map whose
 * "class" entry picks the GL filter and passes that map to GLProcessCreator. Only the LUT, overlay
 * LUT, smoothing, blur-blend and texture/blend types have a branch, so every other type yields
 * null. getIterator yields just this step, and the group subclass overrides it to flatten nested
 * steps.
 */
package com.privodex.preset.filter;

import com.privodex.gl.GLContext;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterPresetProcess extends PresetItem {

    /**
     * Slider category for a step; initAttributes derives it from the same "name" attribute as
     * Type, but through the looser containment match in from.
     */
    public enum SliderType {
        OPACITY, TTV, SMOOTHING;

        @Override
        public String toString() {
            switch (this) {
                case OPACITY: return "Opacity";
                case TTV: return "TTV";
                case SMOOTHING: return "Smoothing";
            }
            // Only reached if a constant is added without a case, since every current constant
            // returns above.
            return "";
        }

        /**
         * Matches by containment, not equality, so a fragment such as "TT" selects TTV. Full names
         * like "SmoothingForce" or "TTVGroup" contain a slider name, so they select that slider.
         */
        public static SliderType from(String type) {
            // Constants are tried in declaration order, so OPACITY wins whenever it matches:
            // "Texture Opacity" and "Light Leak Opacity" give OPACITY. An empty string is
            // contained in every name and also gives OPACITY. Names with no overlap, such as "LUT"
            // or "Blur", fall through to OPACITY too.
            for (SliderType sliderType : SliderType.values()) {
                if (sliderType.toString().contains(type) || type.contains(sliderType.toString())) {
                    return sliderType;
                }
            }

            return OPACITY;
        }

        /**
         * Compares the display name, so only OPACITY returns true.
         */
        public boolean isOpacity() {
            return (this.toString().contains("Opacity") ? true : false);
        }
    }

    /**
     * Every step kind a preset can name; toString gives the exact spelling that from matches,
     * including the spaces in the texture and light-leak names.
     */
    public enum Type {
        OPACITY,
        LUT,
        OVERLAY_LUT,
        GROUP,
        SKETCH,
        TOON,
        EDGE_LOOKUP,
        CHANNEL_SWAP,
        HUE,
        TEXTURE,
        TEXTURE_OPACITY,
        LIGHT_LEAK,
        LIGHT_LEAK_OPACITY,
        TTV,
        TTV_GROUP,
        SMOOTHING,
        SMOOTHING_FORCE,
        SELF_BLEND,
        BLUR,
        BLUR_BLEND,
        BLEND;

        @Override
        public String toString() {
            switch (this) {
                case OPACITY: return "Opacity";
                case LUT: return "LUT";
                case OVERLAY_LUT: return "OverlayLUT";
                case GROUP: return "Group";
                case SKETCH: return "Sketch";
                case TOON: return "Toon";
                case EDGE_LOOKUP: return "EdgeLookup";
                case CHANNEL_SWAP: return "ChannelSwap";
                case HUE: return "Hue";
                case TEXTURE: return "Texture";
                case TEXTURE_OPACITY: return "Texture Opacity";
                case LIGHT_LEAK: return "Light Leak";
                case LIGHT_LEAK_OPACITY: return "Light Leak Opacity";
                case TTV: return "TTV";
                case TTV_GROUP: return "TTVGroup";
                case SMOOTHING: return "Smoothing";
                case SMOOTHING_FORCE: return "SmoothingForce";
                case SELF_BLEND: return "SelfBlend";
                case BLUR: return "Blur";
                case BLUR_BLEND: return "BlurBlend";
                case BLEND: return "Blend";
            }
            return "";
        }

        /**
         * Slider label for a step: both TTV kinds share "TTV", both smoothing kinds share
         * "Smoothing", BLUR gets "Blur", and every other kind falls back to "Opacity".
         */
        public String toSliderName() {
            switch (this) {
                case TTV:
                case TTV_GROUP:
                    return "TTV";
                case SMOOTHING:
                case SMOOTHING_FORCE:
                    return "Smoothing";
                case BLUR:
                    return "Blur";
            }

            return "Opacity";
        }

        /**
         * Complex kinds are the ones FilterPresetProcessGroup leaves out when it builds a
         * thumbnail process.
         */
        public boolean isComplex() {
            switch (this) {
                case SMOOTHING:
                case SMOOTHING_FORCE:
                case SELF_BLEND:
                case BLUR:
                case BLUR_BLEND:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Unlike SliderType.from, this needs the whole name, ignoring case: "lut" gives LUT, but
         * "Texture" never matches "Texture Opacity". A null or unknown name gives OPACITY, since
         * equalsIgnoreCase returns false for null.
         */
        public static Type from(String type) {
            for (Type filterType : Type.values()) {
                if (filterType.toString().equalsIgnoreCase(type)) {
                    return filterType;
                }
            }

            return OPACITY;
        }

        /**
         * Texture-backed kinds, TTV included; isTextureShuffle below narrows this to plain texture
         * and light leak.
         */
        public boolean isTexture() {
            switch (this) {
                case TEXTURE:
                case TEXTURE_OPACITY:
                case LIGHT_LEAK:
                case LIGHT_LEAK_OPACITY:
                case TTV:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isTextureShuffle() {
            switch (this) {
                case TEXTURE:
                case LIGHT_LEAK:
                    return true;
                default:
                    return false;
            }
        }
    }

    protected Type mType;

    protected SliderType mSliderType;

    protected double mOpacity;

    /**
     * Every attribute except "name" and "opacity"; the branches of getGLProcess read their own
     * keys (lut, strength, overlay, blend, fill, tex_thumb, tex_normal) from here.
     */
    protected OptionMap mData;

    protected FilterPresetItem mFilter;

    /**
     * Yields only this step; FilterPresetProcessGroup overrides this to walk its children, so
     * callers can iterate any node the same way.
     */
    public Iterator<FilterPresetProcess> getIterator() {
        List<FilterPresetProcess> list = new ArrayList<>();
        list.add(this);

        return list.iterator();
    }

    public void initAttributes(OptionMap attributeMap) {
        // A missing name falls back to "Group", so an unnamed step becomes GROUP, which has no
        // branch of its own in getGLProcess.
        mType = Type.from(attributeMap.getString("name", Type.GROUP.toString()));
        mSliderType = SliderType.from(attributeMap.getString("name"));

        mOpacity = attributeMap.getFloat("opacity", 1.0f);

        // mData is built from the attributes minus the two already parsed into fields, so it holds
        // only filter-specific keys.
        mData = new OptionMap(attributeMap);
        mData.remove("name");
        mData.remove("opacity");
    }

    public Type getType() {
        return mType;
    }

    public SliderType getSliderType() {
        return mSliderType;
    }

    public boolean isComplex() {
        return mType.isComplex();
    }

    public boolean isSliderOpacity() {
        return mSliderType.isOpacity();
    }

    /**
     * Hands out a new OptionMap built from mData rather than mData itself.
     */
    public OptionMap getData() {
        return new OptionMap(mData);
    }

    public double getOpacity() {
        return mOpacity;
    }

    /**
     * Convenience form with empty caller options and the default GL context, so the smoothing
     * branch finds no smoothing options.
     */
    public GLProcess getGLProcess(boolean isThumbnail) {
        return getGLProcess(isThumbnail, new OptionMap(), GLContext.defaultContext());
    }

    /**
     * For example, name="LUT", opacity="0.8", lut="warm" produces name "LUT", opacity 0.8, class
     * "GLFilterLookup", lut_name "lut/warm" and the remaining attributes under "data". The
     * caller's options go to GLProcessCreator alongside the built map.
     */
    public GLProcess getGLProcess(boolean isThumbnail, OptionMap options, GLContext glContext) {
        OptionMap glOptions = new OptionMap();
        glOptions.putNonnull("name", mType.toString());
        glOptions.putNonnull("opacity", mOpacity);

        if (mData.containsKey("Opacity")) {
            glOptions.putNonnull("opacity", mOpacity);
        }

        if (mType == Type.LUT) {
            glOptions.putNonnull("class", "GLFilterLookup");
            glOptions.putNonnull("lut_name", "lut/" + mData.getString("lut"));
            glOptions.putNonnull("data", getData());

            if (mData.containsKey("strength")) {
                glOptions.put("strength", mData.getDouble("strength"));
            }

            return GLProcessCreator.getProcess(glOptions, options, glContext);
        }

        else if (mType == Type.OVERLAY_LUT) {
            glOptions.putNonnull("class", "GLFilterLookupOverlay");
            glOptions.putNonnull("lut_name", "lut/" + mData.getString("lut"));

            if (mData.containsKey("strength")) {
                glOptions.put("strength", mData.getDouble("strength"));
            }

            // Overlay strength defaults to full (1.0) when the preset gives no "overlay" value.
            double overlayOpacity = 1.0;
            if (mData.containsKey("overlay")) {
                overlayOpacity = mData.getDouble("overlay");
            }
            glOptions.putNonnull("overlay", overlayOpacity);
            glOptions.putNonnull("data", getData());

            return GLProcessCreator.getProcess(glOptions, options, glContext);
        }

        else if (mType == Type.SMOOTHING || mType == Type.SMOOTHING_FORCE) {

            // Smoothing takes its settings from the caller's options, not from the preset
            // attributes, so one preset can render with different smoothing settings.
            glOptions.putNonnull("class", "GLFilterSmoothing");

            glOptions.putNonnull("smoothingFilter", options.get("smoothingFilter"));
            glOptions.putNonnull("smoothingFilterAlwaysForce", options.get("smoothingFilterAlwaysForce"));

            return GLProcessCreator.getProcess(glOptions, options, glContext);
        }

        else if (mType == Type.BLUR_BLEND) {
            // Only BLUR_BLEND has a branch, so plain BLUR reaches the final null. Here the blend
            // name is passed as a raw string, whereas the texture branch converts it to a
            // GLBlendMode.
            glOptions.putNonnull("class", "GLFilterBlurGaussianBlend");

            if (mData.containsKey("blur_ratio")) {
                glOptions.putNonnull("blur_ratio", mData.getDouble("blur_ratio"));
            }

            if (mData.containsKey("blend_opacity")) {
                glOptions.putNonnull("blend_opacity", mData.getFloat("blend_opacity"));
            }

            glOptions.putNonnull("blend", mData.getString("blend"));

            return GLProcessCreator.getProcess(glOptions, options, glContext);
        }

        else if (mType == Type.TEXTURE || mType == Type.TEXTURE_OPACITY || mType == Type.BLEND) {

            // Fill defaults to FILL when the preset has no "fill" attribute.
            GLFillMode fillMode = GLFillMode.FILL;

            if (mData.containsKey("fill")) {
                fillMode = GLFillMode.fromString(mData.getString("fill"));
            }

            // Thumbnails use the "tex_thumb" image name and full renders use "tex_normal".
            if (isThumbnail) {
                glOptions.putNonnull("image_name", mData.getString("tex_thumb"));
            } else {
                glOptions.putNonnull("image_name", mData.getString("tex_normal"));
            }
            glOptions.putNonnull("class", "GLFilterBlendBuffer");
            glOptions.putNonnull("fill_mode", fillMode);
            glOptions.putNonnull("blend_mode", GLBlendMode.fromString(mData.getString("blend")));
            glOptions.putNonnull("data", mData);

            // A TTV value replaces the opacity entry set at the top: opacity 1.0 with TTV 0.4
            // renders at 0.4.
            if (mData.containsKey("TTV")) {
                glOptions.put("opacity", mData.getFloat("TTV"));
            }

            if (mData.containsKey("blend_opacity")) {
                glOptions.put("blend_opacity", mData.getFloat("blend_opacity"));
            }

            return GLProcessCreator.getProcess(glOptions, options, glContext);
        }

        // In this class, this is reached by OPACITY, GROUP, SKETCH, TOON, EDGE_LOOKUP,
        // CHANNEL_SWAP, HUE, LIGHT_LEAK, LIGHT_LEAK_OPACITY, TTV, TTV_GROUP, SELF_BLEND and BLUR;
        // FilterPresetProcessGroup drops such null children.
        return null;
    }

    /**
     * Preset processes report true here and for isUpdatingChecked, while the update group and item
     * classes report false for both.
     */
    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return true;
    }

    @Override
    public String toString() {
        return "FilterPresetProcess{" +
                "type='" + mType.toString() + '\'' +
                '}';
    }

}
