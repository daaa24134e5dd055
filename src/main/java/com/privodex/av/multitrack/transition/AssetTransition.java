/*
 * Keeps the transition's source file name both in a field and in the options under TAG_FILE_NAME,
 * filling the field lazily from the options when it is unset. A time inside the transition becomes
 * a frame index at FRAME_RATE, and the frame file is looked up in a folder under the I420
 * directory named after the source's base name. The path, bitmap and image getters all return null
 * when that file is absent.
 */
package com.privodex.av.multitrack.transition;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privodex.aimg.engine.Image;
import com.privodex.av.asset.I420;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.io.File;

/**
 * A transition masked by an image sequence: the frames extracted at 30 fps into the I420 folder
 * named after the source file ("000000000.jpg", ...). The mask filter is GLFilterTransitionMask.
 */
public class AssetTransition extends Transition {

    /**
     * Frame index is floor(seconds × 30): 0.5 s gives frame 15.
     */
    public static final double FRAME_RATE = 30.0;
    public static final String DEFAULT_CLASS_NAME = "GLFilterTransitionMask";

    protected String mSourceName;

    public AssetTransition() {
        super();
        mTransitionType = TransitionType.ASSET;
        mClassName = DEFAULT_CLASS_NAME;
        mOptions = new OptionMap();
    }

    public AssetTransition(String sourceName) {
        this();
        setSourceName(sourceName);
    }

    public AssetTransition(AssetTransition transition) {
        super(transition);
        mTransitionType = TransitionType.ASSET;
        mSourceName = transition.mSourceName;
    }

    public void setSourceName(String sourceName) {
        mSourceName = sourceName;
        // A null name leaves the old options entry in place, which getSourceName can read back.
        if (sourceName != null) {
            mOptions.put(TAG_FILE_NAME, sourceName);
        }
    }

    public String getSourceName() {
        if (mSourceName == null && mOptions != null) {
            mSourceName = mOptions.getString(TAG_FILE_NAME);
        }
        return mSourceName;
    }

    @Override
    public void setValue(String key, String value) {
        super.setValue(key, value);
        // Either key, in any letter case, routes to the source name; key must not be null.
        if (key.equalsIgnoreCase(TAG_FILE_NAME) || key.equalsIgnoreCase(TAG_ASSET)) {
            setSourceName(value);
        }
    }

    public String getDirectoryPath() {
        String sourceName = getSourceName();
        if (sourceName == null) {
            return null;
        }
        // Drops folders and everything after the first dot: "masks/wipe.mp4" and "wipe.v2.mp4"
        // both give folder "wipe".
        return I420.getDirectoryPath() + "/" + new File(sourceName).getName().split("\\.")[0];
    }

    /**
     * Path of the frame shown at a time inside the transition, or null when it is not extracted.
     */
    public String getFramePathByTime(Time time) {
        String directoryPath = getDirectoryPath();
        if (directoryPath == null || time == null) {
            return null;
        }
        // Negative times clamp to frame 0; 1.25 s gives floor(37.5) = 37.
        int index = (int) Math.max(0, Math.floor(time.getSeconds() * FRAME_RATE));
        File file = new File(directoryPath + "/" + I420.getFileName(index));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public Bitmap getBitmapByTime(Time time) {
        String path = getFramePathByTime(time);
        if (path == null) {
            return null;
        }
        // BitmapFactory returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    public Image getImageByTime(Time time) {
        String path = getFramePathByTime(time);
        if (path == null) {
            return null;
        }
        return new Image(path);
    }

    /**
     * The mask filter as one GL process info.
     */
    @Override
    public OptionMap processInfo() {
        OptionMap info = new OptionMap();
        info.put("category", "Transition");
        // getClassName starts as DEFAULT_CLASS_NAME from the no-argument constructor.
        info.put("class", getClassName());
        info.put("name", getName());
        return info;
    }

    @Override
    public AssetTransition clone() {
        // Copies through the copy constructor, which keeps the source name.
        return new AssetTransition(this);
    }
}
