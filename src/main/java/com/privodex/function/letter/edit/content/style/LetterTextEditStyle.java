/*
 * Defines the four text style categories (fill, shadow, outline, label), each with a display
 * string, an integer tag and the layout resource for its content panel, and lookups that map text
 * or a tag back to a category.
 */
package com.privodex.function.letter.edit.content.style;

import com.privodex.R;

public class LetterTextEditStyle {

    public enum Category {

        FILL                ("Fill", 0, R.layout.av_letter_text_edit_style_fill_content_layout),
        SHADOW              ("Shadow", 1, R.layout.av_letter_text_edit_style_shadow_content_layout),
        OUTLINE             ("Outline", 2, R.layout.av_letter_text_edit_style_outline_content_layout),
        LABEL               ("Label", 3, R.layout.av_letter_text_edit_style_label_content_layout);

        private String mTypeText;
        private int mTag;
        private int mLayoutId;

        Category(String typeText, int tag, int layoutId) {
            mTypeText = typeText;
            mTag = tag;
            mLayoutId = layoutId;
        }

        @Override
        public String toString() {
            return mTypeText;
        }

        public String toKey() {
            return this.toString();
        }

        public int asInt() {
            return mTag;
        }

        public int asLayoutId() {
            return mLayoutId;
        }

        /**
         * Matches the display string ignoring case, so "fill" and "FILL" both give FILL. Any text
         * that matches no category, including null, falls back to FILL.
         */
        public static Category from(String text) {
            for (Category type : Category.values()) {
                if (type.toString().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return FILL;
        }

        /**
         * Tags run from 0 to 3 in declaration order. Any other tag, such as -1 or 4, falls back to
         * FILL.
         */
        public static Category from(int tag) {
            for (Category type : Category.values()) {
                if (type.asInt() == tag) {
                    return type;
                }
            }
            return FILL;
        }

    }

}
