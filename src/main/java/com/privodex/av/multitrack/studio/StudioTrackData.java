package com.privodex.av.multitrack.studio;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;

import java.util.Date;

/**
 * One saved project in the project list: its place, its identifier and the parsed top of its XML.
 */
public class StudioTrackData {

    protected int mIndex;
    protected long mIdentifier;
    protected OptionMap mParsedOutput;

    public StudioTrackData(int index, long identifier, OptionMap parsedOutput) {
        mIndex = index;
        mIdentifier = identifier;
        mParsedOutput = parsedOutput;
    }

    /**
     * The date the track wrote under "modified-date", null when it has none.
     */
    public Date getModifiedDate() {
        if (mParsedOutput == null || !(mParsedOutput.get(MultiTrack.TAG_MODIFIED_DATE) instanceof OptionMap)) {
            return null;
        }
        OptionMap item = (OptionMap) mParsedOutput.get(MultiTrack.TAG_MODIFIED_DATE);
        if (!item.containsKey(MultiTrack.TAG_INTERVAL)) {
            return null;
        }
        return new Date(item.getLong(MultiTrack.TAG_INTERVAL));
    }
}
