/*
 * Builds GL processes for sticker and text addons and stores the addon's identity in the process
 * name as "GLAddonProcess_<id>_<layer tag>_<layer priority>". Later lookups compare names or split
 * on underscores to read tag and priority back. Track group keys follow a similar "<class
 * name>_<priority>" form and are parsed the same way.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.gl.process.GLProcess;
import com.privodex.gl.process.creator.GLProcessCreator;
import com.privodex.lang.OptionMap;

public class GLTrackProcessAddAddon {

    /**
     * Puts the name into the info map returned by the addon before creating the process; any other
     * addon type returns null.
     */
    public static GLProcess createProcess(GLTrackProcess process, Addon addon) {

        GLProcess glProcess = null;

        String name = getAddonProcessName(addon);

        if (addon instanceof StickerAddon) {

            StickerAddon stickerAddon = (StickerAddon) addon;

            OptionMap infoMap = stickerAddon.getGLProcessInfoMap();
            infoMap.put("name", name);

            glProcess = GLProcessCreator.getProcess(infoMap, null, process.getGLContext());

        } else if (addon instanceof TextAddon) {

            TextAddon textAddon = (TextAddon) addon;

            OptionMap infoMap = textAddon.getGLProcessInfoMap();
            infoMap.put("name", name);

            glProcess = GLProcessCreator.getProcess(infoMap, null, process.getGLContext());

        }

        return glProcess;
    }

    /**
     * Matching is by name only, and a process with a null name throws NullPointerException.
     */
    public static boolean similarProcess(GLTrackProcess process, GLProcess glProcess, Addon addon) {
        String name = getAddonProcessName(addon);
        return glProcess.getName().equals(name);
    }

    /**
     * Example: id "abc", tag 2, priority 5 gives "GLAddonProcess_abc_2_5". getTag and getPriority
     * assume the id contains no underscore.
     */
    public static String getAddonProcessName(Addon addon) {
        return "GLAddonProcess_" + addon.getIdentifierString() + "_" + addon.getLayerTag() + "_" + addon.getLayerPriority();
    }

    /**
     * Returns -1 for an unnamed process or one with fewer than three segments. Integer.parseInt
     * throws NumberFormatException if segment 2 is not numeric.
     */
    public static int getTag(GLTrackProcess process, GLProcess glProcess) {
        String name = glProcess.getName();
        if (name == null) {
            return -1;
        }
        // "GLAddonProcess_abc_2_5" splits into four segments, and segment 2 holds the tag, 2.
        String[] splits = name.split("_");
        int tag = -1;
        if (splits.length >= 3) {
            tag = Integer.parseInt(splits[2]);
        }
        return tag;
    }

    /**
     * Returns -1 when unnamed or with fewer than four segments; a non-numeric segment 3 throws.
     */
    public static int getPriority(GLTrackProcess process, GLProcess glProcess) {
        String name = glProcess.getName();
        if (name == null) {
            return -1;
        }
        // For "GLAddonProcess_abc_2_5", segment 3 holds the priority, 5.
        String[] splits = name.split("_");
        int priority = -1;
        if (splits.length >= 4) {
            priority = Integer.parseInt(splits[3]);
        }
        return priority;
    }

    /**
     * Example: class com.x.Group with priority 4 gives "com.x.Group_4".
     */
    public static String getAddonTrackGroupKey(AddonTrackGroup addonTrackGroup) {
        return addonTrackGroup.getClass().getName() + "_" + addonTrackGroup.getPriority();
    }

    /**
     * Returns -1 for null or a key with no tag between its prefix and priority, as every key from
     * getAddonTrackGroupKey is; a non-numeric segment 1 throws.
     */
    public static int getTrackGroupTag(String key) {
        if (key == null) {
            return -1;
        }
        // "com.x.Group_4" splits into only two segments, so this returns -1.
        String[] splits = key.split("_");
        int tag = -1;
        if (splits.length >= 3) {
            tag = Integer.parseInt(splits[1]);
        }
        return tag;
    }

    /**
     * Parses the last segment, so "com.x.Group_4" gives 4. A key with no underscore returns -1,
     * and a non-numeric last segment throws NumberFormatException.
     */
    public static int getTrackGroupPriority(String key) {
        if (key == null) {
            return -1;
        }
        String[] splits = key.split("_");
        int priority = -1;
        if (splits.length >= 2) {
            priority = Integer.parseInt(splits[splits.length - 1]);
        }
        return priority;
    }

}
