/*
 * Holds the shared vocabulary of the text editor: the Category enum that lists the edit tabs with
 * their resources, and two listener interfaces that edit pages implement. Each category other than
 * NONE carries a tag counting up from 0, an on icon id, an off icon id and a content layout id.
 * NONE has -1 for all of these and is what both lookups return when nothing matches.
 */
package com.privodex.function.letter.edit;

import com.privodex.R;
import com.privodex.function.letter.LetterText;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class LetterTextEdit {

    /**
     * Tags 0 to 3 are contiguous and equal each constant's position. The category bar depends on
     * this when it calls from(i) for each button index.
     */
    public enum Category {

        NONE                ("None",        -1, -1, -1, -1),
        KEYBOARD            ("Keyboard",    0,  R.drawable.av_letter_text_keyboard_on_icon, R.drawable.av_letter_text_keyboard_off_icon, R.layout.av_letter_text_edit_content_keyboard),
        FONT                ("Font",        1,  R.drawable.av_letter_text_font_on_icon, R.drawable.av_letter_text_font_off_icon, R.layout.av_letter_text_edit_content_font),
        STYLE               ("Style",       2,  R.drawable.av_letter_text_style_on_icon, R.drawable.av_letter_text_style_off_icon, R.layout.av_letter_text_edit_content_style),
        ANIMATION           ("Animation",   3,  R.drawable.av_letter_text_animation_on_icon, R.drawable.av_letter_text_animation_off_icon, R.layout.av_letter_text_edit_content_animation);

        private int mIconOnResId;
        private int mIconOffResId;
        private int mLayoutId;
        private int mTag;

        private String mTypeText;

        private Category(String type,
                         int tag,
                         int iconOnResId,
                         int iconOffResId,
                         int layoutId) {
            mTypeText = type;
            mTag = tag;
            mIconOnResId = iconOnResId;
            mIconOffResId = iconOffResId;
            mLayoutId = layoutId;
        }

        public boolean isNone() {
            return this == NONE;
        }

        @Override
        public String toString() {
            return mTypeText;
        }

        public String toKey() {
            return toString();
        }

        public int asInt() {
            return mTag;
        }

        public int asIconOnResId() {
            return mIconOnResId;
        }

        public int asIconOffResId() {
            return mIconOffResId;
        }

        public int asLayoutId() {
            return mLayoutId;
        }

        /**
         * Matches the display text without regard to case, so "font" gives FONT. An unknown
         * string, or null (equalsIgnoreCase returns false for it), falls through to NONE.
         */
        public static Category from(String mode) {
            for (Category category : Category.values()) {
                if (category.toString().equalsIgnoreCase(mode)) {
                    return category;
                }
            }
            return NONE;
        }

        /**
         * Searches linearly by tag. A tag of -1 matches NONE directly, and any other unknown tag
         * also ends at NONE.
         */
        public static Category from(int tag) {
            for (Category category : Category.values()) {
                if (category.asInt() == tag) {
                    return category;
                }
            }
            return NONE;
        }

        /**
         * Counts every constant except NONE, which gives 4 with the constants above. This count
         * sets how many buttons the category bar builds.
         */
        public static int getCategoryCount() {
            int count = 0;
            for (Category category : Category.values()) {
                if (!category.isNone()) {
                    count++;
                }
            }
            return count;
        }

    }

    /**
     * Lifecycle hooks an edit page receives. LetterTextEditContentLayout calls start, stop,
     * editing, confirm and cancel from its setEditing, performConfirm and performCancel methods.
     */
    public interface OnCategoryEdit {

        public void onCategoryEditInit(LetterText letterText, Time time);

        public void onCategoryEditStart();

        public void onCategoryEditStop();

        public void onCategoryEditing(boolean start);

        public void onCategoryEditConfirm();

        public void onCategoryEditCancel();

    }

    /**
     * Callbacks that deliver the text, the time and option maps to an edit page during playback,
     * during edits and for notices.
     */
    public interface Callback {

        public void onTextPlayingCallback(LetterText letterText, Time time, OptionMap option);

        public void onTextEditCallback(LetterText letterText, OptionMap forParam, OptionMap option);

        public void onTextNoticeCallback(OptionMap param);

    }
}
