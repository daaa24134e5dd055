package com.privodex.av.edit;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.lang.OptionMap;

/**
 * What can be applied to a track: a command edits a track, a clip or a layer group; a commander
 * (the screen that builds commands) edits a track or a clip.
 */
public interface Commandable {

    interface CommandObject {
        void commandTo(MultiTrack track, OptionMap option);

        void commandTo(Clip clip, OptionMap option);

        void commandTo(LayerGroup layerGroup, OptionMap option);
    }

    interface CommanderObject {
        void commandTo(MultiTrack track, OptionMap option);

        void commandTo(Clip clip, OptionMap option);
    }
}
