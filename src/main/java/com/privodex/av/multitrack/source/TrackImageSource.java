/*
 * Maps a time on a track to a numbered JPEG frame, loads it as an engine Image or an Android
 * Bitmap, and uploads it into a pooled GL texture buffer. A time first goes through
 * getIndexFromTime, which wraps it into the natural duration and divides by the frame period; the
 * index then passes through the file-name format and directory to become a path. Subclasses change
 * behaviour by overriding the index calculation, getBitmap, getDefaultType, getDefaultLoaderType
 * and recycleBitmapEnabled, and poolTextureBuffer picks the Image or Bitmap route from
 * getDefaultType. The speed rate scales every duration and frame period these methods read.
 */
package com.privodex.av.multitrack.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.buffer.GLBufferPool;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

/**
 * The <code>TrackImageSource</code> loads the images or bitmaps of a track by time.
 *
 * Origin duration is the original duration of the asset.
 * Natural values are the origin values scaled by the speed rate.
 */
public class TrackImageSource {

    ///////////////////////////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	protected String mFileNameFormat;
	protected String mDirPath;
	
	protected String mIdentifier = "";
	
	protected TimeRange mTimeRange;
	
	protected Time mOriginDuration;
	
	/**
	 * Frames per second; getFrameRate returns its reciprocal, the seconds per frame.
	 */
	protected double mFps;
	/**
	 * Multiplies origin durations, preset ranges and the frame period into their natural values.
	 */
	protected double mSpeedRate;
	
	/**
	 * This is passed to BitmapFactory as inSampleSize only when it is above 1.
	 */
	protected int mInSampleSize = 1;

	protected AGSize mSize;
	
	protected Bitmap.Config mBitmapConfig;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Default Property
    ///////////////////////////////////////////////////////////////////////////////////////////////

	static final double DEFAULT_FPS = 60.0;
	static final double DEFAULT_SPEED_RATE = 1.0;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor / Destructor
    ///////////////////////////////////////////////////////////////////////////////////////////////
	
	public TrackImageSource(String fileNameFormat, String dirPath, TimeRange presentTimeRange, final OptionMap optionMap) {

		mFileNameFormat = fileNameFormat;
		mDirPath = dirPath;
		
		mTimeRange = presentTimeRange;
		
		mOriginDuration = Time.zero();
		mFps = DEFAULT_FPS;
		mSpeedRate = DEFAULT_SPEED_RATE;
		
		mBitmapConfig = Bitmap.Config.ARGB_8888;
		
		// Options override the defaults key by key. origin_duration must hold a Time, and
		// sample_size is truncated to an int. bitmap_config must name a Bitmap.Config constant, or
		// valueOf throws IllegalArgumentException.
		if (optionMap != null) {
			
			if (optionMap.containsKey("id")) {
				mIdentifier = optionMap.getString("id");
			}

			if (optionMap.containsKey("origin_duration")) {
				mOriginDuration = (Time)optionMap.get("origin_duration");
			}
			
			if (optionMap.containsKey("fps")) {
				mFps = optionMap.getDouble("fps");
			}
			
			if (optionMap.containsKey("speed_rate")) {
				mSpeedRate = optionMap.getDouble("speed_rate");
			}
			
			if (optionMap.containsKey("sample_size")) {
				mInSampleSize = (int)optionMap.getDouble("sample_size");
			}
			
			if (optionMap.containsKey("bitmap_config")) {
				
				String sampleConfig = optionMap.getString("bitmap_config");
				
				if (sampleConfig != null) {
					mBitmapConfig = Bitmap.Config.valueOf(sampleConfig);
				}
			}

		}
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Cycle Life
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void destroy() {

    }
	
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // GL Buffer
    ///////////////////////////////////////////////////////////////////////////////////////////////
    
   /**
    * Returns a texture buffer from the default pool holding the frame at the given time.
    */
    public GLBuffer poolTextureBuffer(Time time) {
    	return poolTextureBuffer(time, GLBufferPool.defaultPool());
    }
    
    /**
     * Returns null when the frame is missing or loading throws; the exception is printed, not
     * rethrown.
     */
    public GLBuffer poolTextureBuffer(Time time, GLBufferPool bufferPool) {
		
		if (getDefaultType() == Type.IMAGE) {
			
			try {

				Image image = getImage(time);
				
				if (image != null) {
					
					GLBuffer textureBuffer = bufferPool.poolBuffer(image.getSize());
					textureBuffer.clear();
					
					textureBuffer.changeImage(image);
					
					// The image is released once its content is in the buffer; the caller receives
					// only the buffer.
					image.release();

					return textureBuffer;
					
				} else {
					return null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
		} else {
			
			try {

				Bitmap bitmap = getBitmap(time);

				if (bitmap != null) {
					
					GLBuffer textureBuffer = bufferPool.poolBuffer(new AGSize(bitmap.getWidth(), bitmap.getHeight()));
					textureBuffer.clear();
					
					textureBuffer.changeBitmap(bitmap);

					// Subclasses that return a shared bitmap from getBitmap turn this off so the
					// bitmap survives.
					if (recycleBitmapEnabled()) {
						bitmap.recycle();
					}
					
					return textureBuffer;
					
				} else {
					return null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
    }
    
    public void setIdentifier(String identifier) {
    	mIdentifier = identifier;
	}
	
	public String getIdentifier() {
    	return mIdentifier;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Image / Bitmap
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public Image getImage(Time time) {
		
		String imagePath = getBitmapFilePathFromTime(time);

        // Returns null rather than building an Image for a frame file that does not exist.
        if (new File(imagePath).exists()) {

        	return new Image(imagePath);
            
        } else {

        	return null;

        }
    }

	public Bitmap getBitmap(Time time) {

		String imagePath = getBitmapFilePathFromTime(time);
		
		if (getDefaultLoaderType() == BitmapLoaderType.GLIDE) {
			
			GlobalContext context = GlobalContext.context();
			// Calling get() on the submitted target blocks the calling thread until Glide finishes
			// loading. On failure the exception is printed and null is returned.
			FutureTarget<Bitmap> futureTarget = Glide.with(context).asBitmap().load(imagePath).submit();
			
			Bitmap bitmap = null;
			
			try {
				bitmap = futureTarget.get();
				
				Glide.with(context).clear(futureTarget);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmap;

		} else {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = mBitmapConfig;

			if (mInSampleSize > 1) {
				options.inSampleSize = mInSampleSize;
			}

			// decodeFile returns null when the file is missing or cannot be decoded.
			return BitmapFactory.decodeFile(imagePath, options);
		}
	}
	
	protected String getBitmapFilePathFromTime(Time time) {
		
		String filename = getBitmapFileNameFromTime(time);

		return mDirPath + "/" + filename;
	}
	
	protected String getBitmapFileNameFromTime(Time time) {
		
		int index = getIndexFromTime(time);

		// With a format such as frame_%03d, index 7 becomes frame_007.jpg.
		return String.format(mFileNameFormat, index) + ".jpg";
	}
	
	protected int getIndexFromTime(Time time) {
		
		double seconds = time.getSeconds();
		
		double timeDuration = getNaturalDurationSeconds();
		
		// Java's % keeps the sign of the dividend, so negative times fall to the else branch. At
		// speed 1, 30 fps and a 2 s origin, 2.5 s leaves 0.5 s, which is frame 15.
		double mod = (seconds-0)%timeDuration;
		
		// With a zero duration the remainder is NaN, the test fails and the result is 0. For a
		// negative time with a 2 s duration at 30 fps the result is 60.
		if (mod >= 0) {
			return (int)(mod/getNaturalFrameRate());
		} else {
			return (int)(timeDuration/getNaturalFrameRate());
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Accessor
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	protected double getNaturalDurationSeconds() {
		// A 3 s origin at speed 2 gives 6 s.
		return mOriginDuration.getSeconds()*mSpeedRate;
	}

	public void setTimeRange(TimeRange timeRange) {
		mTimeRange = timeRange;
    }
    
	public TimeRange getTimeRange() {
        return mTimeRange;
    }
	
	public TimeRange getNaturalTimeRange() {
		Time start = mTimeRange.getStart();
		// Only the duration is scaled; the start stays as given.
		Time duration = mTimeRange.getDuration().multiply(mSpeedRate);
        return new TimeRange(start, duration);
    }

	public Time getOriginDuration() {
		return mOriginDuration;
	}

	public Time getNaturalOriginDuration() {
		return mOriginDuration.multiply(mSpeedRate);
	}

	public void setSpeedRate(double speedRate) {
		mSpeedRate = speedRate;
    }
    
	public double getSpeedRate() {
    	return mSpeedRate;
    }

	public void setFPS(double fps) {
		mFps = fps;
    }
    
	public double getFrameRate() {
    	// Despite the name this is seconds per frame: 60 fps gives 1/60 s.
    	return 1.0/mFps;
    }
    
	public double getNaturalFrameRate() {
    	// At 30 fps and speed 2, one frame spans 1/15 s of track time.
    	return getFrameRate()*mSpeedRate;
    }
	
	public String getDirPath() {
        return mDirPath;
    }

	public AGSize getSize() {
		return mSize;
	}

	public TrackImageSource.Type getDefaultType() {
		return Type.IMAGE;
	}

	public TrackImageSource.BitmapLoaderType getDefaultLoaderType() {
		return BitmapLoaderType.NORMAL;
	}

	public boolean recycleBitmapEnabled() {
		return true;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Enum Definition
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	enum Type {
		IMAGE, BITMAP
	}
	
	enum BitmapLoaderType {
		NORMAL, GLIDE
	}

}
