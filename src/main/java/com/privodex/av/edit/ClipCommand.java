/*
 * Acts as a clip-level command that overrides both commandTo variants only to delegate to Command,
 * so on a track it still visits every clip and reaches the LayerGroup hook. It also adds the
 * option-key names used by clip commands.
 */
package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;

public class ClipCommand extends Command {

    /*
     * Command to Track
     */

    @Override
    public void commandTo(MultiTrack track, OptionMap option) {
        super.commandTo(track, option);
    }

    /*
     * Command to Clip
     */

    @Override
    public void commandTo(Clip clip, OptionMap option) {
        super.commandTo(clip, option);
    }


    /*
     * Command key
     */

    public static class Key extends Command.Key {

        /**
         * Extends Command.Key.Option, so the common keys such as LAYER_NAME can also be read
         * through ClipCommand.Key.Option.
         */
        public static class Option extends Command.Key.Option {
            public static final String TIME_RANGE = "time_range";
            public static final String DURATION = "duration";
            public static final String APPLY_ALL_OPTION_KEY = "apply_all";
            public static final String CLIP_IDENTIFIER = "clip_identifier";
            public static final String TARGET_CLIP = "target_clip";
        }

    }

}
