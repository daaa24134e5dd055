/*
 * Command is the base of editing commands, which are applied through one chain of overloads: a
 * track passes each of its clips on, and each clip is cast to a LayerGroup and handed to the
 * LayerGroup overload, which does nothing here and is meant to be overridden. Each target has an
 * overload without an option argument that uses the map stored by setOption. A command also has a
 * Mode and a layer name, and Key.Option holds the string keys shared by command option maps.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

public class Command implements Commandable.CommandObject {

    public enum Mode {
        TRACK("track"), CLIP("clip");
        private String mString;

        Mode(String key) {
            mString = key;
        }

        public String asString() {
            return mString;
        }

        /**
         * The match ignores case, so "Clip" gives CLIP; a null or unknown key falls back to TRACK
         * instead of failing.
         */
        public static Mode from(String key) {
            for (Mode value : Mode.values()) {
                if (value.asString().equalsIgnoreCase(key)) {
                    return value;
                }
            }
            return TRACK;
        }
    }

    private Mode mMode;
    protected OptionMap mOption;

    /**
     * Uses the runtime class, so a ClipCommand instance reports "ClipCommand", not "Command".
     */
    public String getLayerName() {
        return this.getClass().getSimpleName();
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOption(OptionMap option) {
        mOption = option;
    }

    public OptionMap getOption() {
        return mOption;
    }

    /*
     * Command to Track
     */

    public void commandTo(MultiTrack track) {
        // The option-less overloads pass the stored mOption, which stays null until setOption is
        // called.
        commandTo(track, mOption);
    }

    @Override
    public void commandTo(MultiTrack track, OptionMap option) {
        // Each clip goes through the Clip overload, so a subclass that overrides only that
        // overload or only the LayerGroup one is still reached for every clip.
        for (Clip clip : track.getClips()) {
            commandTo(clip, option);
        }
    }

    /*
     * Command to Clip
     */

    public void commandTo(Clip clip) {
        commandTo(clip, mOption);
    }

    @Override
    public void commandTo(Clip clip, OptionMap option) {
        // The cast picks the LayerGroup overload at compile time; without it this call would
        // resolve to this same Clip overload and recurse forever.
        commandTo((LayerGroup) clip, option);
    }

    /*
     * Command to LayerGroup
     */

    public void commandTo(LayerGroup layerGroup) {
        commandTo(layerGroup, mOption);
    }

    /**
     * An empty base hook, so applying a plain Command changes nothing; CommandTask relies on this
     * for the seed entry of its history.
     */
    @Override
    public void commandTo(LayerGroup layerGroup, OptionMap option) {

    }

    /*
     * Override
     */

    @Override
    public String toString() {
        return "";
    }


    /*
     * Command key
     */

    public static class Key {

        public static class Option {
            // Common
            public static final String LAYER_NAME = "layer_name";
            public static final String REFRESH_TRACK = "refresh_track";
            public static final String LAYER_TYPE = "layer_type";
            public static final String TYPE = "type";
            public static final String RECT = "rect";
            public static final String VERTICAL = "vertical";
            public static final String HORIZONTAL = "horizontal";
            public static final String OPACITY = "opacity";
            public static final String SUB_TYPE = "sub_type";
            public static final String PRESET = "preset";
            public static final String SUB_VALUES = "sub_values";
            public static final String VALUES = "values";
            public static final String ITEMS = "items";
            public static final String TAG = "tag";
        }

    }

}
