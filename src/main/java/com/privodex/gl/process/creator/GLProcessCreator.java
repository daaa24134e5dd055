/*
 * Turns option maps into processes by handing each map to a specialised creator chosen from its
 * "category" and "class" strings. The checks run in a fixed order and the first match wins, so a
 * map with category "Color" and a class containing "Blend" goes to the color creator, not the
 * blend one. A map that matches none of the checks yields null.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public class GLProcessCreator {

    public static List<GLProcess> getProcesses(List<OptionMap> optionMapList, OptionMap optionGroupMap, GLContext context) {
        List<GLProcess> processList = new ArrayList<>();
        for (OptionMap optionMap : optionMapList) {
            // Keeps input order with one entry per map, so unmatched maps leave null entries in
            // the result.
            processList.add(getProcess(optionMap, optionGroupMap, context));
        }
        return processList;
    }

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        // If getString returns null for category or class, the contains calls below throw.
        String category = optionMap.getString("category");
        String className = optionMap.getString("class");
        optionMap.getString("name");
        optionMap.getDouble("opacity", 1.0);

        // Color and lookup filters share one creator.
        if (category.contains("Color") || className.contains("Lookup")) {
            return GLProcessCreatorAddColor.getProcess(optionMap, optionGroupMap, context);
        }

        if (category.contains("Design")) {
            return GLProcessCreatorAddDesign.getProcess(optionMap, optionGroupMap, context);
        }

        if (category.contains("Frame")) {
            return GLProcessCreatorAddCanvas.getProcess(optionMap, optionGroupMap, context);
        }

        if (className.contains("Blend")) {
            return GLProcessCreatorAddBlend.getProcess(optionMap, optionGroupMap, context);
        }

        if (className.contains("Smoothing")) {
            return GLProcessCreatorAddSmoothing.getProcess(optionMap, optionGroupMap, context);
        }

        if (className.contains("Transition")) {
            return GLProcessCreatorAddTransition.getProcess(optionMap, optionGroupMap, context);
        }

        if (className.contains("Art")) {
            return GLProcessCreatorAddArt.getProcess(optionMap, optionGroupMap, context);
        }

        return null;
    }

    public List<GLProcess> getProcesses(List<OptionMap> processOptionMapList) {
        return null;
    }

}
