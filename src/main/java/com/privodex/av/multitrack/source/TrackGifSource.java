/*
 * Plays an animated GIF as a bitmap track through the GifDecoder library. The constructor opens
 * the file, reads size, total duration and frame count from the decoder, derives fps from them,
 * and allocates one ARGB bitmap. Every getBitmap call redraws that bitmap with seekToFrame.
 * Because the same bitmap is returned each time, recycling is disabled, and destroy releases both
 * the decoder and the bitmap.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.InputSource;

public class TrackGifSource extends TrackImageSource {

	public TrackGifSource(String filePath, TimeRange presentTimeRange, final OptionMap optionMap) {

		// No file-name format or directory is passed, so the base path-based loaders are not used
		// here.
		super(null, null, presentTimeRange, optionMap);

		mFps = DEFAULT_GIF_FPS;

		try {

			File file = new File(filePath);

			if (file.exists()) {

				InputSource inputSource = new InputSource.FileSource(filePath);

				mGifDecoder = new GifDecoder(inputSource);
				super.mSize = mSize = new AGSize(mGifDecoder.getWidth(), mGifDecoder.getHeight());

				double durationSeconds = mGifDecoder.getDuration()/1000.0;

				// Fps is frames divided by seconds: 20 frames over 2000 ms give 10 fps.
				mFps = 1.0/(durationSeconds/(double)mGifDecoder.getNumberOfFrames());
				mOriginDuration = new Time(durationSeconds);

				mBitmap = Bitmap.createBitmap(mSize.width, mSize.height, Bitmap.Config.ARGB_8888);

				// This is set only after every step succeeds. A thrown exception or a missing file
				// leaves it false, and getBitmap then returns null.
				mSuccessed = true;

			} else {
				Log.logInfo("ERROR: GIF FILE IS NOT EXIST, PATH: " + filePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////////////////////////

	static final double DEFAULT_GIF_FPS = 10.0;

	protected GifDecoder mGifDecoder;
	protected Bitmap mBitmap;

	protected AGSize mSize;

	protected boolean mSuccessed = false;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Override / Cycle Life
	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void destroy() {

		if (mGifDecoder != null) {
			mGifDecoder.recycle();
			mGifDecoder = null;
		}

		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}

		super.destroy();
	}
	
	@Override
	public Bitmap getBitmap(Time time) {
		
		int index = getIndexFromTime(time);
		
		// This rejects indexes at or past the decoder's frame count, such as the one the base
		// index method returns for negative times.
		if (isSuccessed() && index < mGifDecoder.getNumberOfFrames()) {
			mGifDecoder.seekToFrame(index, mBitmap);
			return mBitmap;
		}
		
		return null;
	}
	
	@Override
	public TrackImageSource.Type getDefaultType() {
		return TrackImageSource.Type.BITMAP;
	}

	@Override
	public boolean recycleBitmapEnabled() {
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Accessor
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean isSuccessed() {
		return mSuccessed;
	}
}
