package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.smoothing.GLFilterSmoothing;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

/**
 * Skin smoothing: "GLFilterSmoothing". A GLFilterSmoothing handed in under "smoothingFilter" is
 * used as it is (one filter shared by the caller's processes), else a new one is made. Any other
 * class name returns null.
 */
public class GLProcessCreatorAddSmoothing {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        if (className.equals("GLFilterSmoothing")) {
            GLFilterSmoothing filter;

            Object smoothingFilter = optionMap.get("smoothingFilter");
            if (smoothingFilter instanceof GLFilterSmoothing) {
                filter = (GLFilterSmoothing) smoothingFilter;
            } else {
                filter = new GLFilterSmoothing(context);
            }

            filter.setName(name);
            filter.setOpacity(opacity);

            process = filter;
        }

        return process;
    }
}
