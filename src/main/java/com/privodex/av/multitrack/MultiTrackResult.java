/*
 * Pairs a MultiTrack with a list of event strings, copying the list at construction and logging
 * it. The getters return the stored track and that internal copy, so later edits to the caller's
 * list don't reach it.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackResult
{
    protected MultiTrack mTrack;
    protected List<String> mEvents;

    public static MultiTrackResult get(MultiTrack track, List<String> events) {
        return new MultiTrackResult(track, events);
    }

    public MultiTrackResult(MultiTrack track, List<String> events)
    {
        mTrack = track;
        mEvents = new ArrayList<String>(events);

        Log.logInfo("MultiTrackResult:" + mEvents);
    }

    public MultiTrack getTrack() {
        return mTrack;
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
