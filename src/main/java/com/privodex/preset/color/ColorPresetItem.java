/*
 * Describes one color or background preset: its type, tag, names, source and the options that
 * steer playback. initAttributes fills it from an attribute map in one of two key layouts, then
 * splits the source option string into a map that sets duration and scale. Getters derive colors,
 * blur strength, file names, paths and frame counts from those fields, each result depending on
 * the Type. The static attribute builders feed initAttributes to make dropper, palette, glass,
 * none and typed items outside parsed data.
 */
package com.privodex.preset.color;

import android.graphics.Color;

import com.privodex.GlobalResource;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public class ColorPresetItem extends PresetItem implements Cloneable {

    //////////////////////////////////////////////////
    // MARK: - Type
    //////////////////////////////////////////////////

    public enum Type {

        /**
         * Keys are the strings read from the "type" attribute; numeric values run from -1 for
         * UNKNOWN up to 7 for VIDEO.
         */
        UNKNOWN("unknown", -1),

        // Color
        GLASS("glass", 0),
        SOLID("solid", 1),
        PALETTE("palette", 2),
        DROPPER("dropper", 3),

        // Resource
        PATTERN("pattern", 4),
        VERTICAL("vertical", 5),
        TEXTURE("texture", 6),
        VIDEO("video", 7);

        private String mKey;
        private int mValue;

        Type(String key, int value) {
            mKey = key;
            mValue = value;
        }

        // Boolean
        public boolean hasColor() {
            // Types whose source name holds a hex color; getColor, getColorString and the
            // color-string lookups depend on this.
            return SOLID == this || PALETTE == this || DROPPER == this;
        }

        public boolean hasResource() {
            return PATTERN == this || VERTICAL == this || TEXTURE == this || VIDEO == this;
        }

        public boolean hasBlurStrength() {
            return GLASS == this;
        }

        public boolean hasHueControl() {
            return PATTERN == this || TEXTURE == this || VIDEO == this;
        }

        public boolean hasScaleControl() {
            return TEXTURE == this || VIDEO == this;
        }

        public boolean hasAngleControl() {
            return VERTICAL == this;
        }

        public Type asShowingType() {
            // Folds the three color types and UNKNOWN into SOLID; GLASS and the resource types map
            // to themselves.
            return (hasColor() || this == UNKNOWN ? SOLID : this);
        }

        // Convert
        public String asKey() {
            return mKey;
        }

        public int asValue() {
            return mValue;
        }

        /**
         * Returns the same number as asValue().
         */
        public int asInt() {
            return mValue;
        }

        public String asFlurryString() {

            // Gives a fixed label for each known type; UNKNOWN falls through to the enum's
            // toString(), which is "UNKNOWN".
            if (GLASS == this)      { return "Blur"; }
            else if (SOLID == this) { return "Color"; }
            else if (PALETTE == this) { return "Palette"; }
            else if (DROPPER == this) { return "Eyedropper"; }
            else if (PATTERN == this) { return "Pattern"; }
            else if (VERTICAL == this) { return "Style"; }
            else if (TEXTURE == this) { return "Texture"; }
            else if (VIDEO == this) { return "AnimatedBackground"; }

            return toString();
        }

        // Default
        public static ColorPresetItem.Type fromKey(String key) {

            // Matching ignores case, so "SOLID" and "solid" both give SOLID; a null or unmatched
            // key gives UNKNOWN, since equalsIgnoreCase(null) is false.
            for (ColorPresetItem.Type type : ColorPresetItem.Type.values()) {
                if (type.asKey().equalsIgnoreCase(key)) {
                    return type;
                }
            }

            return ColorPresetItem.Type.UNKNOWN;
        }
    }

    //////////////////////////////////////////////////
    // MARK: - Change Type
    //////////////////////////////////////////////////

    public enum ChangeType {

        NONE("none", 0),
        HUE("hue", 1),
        /**
         * COLOR is keyed "solid", so the "color-change" value "solid" selects COLOR.
         */
        COLOR("solid", 2);

        private String mKey;
        private int mValue;

        ChangeType(String key, int value) {
            mKey = key;
            mValue = value;
        }

        // Convert
        public String asKey() {
            return mKey;
        }

        public int asValue() {
            return mValue;
        }

        // Default
        public static ChangeType fromKey(String key) {

            for (ChangeType type : ChangeType.values()) {
                // Unlike Type.fromKey this match is case-sensitive; any unmatched key gives NONE.
                if (type.asKey().contentEquals(key)) {
                    return type;
                }
            }

            return ChangeType.NONE;
        }
    }


    //////////////////////////////////////////////////
    // MARK: - Variables
    //////////////////////////////////////////////////

    // Parent group
    protected ColorPresetGroup mGroup;

    /**
     * Key under which the parsers add this item to its group.
     */
    protected String mTag;
    protected ColorPresetItem.Type mType;

    protected String mName;
    protected String mLocalizedName;

    protected ChangeType mChangeType;

    // Asset
    protected String mSource;
    protected String mSourceName;
    protected String mSourceOption;
    /**
     * Filled from mSourceOption by initAttributes; holds string values such as "duration" and
     * "scale".
     */
    protected OptionMap mSourceOptionMap;
    protected Time mSourceDuration;
    protected float mSourceScale;

    // Cloud
    protected boolean mDownloadable;

    // Thumbnail
    protected String mThumbnailName;
    protected int mThumbnailCount;
    protected int mThumbnailFramePerSeconds;

    //////////////////////////////////////////////////
    // MARK: - Getter, Setter
    //////////////////////////////////////////////////

    @Override
    public void initAttributes(OptionMap optionMap) {

        String name = "";

        // The "xml" key selects the XML attribute names; maps without it, such as those from the
        // static builders below, use the second layout.
        if (optionMap.containsKey("xml")) {

            mSource = optionMap.getString("src", "");
            mType = ColorPresetItem.Type.fromKey(optionMap.getString("type", "unknown"));

            mTag = optionMap.getString("tag", "");

            mSourceName = optionMap.getString("resource", "");
            mSourceOption = optionMap.getString("value","");

            mThumbnailName = optionMap.getString("thumbnail", "");
            // XML entries get a single thumbnail frame at one frame per second, no color change
            // and no download flag, and name stays empty, so both names come from "".
            mThumbnailCount = 1;
            mThumbnailFramePerSeconds = 1;

            mChangeType = ChangeType.NONE;
            mDownloadable = false;

        } else {

            name = optionMap.getString("name", "");

            mSource = optionMap.getString("src", "");
            mType = ColorPresetItem.Type.fromKey(optionMap.getString("type", "unknown"));

            mTag = optionMap.getString("tag", "");

            mSourceName = optionMap.getString("src-name", "");
            mSourceOption = optionMap.getString("src-option","");

            mThumbnailName = optionMap.getString("thumb-name", "");
            mThumbnailCount = optionMap.getInt("thumb-count", 1);
            mThumbnailFramePerSeconds = optionMap.getInt("thumb-preferred-fps", 1);

            mChangeType = ChangeType.fromKey(optionMap.getString("color-change"));
            mDownloadable = optionMap.getBoolean("downloadable");
        }

        // Both names are built by GlobalResource from the same raw name, differing only in the
        // flag passed.
        mName = GlobalResource.getLocalizedFormatName(name, true);
        mLocalizedName = GlobalResource.getLocalizedFormatName(name, false);

        // Source options given as "key=value&key=value"
        mSourceOptionMap = OptionMap.getMap();

        if (mSourceOption.length() > 0) {

            // "duration=2&scale=1.5" yields duration "2" and scale "1.5"; a piece without "=" is
            // skipped, and "a=b=c" keeps only "b" for key "a".
            String[] ops = mSourceOption.split("&");

            for (String op : ops) {

                String[] pair = op.split("=");

                if (pair.length >= 2) {
                    String key = pair[0];
                    String value = pair[1];

                    mSourceOptionMap.put(key, value);
                }
            }
        }

        // Duration
        if (mSourceOptionMap.containsKey("duration")) {
            // Without a "duration" option the duration is one second, so with the fixed 30 frames
            // per second getSourceCount() returns 30.
            mSourceDuration = Time.valueSecondsOf(mSourceOptionMap.getDouble("duration"));
        } else {
            mSourceDuration = Time.valueSecondsOf(1.0);
        }

        // Scale
        if (mSourceOptionMap.containsKey("scale")) {
            mSourceScale = mSourceOptionMap.getFloat("scale");
        } else {
            mSourceScale = 1;
        }

        // The item type changes only when "premium" is present; otherwise mItemType keeps its
        // prior value.
        if (optionMap.containsKey("premium")) {
            mItemType = PresetItem.ItemType.from((String) optionMap.get("premium"));
        }
    }

    public void initGroup(ColorPresetGroup group) {
        mGroup = group;
    }

    public boolean isSolid() {
        return (mType == Type.SOLID);
    }

    public boolean isPalette() {
        return (mType == Type.PALETTE);
    }

    public boolean isDropper() {
        return (mType == Type.DROPPER);
    }

    public boolean isPattern() {
        return (mType == Type.PATTERN);
    }

    public boolean isGradation() {
        return (mType == Type.VERTICAL);
    }

    public boolean isTexture() {
        return (mType == Type.TEXTURE);
    }

    public boolean isVideo() {
        return (mType == Type.VIDEO);
    }

    public boolean isDownloadable() {
        return mDownloadable;
    }

    /**
     * With frames (positive duration), counts files in the cache directory for getSource(),
     * skipping names containing ".webm", "assetInfo.par" or "expired.timestamp", and needs at
     * least getSourceCount() of them: a 2-second source needs 60. A missing directory lists as
     * null and yields false.
     */
    public boolean isCacheSourceFileExist() {

        int sourceCount = getSourceCount();
        int cachedCount = 0;

        if (sourceCount > 0) {

            String checkDirPath = WebCacheString.directoryPath(getSource());
            String[] checkFileNames = new File(checkDirPath).list();

            if (checkFileNames != null) {

                for (String checkFileName : checkFileNames) {

                    if (checkFileName.contains(".webm") ||
                            checkFileName.contains("assetInfo.par") ||
                            checkFileName.contains("expired.timestamp")) {
                        continue;
                    }

                    cachedCount++;
                }
            }

            return cachedCount >= sourceCount;

        } else {
            // Without frames, only the single file named by the source plus "_0.jpg" is checked
            // through WebCache.
            return WebCache.existCachePath(getSource(), getSource() + "_0.jpg");
        }
    }

    //////////////////////////////////////////////////
    // MARK: - Inherited (Delegation)
    //////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality ignores tag, names, group and thumbnail data: same-type items with equal source
        // name and option string are equal, and hashCode uses the same three fields so the two
        // stay consistent.
        if (o == null || getClass() != o.getClass()) return false;
        ColorPresetItem that = (ColorPresetItem) o;
        return mType == that.mType &&
                Objects.equals(mSourceName, that.mSourceName) &&
                Objects.equals(mSourceOption, that.mSourceOption);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mType, mSourceName, mSourceOption);
    }

    public void updateSourceName(String sourceName) {

        // GLASS keeps "none" or "default" as given, rewrites a number with "%f" ("0.5" becomes
        // "0.500000") and stores unparsable text unchanged; SOLID takes the name directly; PALETTE
        // and DROPPER also rename the item; resource types and UNKNOWN ignore the call.
        if (mType == Type.GLASS) {

            if (sourceName.contains("none") || sourceName.contains("default")) {
                mSourceName = sourceName;

            } else {

                try {
                    float value = Float.valueOf(sourceName);
                    mSourceName = String.format(Locale.US, "%f", value);

                } catch (NumberFormatException ignored) {

                    mSourceName = sourceName;
                }
            }
        }

        if (mType == Type.SOLID) {
            mSourceName = sourceName;
        }

        if (mType == Type.PALETTE || mType == Type.DROPPER) {
            mSourceName = sourceName;
            mName = sourceName;
        }
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getSourceExtension() {
        // split takes a regex, so the dot is escaped; the last part is returned, so "wave.mp4"
        // gives "mp4" and a name without a dot comes back whole.
        String[] nameComponents = mSourceName.split("\\.");
        return nameComponents[nameComponents.length - 1];
    }

    public String getSourceFileName() {
        // Keeps the part before the first dot: "wave.part.mp4" gives "wave".
        String[] nameComponents = mSourceName.split("\\.");
        return nameComponents[0];
    }

    public String getSourceNameFormat() {

        String name = getSourceFileName();

        // Builds a printf pattern for numbered frames: "wave_##.png" gives "wave_%02d", and
        // "wave.png" gives "wave_%02d" by appending the suffix.
        if (name.contains("_##")) {
            return name.replace("_##", "_%02d");
        } else {
            return name + "_%02d";
        }
    }

    public String getSourcePath(String directory, String extension) {
        // Uses getSource(), not the source name: getSourcePath("motion-background/src", "jdtz")
        // gives "motion-background/src/" + source + ".jdtz".
        return directory + "/" + getSource() + "." + extension;
    }

    public String getSourceDirPath() {
        return WebCacheString.directoryPath(mSource);
    }

    public int getSourceCount() {
        // Frames are seconds times 30, truncated to int; a zero or negative duration gives 0,
        // which isCacheSourceFileExist treats as a single-image source.
        return getSourceDuration().getSeconds() > 0 ? (int) (getSourceDuration().getSeconds() * getSourceDefaultFramePerSeconds()) : 0;
    }

    public String getThumbnailName() {
        return mThumbnailName;
    }

    public int getThumbnailCount() {
        return mThumbnailCount;
    }

    public int getThumbnailFramePerSeconds() {
        return mThumbnailFramePerSeconds;
    }

    public Time getSourceDuration() {
        return mSourceDuration;
    }
    public int getSourceDefaultFramePerSeconds() {
        return 30;
    }

    public float getSourceScale() {
        return mSourceScale;
    }

    public String getColorString() {

        // Only color types expose the source name, which holds hex digits without "#"; other types
        // give the empty string.
        if (mType.hasColor()) {
            return mSourceName;
        } else {
            return "";
        }
    }

    public static float defaultBlurStrength() {
        return 0.8f;
    }

    public float getBlurStrength() {

        // For GLASS, "none" or "default" anywhere in the source name gives 0.8; otherwise the name
        // must parse as a float, since Float.valueOf throws NumberFormatException on other text.
        // Other types give 0.
        if (mType.hasBlurStrength()) {

            if (mSourceName.contains("none") || mSourceName.contains("default")) {
                return defaultBlurStrength();

            } else {

                return Float.valueOf(mSourceName);
            }

        } else {
            return 0;
        }
    }

    public String getColorCode() {
        // "FF0000" gives "#FF0000"; a type without a color gives "#" alone.
        return String.format(Locale.US, "#%1$s", getColorString());
    }

    public GLColorComponents getColorComponents() {
        return GLColorComponents.color(getColor());
    }

    public int getColor() {

        if (mType.hasColor()) {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for other text; types without a color give 0.
            return Color.parseColor("#" + mSourceName);

        } else {
            return 0;
        }
    }

    public String getTag() {
        return mTag;
    }

    public Type getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public String getLocalizedName() {
        return mLocalizedName;
    }

    public String getFormattedName(String format) {
        // The format receives the name as its only argument, so it should hold one string
        // placeholder such as "%s".
        return String.format(Locale.US, format, getName());
    }

    public String getMotionBackgroundSourcePath() {
        return getMotionBackgroundSourcePath("jdtz");
    }

    public String getMotionBackgroundSourcePath(String extension) {
        return getSourcePath("motion-background/src", extension);
    }

    public String getMotionBackgroundThumbnailPath() {
        return getMotionBackgroundThumbnailPath("jdtz");
    }

    public String getMotionBackgroundThumbnailPath(String extension) {
        return getSourcePath("motion-background/thumb", extension);
    }

    public ChangeType getChangeType() {
        return mChangeType;
    }

    @Override
    public ColorPresetItem clone() {

        // Fields are assigned one by one into a new instance rather than through super.clone();
        // mGroup, mSourceOptionMap and the inherited item type are not among them.
        ColorPresetItem item = new ColorPresetItem();

        item.mTag = mTag;
        item.mType = mType;
        item.mName = mName;
        item.mLocalizedName = mLocalizedName;
        item.mChangeType = mChangeType;
        item.mSource = mSource;
        item.mSourceName = mSourceName;
        item.mSourceOption = mSourceOption;
        item.mSourceDuration = mSourceDuration;
        item.mSourceScale = mSourceScale;
        item.mThumbnailName = mThumbnailName;
        item.mThumbnailCount = mThumbnailCount;
        item.mThumbnailFramePerSeconds = mThumbnailFramePerSeconds;
        item.mDownloadable = mDownloadable;
        return item;
    }

    @Override
    public String toString() {
        return "ColorPresetItem{" +
                "mGroup=" + mGroup +
                ", mTag='" + mTag + '\'' +
                ", mType=" + mType +
                ", mName='" + mName + '\'' +
                ", mLocalizedName='" + mLocalizedName + '\'' +
                ", mChangeType=" + mChangeType +
                ", mSource='" + mSource + '\'' +
                ", mSourceName='" + mSourceName + '\'' +
                ", mSourceOption='" + mSourceOption + '\'' +
                ", mSourceDuration='" + mSourceDuration + '\'' +
                ", mSourceScale='" + mSourceScale + '\'' +
                ", mDownloadable=" + mDownloadable +
                ", mThumbnailName='" + mThumbnailName + '\'' +
                ", mThumbnailCount=" + mThumbnailCount +
                ", mThumbnailFramePerSeconds=" + mThumbnailFramePerSeconds +
                '}';
    }

    public void setType(Type type) {
        mType = type;
    }

    @Override
    public boolean isObtained() {
        // Items report as not obtained, unlike their group.
        return false;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    public static OptionMap defaultDropperColorAttributes(int dropperColor) {

        // Name and source name come from the same color, the name via toColorString("#") and the
        // source name via the plain form, which getColor later prefixes with "#".
        GLColorComponents colorComponents = GLColorComponents.color(dropperColor);

        return OptionMap.getMap(
                "type", "dropper",
                "name", colorComponents.toColorString("#"),
                "tag", "0",
                "src-name", colorComponents.toColorString(),
                "src-option", "",
                "color-change", "none",
                "downloadable", false);
    }

    public static OptionMap defaultPaletteColorAttributes(int paletteColor) {

        GLColorComponents colorComponents = GLColorComponents.color(paletteColor);

        return OptionMap.getMap(
                "type", "palette",
                "name", colorComponents.toColorString("#"),
                "tag", "0",
                "src-name", colorComponents.toColorString(),
                "src-option", "",
                "color-change", "none",
                "downloadable", false);
    }

    public static OptionMap defaultGlassAttributes(float defaultBlurStrength) {

        // The strength is written with "%f" so getBlurStrength can parse it back.
        return OptionMap.getMap(
                "type", "glass",
                "name", "glass",
                "tag", "0",
                "src-name", String.format(Locale.US, "%f", defaultBlurStrength),
                "src-option", "",
                "color-change", "none",
                "downloadable", false);
    }

    public static OptionMap defaultNoneAttributes() {

        // A GLASS item whose "none" source name makes getBlurStrength return the default 0.8.
        return OptionMap.getMap(
                "type", "glass",
                "name", "glass",
                "tag", "0",
                "src-name", "none",
                "src-option", "",
                "color-change", "none",
                "downloadable", false);
    }

    public static OptionMap defaultTypeNameAttributes(String type, String name) {

        // One string serves as name, tag and source name; ColorPresetData.getItem builds its
        // fallback item from this.
        return OptionMap.getMap(
                "type", type,
                "name", name,
                "tag", name,
                "src-name", name,
                "src-option", "",
                "color-change", "none",
                "downloadable", false);
    }
}
