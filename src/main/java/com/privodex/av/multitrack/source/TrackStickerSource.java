/*
 * Drives a sticker animation whose preset timeline has optional intro, loop and outro sections,
 * and stretches it over the track's present time range. The constructor reads the preset ranges,
 * loop type and total frame count from the option map, which must not be null. Unless the loop
 * type is ALL, it calls calculateRanges, and setTimeRange and setSpeedRate rerun that method.
 * calculateRanges lays out the actual intro, loop and outro in present time. getIndexFromTime maps
 * a time back into the preset timeline through those ranges, divides by the frame period and
 * clamps the result to the total count.
 */
package com.privodex.av.multitrack.source;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem.LoopType;

public class TrackStickerSource extends TrackImageSource {

	public TrackStickerSource(String fileNameFormat, String dirPath, TimeRange presentTimeRange, final OptionMap optionMap) {
		
		super(fileNameFormat, dirPath, presentTimeRange, optionMap);
		
    	if (optionMap.containsKey("intro_range")) {
			mPresetIntroRange = (TimeRange) optionMap.get("intro_range");
		}

		if (optionMap.containsKey("loop_range")) {
			mPresetLoopRange = (TimeRange) optionMap.get("loop_range");
		}

		if (optionMap.containsKey("outro_range")) {
			mPresetOutroRange = (TimeRange) optionMap.get("outro_range");
		}

		if (optionMap.containsKey("present_range")) {
			mPresetPresentRange = (TimeRange) optionMap.get("present_range");
		}
    	
    	if (optionMap.containsKey("loop_type")) {
    		mLoopType = (LoopType)optionMap.get("loop_type");
		}
    	
		if (optionMap.containsKey("total_count")) {
			mTotalCount = optionMap.getInt("total_count");
		}
    	
    	// ALL loops the whole asset, so its ranges stay zero and getIndexFromTime never reads
    	// them.
    	if (mLoopType != LoopType.ALL) {
    		calculateRanges();
    	} else {
    		mIntroRange = TimeRange.zero();
    		mLoopRange = TimeRange.zero();
    		mOutroRange = TimeRange.zero();
    	}
    	

		Log.logInfo("mPresetPresentRange:" + mPresetPresentRange);

    	mAnimatedEnabled = true;
    	
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Member
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	LoopType mLoopType;
	
	TimeRange mPresetIntroRange, mIntroRange;
	TimeRange mPresetLoopRange, mLoopRange;
	TimeRange mPresetOutroRange, mOutroRange;
	TimeRange mPresetPresentRange;
	
	/**
	 * -1 means no frame count, so no clamping is applied.
	 */
	int mTotalCount = -1;
	
	/**
	 * When this is false, every time maps to one still frame taken from the preset present range.
	 */
	boolean mAnimatedEnabled;

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Override / Cycle Life
	///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public TrackImageSource.Type getDefaultType() {
		return Type.BITMAP;
	}

	@Override
	public TrackImageSource.BitmapLoaderType getDefaultLoaderType() {
		return BitmapLoaderType.NORMAL;
	}

	protected void calculateRanges() {

		TimeRange presentTimeRange = getNaturalTimeRange();
        TimeRange introTimeRange = getNaturalPresetIntroRange();
        TimeRange loopTimeRange = getNaturalPresetLoopRange();
        TimeRange outroTimeRange = getNaturalPresetOutroRange();

		// Without a usable present range the ranges are left as they were, which is null when
		// called from the constructor.
		if (presentTimeRange == null) {
			return;
		}

		if (!presentTimeRange.isValid()) {
			return;
		}

        /**
         * The (intro < loop) section,
         * when present(user setting) time-range is lower than intro(preset) time-range,
         * we set up the intro time-range into present time-range 0 seconds begin.
         */
		if (introTimeRange != null && presentTimeRange.getDuration().compareTo(introTimeRange.getDuration()) < 0) {

			mIntroRange = new TimeRange(Time.zero(), presentTimeRange.getDuration());

			mLoopRange = TimeRange.zero();
			mOutroRange = TimeRange.zero();

		} else {

			// From here the present duration is used up in order, intro then loop then outro, with
			// timeDuration holding what is left.
			Time timeDuration = presentTimeRange.getDuration();

			if (introTimeRange != null) {
				mIntroRange = new TimeRange(introTimeRange);
				timeDuration = presentTimeRange.getDuration().subtract(mIntroRange.getDuration());
			} else {
				mIntroRange = TimeRange.zero();
			}

			if (loopTimeRange != null) {

				double loopDuration = loopTimeRange.getDuration().getSeconds();
				int loopCount = 1;

				Time loopTimeDuration;

				// If the present duration is at least the origin duration, the preset outro's
				// length is held back first. In both branches the loop then gets the larger of the
				// available time and loopCount whole loops. Example: intro 1 s, loop 2 s, outro 1
				// s, origin 4 s, speed 1, present 10 s and RANGE leave 9 s, then 8 s after the
				// outro, which is 4 loops.
				if (presentTimeRange.getDuration().getSeconds() >= mOriginDuration.getSeconds()) {

					if (outroTimeRange != null && outroTimeRange.getDuration().getSeconds() > 0) {
						loopTimeDuration = timeDuration.subtract(outroTimeRange.getDuration());
					} else {
						loopTimeDuration = timeDuration;
					}

					if (mLoopType == LoopType.RANGE) {
						// This is integer division of seconds, so under RANGE the whole loops
						// never exceed the time available. Other types keep a count of 1, which
						// makes the loop at least one loop length.
						loopCount = (int)(loopTimeDuration.getSeconds()/loopDuration);
					}

					Time wholeLoopsDuration = new Time(loopDuration*loopCount);

					if (wholeLoopsDuration.compareTo(loopTimeDuration) > 0) {
						loopTimeDuration = wholeLoopsDuration;
					}

				} else {

					if (mLoopType == LoopType.RANGE) {
						loopCount = (int)(timeDuration.getSeconds()/loopDuration);
					}

					Time wholeLoopsDuration = new Time(loopDuration*loopCount);

					if (wholeLoopsDuration.compareTo(timeDuration) > 0) {
						loopTimeDuration = wholeLoopsDuration;
					} else {
						loopTimeDuration = timeDuration;
					}
				}

				// In the example the loop spans 1 s to 9 s, leaving 1 s.
				mLoopRange = new TimeRange(mIntroRange.getEnd(), loopTimeDuration);
				timeDuration = timeDuration.subtract(mLoopRange.getDuration());

			} else {
				mLoopRange = TimeRange.zero();
			}

			// The outro takes whatever is left, starting after the loop, or after the intro if
			// there is no loop.
			if (outroTimeRange != null) {
				if (!timeDuration.isZero()) {
					Time startTime = Time.zero();
					if (mLoopRange != null && !mLoopRange.getDuration().isZero()) {
						startTime = mLoopRange.getEnd();
					} else if (mIntroRange != null && !mIntroRange.getDuration().isZero()) {
						startTime = mIntroRange.getEnd();
					}
					mOutroRange = new TimeRange(startTime, timeDuration);
				} else {
					mOutroRange = TimeRange.zero();
				}
			} else {

				// With no preset outro, the leftover time is added to the loop, which then runs to
				// the end.
				timeDuration = mLoopRange.getDuration().add(timeDuration);

				mLoopRange = new TimeRange(mIntroRange.getEnd(), timeDuration);
				mOutroRange = TimeRange.zero();
			}

		}

	}

	@Override
	protected int getIndexFromTime(Time time) {
		
		// Index math is relative to the start of the natural present range.
		double seconds = getNaturalTimeRange().getStart().getSeconds();
		double targetSeconds = time.getSeconds();
		
		int index;
		
		if (mAnimatedEnabled) {
			
			double timeDuration = getNaturalDurationSeconds();
			double mod = targetSeconds-seconds;
			
			if (mLoopType == LoopType.ALL) {
				
				mod = mod%timeDuration;
				
				// A negative offset selects the full duration.
				if (mod < 0) {
					mod = timeDuration;
				}
				
			} else {
				
				Time currentTime = new Time(mod);

				TimeRange introTimeRange = getNaturalPresetIntroRange();
		        TimeRange loopTimeRange = getNaturalPresetLoopRange();
		        TimeRange outroTimeRange = getNaturalPresetOutroRange();

		        // This applies only with a preset loop range. It folds the offset into the
		        // preset loop: intro 1 s, loop 2 s and offset 4.5 s give 1 + 3.5 % 2 = 2.5.
		        if (mLoopRange != null && !mLoopRange.getDuration().isZero() && mLoopRange.contains(currentTime) && loopTimeRange != null) {

					double introDuration = introTimeRange != null ? introTimeRange.getDuration().getSeconds() : 0;
					mod = introDuration + (mod-introDuration)%(loopTimeRange.getDuration().getSeconds());

				}
				
				if (mOutroRange != null && !mOutroRange.getDuration().isZero() && mOutroRange.contains(currentTime)) {

					// RANGE removes the stretched loop and adds one preset loop back, which moves
					// the offset onto the preset outro. In the example, 9.5 s becomes 9.5 - 8 + 2
					// = 3.5 s. Other loop types use the outro range's start instead.
					if (mLoopType == LoopType.RANGE) {
						mod = mod - mLoopRange.getDuration().getSeconds() + (loopTimeRange != null ? loopTimeRange.getDuration().getSeconds() : 0);
					} else {
						mod = mOutroRange.getStart().getSeconds();
					}
				}

			}
			
			// getNaturalFrameRate is seconds per frame, so 3.5 s at 30 fps and speed 1 is frame
			// 105.
			index = (int)(mod/getNaturalFrameRate());

		} else {
			
			// For the still frame, a preset present range ending at 2 s at 30 fps gives frame 60;
			// speed is not applied here.
			index = (int)(mPresetPresentRange.getEnd().getSeconds()/getFrameRate());
		}
		
		// With a total count of 48, any index from 48 up becomes 47.
		if (availableTotalCount() && index >= mTotalCount) {
			index = mTotalCount-1;
		}
		
		return index;
    }

	@Override
	public void setTimeRange(TimeRange timeRange) {
    	
		super.setTimeRange(timeRange);
    	
    	// The base range is set first so that calculateRanges reads the new one. A null or invalid
    	// range keeps the old layout.
    	if (timeRange != null && timeRange.isValid()) {
    		calculateRanges();
    	}
    }

	@Override
    public void setSpeedRate(double speedRate) {
		
		double oldSpeedRate = mSpeedRate;
		
		super.setSpeedRate(speedRate);
		
		// Natural preset ranges depend on the speed, so the layout is rebuilt only when the speed
		// changes, whatever the loop type.
		if (oldSpeedRate != speedRate) {
			calculateRanges();
    	}
    }
    
    public void setAnimatedEnabled(boolean enabled) {
    	mAnimatedEnabled = enabled;
    }
    
    public boolean getAnimatedEnabled() {
    	return mAnimatedEnabled;
    }
    
    public TimeRange getNaturalPresetIntroRange() {
		
    	// Keeps the preset start and scales only the duration. Returns null when the option map
    	// had no intro range.
    	if (mPresetIntroRange != null) {
			Time presetIntroTimeStart = mPresetIntroRange.getStart();
			Time presetIntroTimeDuration = mPresetIntroRange.getDuration().multiply(mSpeedRate);
			return new TimeRange(presetIntroTimeStart, presetIntroTimeDuration);
    	}
    	
    	return null;
    }
	
    public TimeRange getNaturalPresetLoopRange() {

    	if (mPresetLoopRange != null) {
    		Time presetLoopTimeStart = mPresetLoopRange.getStart();
    		Time presetLoopTimeDuration = mPresetLoopRange.getDuration().multiply(mSpeedRate);
    		return new TimeRange(presetLoopTimeStart, presetLoopTimeDuration);
    	}
    	
    	return null;
    }
    
    public TimeRange getNaturalPresetOutroRange() {
    	
    	if (mPresetOutroRange != null) {
    		Time presetOutroTimeStart = mPresetOutroRange.getStart();
    		Time presetOutroTimeDuration = mPresetOutroRange.getDuration().multiply(mSpeedRate);
    		return new TimeRange(presetOutroTimeStart, presetOutroTimeDuration);
    	}
    	
    	return null;
    }
    
    public boolean availableTotalCount() {
    	return mTotalCount > 0;
    }
}
