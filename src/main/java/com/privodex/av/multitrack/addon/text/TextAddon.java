/*
 * Attaches text to the timeline by holding a LetterText, a default duration and an optional 3D
 * transform. The object is built either from an OptionMap carrying a LetterText and base path, or
 * from parsed data through initParsable, which reads "default-duration" and an "extra" block with
 * "transform-data" and "value-data". appendBasicTo and appendExtraTo write the same element names
 * back, so saved output can be parsed again. The letter text's identifier is tied to the addon's
 * identifier at construction and again in refreshAddonId. getGLProcessInfoMap hands the letter
 * text to a GL filter named "GLFilterLetterText".
 */
package com.privodex.av.multitrack.addon.text;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

public class TextAddon extends Addon {

    public static final String KEY = "text";

    /**
     * Keys read by the OptionMap constructor; the single-argument LetterText constructor builds a
     * map with LETTER_TEXT.
     */
    public class Option {
        public static final String BASE_PATH = "base_path";
        public static final String LETTER_TEXT = "letter_text";
    }

    /**
     * Starts as defaultDuration(), can be replaced by a parsed "default-duration" value, and is
     * written back by appendBasicTo.
     */
    protected Time mDefaultDuration;
    protected LetterText mLetterText;

    protected Transform3D mTransform3D;

    // ----------------------------------------------------------------
    //      Basic
    // ----------------------------------------------------------------

    public TextAddon() {
        super();

        // mLetterText stays null here until initParsable finds a "value-data" entry.
        mDefaultDuration = defaultDuration();
    }

    public TextAddon(LetterText letterText) {
        // Wraps the letter text in a one-entry map, so both paths share the OptionMap constructor
        // and its identifier setup.
        this(OptionMap.getMap(Option.LETTER_TEXT, letterText));
    }

    public TextAddon(OptionMap optionMap) {
        super(optionMap);

        mDefaultDuration = defaultDuration();

        // The base path is optional; a missing key passes null to setBasePath.
        String basePath = optionMap.containsKey(Option.BASE_PATH) ? (String) optionMap.get(Option.BASE_PATH) : null;

        if (optionMap.containsKey(Option.LETTER_TEXT)) {
            Object letterText = optionMap.get(Option.LETTER_TEXT);

            // A LETTER_TEXT value of any other type is ignored, leaving mLetterText null.
            if (letterText instanceof LetterText) {
                mLetterText = (LetterText) letterText;

                // Uses the identifier the superclass assigned, so the letter text's name matches
                // this addon; refreshAddonId repeats this when the id changes.
                mLetterText.setIdentifier(getIdentifier());
                mLetterText.setBasePath(basePath);
            }
        }
    }

    /**
     * Called from the constructors, so an override runs before a subclass's own field initialisers
     * have run.
     */
    public Time defaultDuration() {
        return Time.valueOf(3.0);
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {
        super.initParsable(parsableMap);

        // Reads the "<default-duration value='...'/>" form that appendBasicTo writes; a missing
        // value attribute keeps the constructor default.
        if (parsableMap.containsKey("default-duration")) {
            OptionMap optionMap = (OptionMap) parsableMap.get("default-duration");

            String time = (String) optionMap.get("value");
            if (time != null) {
                mDefaultDuration = new Time(time);
            }
        }

        if (parsableMap.containsKey("extra")) {
            OptionMap optionMap = (OptionMap) parsableMap.get("extra");

            if (optionMap.containsKey("transform-data")) {
                OptionMap transformOptionMap = (OptionMap) optionMap.get("transform-data");

                if (transformOptionMap != null) {
                    mTransform3D = new Transform3D(transformOptionMap);
                }
            }

            if (optionMap.containsKey("value-data")) {
                OptionMap valueOptionMap = (OptionMap) optionMap.get("value-data");

                if (valueOptionMap != null) {
                    // Replaces any letter text from construction with a new one; this path sets
                    // neither identifier nor base path.
                    mLetterText = new LetterText(valueOptionMap);
                }
            }
        }
    }

    @Override
    public TextAddon clone() throws CloneNotSupportedException {

        // super.clone() copies fields by reference; the steps below swap in copies, and if one
        // throws, it and the later fields keep pointing at the original's objects.
        TextAddon object = (TextAddon) super.clone();

        try {
            object.mLetterText = mLetterText.clone();
            object.mDefaultDuration = mDefaultDuration.clone();
            object.mTransform3D = mTransform3D.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public void destroy() {
        super.destroy();

        if(mLetterText != null) {
            mLetterText.destroy();
        }
    }

    // ----------------------------------------------------------------
    //      Info
    // ----------------------------------------------------------------

    public OptionMap getGLProcessInfoMap() {
        // The letter text goes in by reference, so the filter sees later changes to it.
        OptionMap infoMap = new OptionMap();
        infoMap.put("category", "Design");
        infoMap.put("class", "GLFilterLetterText");
        infoMap.put(Option.LETTER_TEXT, mLetterText);
        return infoMap;
    }

    // ----------------------------------------------------------------
    //      Configuration
    // ----------------------------------------------------------------

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    // ----------------------------------------------------------------
    //      Letter Text
    // ----------------------------------------------------------------

    public LetterText getLetterText() {
        return mLetterText;
    }

    public String getLetterTextSourcePath() {
        if (mLetterText != null) {
            return mLetterText.getBitmapPath();
        } else {
            return null;
        }
    }

    public String getLetterTextName() {
        if (mLetterText != null) {
            // The name comes from LetterText, built from this addon's identifier.
            return mLetterText.getLetterTextName(mIdentifier);
        } else {
            return null;
        }
    }

    // ----------------------------------------------------------------
    //      Clip
    // ----------------------------------------------------------------

    public void setTransform3D(Transform3D transform3d) {
        mTransform3D = transform3d;
    }

    public Transform3D getTransform3D() {
        return mTransform3D;
    }

    @Override
    public void refreshAddonId() {
        super.refreshAddonId();

        if (mLetterText != null) {
            mLetterText.setIdentifier(getIdentifier());
        }
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // Keeps the letter text's duration equal to the clip span, e.g. a 5 s range gives the
        // letter text 5 s.
        mLetterText.setDuration(timeRange.getDuration());
    }

    /**
     * Returns the letter text duration for the given animation duration type.
     */
    public Time getDuration(LetterTextValueAnimation.DurationType durationType) {
        return mLetterText.getDuration(durationType);
    }

    //----------------------------------------------------------------
    //      Parsable
    //----------------------------------------------------------------

    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);

        // Written in the form initParsable reads back under "default-duration".
        data.appendTabString("<default-duration value='" + mDefaultDuration.toXmlString() + "' />");
    }

    @Override
    public void appendExtraTo(Data data) {
        String transformString = toTransformDataParsableString();
        if (transformString != null) {
            data.appendTabString(transformString);
        }

        // The bitmap path is copied onto the value before writing, so the saved value carries the
        // path the letter text currently holds.
        LetterTextValue value = mLetterText != null ? mLetterText.getValue() : null;
        if (value != null) {
            value.setBitmapPath(mLetterText.getBitmapPath());
            value.appendTo(data);
        }
    }

    protected String toTransformDataParsableString() {
        if (mTransform3D != null) {
            return "<transform-data " + mTransform3D.toParsableString() + "/>";
        } else {
            return null;
        }
    }

    @Override
    public boolean appendExtraEnabled() {
        return true;
    }

}
