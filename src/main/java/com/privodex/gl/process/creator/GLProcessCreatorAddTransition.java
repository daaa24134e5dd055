/*
 * Builds a transition filter from an option map. A class name containing "Mask" gets a
 * GLFilterTransitionMask set up from typed fill, transform and mask-position values; any other
 * name is loaded by reflection as a class in the same package as GLFilterTransitionBasic. Any
 * failure on the reflective path is printed, and the method then returns null.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.transition.GLFilterTransitionBasic;
import com.privodex.gl.filter.transition.GLFilterTransitionMask;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.model.GLMaskPosition;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

public class GLProcessCreatorAddTransition {
    static String TAG = "GLProcessCreatorAddTransition";

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String className = (String) optionMap.get("class");
        String name = optionMap.get("name") != null ? (String) optionMap.get("name") : null;
        // opacity must be stored as a String, so "0.5" parses to 0.5f; an absent key gives 1.
        float opacity = optionMap.get("opacity") != null ? Float.parseFloat((String) optionMap.get("opacity")) : 1;

        if (className.contains("Mask")) {
            // Keys use hyphens here and values must already be the enum objects; a missing key
            // passes null to the setter.
            GLFillMode fillMode = (GLFillMode) optionMap.get("fill-mode");
            GLTransformMode transformMode = (GLTransformMode) optionMap.get("transform-mode");
            GLMaskPosition position = (GLMaskPosition) optionMap.get("mask-position");

            GLFilterTransitionMask filterMask = new GLFilterTransitionMask(context);
            filterMask.setName(name);
            filterMask.setMaskFillMode(fillMode);
            filterMask.setTransformMode(transformMode);
            filterMask.setMaskPosition(position);

            process = filterMask;
        } else {
            try {
                // The bare class value is prefixed with that package, so it must name a class
                // there and carry no package of its own.
                Class cls = Class.forName(GLFilterTransitionBasic.class.getPackage().getName() + "." + className);
                TimeRange timeRange = (TimeRange) optionMap.get("time-range");
                // Only subclasses of GLFilterTransitionBasic are built; any other class leaves
                // process null without an exception.
                if (cls != null && GLFilterTransitionBasic.class.isAssignableFrom(cls)) {
                    GLFilterTransitionBasic filter;
                    // The subclass needs a public constructor taking just a GLContext; otherwise
                    // getConstructor throws, the catch prints it and null is returned.
                    filter = (GLFilterTransitionBasic) cls.getConstructor(GLContext.class).newInstance(context);
                    filter.setTimeRange(timeRange);
                    filter.setName(name);

                    process = filter;
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return process;
    }
}
