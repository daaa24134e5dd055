/*
 * Holds the editable state of a timeline sticker: its name, asset type, size and ratio, colors,
 * blend mode, opacity, hue, flip, a 3D transform and optional in and out transform animations.
 * initParsable merges grouped sections found under "extra" into the parsable map and then reads
 * each key into a field. appendExtraTo writes the same groups back as tag strings. The animations
 * depend on the transform and the time range: setTransform3D rebuilds their endpoints,
 * setTimeRange and setSpeed move them to the edges of the natural time range, and setOpacity
 * resets their fades. getGLProcessInfoMap gathers the render parameters into one map for a blend
 * filter.
 */
package com.privodex.av.multitrack.addon.sticker;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.lang.transform.Transform3DAnimationCreator;
import com.privodex.preset.sticker.item.StickerPresetItem;

import java.util.HashMap;

/**
 * Sticker state with a deep-copying clone. The transform, animations, size, ratio and default
 * duration are cloned, not shared.
 */
public class StickerAddon extends Addon implements Cloneable {

    /**
     * Kinds of sticker asset. The int value is what the "asset-type" attribute stores and what
     * fromInt reads back.
     */
    public enum Type {

        GIF (0),
        VIDEO (1),
        SEQUENCE (2);

        public int value;

        Type(int value) {
            this.value = value;
        }

        public int asInt() {
            return this.value;
        }

        /**
         * Linear scan over the constants. Any code with no match falls back to VIDEO instead of
         * throwing; for example 2 gives SEQUENCE and 7 gives VIDEO.
         */
        public static Type fromInt(int value) {
            for (Type type : Type.values()) {
                if (type.asInt() == value) {
                    return type;
                }
            }
            return VIDEO;
        }

        public boolean isVideo() {
            return (this == VIDEO);
        }

        public boolean isSequence() {
            return (this == SEQUENCE);
        }
    }

    ///////////////////////////////////////////////////////////////////
    // Member Variables
    ///////////////////////////////////////////////////////////////////

    protected AGSize mSize;
    /**
     * Null until a "ratio" value is parsed. The size-data writer leaves the ratio attribute out
     * while this is null.
     */
    protected AGRatio mRatio;

    protected String mName;
    protected Type mAssetType;
    
    /**
     * The color the user chose. getColor prefers it over mColorDefault, the preset's color, and
     * falls back to mColorDefault only while this is null.
     */
    protected String mColor;
    protected String mColorDefault;
    protected String mBackgroundColor;
    protected StickerPresetItem.ColorType mColorType;
    /**
     * Assigned only from the parsed blend-mode value or by clone. The constructors leave it unset.
     */
    protected BlendMode mBlendMode;
    
    protected boolean mAlphaEnabled;
    protected boolean mAnimateEnabled;
    
    protected Transform3D mTransform3D;
    /**
     * A null animation means there is none. The has* methods, the GL map and the writers all test
     * for null.
     */
    protected Transform3DAnimation mTransformAnimationIn;
    protected Transform3DAnimation mTransformAnimationOut;

    protected Double mHue;
    protected Double mOpacity;
    /**
     * When false, getRenderingOpacity draws the sticker at 60% of mOpacity.
     */
    protected boolean mSelectedAlpha;
    protected boolean mFlip;

    protected Time mDefaultDuration;

    protected String mCoverPath;

    ///////////////////////////////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////////////////////////////

    public StickerAddon() {
        // Defaults used for a sticker built in code: VIDEO asset type, no color type, alpha and
        // animation on, full opacity, zero hue, no flip.
        super();

        mName = "";
        mSize = AGSize.zero();
        mAssetType = Type.VIDEO;
        mColorType = StickerPresetItem.ColorType.NONE;
        mAlphaEnabled = true;
        mAnimateEnabled = true;
        mSelectedAlpha = true;
        mFlip = false;
        mOpacity = 1.0;
        mHue = 0.0;
    }

    /**
     * Assigns no field of this class itself. All values come from what the superclass does with
     * the map.
     */
    public StickerAddon(OptionMap optionMap) {
        super(optionMap);
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

        // Runs the superclass parse first, then resets only these fields. Asset type, blend mode,
        // colors, ratio, transform and animations keep their earlier values unless a key below
        // replaces them.
        super.initParsable(parsableMap);

        mName = "";
        mSize = AGSize.zero();

        mColorType = StickerPresetItem.ColorType.NONE;
        
        mAlphaEnabled = true;
        mAnimateEnabled = true;

        mHue = 0.0;
        mOpacity = 1.0;

        mSelectedAlpha = true;
        mFlip = false;

        // Merges the grouped sections into the top level of the map in a fixed order. A key
        // repeated in a later group overwrites the earlier one. Transform and animation groups are
        // kept whole under their own keys, because they are read below as maps, not as single
        // values.
        if (parsableMap.containsKey("extra")) {

            OptionMap extra = (OptionMap) parsableMap.get("extra");

            if (extra.containsKey("sticker-data")) {
                OptionMap stickerData = (OptionMap) extra.get("sticker-data");
                if (stickerData != null) {
                    parsableMap.putAll(stickerData);
                }
            }

            if (extra.containsKey("size-data")) {
                OptionMap sizeData = (OptionMap) extra.get("size-data");
                if (sizeData != null) {
                    parsableMap.putAll(sizeData);
                }
            }

            if (extra.containsKey("color-data")) {
                OptionMap colorData = (OptionMap) extra.get("color-data");
                if (colorData != null) {
                    parsableMap.putAll(colorData);
                }
            }

            if (extra.containsKey("transform-data")) {
                OptionMap transformData = (OptionMap) extra.get("transform-data");
                if (transformData != null) {
                    // The transform group is stored whole under "transform" so its many keys stay
                    // out of the top-level map.
                    parsableMap.put("transform", transformData);
                }
            }

            if (extra.containsKey("asset-data")) {
                OptionMap assetData = (OptionMap) extra.get("asset-data");
                if (assetData != null) {
                    parsableMap.putAll(assetData);
                }
            }

            if (extra.containsKey("source-data")) {
                OptionMap sourceData = (OptionMap) extra.get("source-data");
                if (sourceData != null) {
                    parsableMap.putAll(sourceData);
                }
            }

            if (extra.containsKey("loop-data")) {
                OptionMap loopData = (OptionMap) extra.get("loop-data");
                if (loopData != null) {
                    parsableMap.putAll(loopData);
                }
            }

            if (extra.containsKey("animation-default")) {
                OptionMap animationDefault = (OptionMap) extra.get("animation-default");
                if (animationDefault != null) {
                    parsableMap.putAll(animationDefault);
                }
            }

            if (extra.containsKey("animation-in")) {
                OptionMap animationIn = (OptionMap) extra.get("animation-in");
                if (animationIn != null) {
                    parsableMap.put("animation-in", animationIn);
                }
            }

            if (extra.containsKey("animation-out")) {
                OptionMap animationOut = (OptionMap) extra.get("animation-out");
                if (animationOut != null) {
                    parsableMap.put("animation-out", animationOut);
                }
            }
        }

        // From here on each field reads from the merged map. A key that is present with a null
        // value is skipped for most fields. For name and the color fields, it sets the field to
        // null.
        if (containsKey(parsableMap, StickerParsableKey.NAME)) {
            mName = (String) getObject(parsableMap, StickerParsableKey.NAME);
        }

        if (containsKey(parsableMap, StickerParsableKey.BLEND_MODE)) {
            String blendModeString = (String) getObject(parsableMap, StickerParsableKey.BLEND_MODE);
            // A value made only of digits, such as "12", goes to BlendMode.fromInt; any other
            // text, including "-1", goes to fromString.
            if (blendModeString != null) {
                // Saved projects hold the integer code, presets the name.
                mBlendMode = blendModeString.matches("\\d+") ? BlendMode.fromInt(Integer.parseInt(blendModeString)) : BlendMode.fromString(blendModeString);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.COLOR_TYPE)) {
            String colorTypeString = (String) getObject(parsableMap, StickerParsableKey.COLOR_TYPE);
            if (colorTypeString != null) {
                mColorType = StickerPresetItem.ColorType.fromString(colorTypeString);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.DEFAULT_COLOR)) {
            mColorDefault = (String) getObject(parsableMap, StickerParsableKey.DEFAULT_COLOR);
        }

        if (containsKey(parsableMap, StickerParsableKey.COLOR)) {
            mColor = (String) getObject(parsableMap, StickerParsableKey.COLOR);
        }

        if (containsKey(parsableMap, StickerParsableKey.BACKGROUND_COLOR)) {
            mBackgroundColor = (String) getObject(parsableMap, StickerParsableKey.BACKGROUND_COLOR);
        }

        // Double.parseDouble throws NumberFormatException on non-numeric text, so a bad hue aborts
        // the rest of the parse.
        if (containsKey(parsableMap, StickerParsableKey.HUE)) {
            String hueString = (String) getObject(parsableMap, StickerParsableKey.HUE);
            if (hueString != null) {
                mHue = Double.parseDouble(hueString);
            }
        }

        // The transform is read before the animations because createAnimation builds each
        // animation from mTransform3D. setTransform3D also updates any animations that already
        // exist. The value may be a ready Transform3D or a map of its fields.
        if (containsKey(parsableMap, StickerParsableKey.TRANSFORM)) {
            Object transformObject = getObject(parsableMap, StickerParsableKey.TRANSFORM);
            if (transformObject instanceof Transform3D) {
                setTransform3D((Transform3D) transformObject);
            } else {
                if (transformObject instanceof  OptionMap) {
                    OptionMap transformMap = (OptionMap) transformObject;
                    setTransform3D(new Transform3D(transformMap));
                }
            }
        }

        // Accepts either a String such as "false" or a Boolean. Any other type fails the cast.
        if (containsKey(parsableMap, StickerParsableKey.ALPHA_ENABLED)) {
            Object alphaEnabledObject = getObject(parsableMap, StickerParsableKey.ALPHA_ENABLED);
            if (alphaEnabledObject instanceof String) {
                mAlphaEnabled = Boolean.parseBoolean((String) alphaEnabledObject);
            } else {
                mAlphaEnabled = (Boolean) alphaEnabledObject;
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.ANIMATION_IN)) {
            OptionMap animationInMap = (OptionMap) getObject(parsableMap, StickerParsableKey.ANIMATION_IN);
            if (animationInMap != null) {
                // Built against the transform parsed above, not the one in effect when the project
                // was saved.
                mTransformAnimationIn = createAnimation(animationInMap);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.ANIMATION_OUT)) {
            OptionMap animationOutMap = (OptionMap) getObject(parsableMap, StickerParsableKey.ANIMATION_OUT);
            if (animationOutMap != null) {
                mTransformAnimationOut = createAnimation(animationOutMap);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.RATIO)) {
            String ratioString = (String) getObject(parsableMap, StickerParsableKey.RATIO);
            if (ratioString != null) {
                // Expects "width:height"; for example "16:9" gives AGRatio(16, 9). Text with no
                // colon, or with non-integer parts, throws.
                String[] whStrings = ratioString.split(":");
                int width = Integer.parseInt(whStrings[0]);
                int height = Integer.parseInt(whStrings[1]);
                mRatio = new AGRatio(width, height);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.FLIP)) {
            String flipString = (String) getObject(parsableMap, StickerParsableKey.FLIP);
            if (flipString != null) {
                mFlip = Boolean.parseBoolean(flipString);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.ASSET_TYPE)) {
            String assetTypeString = (String) getObject(parsableMap, StickerParsableKey.ASSET_TYPE);
            if (assetTypeString != null) {
                // For example "2" gives SEQUENCE, and an unknown code such as "5" gives VIDEO
                // through the fromInt fallback.
                mAssetType = Type.fromInt(Integer.parseInt(assetTypeString));
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.SPEED)) {
            String speedString = (String) getObject(parsableMap, StickerParsableKey.SPEED);
            if (speedString != null) {
                // Writes the inherited speed field directly. Unlike setSpeed, this does not
                // reposition the animations.
                mSpeed = Double.parseDouble(speedString);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.OPACITY)) {
            String opacityString = (String) getObject(parsableMap, StickerParsableKey.OPACITY);
            if (opacityString != null) {
                // Stored without touching the animations, unlike setOpacity, which also resets
                // their fade values.
                mOpacity = Double.parseDouble(opacityString);
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.THUMB_COVER_PATH)) {
            String coverPathString = (String) getObject(parsableMap, StickerParsableKey.THUMB_COVER_PATH);
            if (coverPathString != null) {
                mCoverPath = coverPathString;
            }
        }

        if (containsKey(parsableMap, StickerParsableKey.ANIMATE_ENABLED)) {
            String animateEnabledString = (String) getObject(parsableMap, StickerParsableKey.ANIMATE_ENABLED);
            if (animateEnabledString != null) {
                mAnimateEnabled = Boolean.parseBoolean(animateEnabledString);
            }
        }
    }

    @Override
    public StickerAddon clone() throws CloneNotSupportedException {

        // super.clone gives a shallow copy first, so strings, enums and boxed numbers are already
        // shared. The lines below replace the mutable members with their own clones. Any exception
        // is printed and the partly deep-copied clone is still returned.
        StickerAddon clonedStickerData = (StickerAddon) super.clone();

        try {

            clonedStickerData.mName = this.mName;
            clonedStickerData.mSize = this.mSize.clone();

            if (mRatio != null) {
                clonedStickerData.mRatio = this.mRatio.clone();
            }

            clonedStickerData.mAssetType = this.mAssetType;
            clonedStickerData.mBlendMode = mBlendMode;

            clonedStickerData.mFlip = this.mFlip;

            clonedStickerData.mColorType = mColorType;

            if (mColorDefault != null) {
                clonedStickerData.mColorDefault = new String(mColorDefault);
            }

            clonedStickerData.mHue = this.mHue;
            clonedStickerData.mOpacity = this.mOpacity;

            clonedStickerData.mSelectedAlpha = this.mSelectedAlpha;

            clonedStickerData.mAlphaEnabled = mAlphaEnabled;

            clonedStickerData.mAnimateEnabled = mAnimateEnabled;
            if (mDefaultDuration != null) {
                clonedStickerData.mDefaultDuration = this.mDefaultDuration.clone();
            }

            // Stores speed in the clone. No animation refresh follows.
            clonedStickerData.mSpeed = this.mSpeed;

            if (mTransform3D != null) {
                clonedStickerData.mTransform3D = this.mTransform3D.clone();
            }

            if (mTransformAnimationIn != null) {
                clonedStickerData.mTransformAnimationIn = mTransformAnimationIn.clone();
            }

            if (mTransformAnimationOut != null) {
                clonedStickerData.mTransformAnimationOut = mTransformAnimationOut.clone();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return clonedStickerData;
    }

    @Override
    public  void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // Ranges shorter than 0.2 seconds drop both animations for good. For example 0.15 s clears
        // them, while exactly 0.2 s or 0.5 s keeps them and moves them to the new range's edges.
        if (timeRange.getDuration().getSeconds() < 0.2) {
            mTransformAnimationIn = null;
            mTransformAnimationOut = null;
        } else {
            refreshAnimationTimeRange();
        }
    }

    /**
     * Returns a fixed scale of 1.0, whatever the argument.
     */
    public double defaultTextureScale(boolean isThumbnail) {
        return 1.0;
    }

    /**
     * Returns null here, so callers of this class must cope with having no image source.
     */
    public TrackImageSource getImageSource(String basePath, boolean fromThumbnail) {
        return null;
    }

    /**
     * Returns null here, just as getSourceDirPath below does.
     */
    public HashMap<String, Object> getParsableMap() {
        return null;
    }

    public String getSourceDirPath() {
        return null;
    }

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

    /**
     * Keeps each animation's own duration and moves it to an edge of the natural time range: in to
     * the start, out to the end.
     */
    public void refreshAnimationTimeRange() {
        if (mTransformAnimationIn != null) {
            TimeRange timeRange = calculateAnimationTimeRange(mTransformAnimationIn.getTimeRange().getDuration(), Transform3DAnimation.InOutType.IN);
            mTransformAnimationIn.setTimeRange(timeRange);
        }

        if (mTransformAnimationOut != null) {
            TimeRange timeRange = calculateAnimationTimeRange(mTransformAnimationOut.getTimeRange().getDuration(), Transform3DAnimation.InOutType.OUT);
            mTransformAnimationOut.setTimeRange(timeRange);
        }
    }

    /**
     * An in animation starts at the natural start. An out animation ends at the natural end. With
     * a natural range of 2 s to 10 s and a 1 s duration, in covers 2 to 3 s and out covers 9 to 10
     * s. If the duration is longer than the range, the out animation starts before the natural
     * start.
     */
    public TimeRange calculateAnimationTimeRange(Time duration, Transform3DAnimation.InOutType inOutType) {

        ///////////////////////////////////////////////////////
        // Set time range

        Time startTime;
        Time startDuration = Time.zero();
        TimeRange baseTimeRange = getNaturalTimeRange();

        if (inOutType == Transform3DAnimation.InOutType.IN) {
            startTime = baseTimeRange.getStart();
        } else {
            startTime = baseTimeRange.getEnd().subtract(duration);
        }
        startDuration = duration;

        return new TimeRange(startTime, startDuration);
    }

    ///////////////////////////////////////////////////////////////////
    // Properties
    ///////////////////////////////////////////////////////////////////

    public BlendMode getBlendMode() {
        return mBlendMode;
    }

    /**
     * Returns a color only for COLOR and COLOR_PALETTE types. For any other type it returns null,
     * even when mColor is set.
     */
    public String getColor() {
        if (mColorType == StickerPresetItem.ColorType.COLOR || mColorType == StickerPresetItem.ColorType.COLOR_PALETTE) {
            return (mColor != null) ? mColor : mColorDefault;
        } else {
            return null;
        }
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setColorType(StickerPresetItem.ColorType colorType) {
        mColorType = colorType;
    }

    public StickerPresetItem.ColorType getColorType() {
        return mColorType;
    }

    public Double getHue() {
        return mHue;
    }

    /**
     * Rebuilds both animations around the new transform. The in animation runs from its derived
     * transform to this one, and the out animation runs from this one to its derived transform.
     * Assigning the field first matters, because both calls read mTransform3D.
     */
    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;

        if (mTransformAnimationIn != null) {
            Transform3D transform3DAnimation = mTransformAnimationIn.getAnimationTransform(mTransform3D, Transform3DAnimation.InOutType.IN);
            mTransformAnimationIn.setTransform3D(transform3DAnimation, mTransform3D);
        }

        if (mTransformAnimationOut != null) {
            Transform3D transform3DAnimation = mTransformAnimationOut.getAnimationTransform(mTransform3D, Transform3DAnimation.InOutType.OUT);
            mTransformAnimationOut.setTransform3D(mTransform3D, transform3DAnimation);
        }
    }

    public Transform3D getTransform3D() {
        return mTransform3D;
    }

    /**
     * Stores the animation as given. Its time range and transform are not refreshed here.
     */
    public void setAnimationIn(Transform3DAnimation transformAnimationIn) {
        mTransformAnimationIn = transformAnimationIn;
    }

    public Transform3DAnimation getAnimationIn() {
        return mTransformAnimationIn;
    }

    public boolean hasAnimationIn() {
        return (mTransformAnimationIn != null);
    }

    public void setAnimationOut(Transform3DAnimation transformAnimationOut) {
        mTransformAnimationOut = transformAnimationOut;
    }

    public Transform3DAnimation getAnimationOut() {
        return mTransformAnimationOut;
    }

    public boolean hasAnimationOut() {
        return (mTransformAnimationOut != null);
    }

    public boolean hasAnimation() {
        return (hasAnimationIn() || hasAnimationOut());
    }

    /**
     * Clears both animations but leaves mAnimateEnabled as it is.
     */
    public void resetAnimation() {
        mTransformAnimationIn = null;
        mTransformAnimationOut = null;
    }

    /**
     * Disabling also drops both animations. Enabling again does not bring them back.
     */
    public void setAnimateEnabled(boolean enable) {
        mAnimateEnabled = enable;

        if (!enable) {
            mTransformAnimationIn = null;
            mTransformAnimationOut = null;
        }
    }

    public boolean getAnimateEnabled() {
        return mAnimateEnabled;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Keeps the fades tied to the new opacity. For example 0.8 makes the in animation fade from
     * 0.0 to 0.8 and the out animation from 0.8 to 0.0, and sets 0.8 as the origin opacity of
     * both.
     */
    public void setOpacity(double opacity) {

        mOpacity = opacity;

        if (hasAnimationIn()) {
            mTransformAnimationIn.setOpacity(0.0, opacity);
            mTransformAnimationIn.setOriginOpacity(opacity);
        }

        if (hasAnimationOut()) {
            mTransformAnimationOut.setOpacity(opacity, 0.0);
            mTransformAnimationOut.setOriginOpacity(opacity);
        }
    }

    public double getOpacity() {
        return mOpacity;
    }

    public void setHue(double hue) {
        mHue = hue;
    }

    public void setColor(String color) {
        mColor = color;
    }

    /**
     * An unselected sticker renders at 60% of its opacity. For example 0.5 becomes 0.3.
     */
    public Double getRenderingOpacity() {
        if (!mSelectedAlpha) {
            return mOpacity * 0.6;
        } else {
            return mOpacity;
        }
    }

    public Boolean getAlphaEnabled() {
        return mAlphaEnabled;
    }

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    /**
     * Collects the render parameters under the keys the blend filter named by "class" reads.
     * Animations are added only when present. Color is added only for the COLOR type, and
     * background color only for the NORMAL blend mode.
     */
    public OptionMap getGLProcessInfoMap() {

        OptionMap map = new OptionMap();

        // Blend mode

        map.put("class", "GLFilterBlendBufferAlpha");

        map.put("blend_mode", getBlendMode());

        // Alpha enabled

        map.put("alpha_enabled", getAlphaEnabled());

        // Transform

        map.put("transform", getTransform3D());

        // Hue

        map.put("hue", getHue());

        // Opacity

        map.put("opacity", getRenderingOpacity());

        // Animation

        if (getAnimationIn() != null) {
            map.put("transform_animation_in", getAnimationIn());
        }

        if (getAnimationOut() != null) {
            map.put("transform_animation_out", getAnimationOut());
        }

        // Color

        if (getColorType() == StickerPresetItem.ColorType.COLOR) {
            // Only COLOR reaches here, so a COLOR_PALETTE color is never put into this map, even
            // though getColor returns it.
            String color = getColor();
            if (color != null) {
                map.put("color", color);
            }
        }

        // Back color

        if (getBlendMode() == BlendMode.NORMAL) {
            String backgroundColor = getBackgroundColor();
            if (backgroundColor != null) {
                map.put("background_color", backgroundColor);
            }
        }

        return map;
    }

    public Type getAssetType() {
        return mAssetType;
    }

    ///////////////////////////////////////////////////////////////////
    // Utility
    ///////////////////////////////////////////////////////////////////

    protected Transform3DAnimation createAnimation(OptionMap animationDescription) {
        // Built relative to the current mTransform3D, so that transform must be set before calling
        // this.
        return Transform3DAnimationCreator.transform3DAnimation(mTransform3D, animationDescription);
    }

    /**
     * Keys are matched by the constant's toString text.
     */
    protected boolean containsKey(OptionMap optionMap, StickerParsableKey key) {
        return optionMap.containsKey(key.toString());
    }

    @SuppressWarnings("unchecked")
    protected <T> T getObject(OptionMap optionMap, StickerParsableKey key) {
        // The cast is unchecked. A wrong stored type fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) optionMap.get(key.toString());
    }

    ///////////////////////////////////////////////////////////////////
    // Parsable String
    ///////////////////////////////////////////////////////////////////

    @Override
    public void appendExtraTo(Data data) {

        // Writes the groups that initParsable looks for under "extra", in a fixed order. The
        // default tag is named sticker-data and is read back as that group. The in and out
        // animation tags are written only when those animations exist.
        data.appendTabString(toDefaultDataParsableString());
        data.appendTabString(toSizeDataParsableString());
        data.appendTabString(toColorDataParsableString());
        data.appendTabString(toTransformDataParsableString());
        data.appendTabString(toAnimateDataParsableString());

        String animateInDataString = toAnimateInDataParsableString();
        if (animateInDataString != null) {
            data.appendTabString(animateInDataString);
        }

        String animateOutDataString = toAnimateOutDataParsableString();
        if (animateOutDataString != null) {
            data.appendTabString(animateOutDataString);
        }
    }

    protected String toDefaultDataParsableString() {

        // Writes the values in raw form. For example a default sticker with name "Star" gives
        // <sticker-data name='Star' asset-type='1' opacity='1.0' flip='false' />.
        String sticker = "<sticker-data ";
        sticker += "name='" + mName + "' ";
        sticker += "asset-type='" + mAssetType.asInt() + "' ";
        sticker += "opacity='" + mOpacity + "' ";
        sticker += "flip='" + mFlip + "' ";
        sticker += "/>";
        return sticker;
    }

    protected String toSizeDataParsableString() {

        String size = mSize.toString();
        String ratio = (mRatio != null) ? mRatio.toString() : null;

        String sizeData = "<size-data ";
        sizeData += "size='" + size + "' ";
        // The ratio attribute is written only when a ratio exists.
        sizeData += (ratio != null) ? "ratio='" + ratio + "' " : "";
        sizeData += "/>";

        return sizeData;
    }

    protected String toColorDataParsableString() {

        String colorData = "<color-data ";

        colorData += "color-type='" + mColorType.toString() + "' ";
        // Optional colors are left out while null, so on reparse those fields keep whatever value
        // they held.
        colorData += (mColorDefault != null) ? "default-color='" + mColorDefault + "' " : "";

        colorData += (mColor != null) ? "color='" + mColor + "' " : "";
        colorData += (mBackgroundColor != null) ? "background-color='" + mBackgroundColor + "' " : "";

        colorData += "alpha-enabled='" + mAlphaEnabled + "' ";
        colorData += "hue='" + mHue + "' ";
        // The blend mode is written as its integer code, which the digit branch in initParsable
        // turns back into a mode.
        colorData += "blend-mode='" + mBlendMode.asInt() + "' ";
        colorData += "/>";

        return colorData;
    }

    protected String toTransformDataParsableString() {
        // initParsable reads this group back under the "transform" key.
        return "<transform-data " + mTransform3D.toParsableString() + "/>";
    }

    protected String toAnimateDataParsableString() {
        return "<animation-default " + "animate-enabled='" + mAnimateEnabled + "' />";
    }

    protected String toAnimateInDataParsableString() {

        // Returns null when there is no in animation, so appendExtraTo writes no tag.
        if (mTransformAnimationIn != null) {
            String animateInString = "<animation-in " + mTransformAnimationIn.parsableDescription();
            animateInString += " />";

            return animateInString;
        } else {
            return null;
        }
    }

    protected String toAnimateOutDataParsableString() {
        // Mirrors the in-animation writer, but for the out animation and its animation-out tag.
        if (mTransformAnimationOut != null) {
            String animateInString = "<animation-out " + mTransformAnimationOut.parsableDescription();
            animateInString += " />";

            return animateInString;
        } else {
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Sticker Property

    public void setSelectedAlpha(boolean selectedAlpha) {
        mSelectedAlpha = selectedAlpha;
    }

    public AGSize getSize() {
        return mSize;
    }

    public String getColorDefault() {
        return mColorDefault;
    }

    public AGRatio getRatio() {
        return mRatio;
    }

    public boolean getFlip() {
        return mFlip;
    }

    //////////////////////////////////////////////////////////////////////
    // set properties (Sticker)

    public void setFlip(boolean flip) {
        mFlip = flip;
    }

    public void setSpeed(double speed) {
        // Repositions the animations after the speed changes, by calling
        // refreshAnimationTimeRange.
        mSpeed = speed;

        refreshAnimationTimeRange();
    }

    public String getThumbCoverPath() {
        return mCoverPath;
    }

    public void testLog() {
        // Writes name, colors, opacity and hue to the log between separator lines.
        Log.a("===========================================");
        Log.a("NAME: " + mName);
        Log.a("COLOR TYPE: " + mColorType + " COLOR: " + mColor + " BACK COLOR: " + mBackgroundColor);
        Log.a("OPACITY: " + mOpacity + " HUE: " + mHue);
        Log.a("===========================================");
    }


}
