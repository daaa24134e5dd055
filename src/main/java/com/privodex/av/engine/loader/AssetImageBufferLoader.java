/*
 * Maps a timeline time to one image of a numbered image sequence and loads it as a Bitmap or a
 * GLBuffer. The constructor counts the files in the directory and divides the first asset's file
 * duration by that count. Each lookup converts global time to the asset's local time, turns that
 * into a frame index, and fills the index into the format string to get the path.
 */
package com.privodex.av.engine.loader;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AssetInfoGroup;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

public class AssetImageBufferLoader {

    // MARK: - Constructor

    private String mDirPath;
    private String mFormat;

    private AssetInfoGroup mAssetInfoGroup;

    private int mFrameCount;
    private double mFramePerSeconds;

    public AssetImageBufferLoader(String dirPath, String format, AssetInfoGroup assetInfoGroup) {
        mDirPath = dirPath;
        mFormat = format;
        mAssetInfoGroup = assetInfoGroup;

        try {
            File[] imageFiles = new File(mDirPath).listFiles();
            mFrameCount = imageFiles.length;
            // Holds seconds per image, not images per second: a 2 s file over 50 images gives
            // 0.04.
            mFramePerSeconds = mAssetInfoGroup.getFirstInfo().fileDuration.getSeconds() / mFrameCount;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // MARK: - Image Buffer

    public Bitmap imageBitmap(Time inputGlobalTime) {

        // Calculate global to local.
        Time inputLocalTime = calculateLocalTime(inputGlobalTime);

        int frameIndex = imageIndexFrom(inputLocalTime);

        return BitmapLoader.getBitmap(String.format(mFormat, frameIndex), BitmapLoader.Mode.NATIVE);
    }

    public GLBuffer imageBuffer(Time inputGlobalTime) {

        Bitmap bitmap = imageBitmap(inputGlobalTime);
        return new GLBuffer(bitmap, true);
    }

    private Time calculateLocalTime(Time inputGlobalTime) {

        AssetInfo assetInfo = mAssetInfoGroup.getAssetInfo(inputGlobalTime);

        TimeRange assetTimeRange = assetInfo.getTimeRange();
        TimeRange assetFileTimeRange = assetInfo.trackTimeRange;

        // Moves the time from the asset's place on the timeline into its file: global 5 s, asset
        // starting at 4 s and track range starting at 1 s gives 2 s.
        Time localTime = inputGlobalTime.subtract(assetTimeRange.getStart()).add(assetFileTimeRange.getStart());

        return localTime;

    }

    private int imageIndexFrom(Time localTime) {

        // Rounds to the nearest frame, then clamps to the last one: 1.01 s / 0.04 = 25.25 becomes
        // 25, and times past the end stay on the final image.
        int index = (int) Math.round(localTime.getSeconds() / mFramePerSeconds);
        index = Math.min(index, mFrameCount - 1);

        return index;
    }

    // MARK: - Speed

    private double mSpeed;

    public void setSpeed(double speed) {

        mSpeed = speed;

        // TODO : 해당 시간 재연산

    }

    public double getSpeed() {
        return mSpeed;
    }

    private double speedRate() {

        return 1.0 / mSpeed;
    }

}
