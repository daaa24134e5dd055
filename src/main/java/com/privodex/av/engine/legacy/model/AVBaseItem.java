/*
 * Holds one timeline item's asset, its timing info, asset type and numeric clip id. Items order by
 * start time, then by play duration.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.av.asset.Asset;
import com.privodex.av.engine.legacy.data.AssetInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVBaseItem implements Comparable<AVBaseItem> {

    Context mContext;
    int mItemId;
    long mClipId;

    Asset.Type mAssetType;

    Asset mAsset;
    AssetInfo mAssetInfo;

    Uri mUri = null;
    AssetFileDescriptor mAfd = null;

    AtomicBoolean refInitialized = new AtomicBoolean(false);

    public long getClipId() {
        return mClipId;
    }

    /**
     * The tag is the clip id as decimal text, so id 42 gives "42".
     */
    public String getClipTag() {
        return String.valueOf(mClipId);
    }

    /**
     * Both items need asset info set first, or the field access throws a NullPointerException.
     * Start times decide first. Ties go to the shorter play duration, so starts 100 and 100 with
     * durations 50 and 80 give -1. Equal start and duration return 0 even for distinct items.
     */
    @Override
    public int compareTo(AVBaseItem item) {
        if (getAssetInfo().startTime.getValue() > item.getAssetInfo().startTime.getValue()) {
            return 1;
        } else if (getAssetInfo().startTime.getValue() < item.getAssetInfo().startTime.getValue()) {
            return -1;
        } else if (getAssetInfo().getPlayDuration() > item.getAssetInfo().getPlayDuration()) {
            return 1;
        } else if (getAssetInfo().getPlayDuration() < item.getAssetInfo().getPlayDuration()) {
            return -1;
        } else {
            return 0;
        }
    }

    public void setAsset(Asset asset) {
        this.mAsset = asset;
    }

    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
    }

    public void setAssetType(Asset.Type type) {
        mAssetType = type;
    }

    public Asset getAsset() {
        return mAsset;
    }

    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    public Asset.Type getAssetType() {
        return mAssetType;
    }

    /**
     * Does nothing here; destroy likewise.
     */
    public void init() {
    }

    public void destroy() {
    }

}
