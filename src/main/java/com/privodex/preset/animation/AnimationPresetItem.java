/*
 * Models one animation preset built from an attribute map: name, type, thumbnail format and frame
 * settings, tag, and a base scale taken from a static table keyed by preset name. The drawable
 * getters turn the thumbnail format into resource names and fetch them through GlobalResource.
 * toParsableString writes the type and name, which AnimationPresetValue encodes and later uses to
 * find the same item again by name.
 */
package com.privodex.preset.animation;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableToString;
import com.privodex.preset.PresetItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnimationPresetItem extends PresetItem implements Cloneable, ParsableToString {

    public static final String TAG = "AnimationPresetItem";

    /**
     * Keys are exact, case-sensitive preset names; names not listed get 1.0 through
     * Type.asBaseScale.
     */
    public static OptionMap mBaseScaleMap;

    static {
        // Base scale for each preset name.
        mBaseScaleMap = new OptionMap();

        mBaseScaleMap.put("None", 1.0f);
        mBaseScaleMap.put("Zoom In", 1.0f);
        mBaseScaleMap.put("Zoom Out", 1.4f);
        mBaseScaleMap.put("Right", 1.65f);
        mBaseScaleMap.put("Left", 1.65f);
        mBaseScaleMap.put("Down", 1.85f);
        mBaseScaleMap.put("Up", 1.85f);
        mBaseScaleMap.put("Top Right", 1.65f);
        mBaseScaleMap.put("Bottom Left", 1.65f);
        mBaseScaleMap.put("Bottom Right", 1.65f);
        mBaseScaleMap.put("Top Left", 1.65f);
        mBaseScaleMap.put("Diagonal A", 1.65f);
        mBaseScaleMap.put("Diagonal B", 1.65f);
        mBaseScaleMap.put("Diagonal C", 1.65f);
        mBaseScaleMap.put("Diagonal D", 1.65f);
    }

    public enum Type {
        NONE,
        OVERALL,
        IN,
        OUT;

        /**
         * Produces the same keys that fromKey reads, so a type survives a round trip through its
         * key.
         */
        public static String asKey(Type type) {
            switch (type) {
                case OVERALL:
                    return "overall";
                case IN:
                    return "in";
                case OUT:
                    return "out";
                case NONE:
                default:
                    return "none";
            }
        }

        /**
         * Codes follow declaration order, so they equal each constant's ordinal: NONE 0, OVERALL
         * 1, IN 2, OUT 3.
         */
        public static int asInt(Type type) {
            switch (type) {
                case OVERALL:
                    return 1;
                case IN:
                    return 2;
                case OUT:
                    return 3;
                case NONE:
                default:
                    return 0;
            }
        }

        public static Type fromKey(String key) {
            Type type = NONE;

            // The match ignores case, and any unrecognized key falls back to NONE; a null key
            // throws a NullPointerException.
            if (key.equalsIgnoreCase("overall")) {
                type = OVERALL;
            } else if (key.equalsIgnoreCase("in")) {
                type = IN;
            } else if (key.equalsIgnoreCase("out")) {
                type = OUT;
            }

            return type;
        }

        public static float asBaseScale(String key) {
            Object scale = mBaseScaleMap.get(key);
            // The stored value is converted through its string form; for example "Zoom Out" gives
            // "1.4" and then 1.4f, while an unlisted or differently cased name returns 1.0.
            String value = scale == null ? "" : String.valueOf(scale);

            if (!value.isEmpty()) {
                return Float.parseFloat(value);
            }

            return 1.0f;
        }
    }

    protected Type mType;
    protected float mBaseScale;

    public Type getType() {
        return mType;
    }

    ///  DATA SOURCE GROUP
    protected AnimationPresetGroup mGroup;

    public AnimationPresetGroup getGroup() {
        return mGroup;
    }

    public void setGroup(AnimationPresetGroup group) {
        mGroup = group;
    }

    public String getGroupName() {
        if (mGroup != null) {
            // Lower-cased group name, or "" when the item has no group.
            return mGroup.getName().toLowerCase();
        }

        return "";
    }



    protected String mName;
    protected String mThumbnailImage;
    protected String mThumbnailGroupName;
    protected String mThumbnailFrameCount;
    protected String mThumbnailLoopStart;
    protected String mTag;

    public String getName() {
        return mName;
    }

    public Drawable getFrontDrawable() {
        if (mName.equalsIgnoreCase("NONE")) {
            return GlobalResource.getDrawable("transition_none_t");
        } else if (!mThumbnailGroupName.isEmpty()) {
            // Replaces the "t_%02d.jpg" placeholder with the loop start frame as two digits; for
            // example "fade_t_%02d.jpg" with loop start "3" becomes "fade_t_03".
            return GlobalResource.getDrawable(mThumbnailGroupName.replace("t_%02d.jpg", String.format("t_%02d", Integer.parseInt(mThumbnailLoopStart))));
        }

        return null;
    }

    public AnimationDrawable getAnimationDrawable() {

        if (mThumbnailGroupName != null && !mThumbnailGroupName.isEmpty()) {
            String groupKey;
            AnimationDrawable animationDrawable = new AnimationDrawable();

            // Matches the longest leading run that does not begin "_t_%02d" followed by any
            // character and "jpg"; for "animation_zoomin_t_%02d.jpg" this is "animation_zoomin",
            // which gives "image_sequence_animation_zoomin".
            String regEx = "^((?!_t_%02d.jpg).)*";
            Pattern removeSerialText = Pattern.compile(regEx);
            Matcher m = removeSerialText.matcher(mThumbnailGroupName);

            if (m.find()) {
                groupKey = m.group();
                animationDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_" + groupKey);
            } else {
                animationDrawable = (AnimationDrawable) GlobalResource.getDrawable("image_sequence_animation_zoomin");

                try {
                    throw new Throwable("image_sequence_animation~ 리소스 찾을 수 없음. 확인 필요;");
                } catch(Throwable t) {
                    t.printStackTrace();
                }
            }

            return animationDrawable;
        }

        return null;
    }

    public String getTag() {
        return mTag;
    }

    public boolean isNone() {
        return mName.equalsIgnoreCase("none");
    }

    /**
     * Animation presets report no update check and are never treated as obtained.
     */
    @Override
    public boolean isUpdatingChecked() {
        return false;
    }

    @Override
    public boolean isObtained() {
        return false;
    }

    public AnimationPresetItem(OptionMap attributes) {
        initAttributes(attributes);
    }

    /**
     * Copies only the type and tag and recomputes the base scale from the source name; the name,
     * group and thumbnail fields stay unset.
     */
    public AnimationPresetItem(AnimationPresetItem item) {
        mType = item.getType();
        mTag = item.getTag();
        mBaseScale = Type.asBaseScale(item.getName());
    }

    @Override
    public void initAttributes(OptionMap attributes) {
        mName = attributes.getString("name");
        mType = Type.fromKey(attributes.getString("type"));
        mBaseScale = Type.asBaseScale(mName);

        // For the "None" preset, thumb-format is kept as a single image. For every other preset it
        // is the frame-name pattern that both drawable getters read.
        if (mName.equalsIgnoreCase("None")) {
            mThumbnailImage = attributes.getString("thumb-format");
        } else {
            mThumbnailGroupName =  attributes.getString("thumb-format");
        }

        mThumbnailFrameCount = attributes.getString("thumb-count");
        // Defaults to "0", so getFrontDrawable shows frame 00 when no loop start is given.
        mThumbnailLoopStart = attributes.getString("thumbnail-loop-start", "0");

        mTag = attributes.getString("tag");
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        return "AnimationPresetItem{" +
                "mType=" + Type.asKey(mType) +
                ", mBaseScale=" + mBaseScale +
                ", mGroup=" + mGroup +
                ", mName='" + mName + '\'' +
                ", mThumbnailImage='" + mThumbnailImage + '\'' +
                ", mThumbnailGroupName='" + mThumbnailGroupName + '\'' +
                ", mThumbnailFrameCount='" + mThumbnailFrameCount + '\'' +
                ", mThumbnailLoopStart='" + mThumbnailLoopStart + '\'' +
                ", mTag='" + mTag + '\'' +
                '}';
    }

    @Override
    public String toParsableString() {
        // For example, type='in' name='Zoom In'; AnimationPresetValue.initParsable reads the name
        // back from between "name='" and the last quote.
        return "type='" + Type.asKey(getType()) + "' " + "name='" + getName() + "'";
    }
}
