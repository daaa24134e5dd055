/*
 * Holds every setting of one text item: its font, text, fill, spacing, size, alignment and its
 * shadow, outline, label and animation parts. An instance comes from a text, font and size, from a
 * copy, or from a parsed map through initParsable. editOptionMap then applies edits and reports a
 * bit code of what changed. appendBeginTo, appendBasicTo and appendEndTo, called in that order,
 * write the settings as one value-data element. The geometry getters turn fixed unit values into
 * pixels with the 2.45 factor.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.util.StringUtil;

import java.util.List;

public class LetterTextValue extends ObjectBase implements
        LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    /**
     * Chooses which animation getAnimationItem returns: mAnimation when enabled, mNoneAnimation
     * when disabled. Set by editOptionMap, initParsable and setAnimationPause, and reset to ENABLE
     * by the copy constructor.
     */
    private AnimationEnable mAnimationEnable;

    /**
     * Each setting has a Base, Minimum and Maximum triple. In this class only the Base values are
     * read, by the main constructor as starting values. For example, item spacing starts at 0
     * within a range of -0.5 to 0.5.
     */
    public static float defaultItemSpacingBase() {
        return 0;
    }

    public static float defaultItemSpacingMaximum() {
        return 0.5f;
    }

    public static float defaultItemSpacingMinimum() {
        return -0.5f;
    }

    /**
     * editOptionMap trims incoming text to this many bytes before storing it.
     */
    public static int defaultLimitByteCount() {
        return 200;
    }

    /**
     * Marker written in place of each newline when text is saved. getStringFromLineReplacedText
     * turns it back into newlines on load.
     */
    public static String defaultLineReplacement() {
        return "[\u21B5]";
    }

    public static float defaultLineSpacingBase() {
        return 0;
    }

    public static float defaultLineSpacingMaximum() {
        return 0.5f;
    }

    public static float defaultLineSpacingMinimum() {
        return -0.5f;
    }

    public static float defaultSpeedBase() {
        return 1;
    }

    public static float defaultSpeedMaximum() {
        return 2;
    }

    public static float defaultSpeedMinimum() {
        return 0.5f;
    }

    public static float defaultStrengthBase() {
        return 1.0f;
    }

    public static float defaultStrengthMaximum() {
        return 1.0f;
    }

    public static float defaultStrengthMinimum() {
        return 0;
    }

    public static Time defaultDurationBase() {
        return Time.valueOf(3.0);
    }

    /**
     * Example: "a\nb" becomes "a[↵]b". Both methods use String.replace, so every occurrence is
     * changed, not only the first.
     */
    public static String getStringToLineReplacedText(String text) {
        return text.replace("\n", defaultLineReplacement());
    }

    public static String getStringFromLineReplacedText(String text) {
        return text.replace(defaultLineReplacement(), "\n");
    }

    /**
     * Converts unit values to pixels. Example: the font size 64 gives 64 * 2.45 = 156.8.
     */
    public static float getStaticPx(float value) {
        return (value) * getPxScale();
    }

    /**
     * Text longer than 100 bytes gets 0.75; exactly 100 bytes or fewer gets 1. setText stores the
     * result in mLocalScale.
     */
    public static float getLocalScale(String text) {

        if (StringUtil.getByteCount(text) > 100) {
            return 0.75f;
        }

        return 1;
    }

    public static float getPxScale() {
        return 2.45f;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Class: AlignType
    ///

    // 정렬 타입 Enum
    public enum AlignType {
        CENTER, LEFT, RIGHT;

        /**
         * Matches by ordinal: 0 gives CENTER and 2 gives RIGHT. Any other number, including 1 and
         * out-of-range values, falls back to LEFT.
         */
        public static AlignType fromInt(int id) {
            if (id == CENTER.ordinal()) return CENTER;
            if (id == RIGHT.ordinal()) return RIGHT;
            return LEFT;
        }

        /**
         * Exact, case-sensitive match on "center" and "left". Every other string, "right"
         * included, gives RIGHT. A null argument throws NullPointerException from equals.
         */
        public static AlignType fromString(String data) {
            if (data.equals("center")) return CENTER;
            if (data.equals("left")) return LEFT;
            return RIGHT;
        }
    }

    public enum AnimationEnable {
        ENABLE, DISABLE;

        public static AnimationEnable fromBoolean(boolean b) {
            return b ? ENABLE : DISABLE;
        }

        /**
         * True for ENABLE and also for null, because only DISABLE compares false. This is what a
         * parsed value with no "animation-enable" key relies on.
         */
        public static boolean asBoolean(AnimationEnable type) {
            return !(type == DISABLE);
        }
    }

    /**
     * Each kind carries the lowercase key used as the "fill" attribute when saving and loading.
     */
    public enum Fill {
        NONE("none"), PATTERN("pattern"), COLOR("color"), PALETTE("palette");

        protected String mKey;

        Fill(String key) {
            this.mKey = key;
        }

        /**
         * Compares keys without regard to case, so "Color" gives COLOR. Unknown and null keys find
         * no match and return NONE.
         */
        public static Fill from(String key) {
            for (Fill type : Fill.values()) {
                if (type.asKey().equalsIgnoreCase(key)) {
                    return type;
                }
            }

            return NONE;
        }

        public String asKey() {
            return mKey;
        }

    }

    // Typeface
    private Typeface mTypeface;
    /**
     * Preset font name, written out as "font-name". It stays null when the name lookup fails in
     * the name constructor.
     */
    private String mFontName;
    /**
     * Written and read as the "scale" attribute. Both constructors set it to start at 1.
     */
    private float mScale;
    private boolean mAnimationPause;
    /**
     * Set by setAnimationEditing. setAnimationPause reads it to decide whether an edit-mode
     * unpause turns animation back on.
     */
    private boolean mIsAnimationEditing;

    // 텍스트
    private String mText;
    /**
     * Derived from the text by setText; it is never set on its own.
     */
    private float mLocalScale;

    // 채우기 Parameters
    private Fill mFill;
    private GLColorComponents mFillColor;
    private String mPatternValue;

    // 기타 Parameters
    private float mStrength;
    private float mItemSpacing;
    private float mLineSpacing;
    private AGSizeF mSize;
    /**
     * Width fixed at 2048 with the height scaled to keep the aspect ratio of mSize. It is derived
     * in setSize but read directly when parsing.
     */
    private AGSizeF mStandardSize;

    // 정렬 Parameters
    private AlignType mAlignType;

    // 효과 Parameters
    private LetterTextValueShadow mShadow;
    private LetterTextValueOutline mOutline;
    private LetterTextValueLabel mLabel;
    private LetterTextValueAnimation mAnimation;
    /**
     * Default animation returned in place of mAnimation while animation is disabled.
     */
    private LetterTextValueAnimation mNoneAnimation;

    /**
     * Only written out, as a letter-text element, by appendBasicTo.
     */
    private String mBitmapPath;

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Build.
    ///

    public LetterTextValue(String text, String fontName, AGSizeF size) {
        // If no preset has this name, the lookup gives null and the other constructor falls back
        // to the default typeface, leaving mFontName null.
        this(text, FontPresetData.data().getItem(fontName), size);

    }

    /**
     * Text goes through setText so mLocalScale is computed. Size goes through setSize so
     * mStandardSize is derived. size must be non-null because setSize reads its fields.
     */
    public LetterTextValue(String text, FontPresetItem fontItem, AGSizeF size) {

        // Typeface.
        if (fontItem != null) {
            setFontItem(fontItem);
        } else {
            mTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }

        mScale = 1;

        // 텍스트.
        setText(text);

        // 크기.
        setSize(size);

        // 채우기 기본 값.
        mFill = Fill.NONE;
        mFillColor = GLColorComponents.color(1.0f, 1.0f, 1.0f);

        // 콘텐츠.
        mShadow = new LetterTextValueShadow();
        mOutline = new LetterTextValueOutline();
        mLabel = new LetterTextValueLabel();
        mAnimation = new LetterTextValueAnimation();
        mNoneAnimation = new LetterTextValueAnimation();

        mItemSpacing = defaultItemSpacingBase();
        mLineSpacing = defaultLineSpacingBase();
        mStrength = defaultStrengthBase();

        mAlignType = AlignType.LEFT;

        mAnimationEnable = AnimationEnable.ENABLE;
    }

    /**
     * Size, fill color and the four parts are copied into new objects, so edits to the copy do not
     * reach those objects in the source. The typeface is shared. mAnimationPause,
     * mIsAnimationEditing and mBitmapPath are not copied and keep their defaults. mNoneAnimation
     * is fresh and animation is re-enabled.
     */
    public LetterTextValue(final LetterTextValue copyValue) {

        // Typeface.
        mTypeface = copyValue.mTypeface;
        mFontName = copyValue.mFontName;
        mScale = copyValue.mScale;

        // 텍스트.
        setText(copyValue.getText());

        // 크기.
        setSize(copyValue.mSize.clone());

        // 채우기 기본 값.
        mFill = copyValue.mFill;
        mFillColor = copyValue.mFillColor.clone();

        mPatternValue = copyValue.mPatternValue;

        // 콘텐츠.
        mShadow = new LetterTextValueShadow(copyValue.mShadow);
        mOutline = new LetterTextValueOutline(copyValue.mOutline);
        mLabel = new LetterTextValueLabel(copyValue.mLabel);
        mAnimation = new LetterTextValueAnimation(copyValue.mAnimation);
        mNoneAnimation = new LetterTextValueAnimation();

        // 기타 정보.
        mItemSpacing = copyValue.mItemSpacing;
        mLineSpacing = copyValue.mLineSpacing;
        mStrength = copyValue.mStrength;

        // 정렬 값.
        mAlignType = copyValue.mAlignType;

        // 애니메션 활성 변수
        mAnimationEnable = AnimationEnable.ENABLE;
    }

    @Override
    public LetterTextValue clone() {
        // Goes through the copy constructor, so its rules apply: animation state resets and the
        // bitmap path is dropped.
        return new LetterTextValue(this);
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Method.
    ///

    public void debugLog() {
    }

    /**
     * Applies only the keys present and returns OR-ed change bits. Fill and strength give 0xf;
     * spacing and alignment give 0xff; text and size give 0xfff; font gives 0xffff. Because each
     * mask contains the smaller ones, the result equals the widest change. Example: strength plus
     * text gives 0xf | 0xfff = 0xfff.
     */
    @Override
    public int editOptionMap(OptionMap optionMap) {

        int editOptionCode = 0x0;


        if (optionMap.containsKey("fill-color")) {

            // "fill" is only read together with "fill-color" or "fill-pattern"; on its own it is
            // ignored.
            if (optionMap.containsKey("fill")) {
                mFill = Fill.from(optionMap.getString("fill", Fill.NONE.asKey()));
            }

            // Passes mFill, which may have just been updated from "fill", so the color and the
            // fill type change together.
            setFillColorComponents(GLColorComponents.color(optionMap.getInt("fill-color")), mFill);
            editOptionCode |= 0xf;
        }

        if(optionMap.containsKey("fill-pattern")) {

            if (optionMap.containsKey("fill")) {
                mFill = Fill.from(optionMap.getString("fill", Fill.NONE.asKey()));
            }

            // setPatternValue forces PATTERN, so when both "fill-color" and "fill-pattern" are
            // present the fill ends up as PATTERN.
            setPatternValue(optionMap.getString("fill-pattern"));
            editOptionCode |= 0xf;
        }

        if (optionMap.containsKey("strength")) {
            setStrength(optionMap.getFloat("strength"));
            editOptionCode |= 0xf;
        }

        if (optionMap.containsKey("line-spacing")) {
            setLineSpacing(optionMap.getFloat("line-spacing"));
            editOptionCode |= 0xff;
        }

        if (optionMap.containsKey("item-spacing")) {
            setItemSpacing(optionMap.getFloat("item-spacing"));
            editOptionCode |= 0xff;
        }

        if (optionMap.containsKey("font-item")) {

            Object fontItem = optionMap.get("font-item");

            // Only a FontPresetItem object is applied. Any other value is ignored and adds no
            // change bit.
            if (fontItem instanceof FontPresetItem) {
                setFontItem((FontPresetItem)fontItem);
                editOptionCode |= 0xffff;
            }
        }

        if (optionMap.containsKey("text")) {

            String textString = optionMap.getString("text");

            int count = StringUtil.getByteCount(textString);

            // 입력 數 제한.
            textString = StringUtil.getLimitedText(textString, defaultLimitByteCount());
            editOptionCode |= 0xfff;

            setText(textString);
        }

        if (optionMap.containsKey("size")) {

            Object size = optionMap.get("size");

            // A size may come as an AGSizeF or as its string form. Other types change nothing.
            if (size instanceof AGSizeF) {
                setSize((AGSizeF)size);
                editOptionCode |= 0xfff;
            } else if (size instanceof String) {
                setSize(AGSizeF.fromString((String)size));
                editOptionCode |= 0xfff;
            }
        }

        if (optionMap.containsKey("text-align")) {

            Object align = optionMap.get("text-align");

            if (align instanceof Integer) {
                mAlignType = AlignType.fromInt((Integer) align);
            } else if (align instanceof String) {
                mAlignType = AlignType.fromString((String) align);
            }

            // This bit is set even when the value is neither Integer nor String and the alignment
            // stays unchanged.
            editOptionCode |= 0xff;
        }

        // The parts can be null after the parse constructor when their data keys were absent,
        // hence these checks.
        if (mShadow != null) {
            editOptionCode |= mShadow.editOptionMap(optionMap);
        }

        if (mOutline != null) {
            editOptionCode |= mOutline.editOptionMap(optionMap);
        }

        if (mLabel != null) {
            editOptionCode |= mLabel.editOptionMap(optionMap);
        }

        if (mAnimation != null) {
            editOptionCode |= mAnimation.editOptionMap(optionMap);

            // "animation-enable" is applied only when mAnimation exists.
            if (optionMap.containsKey("animation-enable")) {
                if (optionMap.getBoolean("animation-enable")) {
                    mAnimationEnable = AnimationEnable.ENABLE;
                } else {
                    mAnimationEnable = AnimationEnable.DISABLE;
                }
            }
        }

        debugLog();

        return editOptionCode;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Geometry
    ///

    public float getOffsetWidthPx() {
        // 16 * 2.45 = 39.2 pixels; the height offset gives 32 * 2.45 = 78.4.
        return getStaticPx(getOffsetWidth());
    }

    public float getOffsetHeightPx() {
        return getStaticPx(getOffsetHeight());
    }

    public float getFontSizePx() {
        return getStaticPx(getFontSize());
    }

    /**
     * Room for eight lines: ceil(156.8 * 8) = 1255.
     */
    public int getRenderingHeight() {
        int maxLineCount = 8;
        return (int)Math.ceil(getFontSizePx() * maxLineCount);
    }

    /**
     * Rounds each line up before multiplying: ceil(156.8 * 2) = 314, then 314 * 8 = 2512. That is
     * more than ceil(156.8 * 16) = 2509.
     */
    public int getTextureTotalHeight() {
        return (getTextureLineHeight() * 8);
    }

    public int getTextureLineHeight() {
        return (int)Math.ceil(getFontSizePx() * 2);
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Getter & Setter.
    ///

    public AlignType getAlignType() {
        return mAlignType;
    }

    /**
     * Descends through nested maps under "text" until it finds a String, whose newline markers it
     * restores. Any other value leaves the text unchanged.
     */
    public void setTextFromOption(final OptionMap textOptionMap) {

        Object textValue = textOptionMap.get("text");

        if (textValue instanceof OptionMap) {
            setTextFromOption((OptionMap)textValue);
        } else if (textValue instanceof String) {
            setText(getStringFromLineReplacedText((String)textValue));
        }
    }

    /**
     * Not editing always enables animation. Editing while paused disables it. Editing while not
     * paused enables it only if setAnimationEditing(true) was called earlier, otherwise it
     * disables it.
     */
    public void setAnimationPause(boolean pause, boolean isEdit) {
        mAnimationPause = pause;

        if (isEdit) {
            mAnimationEnable = AnimationEnable.DISABLE;
            if (!pause) {
                if (mIsAnimationEditing) {
                    mAnimationEnable = AnimationEnable.ENABLE;
                }
            }
        } else {
            mAnimationEnable = AnimationEnable.ENABLE;
        }
    }

    public boolean getAnimationPause() {
        return this.mAnimationPause;
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public String getFontName() {
        return mFontName;
    }

    /**
     * item must be non-null. Name and typeface are taken together so they stay in step.
     */
    public void setFontItem(FontPresetItem item) {
        mFontName = item.getName();
        mTypeface = item.getTypeface();
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

    public float getLocalScale() {
        return mLocalScale;
    }

    public void setText(String text) {
        mText = text;
        mLocalScale = getLocalScale(text);
    }

    public String getText() {
        return mText;
    }

    public Fill getFill() {
        return mFill;
    }

    public GLColorComponents getFillColor() {
        return mFillColor;
    }

    /**
     * Stores the given color object itself, not a copy.
     */
    public void setFillColorComponents(GLColorComponents color, Fill type) {
        mFill = type;
        mFillColor = color;
    }

    /**
     * Always switches the fill to PATTERN.
     */
    public void setPatternValue(String value) {
        mFill = Fill.PATTERN;
        mPatternValue = value;
    }

    public String getPatternValue() {
        return mPatternValue;
    }

    /**
     * Resolves the stored pattern name to a bitmap on each call.
     */
    public Bitmap getPatternBitmap() {
        return GlobalResource.getBitmapFromDrawable(mPatternValue);
    }

    public void setBitmapPath(String path) {
        mBitmapPath = path;
    }

    public float getItemSpacing() {
        return mItemSpacing;
    }

    private void setItemSpacing(float spacing) {
        mItemSpacing = spacing;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    private void setLineSpacing(float spacing) {
        mLineSpacing = spacing;
    }

    public float getStrength() {
        return mStrength;
    }

    private void setStrength(float strength) {
        mStrength = strength;
    }

    public LetterTextValueShadow getShadow() {
        return mShadow;
    }

    public LetterTextValueOutline getOutline() {
        return mOutline;
    }

    public LetterTextValueLabel getLabel() {
        return mLabel;
    }

    public LetterTextAnimationPresetItem getAnimationItem() {

        // Requires mNoneAnimation, which the parse constructor creates only when "animation-data"
        // is present.
        if (!AnimationEnable.asBoolean(mAnimationEnable)) {
            return mNoneAnimation.getItem();
        }

        return mAnimation.getItem();
    }

    /**
     * This and the animation accessors below delegate to mAnimation. The parse constructor sets it
     * only when "animation-data" is present.
     */
    public Time getAnimationDuration(final LetterText letterText, final LetterTextValueAnimation.DurationType durationType) {
        return mAnimation.getDuration(letterText, durationType);
    }

    public void setAnimationDuration(Time duration) {
        mAnimation.setDuration(duration);
    }

    public float getAnimationSpeed() {
        return mAnimation.getSpeed();
    }

    public void setStartRandomList(List<Float> randomList) {
        mAnimation.setStartRandomList(randomList);
    }

    public List<Float> getStartRandomList() {
        return mAnimation.getStartRandomList();
    }

    public void setFadeRandomList(List<Float> randomList) {
        mAnimation.setFadeRandomList(randomList);
    }

    public List<Float> getFadeRandomList() {
        return mAnimation.getFadeRandomList();
    }

    public void setAnimationEditing(boolean animationEditing) {
        mIsAnimationEditing = animationEditing;
    }

    public float getRenderingItemSpacing() {
        // Negative spacing is scaled down to 2/5.
        return ((mItemSpacing < 0)? (mItemSpacing*2/5):mItemSpacing) * getStaticPx(64.0f);
    }

    public float getRenderingLineSpacing() {
        // No reduction for negative values here: -0.5 gives -78.4.
        return mLineSpacing * getStaticPx(64.0f);
    }

    public int getRenderingWidth() {
        return 8192;
    }

    public void setSize(AGSizeF size) {
        // Copies the given size. Example: 1920 x 1080 gives a standard size of 2048 x 1152,
        // because 1080 * 2048 / 1920 = 1152.
        mSize = new AGSizeF(size);

        int standardWidth = 2048;
        mStandardSize = new AGSizeF(standardWidth, size.height * standardWidth / size.width);
    }

    public AGSizeF getSize() {
        return mSize;
    }

    public AGSizeF getStandardSize() {
        return mStandardSize;
    }

    public float getFontSize() {
        return 64;
    }

    public float getOffsetWidth() {
        return 16;
    }

    public float getOffsetHeight() {
        return 32;
    }

    public int getStandardWidth() {
        return 2048;
    }

    public int getTextureTotalWidth() {
        return 4096;
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Override Method.
    ///

    @Override
    public void appendBeginTo(Data data) {
        // Opens the element. appendEndTo must follow appendBasicTo so the element is closed around
        // the text and parts.
        data.appendTabString(toValueDataFrontParsableString());
    }

    @Override
    public void appendBasicTo(Data data) {
        // Newlines are replaced by the marker so the stored text stays on one line; initParsable
        // restores them.
        data.appendTabFormat("<text><![CDATA[%s]]></text>", getStringToLineReplacedText(mText));

        // Each part is written only when its string is non-null; a null part adds nothing.
        String shadowData = toShadowDataParsableString();
        if (shadowData != null) data.appendTabString(shadowData);

        String outlineData = toOutlineDataParsableString();
        if (outlineData != null) data.appendTabString(outlineData);

        String labelData = toLabelDataParsableString();
        if (labelData != null) data.appendTabString(labelData);

        String animationData = toAnimationDataParsableString();
        if (animationData != null) data.appendTabString(animationData);

        String bitmapData = toBitmapPathParsableString();
        if (bitmapData != null) data.appendTabString(bitmapData);
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabString(toValueDataBackParsableString());
    }

    /////////////////////////////////////////////////////////////////////////////
    ///
    ///    Method.
    ///

    public String toValueDataFrontParsableString() {
        // 정렬값.
        String parsableString = "<value-data text-align='" + mAlignType.toString().toLowerCase() + "' ";

        // 폰트값.
        if (mFontName != null) parsableString += "font-name='" + mFontName + "' ";
        parsableString += "scale='" + mScale + "' ";

        // 기타 값.
        parsableString += "strength='" + mStrength + "' ";

        // 크기값.
        if (mSize != null) parsableString += "size='" + mSize + "' ";
        if (mStandardSize != null) parsableString += "standard-size='" + mStandardSize + "' ";

        // 채우기값.
        parsableString += "fill='" + mFill.asKey() + "' ";
        // Color is saved only for COLOR and PALETTE fills. On load a missing color falls back to
        // white.
        if (mFill == Fill.COLOR || mFill == Fill.PALETTE) {
            parsableString += "fill-color='" + mFillColor.toHexString("#") + "' ";
        }

        // The pattern is saved whenever it is set, even when the current fill is not PATTERN.
        if(mPatternValue != null) {
            parsableString += "pattern='" + mPatternValue + "' ";
        }

        // 자간값.
        parsableString += "item-spacing='" + mItemSpacing + "' ";

        // 행간값.
        parsableString += "line-spacing='" + mLineSpacing + "' ";

        // 펼치기.
        String valueFrontParsableString = parsableString + ">";

        return valueFrontParsableString;
    }

    public String toValueDataBackParsableString() {
        // 접기.
        String valueBackParsableString = "</value-data>";

        return valueBackParsableString;
    }

    public String toShadowDataParsableString() {
        if (mShadow != null) {
            return mShadow.toParsableString();
        }

        return null;
    }

    public String toOutlineDataParsableString() {
        if (mOutline != null) {
            return mOutline.toParsableString();
        }

        return null;
    }

    public String toLabelDataParsableString() {
        if (mLabel != null) {
            return mLabel.toParsableString();
        }

        return null;
    }

    public String toAnimationDataParsableString() {

        if (mAnimation != null) {
            return mAnimation.toParsableString();
        }

        return null;
    }

    /**
     * Example: the path "x" gives <letter-text bitmap-path='x' />.
     */
    public String toBitmapPathParsableString() {

        if (mBitmapPath != null) {
            String bitmap = "<letter-text bitmap-path='" + mBitmapPath + "' ";
            return bitmap += "/>";
        }

        return null;
    }

    /**
     * Turns a pattern name into "Style" plus a number. The g names use their own number, and the m
     * names add 41. Example: "pattern_style_g_07" gives Style7 and "pattern_style_m_12" gives
     * Style53. A name matching neither gives Style0. A non-numeric remainder throws
     * NumberFormatException, and a null pattern throws NullPointerException.
     */
    public String getPatternValueForFlurry() {
        String patternName = "Style";
        int order = 0;

        if(mPatternValue.contains("pattern_style_g_0")) {
            int number = Integer.parseInt(mPatternValue.replace("pattern_style_g_0", ""));
            order += number;
        } else if(mPatternValue.contains("pattern_style_g_")) {
            int number = Integer.parseInt(mPatternValue.replace("pattern_style_g_", ""));
            order += number;
        } else if(mPatternValue.contains("pattern_style_m_0")) {
            int number = Integer.parseInt(mPatternValue.replace("pattern_style_m_0", ""));
            order += 41;
            order += number;
        } else if(mPatternValue.contains("pattern_style_m_")) {
            int number = Integer.parseInt(mPatternValue.replace("pattern_style_m_", ""));
            order += 41;
            order += number;
        }

        return patternName += String.valueOf(order);
    }


    /**
     * Only the keys present are set. Parts whose data keys are absent stay null, and
     * mAnimationEnable stays null, which asBoolean treats as enabled.
     */
    public LetterTextValue(OptionMap dataFrame) {
        initParsable(ParsableMap.getMap(dataFrame));
    }

    /**
     * Reads the attributes written by toValueDataFrontParsableString, plus text and part data from
     * the parsed map.
     */
    @Override
    public void initParsable(ParsableMap parsableMap) {

        // 폰트값.
        if (parsableMap.containsKey("font-name")) {
            String fontName = parsableMap.getString("font-name");
            FontPresetItem fontItem = FontPresetData.data().getItem(fontName);

            if (fontItem != null) {
                setFontItem(fontItem);
            } else {
                // An unknown preset name is kept, so it is written out again, while the default
                // typeface is used for drawing.
                mFontName = fontName;
                mTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
            }
        } else {
            mTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }

        mScale = parsableMap.getFloat("scale");

        // 텍스트.
        if (parsableMap.containsKey("text")) {

            Object textValue = parsableMap.get("text");

            if (textValue instanceof String) {
                // Saved text carries line markers, which are turned back into newlines here.
                setText(getStringFromLineReplacedText(parsableMap.getString("text", "")));
            } else if (textValue instanceof OptionMap) {
                setTextFromOption((OptionMap)textValue);
            }
        }

        // 채우기값.
        mFill = Fill.from(parsableMap.getString("fill", Fill.NONE.asKey()));

        if (parsableMap.containsKey("fill-color")) {
            mFillColor = GLColorComponents.color(parsableMap.getString("fill-color"));
        } else {
            // Without a saved color the fill color defaults to white, as in the main constructor.
            mFillColor = GLColorComponents.color(1.0f, 1.0f, 1.0f);
        }

        // Pattern Value
        if(parsableMap.containsKey("pattern")) {
            mPatternValue = parsableMap.getString("pattern");
        }

        // 자간값.
        mItemSpacing = parsableMap.getFloat("item-spacing");

        // 행간값.
        mLineSpacing = parsableMap.getFloat("line-spacing");

        // 기타값.
        mStrength = parsableMap.getFloat("strength");

        // 크기값.
        mSize = AGSizeF.fromString(parsableMap.getString("size"));
        // Both sizes are read as saved. The standard size is not recomputed from the size, unlike
        // in setSize.
        mStandardSize = AGSizeF.fromString(parsableMap.getString("standard-size"));

        // 정렬값.
        mAlignType = AlignType.fromString(parsableMap.getString("text-align"));

        // Shadow 값.
        if (parsableMap.containsKey("shadow-data")) {

            Object shadowValue = parsableMap.get("shadow-data");

            if (shadowValue instanceof OptionMap) {
                mShadow = new LetterTextValueShadow((OptionMap)shadowValue);
            } else {
                mShadow = new LetterTextValueShadow();
            }
        }

        // Outline 값.
        if (parsableMap.containsKey("outline-data")) {

            Object outlineValue = parsableMap.get("outline-data");

            if (outlineValue instanceof OptionMap) {
                mOutline = new LetterTextValueOutline((OptionMap)outlineValue);
            } else {
                mOutline = new LetterTextValueOutline();
            }
        }

        // Label 값.
        if (parsableMap.containsKey("label-data")) {

            Object labelValue = parsableMap.get("label-data");

            if (labelValue instanceof OptionMap) {
                mLabel = new LetterTextValueLabel((OptionMap)labelValue);
            } else {
                mLabel = new LetterTextValueLabel();
            }
        }

        // Animation 값.
        if (parsableMap.containsKey("animation-data")) {

            Object animationValue = parsableMap.get("animation-data");

            if (animationValue instanceof OptionMap) {
                mAnimation = new LetterTextValueAnimation((OptionMap)animationValue);
            } else {
                mAnimation = new LetterTextValueAnimation();
            }

            // The default animation is created only here, so it exists after parsing only when
            // "animation-data" was present.
            if (mNoneAnimation == null) {
                mNoneAnimation = new LetterTextValueAnimation();
            }
        }

        if (parsableMap.containsKey("animation-enable")) {
            if (parsableMap.getBoolean("animation-enable")) {
                mAnimationEnable = AnimationEnable.ENABLE;
            } else {
                mAnimationEnable = AnimationEnable.DISABLE;
            }
        }
    }

    @Override
    public String toParsableString() {
        // Gives only the empty value-data element with its attributes. Unlike appendBasicTo, it
        // writes no text and no part data.
        return toValueDataFrontParsableString() + toValueDataBackParsableString();
    }
}
