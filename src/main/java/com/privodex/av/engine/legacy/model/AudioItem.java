/*
 * Wraps one audio source for playback or encoding, driving one or two JBAudioDecoderSync decoders
 * and turning timeline positions into decoder positions. The constructor picks the mode. A
 * single-source item uses only primaryTrack. A two-source item decodes the secondary source into
 * secondaryTrack and has it prebuild an intro buffer from the primary source. initAudioItem must
 * run before any decoder exists; until then the null-checked forwarding calls do nothing, while
 * setCallback, readNormal, prepare and the single-source seekTo dereference a track directly.
 * Callers then seek, enable and pull AudioBuffer objects through read or getSecondData, and reads,
 * seeks and setLoop all update mElapsedTime.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.decoder.DecoderCallback;
import com.privodex.av.engine.legacy.decoder.JBAudioDecoderSync;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

public class AudioItem {

    /**
     * Single-source mode: only primaryTrack is decoded, and it serves every read, seek and loop
     * call.
     */
    public final static int AUDIO_MODE_DEFAULT = 0;
    /**
     * Two-source mode: secondaryTrack carries playback, and the primary source is only handed to
     * it to build an intro buffer. getPrimaryTrack returns secondaryTrack in this mode.
     */
    public final static int AUDIO_MODE_JBMUSIC = 1;

    /**
     * Single-source item opened from a Uri with an optional file descriptor; no decoder is created
     * until initAudioItem.
     */
    public AudioItem (Context Context, int id, Uri uriPrimary, AssetFileDescriptor afdPrimary, AssetInfo assetInfo) {
        context = Context;
        primaryUri = uriPrimary;
        mPrimaryAfd = afdPrimary;
        mAssetInfo = assetInfo;
        audioMode = AUDIO_MODE_DEFAULT;
        mId = id;
    }

    /**
     * Supplying a second source selects AUDIO_MODE_JBMUSIC. initAudioItem then decodes the
     * secondary source and prepares the intro from the primary source.
     */
    public AudioItem (Context Context, int id, Uri uriPrimary, Uri uriSecondary, AssetFileDescriptor afdPrimary, AssetFileDescriptor afdSecondary, AssetInfo assetInfo) {
        context = Context;
        primaryUri = uriPrimary;
        secondaryUri = uriSecondary;
        mPrimaryAfd = afdPrimary;
        mSecondaryAfd = afdSecondary;
        audioMode = AUDIO_MODE_JBMUSIC;
        mAssetInfo = assetInfo;
        mId = id;
    }

    /**
     * Two-source variant without file descriptors; only the Uris are passed on, and mPrimaryAfd
     * and mSecondaryAfd stay null.
     */
    public AudioItem (Context Context, int id, Uri uriPrimary, Uri uriSecondary, AssetInfo assetInfo) {
        context = Context;
        primaryUri = uriPrimary;
        secondaryUri = uriSecondary;
        audioMode = AUDIO_MODE_JBMUSIC;
        mAssetInfo = assetInfo;
        mId = id;
    }

    /**
     * Single-source variant without a file descriptor; only the Uri is passed to the decoder.
     */
    public AudioItem (Context Context, int id, Uri uriPrimary, AssetInfo assetInfo) {
        context = Context;
        primaryUri = uriPrimary;
        mAssetInfo = assetInfo;
        audioMode = AUDIO_MODE_DEFAULT;
        mId = id;
    }

    public AssetFileDescriptor getPrimaryAfd () {
        return mPrimaryAfd;
    }

    public AssetFileDescriptor getSecondaryAfd () {
        return mSecondaryAfd;
    }

    public AssetInfo getAssetInfo () {
        return mAssetInfo;
    }

    /**
     * Each existing track receives the same AssetInfo object as the item, so later seek and loop
     * math on both sides reads identical ranges.
     */
    public void setAssetInfo (AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
        if (primaryTrack != null) { primaryTrack.setAssetInfo(assetInfo); }
        if (secondaryTrack != null) { secondaryTrack.setAssetInfo(assetInfo); }
    }

    public boolean isInited () {
        return isInited;
    }

    /**
     * Unlike release, this destroys the tracks and also clears the Context. A later reset or
     * initAudioItem would therefore hand a null Context to the decoder.
     */
    public void destroy() {
        if (primaryTrack != null) {
            primaryTrack.destroy();
            primaryTrack = null;
        }

        if (secondaryTrack != null) {
            secondaryTrack.destroy();
            secondaryTrack = null;
        }
        isInited = false;
        mPrimaryAfd = null;
        mSecondaryAfd = null;

        mAssetInfo = null;
        context = null;
    }

    /**
     * Frees the decoders and drops the file descriptors and AssetInfo, but keeps the Context, Uris
     * and mode. reset relies on this to rebuild the same item.
     */
    public void release() {
        if (primaryTrack != null) {
            primaryTrack.release();
            primaryTrack = null;
        }

        if (secondaryTrack != null) {
            secondaryTrack.release();
            secondaryTrack = null;
        }
        isInited = false;
        mPrimaryAfd = null;
        mSecondaryAfd = null;

        mAssetInfo = null;
    }

    /**
     * Stores the loop flag on the item and on the shared AssetInfo, then forwards the window to
     * the track that plays in this mode. Unless encoding, it also seeks that track to startTime.
     * mAssetInfo must be set, or the first AssetInfo write throws.
     */
    public void setLoop (boolean isLoop, long startTime, long endTime, boolean exceptIntro) {
        loop = isLoop;
        mAssetInfo.exceptIntro = exceptIntro;
        mAssetInfo.loop = loop;
        mElapsedTime = startTime;
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                long fileDuration = primaryTrack.getAssetInfo().fileDuration.getValue();
                primaryTrack.setLoop(isLoop, startTime, endTime, exceptIntro);
                if (!isEncode) {
                    primaryTrack.seekTo(startTime);
                }
            }
        } else {
            // In two-source mode the loop end is first clamped to the decoded file length; for
            // example, fileDuration 8,000,000 with endTime 10,000,000 gives loopEnd 8,000,000.
            if (secondaryTrack != null) {
                long fileDuration = secondaryTrack.getAssetInfo().fileDuration.getValue();
                long loopEnd = endTime;
                if (fileDuration <= endTime) {
                    loopEnd = fileDuration;
                }

                Log.logInfo("AudioIssue2 secondaryTrack setLoop file duration:" + fileDuration + " loopEnd:" + loopEnd);

                long introSeconds = mAssetInfo.introRange.getDurationValue();
                // When the intro is kept and the clamped end falls before the start, the window is
                // rebuilt from zero and loopEnd reduces to endTime minus the intro. For example,
                // endTime 10,000,000, startTime 9,000,000 and intro 2,000,000 give 1,000,000 +
                // 7,000,000 = 8,000,000, with startTime 0.
                if (!exceptIntro && loopEnd < startTime) {
                    Log.logInfo("AudioIssue2 secondaryTrack setLoop loopEnd < intro");

                    Log.logInfo("AudioIssue2 secondaryTrack setLoop end_time:" + endTime + " start_time:" + startTime + " intro:" + introSeconds);
                    loopEnd = endTime - startTime - (introSeconds - startTime);
                    startTime  = 0;

                } else {
                    if (startTime < introSeconds) {
                        long loopSec = mAssetInfo.loopRange.getDurationValue();

                        Log.logInfo("AudioIssue2 secondaryTrack setLoop start_time < intro");
                    }
                }

                Log.logInfo("AudioIssue2 secondaryTrack setLoop start_time:" + startTime + " loopEnd:" + loopEnd);
                secondaryTrack.setLoop(isLoop, startTime, loopEnd, exceptIntro);
                // In encode mode only the loop window is updated; the decoder is not repositioned
                // here.
                if (!isEncode) {
                    secondaryTrack.seekTo(startTime);
                }
            }
        }
    }

    public void start() {
        if (primaryTrack != null) { primaryTrack.setEnable(); }
        if (secondaryTrack != null) { secondaryTrack.setEnable(); }
    }

    public void stop() {
        if (primaryTrack != null) { primaryTrack.setDisable(); }
        if (secondaryTrack != null) { secondaryTrack.setDisable(); }
    }

    /**
     * The primary track is asked first. In two-source mode initAudioItem never creates
     * primaryTrack, so the secondary track answers; false means no decoder exists yet.
     */
    public boolean isEnabled() {
        if (primaryTrack != null) { return primaryTrack.isEnabled(); }
        if (secondaryTrack != null) { return secondaryTrack.isEnabled(); }
        return false;
    }

    /**
     * release clears AssetInfo and both file descriptors, so they are saved first and restored
     * before initAudioItem builds fresh decoders. The Uris and Context survive release untouched.
     */
    public void reset() {
        AssetInfo assetInfo = mAssetInfo;
        AssetFileDescriptor primaryAfd = mPrimaryAfd;
        AssetFileDescriptor secondaryAfd = mSecondaryAfd;
        release();
        mAssetInfo = assetInfo;
        mPrimaryAfd = primaryAfd;
        mSecondaryAfd = secondaryAfd;
        initAudioItem();
    }

    /**
     * Requires initAudioItem to have created the mode's track. With no null check, calling it
     * earlier throws NullPointerException.
     */
    public void setCallback (DecoderCallback callback) {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            primaryTrack.setCallback(callback);
        } else {
            secondaryTrack.setCallback(callback);
        }
    }

    /**
     * Stores the flag, which setLoop, seekTo and initAudioItem read, and forwards it only to
     * tracks that already exist. Decoders created by a later initAudioItem are not given the flag
     * by this call.
     */
    public void setModeEncode (boolean isEncode) {
        this.isEncode = isEncode;

        if (primaryTrack != null) { primaryTrack.setModeEncode(isEncode); }
        if (secondaryTrack != null) { secondaryTrack.setModeEncode(isEncode); }
    }

    /**
     * Builds the decoder for the current mode and returns whether setup succeeded; any exception
     * leaves isInited false. Two-source mode needs a secondary Uri or descriptor, and it marks the
     * new track as secondary in that track's AssetInfo.
     */
    public boolean initAudioItem () {
        tempIdentifier = System.currentTimeMillis();
        try {
            if (audioMode == AUDIO_MODE_DEFAULT) {
                primaryTrack = new JBAudioDecoderSync(context, mId,primaryUri, mPrimaryAfd, null, true, 0);
                isInited = primaryTrack.setup(primaryUri, null, mAssetInfo, 0);
            } else {
                if (secondaryUri != null || mSecondaryAfd != null) {
                    secondaryTrack = new JBAudioDecoderSync(context, mId, secondaryUri, mSecondaryAfd, null, true, 0);
                    isInited = secondaryTrack.setup(secondaryUri, null, mAssetInfo, 0);
                    secondaryTrack.getAssetInfo().setIsSecondaryTrack(true);

                    long startTime = mAssetInfo.offsetTime.getValue();
                    long introRange = mAssetInfo.introRange.getDurationValue();
                    long loopRange = mAssetInfo.loopRange.getDurationValue();

                    // The intro is prebuilt only when playback starts inside it. An offset of
                    // 1,000,000 with a 2,000,000 intro prepares it from 1,000,000, while an offset
                    // of 3,000,000 skips it.
                    if (startTime <= introRange) {
                        secondaryTrack.prepareIntroBuffer(primaryUri, mPrimaryAfd, startTime);
                        // The wait has no timeout, and an interrupt does not end it; only
                        // getIntroReady returning true exits the loop.
                        if (isEncode) {
                            // Encoding needs the intro buffer before continuing
                            while(!secondaryTrack.getIntroReady()) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    isInited = false;
                }
            }

        } catch (Exception e) {
            isInited = false;
            e.printStackTrace();
        }
        return isInited;
    }

    /**
     * Switches the item to audio-only timing: read then enforces the end time, and seekTo converts
     * positions relative to the asset start. Like setModeEncode, it reaches only tracks that
     * already exist.
     */
    public void setAudioOnly () {
        this.isAudioOnly = true;

        if (primaryTrack != null) { primaryTrack.setAudioOnly(); }
        if (secondaryTrack != null) { secondaryTrack.setAudioOnly(); }
    }

    /**
     * The flag is forwarded to each existing track but not stored on the item, so tracks created
     * later do not receive it.
     */
    public void setNeedAdjustFrame (boolean isV2V) {
        if (primaryTrack != null) { primaryTrack.setNeedAdjustFrame(isV2V); }
        if (secondaryTrack != null) { secondaryTrack.setNeedAdjustFrame(isV2V); }
    }

    /**
     * Returns the track that actually plays in the current mode, which is secondaryTrack in
     * two-source mode; it may be null before initAudioItem.
     */
    public JBAudioDecoderSync getPrimaryTrack () {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            return primaryTrack;
        } else {
            return secondaryTrack;
        }
    }

    public JBAudioDecoderSync getSecondaryTrack () {
        return secondaryTrack;
    }

    /**
     * Gives the number of decoded buffers queued on the playing track, or 0 before init; prepare
     * uses it to decide whether to seek.
     */
    public int getBufferSize () {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                return primaryTrack.getAudioBuffers().size();
            }
        } else {
            if (secondaryTrack != null) {
                return secondaryTrack.getAudioBuffers().size();
            }
        }
        return 0;
    }

    public AudioBuffer read(boolean remove) {
        return read(-1, remove);
    }

    /**
     * Pulls the next buffer for the mode and stamps it with the decoder's sample rate. time is a
     * timeline position, or -1 when unknown. Only with time >= 0 in audio-only mode is the end
     * checked, against mOutElapsedTime as set by the last seekTo.
     */
    public AudioBuffer read(long time, boolean remove) {
        AudioBuffer bb = null;
        if (audioMode == AUDIO_MODE_DEFAULT) {
            bb = readNormal(remove);
            if (bb != null) {
                bb.sampleRate = primaryTrack.getSampleRate();
            }
            readCount++;
        } else {
            bb = readJB(remove);
            if (bb != null) {
                bb.sampleRate = secondaryTrack.getSampleRate();
            }
            readCount++;
        }

        if(bb == null) {
            Log.logInfo("AudioIssue CheckAudio audioBufferNull isJB:" + (audioMode == AUDIO_MODE_JBMUSIC) + " time:" + time);
        }

        long nowTime = time - mAssetInfo.startTime.getValue();
        // This is the play length after the asset start and the track skip. For example, start
        // 1,000,000, end 6,000,000 and trackSkipPos 500,000 give 4,500,000, and buffers are
        // withheld once mOutElapsedTime exceeds it. A buffer already polled with remove is not
        // handed back in that case.
        long endTime = mAssetInfo.endTime.getValue() - mAssetInfo.startTime.getValue() - mAssetInfo.trackSkipPos;
        if (time >= 0 && isAudioOnly && mOutElapsedTime > endTime) {
            Log.logInfo("AudioIssue AudioFrame Over OutElapse:" + mOutElapsedTime + " currTime:" + nowTime);
            return null;
        }

        return bb;
    }

    public AudioBuffer readNormal (boolean remove) {
        return readNormal(remove, false);
    }

    /**
     * The isEncode parameter hides the field of the same name. readNormal(boolean) passes false,
     * so the wait below runs only when a caller requests it explicitly.
     */
    public AudioBuffer readNormal (boolean remove, boolean isEncode) {

        if (isEncode && isAudioOnly) {
            // Wait briefly for the decoder to fill a few buffers
            int idx = 0;
            // Stops after about 100 sleeps of 1 ms even if fewer than five buffers arrived, so the
            // read below can still return null.
            while (getPrimaryTrack().getAudioBuffers().size() < 5) {
                try {
                    Thread.sleep(1);
                    idx++;
                    if (idx > 100) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Computed once per item from the sample rate, counting 1024 samples as one frame: 44,100
        // Hz gives 43.07 frames per second and 23,219 µs per frame. Zero means not yet computed.
        if (mFramePerUS == 0) {
            mFrameRate = primaryTrack.getSampleRate() / 1024.0f;
            mFramePerUS = (long) (1000000.0f / mFrameRate);
        }
        AudioBuffer bb = null;
        if (remove) {
            bb = primaryTrack.pollFirst();
        } else {
            bb = primaryTrack.peekFirst();
        }

        if (bb != null) {
            // Elapsed time is kept one microsecond past the buffer's presentation time. A buffer
            // that starts a new loop pass sets it to its loopOffset instead.
            mElapsedTime = bb.info.presentationTimeUs + 1;
            if (bb.isLoopReset) {
                mElapsedTime = bb.loopOffset;
            }
        }

        return bb;
    }

    public AudioBuffer readJB (boolean remove) {
        return null;
    }

    /**
     * Exceptions are printed and swallowed, so seekTo, which calls this last, does not fail here.
     */
    public void clearBuffer () {
        try {
            if (primaryTrack != null) {
                primaryTrack.clearBuffer();
            }

            if (secondaryTrack != null) {
                secondaryTrack.clearBuffer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves decoding to a timeline position. time is first reduced by trackSkipPos; with
     * isLocalTime it is in the asset's local time, otherwise global time. mOutElapsedTime stores
     * the converted position for read's end check. Queued buffers are cleared at the end, so audio
     * decoded before the seek is not read.
     */
    public void seekTo (long time, boolean isLocalTime) {
        if (mAssetInfo == null) {
            Log.logInfo("SEEK TO ERROR!");
            return;
        }

        time = time - mAssetInfo.trackSkipPos;

        clearTempBuffer();

        long offsetTime = mAssetInfo.offsetTime.getValue();
        long timeUS;

        if (isLocalTime) {
            if (!isAudioOnly) {
                timeUS = this.mAssetInfo.getLocalTimeFrom(time);
            } else {
                timeUS = time - this.mAssetInfo.startTime.getValue();
            }
        } else {
            if (!isAudioOnly) {
                timeUS = time;
            } else {
                timeUS = time - this.mAssetInfo.startTime.getValue();
            }
        }

        mOutElapsedTime = timeUS;

        if (audioMode == AUDIO_MODE_JBMUSIC) {
            long introSeconds = mAssetInfo.introRange.getDurationValue();
            long loopSeconds = mAssetInfo.loopRange.getDurationValue();

            // The two-source path recomputes the position from the asset start, clamped at 0, and
            // keeps it as startTime. When looping, it is wrapped over musicDuration, which must be
            // nonzero. Otherwise the offset is added, reduced by the intro for local times.
            timeUS = time - this.mAssetInfo.startTime.getValue();
            if (timeUS < 0) {
                timeUS = 0;
            }

            long startTime = timeUS;
            if (loop) {
                timeUS = offsetTime + (timeUS % ((mAssetInfo.musicDuration.getValue()))) ;
                Log.logInfo("AudioIssue Seek Calc loop ");
            } else {
                long assetStartTime = mAssetInfo.startTime.getValue();
                if (isLocalTime) {
                    offsetTime = offsetTime  - introSeconds;
                }
                timeUS = timeUS + offsetTime;

                Log.logInfo("AudioIssue Seek Calc input:" + time + " start:" + assetStartTime + " timeUS:" + timeUS + " offset:" + offsetTime);
            }

            // The past-intro branch runs when the position or the offset passes the intro, or,
            // with exceptIntro, when the raw position does. Example without loop: time 5,000,000,
            // asset start 1,000,000, offset 0 and intro 2,000,000 give timeUS 4,000,000. That
            // becomes 2,000,000 for the secondary seek, and mElapsedTime 4,000,000.
            if (timeUS > introSeconds || offsetTime > introSeconds || (mAssetInfo.exceptIntro && startTime > introSeconds)) {
                // Position lies past the intro
                if (loop) {
                    if (introSeconds > loopSeconds && mAssetInfo.exceptIntro) {
                        timeUS = timeUS % loopSeconds;
                    } else {
                        // The loop position wraps into the loop range: loopStart 2,000,000,
                        // loopRange 3,000,000 and startTime 7,000,000 give 2,000,000 + 1,000,000 =
                        // 3,000,000. The intro is then subtracted when it is excluded.
                        long loopStart = secondaryTrack.getAssetInfo().loopRange.getStartValue();
                        long loopRange = secondaryTrack.getAssetInfo().loopRange.getDurationValue();
                        timeUS = loopStart + (startTime % loopRange);
                        if (mAssetInfo.exceptIntro) {
                            timeUS = timeUS - introSeconds;
                        }
                    }
                } else {
                    long offset = introSeconds - offsetTime ;
                    timeUS = startTime;
                    if (offset > 0) {
                        timeUS = timeUS - offset;
                    }
                }

                if (timeUS < 0) {
                    timeUS = 0;
                }

                // Local times skip the conversion above and seek the secondary track straight to
                // the trimmed input time.
                if (isLocalTime) {
                    timeUS = time;
                }

                if (secondaryTrack != null) {
                    secondaryTrack.seekTo(timeUS);
                    int introIndex = secondaryTrack.findIntroIndex(timeUS);
                    secondaryTrack.setIntroIndex(introIndex);
                }

                // Elapsed time is reported on the intro-inclusive scale, matching getSecondData,
                // which shifts secondary buffers by the intro duration.
                mElapsedTime = timeUS + mAssetInfo.introRange.getDurationValue();
            } else {
                // Position lies within the intro: restart the secondary track from the beginning
                if (secondaryTrack != null) {
                    secondaryTrack.seekTo(0);
                    secondaryTrack.setLastAudioTime(0);
                    secondaryTrack.setResume();

                    // The intro index comes from the requested position, not from the 0 used for
                    // the secondary seek.
                    int introIndex = secondaryTrack.findIntroIndex(timeUS);
                    secondaryTrack.setIntroIndex(introIndex);
                }

                mElapsedTime = timeUS;
            }

        } else {
            // In single-source mode only audio-only items are converted. The position becomes
            // relative to the asset start unless it is already local, is clamped at 0, is wrapped
            // over musicDuration when looping, and is shifted by the offset. Other items seek to
            // timeUS from the conversion at the top.
            if (isAudioOnly) {
                timeUS = time;

                if (!isLocalTime) {
                    timeUS = time - this.mAssetInfo.startTime.getValue();
                }

                if (timeUS < 0) {
                    timeUS = 0;
                }

                if (loop) {
                    timeUS = mAssetInfo.offsetTime.getValue() + (timeUS % ((mAssetInfo.musicDuration.getValue())));
                } else {
                    timeUS = timeUS + mAssetInfo.offsetTime.getValue();
                }
            }

            primaryTrack.seekTo(timeUS);
            mElapsedTime = timeUS;
        }

        clearBuffer();
    }

    public void setSeekConfirm() {
        if (primaryTrack != null) {
            primaryTrack.setSeekConfirm();
        }

        if (secondaryTrack != null) {
            secondaryTrack.setSeekConfirm();
        }
    }

    /**
     * This scratch state is reset by clearTempBuffer on every seek and loop reset; initAudioItem
     * stamps tempIdentifier with the wall-clock time.
     */
    long tempIdentifier = 0;
    byte[] tempBuffer = null;
    long tempBufferTimeStamp = -1;
    AudioBuffer tempAudioBuffer = null;
    /**
     * Holds a secondary buffer that was peeked and already shifted by the intro duration.
     * Remembering it stops a later peek or poll of the same buffer from shifting it twice.
     */
    private AudioBuffer mShiftedBuffer = null;
    public void clearTempBuffer () {
        tempBuffer = null;
        tempAudioBuffer = null;
        tempBufferTimeStamp = -1;
    }

    /**
     * Reads from the secondary track and moves each buffer's presentation time onto the
     * intro-inclusive scale, saving the decoder time in orgPresentationTime. Example: with an
     * intro of 2,000,000, a buffer at 500,000 is shifted to 2,500,000 by a peek. The following
     * poll returns the same object without adding the intro again.
     */
    public AudioBuffer getSecondData(boolean remove) {
        if (secondaryTrack != null) {
            AudioBuffer bb = null;
            if (remove) {
                bb = secondaryTrack.pollFirst();
            } else {
                bb = secondaryTrack.peekFirst();
            }
            if (bb != null) {
                long offsetTime = mAssetInfo.offsetTime.getValue();
                long intro = mAssetInfo.introRange.getDurationValue();
                long introSeconds = mAssetInfo.introSeconds.getValue();
                if (bb != mShiftedBuffer) {
                    bb.orgPresentationTime = bb.info.presentationTimeUs;
                    bb.info.presentationTimeUs = bb.info.presentationTimeUs + intro;
                }
                mShiftedBuffer = remove ? null : bb;
                mElapsedTime = bb.info.presentationTimeUs;
                // A loop-reset buffer rewinds elapsed time to the asset offset, recomputes the
                // intro index for that position and discards the temp buffers.
                if (bb.isLoopReset) {
                    mElapsedTime = offsetTime;
                    int introIndex = secondaryTrack.findIntroIndex(offsetTime);
                    secondaryTrack.setIntroIndex(introIndex);
                    clearTempBuffer();
                    Log.logInfo("audio LoopReset mElapsedTime:" + mElapsedTime + " timeStamp:" + bb.info.presentationTimeUs + " sum:" + intro);
                }
            }
            return bb;
        }
        return null;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    public int getAudioMode () {
        return audioMode;
    }

    /**
     * Converts the elapsed decoder position to real time through AssetInfo; throws
     * NullPointerException once release or destroy has cleared AssetInfo.
     */
    public long getRealTime() {
        return mAssetInfo.getRealTime(mElapsedTime);
    }

    public void setEnable() {
        if (primaryTrack != null) { primaryTrack.setEnable(); }
        if (secondaryTrack != null) { secondaryTrack.setEnable(); }
    }

    public void setDisable() {
        if (primaryTrack != null) { primaryTrack.setDisable(); }
        if (secondaryTrack != null) { secondaryTrack.setDisable(); }
    }

    /**
     * Marks the music as completed and asks the playing track to prepare its mix buffer from time.
     */
    public void makeLoopBuffer (long time) {
        isCompletedMusic = true;
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                primaryTrack.prepareMixBuffer(time);
            }
        } else {
            if (secondaryTrack != null) {
                secondaryTrack.prepareMixBuffer(time);
            }
        }
    }

    public void printLog() {
        AssetInfo info = null;

        Log.e(TAG, "SetEnable ----- ");
        if (primaryTrack != null) {
            info = primaryTrack.getAssetInfo();
            Log.e(TAG, "primaryTrack ----:");
            Log.i(TAG, "asset info start : " + info.startTime);
            Log.i(TAG, "asset info end : " + info.endTime);
            Log.i(TAG, "asset offsetTime : " + info.offsetTime);
            Log.i(TAG, "asset intro duration : " + info.introRange);
            Log.i(TAG, "asset intro range : " + info.introRange + " / " );
            Log.i(TAG, "asset loop range : " + info.loopRange + " / " );
            Log.i(TAG, "volume : " + info.volume);
            Log.i(TAG, "fade in : " + info.fadeInDuration);
            Log.i(TAG, "fade out : " + info.fadeOutDuration);
            Log.i(TAG, "loop : " + info.loop);
        }

        if (secondaryTrack != null) {
            info = secondaryTrack.getAssetInfo();
            Log.e(TAG, "secondaryTrack ----:");
            Log.i(TAG, "asset info start : " + info.startTime);
            Log.i(TAG, "asset info end : " + info.endTime);
            Log.i(TAG, "asset offsetTime : " + info.offsetTime);
            Log.i(TAG, "asset intro duration : " + info.introRange);
            Log.i(TAG, "asset intro range : " + info.introRange + " / " );
            Log.i(TAG, "asset loop range : " + info.loopRange + " / " );
            Log.i(TAG, "volume : " + info.volume);
            Log.i(TAG, "fade in : " + info.fadeInDuration);
            Log.i(TAG, "fade out : " + info.fadeOutDuration);
            Log.i(TAG, "loop : " + info.loop);
        }
    }

    /**
     * Reports paused when the mode's track is missing, so an uninitialized item reads as paused.
     */
    public boolean isPause() {
        if (audioMode == AUDIO_MODE_DEFAULT) {
            if (primaryTrack != null) {
                return  primaryTrack.isPause();
            }
        } else {
            if (secondaryTrack != null) {
                return secondaryTrack.isPause();
            }
        }
        return true;
    }


    public void setPause(long time) {
        if (primaryTrack != null) { primaryTrack.setPause(time); }
        if (secondaryTrack != null) { secondaryTrack.setPause(time); }
    }

    /**
     * In two-source mode primaryTrack is resumed only while elapsed time is still inside the
     * intro; the secondary track is always resumed.
     */
    public void setResume() {
        if (audioMode == AUDIO_MODE_JBMUSIC) {
            if (primaryTrack != null && mElapsedTime < mAssetInfo.introRange.getDurationValue()) {
                primaryTrack.setResume();
            }

            if (secondaryTrack != null) {
                secondaryTrack.setResume();
            }
        } else {
            if (primaryTrack != null) {
                primaryTrack.setResume();
            }

            if (secondaryTrack != null) {
                secondaryTrack.setResume();
            }
        }
    }

    /**
     * Prefers primaryTrack, then secondaryTrack; 0 means no decoder exists yet.
     */
    public int getSampleRate() {
        if (primaryTrack != null) {
            return primaryTrack.getSampleRate();
        } else if (secondaryTrack != null) {
            return secondaryTrack.getSampleRate();
        }
        return 0;
    }

    public int getChannelCount() {
        if (primaryTrack != null) {
            return primaryTrack.getChannelCount();
        } else if (secondaryTrack != null) {
            return secondaryTrack.getChannelCount();
        }
        return 0;
    }

    public int getItemId() {
        return mId;
    }

    public Uri getPrimaryUri () {
        return primaryUri;
    }

    public Uri getSecondaryUri () {
        return secondaryUri;
    }

    /**
     * Play duration comes only from primaryTrack's AssetInfo, so a two-source item, which
     * initAudioItem gives no primaryTrack, reports 0.
     */
    public long getDuration() {
        if (primaryTrack != null && primaryTrack.getAssetInfo() != null) {
            return primaryTrack.getAssetInfo().getPlayDuration();
        }
        return 0;
    }

    public boolean isAudioOnly() {
        return isAudioOnly;
    }

    /**
     * Position of the last buffer read or sought, on the decoder's scale; getRealTime converts it.
     */
    protected long mElapsedTime = 0;
    /**
     * Converted position from the last seekTo; read compares it with the play length in audio-only
     * mode.
     */
    protected long mOutElapsedTime =0;
    protected int mId;
    protected String TAG = "AudioItem";
    protected int audioMode;
    protected boolean loop;
    protected Context context;
    protected Uri primaryUri;
    protected Uri secondaryUri = null;
    protected AssetFileDescriptor mPrimaryAfd;
    protected AssetFileDescriptor mSecondaryAfd;

    protected JBAudioDecoderSync primaryTrack = null;
    protected JBAudioDecoderSync secondaryTrack = null;

    protected AssetInfo mAssetInfo;

    protected boolean isCompletedMusic = false;

    protected boolean isEncode = false;
    protected boolean isInited = false;
    protected long mFramePerUS = 0;
    protected float mFrameRate = 0;
    protected boolean isAudioOnly = false;
    protected long readCount = 0;

    /**
     * Set by prepare and setPrepare and reported through isPrepared.
     */
    protected boolean mIsPrepared = false;

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public void setPrepare(boolean isPrepare) {
        mIsPrepared = isPrepare;
    }
    public void prepare () {
        prepare(mAssetInfo.startTime);
    }

    /**
     * With fewer than five buffers queued, the playing track is enabled, resumed and sought to the
     * asset offset as a global time. Otherwise it is paused at 0 and keeps its queued buffers.
     * Requires initAudioItem, since getPrimaryTrack is dereferenced without a check.
     */
    public void prepare(Time time) {
        mIsPrepared = true;

        if (getBufferSize() < 5) {
            if (!getPrimaryTrack().isEnabled()) {
                setEnable();
            }

            if (getPrimaryTrack().isPause()) {
                setResume();
            }

            seekTo(mAssetInfo.offsetTime.getValue(), false);
        } else {
            getPrimaryTrack().setPause(0);
        }
    }

    public long getOutElapsedTime() {
        return mOutElapsedTime;
    }
}
