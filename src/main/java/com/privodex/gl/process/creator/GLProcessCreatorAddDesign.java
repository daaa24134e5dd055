package com.privodex.gl.process.creator;

import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.function.letter.LetterText;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.text.GLFilterLetterText;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

/**
 * Design (title) processes: "GLFilterLetterText" with the text under "letter_text", the key
 * TextAddon's info map uses. Any other class name returns null.
 */
public class GLProcessCreatorAddDesign {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        if (className.equals("GLFilterLetterText")) {
            GLFilterLetterText filter = new GLFilterLetterText(context);

            // The text may be null; the filter then keeps its none animator until one is set.
            Object letterText = optionMap.get(TextAddon.Option.LETTER_TEXT);
            if (letterText instanceof LetterText) {
                filter.setLetterText((LetterText) letterText);
            }

            filter.setName(name);
            filter.setOpacity(opacity);

            process = filter;
        }

        return process;
    }
}
