/*
 * Plays one music item through a single stereo 16-bit AudioTrack, driven by a background worker
 * thread. setAudioItem turns a parameter map into an AssetInfo and an AudioItem, and keeps the
 * current item when nothing has changed. setPlayPause moves a clock kept in mAudioStarted and
 * mAudioElapsed. While the player is unpaused, the worker checks that clock on each pass: it reads
 * more audio before the item's end time, and at the end it either restarts the item or pauses and
 * notifies the listener. mAudioSync guards the item and track between the worker, resetAudioItem
 * and destroy.
 */
package com.privodex.av.engine.legacy;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;

import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.av.engine.legacy.process.JBAudioMixer;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AudioPlayer {
	private final static String TAG = AudioPlayer.class.getSimpleName();

	public enum Event {
		PLAY,
		PAUSE
	}

	/**
	 * Receives the player, a position, a speed and the event; the worker only ever sends PAUSE,
	 * with speed 1.
	 */
	public interface OnEventListener {
		void onAudioPlayerEvented(AudioPlayer audioPlayer, Time position, float speed, Event event);
	}

	private final static int TEST_MAX_SPEED = 1;

    /**
     * Held in an AtomicReference so that resetAudioItem can clear the item while keeping the
     * reference; destroy drops the reference itself.
     */
    private AtomicReference<AudioItem> mAudioItem;
    private JBAudioMixer mJBAudioMixer;

    Context mContext;
	AudioManager mAudioManager;
	volatile boolean mDestroyed = false;
	volatile boolean mPause = true;

	/**
	 * mAudioStarted is a System.nanoTime stamp; mAudioElapsed is microseconds since that stamp,
	 * because the worker divides the nanosecond difference by 1000.
	 */
	volatile long mAudioStarted = 0;
	volatile long mAudioElapsed = 0;

	volatile boolean mIsLoop = false;

	/**
	 * Lock held around each worker pass, item reset and teardown, and also the object the worker
	 * waits on between passes.
	 */
	final Object mAudioSync = new Object();

	private AudioTrack mAudioTrack;

	protected float mAudioVolume;
	protected boolean mIsFadeIn = false;
	protected Time mFadeInDuration = new Time();

	protected boolean mIsFadeOut = false;
	protected Time mFadeOutDuration = new Time();
	protected OnEventListener mEventListener;
	private ThreadPoolExecutor mDecoderThreadExecutor;

	protected long mElapseGap = 0;
	protected long mAudioFrameCount = 0;

	private final static int APPLICATION_AUDIO_PERIOD_MS = 200;

	/**
	 * The track is made before the mixer because the mixer wraps it. The executor runs exactly one
	 * thread with a queue bounded at 500 tasks. mPause starts true, so the worker submitted by
	 * startThread stays idle until setPlayPause(true).
	 */
	public AudioPlayer(Context context) {
		Log.aInit();
		mContext = context;

		mAudioVolume = getDefaultAudioVolume();

		mAudioItem = new AtomicReference<AudioItem>();

		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		makeAudioTrack();

		if (mDecoderThreadExecutor == null) {
			BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(500);
			mDecoderThreadExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, queue);
		}

		mJBAudioMixer = new JBAudioMixer(mAudioTrack);

		startThread();
	}

	/**
	 * The flags are set before taking the lock so the worker's loops stop. Taking mAudioSync means
	 * teardown waits for any worker pass in progress to finish.
	 */
	public void destroy() {
		Log.aDestroy();
		mContext = null;

		try {
			mPause = true;
			mDestroyed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (mAudioSync) {
		if (mJBAudioMixer != null) {
			mJBAudioMixer.destroy();
			mJBAudioMixer = null;
		}

		if (mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}

		if (mDecoderThreadExecutor != null) {
			try {
				mDecoderThreadExecutor.shutdown();
				mDecoderThreadExecutor = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (mAudioItem != null && mAudioItem.get() != null) {
			mAudioItem.get().destroy();
			mAudioItem = null;
		}

		}

		mAudioManager = null;
		mEventListener = null;
	}

	//  사용할 AudioItem 셋
	public void setAudioItem(HashMap<String, Object> param) {
        int identifier = View.generateViewId();

		if (containsKey(param, MusicParsableKey.ID)) {
            identifier = (int) getObject(param, MusicParsableKey.ID);
        }

		Log.a("identifier:" + identifier);

        TimeRange timeRange = TimeRange.zero();
        if (containsKey(param, MusicParsableKey.TIME_RANGE)) {
            timeRange = (TimeRange) getObject(param, MusicParsableKey.TIME_RANGE);
        }


        TimeRange introRange = TimeRange.zero();
        if (containsKey(param, MusicParsableKey.INTRO_RANGE)) {
            introRange = (TimeRange) getObject(param, MusicParsableKey.INTRO_RANGE);
        }

        double introSeconds = 0;
        if (containsKey(param, MusicParsableKey.NATURAL_INTRO_SECONDS)) {
            introSeconds = (double) getObject(param, MusicParsableKey.NATURAL_INTRO_SECONDS);
        }

        TimeRange loopRange = TimeRange.zero();
        if (containsKey(param, MusicParsableKey.LOOP_RANGE)) {
            loopRange = (TimeRange) getObject(param, MusicParsableKey.LOOP_RANGE);
        }

        Time offsetTime = Time.zero();
        if (containsKey(param, MusicParsableKey.OFFSET_TIME)) {
            offsetTime = (Time) getObject(param, MusicParsableKey.OFFSET_TIME);
        }

        TimeRange compositionRange = TimeRange.zero();
        if (containsKey(param, MusicParsableKey.COMPOSITION_RANGE)) {
            compositionRange = (TimeRange) getObject(param, MusicParsableKey.COMPOSITION_RANGE);
        }

        boolean isFadeIn = false;
        if (containsKey(param, MusicParsableKey.FADE_IN)) {
            isFadeIn = (boolean) getObject(param, MusicParsableKey.FADE_IN);
        }

        // Fade-out and loop default to true when absent, unlike fade-in.
        boolean isFadeOut = true;
        if (containsKey(param, MusicParsableKey.FADE_OUT)) {
            isFadeOut = (boolean) getObject(param, MusicParsableKey.FADE_OUT);
        }

        boolean isLoop = true;
        if (containsKey(param, MusicParsableKey.LOOP)) {
            isLoop = (boolean) getObject(param, MusicParsableKey.LOOP);
        }


        AssetFileDescriptor primaryDescriptor = null;
        if (containsKey(param, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR)) {
            primaryDescriptor = (AssetFileDescriptor) getObject(param, MusicParsableKey.PRIMARY_ASSET_FILE_DESCRIPTOR);
        }

        AssetFileDescriptor secondaryDescriptor = null;
        if (containsKey(param, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR)) {
            secondaryDescriptor = (AssetFileDescriptor) getObject(param, MusicParsableKey.SECONDARY_ASSET_FILE_DESCRIPTOR);
        }


		AssetInfo assetInfo = new AssetInfo();

		assetInfo.startTime = Time.valueOf(0L);
		assetInfo.endTime = new Time(timeRange.getDuration());


		assetInfo.introSeconds = Time.valueOf(introSeconds);
		assetInfo.introRange = new TimeRange(introRange);
		assetInfo.offsetTime = new Time(offsetTime);
		// The loop range starts where the intro ends and lasts as long as the given loop range,
		// whatever that range's own start is.
		assetInfo.loopRange = new TimeRange(introRange.getEnd(), loopRange.getDuration());

		assetInfo.loop = isLoop;
		mIsLoop = isLoop;

		// Durations are reset to the MultiTrack defaults only when a fade is requested; otherwise
		// any duration set through setFadeIn or setFadeOut stays. The flags are always overwritten
		// from the map.
		if (isFadeIn) {
			mFadeInDuration = new Time(MultiTrack.getDefaultFadeInSeconds());
		}
		if (isFadeOut) {
			mFadeOutDuration = new Time(MultiTrack.getDefaultFadeOutSeconds());
		}
		mIsFadeIn = isFadeIn;
		mIsFadeOut = isFadeOut;

		// The first pass range covers the span from 0 up to the time range's start.
		assetInfo.passRanges.add(new TimeRange(0L, timeRange.getStartValue()));
		assetInfo.fileDuration.setValue(timeRange.getDurationValue());

		assetInfo.fadeInDuration = mFadeInDuration;
		assetInfo.fadeOutDuration = mFadeOutDuration;

		long timeStart = timeRange.getStartValue();
		long introDuration = introRange.getDurationValue();
		long offsetValue = offsetTime.getValue();

		// When the start is past the intro, the intro's length is taken off the skipped span. For
		// example, a start of 10,000,000 with an intro lasting 4,000,000 gives a pass range built
		// from 0 and 6,000,000.
		if (timeStart > introDuration) {
			assetInfo.passRanges.set(0, new TimeRange(0L, (timeStart - introDuration)));
		}

		assetInfo.makeSegments();

		String primaryPath = null;
		if (containsKey(param, MusicParsableKey.PRIMARY_FILE_PATH)) {
			primaryPath = (String) getObject(param, MusicParsableKey.PRIMARY_FILE_PATH);
		}

		// The new AssetInfo is compared with the current item's, and the path is compared
		// case-insensitively with the current primary Uri as text. Only a difference tears down
		// the current item. Identical input returns early and leaves playback untouched.
		boolean isAudioChanged = true;
		if (mAudioItem != null && mAudioItem.get() != null) {

			isAudioChanged = !mAudioItem.get().getAssetInfo().compare(assetInfo);
			if (primaryPath != null && !primaryPath.equalsIgnoreCase(String.valueOf(mAudioItem.get().getPrimaryUri()))) {
			    isAudioChanged = true;
			}

			if (isAudioChanged) {
			    resetAudioItem();
			}
		}

		if (!isAudioChanged) {
            return;
        }

		AudioItem audioItem = null;

		// Intro-plus-loop playback uses the two-descriptor constructor only when both the intro
		// and the loop have a positive length. Otherwise the intro range becomes the loop range
		// and the intro is emptied.
		if (introRange.getDurationValue() > 0 && loopRange.getDurationValue() > 0) {
			Log.i(TAG, "AddAudioItem create with Intro  loop: " + assetInfo.loopRange + " intro:" + assetInfo.introRange);
		    audioItem = new AudioItem(mContext, identifier, primaryPath != null ? Uri.parse(primaryPath) : null, null, primaryDescriptor, secondaryDescriptor, assetInfo);
		} else {
			Log.i(TAG, "AddAudioItem create without Intro  loop: " + assetInfo.loopRange + " intro:" + assetInfo.introRange);
			assetInfo.loopRange = assetInfo.introRange.clone();
			assetInfo.introRange = new TimeRange();
		    audioItem = new AudioItem(mContext, identifier, primaryPath != null ? Uri.parse(primaryPath) : null, primaryDescriptor, assetInfo);
		}
		audioItem.initAudioItem();
		audioItem.setAudioOnly();
        // A new item restarts the frame count and the playback clock from now.
        mAudioFrameCount = 0;

		mAudioStarted = System.nanoTime();
		mAudioElapsed = 0;

		if (mAudioItem == null) {
            mAudioItem = new AtomicReference<AudioItem>();
        }

		mAudioItem.set(audioItem);
		mAudioItem.get().setEnable();
	}

	public void modifyAudioItem(HashMap<String, Object> param) {

    }

	/**
	 * The volume is kept for later and applied to the track at once if it exists.
	 */
	public void setAudioVolume(float volume) {
		mAudioVolume = volume;
		if (mAudioTrack != null) {
			mAudioTrack.setVolume(volume);
		}
	}

	public void setFadeIn(boolean fadeIn, long fadeTime) {
	    mIsFadeIn = fadeIn;
		mFadeInDuration = Time.valueOf(fadeTime);
	}

	public void setFadeOut(boolean fadeOut, long fadeTime) {
	    mIsFadeOut = fadeOut;
		mFadeOutDuration = Time.valueOf(fadeTime);
	}

	/**
	 * The worker reads this at the item's end, so a change takes effect at the next end reached.
	 */
	public void setLoop(boolean loop) {
		mIsLoop = loop;
	}

	public void setAudioPreset() {

    }

	public float getDefaultAudioVolume() {
	    return 0.6f;
	}

	public void setOnEventListener(OnEventListener eventListener) {
		mEventListener = eventListener;
	}

	public void makeAudioTrack() {

		int audioChannel = AudioFormat.CHANNEL_OUT_STEREO;
		int channels = Integer.bitCount(audioChannel);

		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int sampleRate = 44100;
		int trackSamples = sampleRate * APPLICATION_AUDIO_PERIOD_MS / 1000;

		int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannel, audioFormat);
		int bufferSize = Math.max(minBufferSize, trackSamples * (channels * 2));

		// A streaming PCM track on the music stream at 44100 Hz, with a 4096-byte buffer.
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, audioChannel, audioFormat, 4096, AudioTrack.MODE_STREAM);

	}

	protected void startThread() {
		Log.t("START THREAD!!!!!!!!!");
		if (mDecoderThreadExecutor != null) {
			// The outer loop runs until destroy; the inner loop runs only while unpaused.
			// Exceptions inside a pass are printed, and the loop carries on.
			mDecoderThreadExecutor.execute(() -> {
				while (!mDestroyed) {
					while (!mPause) {
						long startTime = System.nanoTime();
						synchronized (mAudioSync) {
						if (mAudioItem != null) {
							try {
								// Elapsed time is measured against the item's end time value on
								// every pass.
								mAudioElapsed = (System.nanoTime() - mAudioStarted) / 1000;
								long audioItemEnd = mAudioItem.get().getAssetInfo().endTime.getValue();
                                if (mAudioElapsed < audioItemEnd) {

                                    // A primary track left paused is resumed before each read.
                                    if (mAudioItem.get().getPrimaryTrack() != null && mAudioItem.get().getPrimaryTrack().isPause()) {
                                        mAudioItem.get().getPrimaryTrack().setResume();
                                    }
									mAudioItem.get().read(true);

								} else {
									if (mIsLoop) {
										Log.a("AudioPlayer Loop Triggered.");
										// On loop the item seeks to 0, waits 50 ms, and then
										// restarts the clock so the next pass starts from elapsed
										// 0.
										mAudioItem.get().seekTo(0L, true);
										try {
											Thread.sleep(50);
										} catch (Exception e) {
										}
										mAudioStarted = System.nanoTime();
										mAudioElapsed = 0;
									} else {
                                        // Reaching the end without looping pauses the player. The
                                        // listener gets the end of the item's time range as the
                                        // position.
                                        setPlayPause(false);
										Log.a("setPlayPause:");
										if (mEventListener != null) {
											mEventListener.onAudioPlayerEvented(this, mAudioItem.get().getAssetInfo().getTimeRange().getEnd(), 1, Event.PAUSE);
										}
                                    }

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						}

						// Time spent in this pass is taken off a fixed nanosecond period, and only
						// the rest is waited. For example, a 2,000,000 ns pass leaves 7,993,404
						// ns, waited as 7 ms plus 993,404 ns, which is the split Object.wait
						// takes.
						long delay = 9993404 - (System.nanoTime() - startTime);
						if (delay > 0) {
							synchronized (mAudioSync) {
								try {
									mAudioSync.wait(delay / 1000000, (int) (delay % 1000000));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * shutdown does not interrupt the running worker, which leaves its loop only once mDestroyed
	 * is set.
	 */
	protected void stopThread() {
		if (mDecoderThreadExecutor != null) {
			try {
				mDecoderThreadExecutor.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Map keys are the toString form of each MusicParsableKey.
	 */
	protected boolean containsKey(HashMap<String, Object> param, MusicParsableKey key) {
		return param.containsKey(key.toString());
	}

	protected void putObject(OptionMap param, Object object, MusicParsableKey key) {
		param.put(key.toString(), object);
	}

	protected Object getObject(HashMap<String, Object> param, MusicParsableKey key) {
		return param.get(key.toString());
	}

	public void setPlayPause(boolean isStart) {
		setPlayPause(isStart, null);
	}

	/**
	 * The completion runnable runs after the state change, even when the player was already in the
	 * requested state.
	 */
	public void setPlayPause(boolean isStart, Runnable playerCompletion) {
		 if (isStart) {
		 	if (mPause) {
                mPause = false;
                // Back-dates the start stamp by the elapsed time so the clock resumes where it
                // paused. For example, 3,000,000 µs elapsed moves the start 3,000,000,000 ns
                // before now.
                mAudioStarted = System.nanoTime() - (mAudioElapsed * 1000);
                mAudioElapsed = (System.nanoTime() - mAudioStarted) / 1000;
		 	    if (mAudioTrack != null) {
                    // Flushing before play drops any leftover queued data. On pause, the track is
                    // paused first and then flushed.
                    mAudioTrack.flush();
                    mAudioTrack.play();
                }
            }
		} else {
		    if (!mPause) {
                mPause = true;
                if (mAudioTrack != null) {
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
            }
        }

		 if (playerCompletion != null) {
			 playerCompletion.run();
		 }
	}

    /**
     * Destroys and clears the current item under the lock, so the worker never reads an item being
     * destroyed.
     */
    public void resetAudioItem() {
        synchronized (mAudioSync) {
            if (mAudioItem != null && mAudioItem.get() != null) {
                mAudioItem.get().destroy();
                mAudioItem.set(null);
            }
        }
    }

    /**
     * Reflects only the pause flag, not the state of the AudioTrack.
     */
    public boolean isPlaying() {
	    return !mPause;
    }
}
