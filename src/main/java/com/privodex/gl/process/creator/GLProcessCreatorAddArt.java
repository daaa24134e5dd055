package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.art.GLFilterSketch;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

/**
 * Art filters (class names holding "Art"): a name with "Toon" builds GLFilterSketch in toon mode,
 * one with "Sketch" the plain sketch. Any other name returns null.
 */
public class GLProcessCreatorAddArt {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        if (className.contains("Toon") || className.contains("Sketch")) {
            GLFilterSketch filter = new GLFilterSketch(context);
            filter.setToon(className.contains("Toon"));

            filter.setName(name);
            filter.setOpacity(opacity);

            process = filter;
        }

        return process;
    }
}
