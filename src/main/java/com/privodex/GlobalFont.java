/*
 * Maps a fixed set of font weights and slants to the system sans-serif families and to matching
 * style resources. Twenty Typeface objects are created once when the class loads and are shared by
 * every caller. The Style enum, the lowercase string names and the style resource lookup all
 * resolve to that same set. getTypeface(Style) and applyFontStyle serve code that holds an enum.
 * The string lookups serve names read from elsewhere, and let the caller choose between null and a
 * regular 400 fallback for unknown names.
 */
package com.privodex;

import android.graphics.Typeface;
import android.widget.TextView;

public class GlobalFont {

    /**
     * Constant names give the family, the slant and a CSS-like weight; the condensed families
     * offer only 300, 400, 500 and 700, so there is no condensed 100 or 900.
     */
    public enum Style {

        REGULAR_100,
        REGULAR_300,
        REGULAR_400,
        REGULAR_500,
        REGULAR_700,
        REGULAR_900,
        ITALIC_100,
        ITALIC_300,
        ITALIC_400,
        ITALIC_500,
        ITALIC_700,
        ITALIC_900,
        CONDENSED_REGULAR_300,
        CONDENSED_REGULAR_400,
        CONDENSED_REGULAR_500,
        CONDENSED_REGULAR_700,
        CONDENSED_ITALIC_300,
        CONDENSED_ITALIC_400,
        CONDENSED_ITALIC_500,
        CONDENSED_ITALIC_700,
    };

    //////////////////////////////////////////////////////////////////////////////////////////
    // 타입페이스 맵
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected static Typeface staticTypefaceRegular100 = Typeface.create("sans-serif-thin", Typeface.NORMAL);
    /**
     * Weights 100, 300, 500 and 900 pick the thin, light, medium and black families; 700 is the
     * plain "sans-serif" family with the BOLD style rather than a separate family.
     */
    protected static Typeface staticTypefaceRegular300 = Typeface.create("sans-serif-light", Typeface.NORMAL);
    protected static Typeface staticTypefaceRegular400 = Typeface.create("sans-serif", Typeface.NORMAL);
    protected static Typeface staticTypefaceRegular500 = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    protected static Typeface staticTypefaceRegular700 = Typeface.create("sans-serif", Typeface.BOLD);
    protected static Typeface staticTypefaceRegular900 = Typeface.create("sans-serif-black", Typeface.NORMAL);

    /**
     * Italic faces reuse the same families with ITALIC, and 700 uses BOLD_ITALIC on plain
     * "sans-serif".
     */
    protected static Typeface staticTypefaceItalic100 = Typeface.create("sans-serif-thin", Typeface.ITALIC);
    protected static Typeface staticTypefaceItalic300 = Typeface.create("sans-serif-light", Typeface.ITALIC);
    protected static Typeface staticTypefaceItalic400 = Typeface.create("sans-serif", Typeface.ITALIC);
    protected static Typeface staticTypefaceItalic500 = Typeface.create("sans-serif-medium", Typeface.ITALIC);
    protected static Typeface staticTypefaceItalic700 = Typeface.create("sans-serif", Typeface.BOLD_ITALIC);
    protected static Typeface staticTypefaceItalic900 = Typeface.create("sans-serif-black", Typeface.ITALIC);

    /**
     * Condensed faces follow the same pattern on the "sans-serif-condensed" families, using the
     * light and medium variants for 300 and 500.
     */
    protected static Typeface staticTypefaceCondensedRegular300 = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
    protected static Typeface staticTypefaceCondensedRegular400 = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
    protected static Typeface staticTypefaceCondensedRegular500 = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
    protected static Typeface staticTypefaceCondensedRegular700 = Typeface.create("sans-serif-condensed", Typeface.BOLD);

    protected static Typeface staticTypefaceCondensedItalic300 = Typeface.create("sans-serif-condensed-light", Typeface.ITALIC);
    protected static Typeface staticTypefaceCondensedItalic400 = Typeface.create("sans-serif-condensed", Typeface.ITALIC);
    protected static Typeface staticTypefaceCondensedItalic500 = Typeface.create("sans-serif-condensed-medium", Typeface.ITALIC);
    protected static Typeface staticTypefaceCondensedItalic700 = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);

    /**
     * Every enum constant has its own case, so no current constant reaches the default branch; a
     * null style throws NullPointerException at the switch.
     */
    public static Typeface getTypeface(Style style) {
        switch (style) {
            case REGULAR_100:
                return staticTypefaceRegular100;
            case REGULAR_300:
                return staticTypefaceRegular300;
            case REGULAR_400:
                return staticTypefaceRegular400;
            case REGULAR_500:
                return staticTypefaceRegular500;
            case REGULAR_700:
                return staticTypefaceRegular700;
            case REGULAR_900:
                return staticTypefaceRegular900;
            case ITALIC_100:
                return staticTypefaceItalic100;
            case ITALIC_300:
                return staticTypefaceItalic300;
            case ITALIC_400:
                return staticTypefaceItalic400;
            case ITALIC_500:
                return staticTypefaceItalic500;
            case ITALIC_700:
                return staticTypefaceItalic700;
            case ITALIC_900:
                return staticTypefaceItalic900;
            case CONDENSED_REGULAR_300:
                return staticTypefaceCondensedRegular300;
            case CONDENSED_REGULAR_400:
                return staticTypefaceCondensedRegular400;
            case CONDENSED_REGULAR_500:
                return staticTypefaceCondensedRegular500;
            case CONDENSED_REGULAR_700:
                return staticTypefaceCondensedRegular700;
            case CONDENSED_ITALIC_300:
                return staticTypefaceCondensedItalic300;
            case CONDENSED_ITALIC_400:
                return staticTypefaceCondensedItalic400;
            case CONDENSED_ITALIC_500:
                return staticTypefaceCondensedItalic500;
            case CONDENSED_ITALIC_700:
                return staticTypefaceCondensedItalic700;
            default:
                return staticTypefaceRegular400;
        }
    }

    /**
     * Returns the R.style id whose name mirrors the constant, e.g. CONDENSED_ITALIC_500 gives
     * R.style.FontCondensedItalic_500; a null style throws at the switch, as in getTypeface.
     */
    public static int getStyleResourceId(Style style) {
        switch (style) {
            case REGULAR_100:
                return R.style.FontRegular_100;
            case REGULAR_300:
                return R.style.FontRegular_300;
            case REGULAR_400:
                return R.style.FontRegular_400;
            case REGULAR_500:
                return R.style.FontRegular_500;
            case REGULAR_700:
                return R.style.FontRegular_700;
            case REGULAR_900:
                return R.style.FontRegular_900;
            case ITALIC_100:
                return R.style.FontItalic_100;
            case ITALIC_300:
                return R.style.FontItalic_300;
            case ITALIC_400:
                return R.style.FontItalic_400;
            case ITALIC_500:
                return R.style.FontItalic_500;
            case ITALIC_700:
                return R.style.FontItalic_700;
            case ITALIC_900:
                return R.style.FontItalic_900;
            case CONDENSED_REGULAR_300:
                return R.style.FontCondensedRegular_300;
            case CONDENSED_REGULAR_400:
                return R.style.FontCondensedRegular_400;
            case CONDENSED_REGULAR_500:
                return R.style.FontCondensedRegular_500;
            case CONDENSED_REGULAR_700:
                return R.style.FontCondensedRegular_700;
            case CONDENSED_ITALIC_300:
                return R.style.FontCondensedItalic_300;
            case CONDENSED_ITALIC_400:
                return R.style.FontCondensedItalic_400;
            case CONDENSED_ITALIC_500:
                return R.style.FontCondensedItalic_500;
            case CONDENSED_ITALIC_700:
                return R.style.FontCondensedItalic_700;
            default:
                return R.style.FontRegular_400;
        }
    }

    /**
     * Returns null for any name not listed in the lookup, so callers must check the result before
     * using it.
     */
    public static Typeface getTypeface(String postScriptName) {
        return getTypeface(postScriptName, true);
    }

    /**
     * Uses the same lookup, but an unknown name yields the regular 400 face, e.g. "regular_800"
     * gives plain sans-serif.
     */
    public static Typeface getTypefaceNotNull(String postScriptName) {
        return getTypeface(postScriptName, false);
    }

    /**
     * Names are matched exactly and case-sensitively, so "Regular_400" falls to the default; a
     * null name throws NullPointerException from the string switch in both public variants.
     */
    private static Typeface getTypeface(String postScriptName, boolean isNullOptional) {
        switch (postScriptName) {
            case "regular_100":
                return staticTypefaceRegular100;
            case "regular_300":
                return staticTypefaceRegular300;
            case "regular_400":
                return staticTypefaceRegular400;
            case "regular_500":
                return staticTypefaceRegular500;
            case "regular_700":
                return staticTypefaceRegular700;
            case "regular_900":
                return staticTypefaceRegular900;
            case "italic_100":
                return staticTypefaceItalic100;
            case "italic_300":
                return staticTypefaceItalic300;
            case "italic_400":
                return staticTypefaceItalic400;
            case "italic_500":
                return staticTypefaceItalic500;
            // "italic_600" has no face of its own and shares the bold-italic 700 face; no other
            // 600 name is accepted.
            case "italic_600":
            case "italic_700":
                return staticTypefaceItalic700;
            case "italic_900":
                return staticTypefaceItalic900;
            case "condensed_regular_300":
                return staticTypefaceCondensedRegular300;
            case "condensed_regular_400":
                return staticTypefaceCondensedRegular400;
            case "condensed_regular_500":
                return staticTypefaceCondensedRegular500;
            case "condensed_regular_700":
                return staticTypefaceCondensedRegular700;
            case "condensed_italic_300":
                return staticTypefaceCondensedItalic300;
            case "condensed_italic_400":
                return staticTypefaceCondensedItalic400;
            case "condensed_italic_500":
                return staticTypefaceCondensedItalic500;
            case "condensed_italic_700":
                return staticTypefaceCondensedItalic700;
            default:
                // With isNullOptional true the result is null; with false it is the regular 400
                // face.
                return (isNullOptional) ? null : staticTypefaceRegular400;
        }
    }

    public static void applyFontStyle(TextView textView, Style style) {
        // Only the Typeface is set; text size, color and the resource from getStyleResourceId are
        // left as they were.
        textView.setTypeface(getTypeface(style));
    }
}
