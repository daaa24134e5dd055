package com.privodex.av.multitrack;

import com.privodex.lang.time.Time;

import java.util.List;

/**
 * Finds the clips a track shows at a time: the primary one (by priority range, so the later clip
 * wins inside a transition) and every clip whose start-to-natural-end range holds the time.
 */
public class MultiTrackCompositor {

    public static Clip getPrimaryClip(MultiTrack track, Time time) {
        if (track == null || time == null) {
            return null;
        }
        Clip clip = track.getClipAt(time);
        if (clip == null) {
            List<Clip> clips = track.getClipsAt(time);
            if (!clips.isEmpty()) {
                clip = clips.get(0);
            }
        }
        return clip;
    }

    /**
     * Keys are the clip identifiers in track order; the primary tag is the place of the primary
     * clip among them, -1 when none.
     */
    public static ClipInformation getClipInformation(MultiTrack track, Time time) {
        ClipInformation info = new ClipInformation();
        info.setPrimaryTag(-1);
        if (track == null || time == null) {
            return info;
        }

        Clip primaryClip = getPrimaryClip(track, time);
        for (Clip clip : track.getSortClips()) {
            if (clip.getStart().getValue() <= time.getValue() &&
                    clip.getNaturalEnd().getValue() >= time.getValue()) {
                if (clip == primaryClip) {
                    info.setPrimaryTag(info.size());
                }
                info.put(clip.getIdentifier().toString(), clip);
            }
        }
        return info;
    }
}
