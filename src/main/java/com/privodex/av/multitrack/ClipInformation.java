/*
 * A map of Clip objects that also carries an integer primary tag, stored and read through simple
 * accessors.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.ObjectMap;

public class ClipInformation extends ObjectMap<Clip> {

    /* primary 태그 */
    protected int mPrimaryTag;

    public void setPrimaryTag(int primaryTag) {
        mPrimaryTag = primaryTag;
    }

    public int getPrimaryTag() {
        return mPrimaryTag;
    }
}
