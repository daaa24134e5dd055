/*
 * Serves background-track frames as bitmaps, looping over the origin duration at a fixed 30 frames
 * per second. The constructor sizes an LRU cache to the frame count and starts a single-thread
 * executor that reads each numbered JPEG's bytes into it. getBitmap decodes from the cached bytes
 * when a frame is present and otherwise falls back to the base class, which decodes the file.
 * Cache keys must be built exactly like the base class's file path, or every lookup misses.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.drew.tools.FileUtil;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class TrackBackgroundSource extends TrackImageSource {
	
	public TrackBackgroundSource(String fileNameFormat, String dirPath, TimeRange presentTimeRange, Time originDuration, final OptionMap optionMap) {
		
		super(fileNameFormat, dirPath, presentTimeRange, optionMap);

		// There is one file per frame: a 4 s origin at 30 fps gives 120 files, indexed 0 to 119.
		// Each cache entry counts as one unit, so all frames fit.
		mFileSourceCount = (int)(originDuration.getSeconds()*defaultFps());
		mFileSourceCache = new LruCache<>(mFileSourceCount);
		
		mSourceExecutor = Executors.newSingleThreadExecutor();
		
		// Preloads the bytes of every frame file in the background
		mSourceExecutor.submit(new Runnable() {

			@Override
			public void run() {
				
				for (int index=0;index<mFileSourceCount;index++) {

					String imagePath = dirPath + "/" + String.format(mFileNameFormat, index) + ".jpg";

					try {
						byte[] imageBytes = FileUtil.readBytes(imagePath);
						mFileSourceCache.put(imagePath, new AtomicReference<>(imageBytes));
					} catch (IOException e) {
						// An unreadable file is skipped, and getBitmap then decodes that frame
						// from disk.
						e.printStackTrace();
					}
				}
				
			}
		});

		mOriginDuration = originDuration;
		// This replaces any fps from the option map, so indexing matches the preloaded file count.
		mFps = defaultFps();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	LruCache<String, AtomicReference<byte[]>> mFileSourceCache;
	
	int mFileSourceCount;
	
	ExecutorService mSourceExecutor;
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Override / Cycle Life
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	protected int getIndexFromTime(Time time) {
		// The time is first reduced with Time.modulo by the origin duration. The base then divides
		// by the frame period, so 0.5 s at 30 fps gives frame 15.
		return super.getIndexFromTime(time.modulo(mOriginDuration));
	}
	
	@Override
	public Bitmap getBitmap(Time time) {
		
		String filePath = getBitmapFilePathFromTime(time);

		AtomicReference<byte[]> imageReference;
		
		if ((imageReference = mFileSourceCache.get(filePath)) != null) {

			byte[] imageBytes = imageReference.get();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = mBitmapConfig;
			
			if (mInSampleSize > 1) {
				options.inSampleSize = mInSampleSize;
			}
			
			return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		}
		
		return super.getBitmap(time);
	}
	
	@Override
	public TrackImageSource.Type getDefaultType() {
		return Type.BITMAP;
	}
	
	@Override
	public TrackImageSource.BitmapLoaderType getDefaultLoaderType() {
		return BitmapLoaderType.NORMAL;
	}
	
	protected double defaultFps() {
		return 30;
	}
}
