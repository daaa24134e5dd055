/*
 * Defines the timeline's interaction modes and small single-method contracts that timeline views
 * implement to receive a ruler, a track, a clip, a clip with its index, a focus state or a refresh
 * request. Mode also maps a trimmer edge position to the matching edit mode.
 */
package com.privodex.ui.timeline;

import androidx.annotation.NonNull;

import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

public class TimelineInterface {

    /**
     * Only EDIT_LEFT and EDIT_RIGHT count as edit modes; NORMAL, BEGAN and ENDED do not.
     */
    public enum Mode {

        NORMAL,
        BEGAN,

        EDIT_LEFT,
        EDIT_RIGHT,

        ENDED;

        // region ------------------------------------------------------------------------------------------------------------

        public boolean isEdit() {
            return (this == EDIT_LEFT || this == EDIT_RIGHT);
        }

        // endregion

        // region ------------------------------------------------------------------------------------------------------------

        public static Mode getEditMode(TrimmerEdgeView.Position position) {

            // Any position other than LEFT or RIGHT, including null, gives NORMAL, because the
            // comparisons use reference equality.
            if (position == TrimmerEdgeView.Position.LEFT) {
                return EDIT_LEFT;
            } else if (position == TrimmerEdgeView.Position.RIGHT) {
                return EDIT_RIGHT;
            }
            return NORMAL;
        }

        // endregion

    }

    public interface RulerInterface {
        void setRuler(@NonNull TimelineRuler ruler);
    }

    public interface TrackInterface {
        void setTrack(@NonNull MultiTrack track);
    }

    public interface RefreshLayoutInterface {
        void refreshLayout();
    }

    public interface ClipInterface {
        void setClip(Clip clip);
    }

    public interface ClipAndIndexInterface {
        void setClipAndIndex(Clip clip, int index);
    }

    public interface FocusingInterface {
        void setFocusing(boolean focusing);
        boolean isFocusing();
    }

}
