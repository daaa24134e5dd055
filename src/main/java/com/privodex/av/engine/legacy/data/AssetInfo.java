/*
 * Holds the timing, volume, fade and skip settings of one clip and converts positions between the
 * clip's source file and its playback timeline. The constructor copies values from an AssetClip,
 * collects up to two pass ranges, and calls makeSegments. makeSegments cuts the range [0,
 * fileDuration] into the segmentRanges deque by removing each pass range in turn. getPlayDuration,
 * getLocalTimeFrom, findSegmentTime and findPositionToGlobal then walk that deque in order,
 * summing segment lengths to map between a played offset and a file position. Fade helpers turn a
 * frame time into a volume factor, and clone, isEqual and compare copy or compare settings.
 */
package com.privodex.av.engine.legacy.data;

import com.privodex.av.asset.Asset;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class AssetInfo implements Cloneable {

    public static String TAG = AssetInfo.class.getSimpleName();

    public String path = null;

    public Time perFrameDuration = Time.zero();     // per frame duration

    public Time startTime = Time.zero();            // start time
    public Time endTime = Time.zero();              // end time
    public Time fileDuration = Time.zero();         // origin file duration
    public Time playDuration = Time.zero();            // playback duration
    public TimeRange introRange = new TimeRange();  // intro range
    public Time offsetTime = Time.zero();           // offset time
    public TimeRange trackTimeRange = TimeRange.zero(); // track time range

    public TimeRange loopRange = new TimeRange();   // loop time range
    public boolean loop = false;
    public boolean exceptIntro = false;

    public float volume = 1;                // volume
    public float musicVolume = 1;           // volume

    public Asset.Type assetType;
    public float fps;

    public boolean hasAudio = false;

    // Clip trimming(cut)
    public Time cutStart = Time.zero();
    public Time cutEnd = Time.zero();
    public Time cutDuration = Time.zero();
    /**
     * When true, getPosition and getPercent shift positions that lie past cutStart by cutDuration.
     */
    public boolean cutEnabled = false;

    // Mute delay
    public boolean hasFrontDelay = false;
    public boolean hasLastDelay = false;

    /**
     * Both delay ranges start empty. Their durations are added to getPlayDuration only when the
     * matching has*Delay flag is set.
     */
    public TimeRange frontDelayRange = new TimeRange(Time.zero(), Time.zero());
    public TimeRange lastDelayRange = new TimeRange(Time.zero(), Time.zero());

    // Fade duration
    public Time fadeInDuration = new Time();
    public Time fadeOutDuration = new Time();

    // Secondary track
    public boolean mIsSencondaryTrack = false;
    public Time introSeconds = new Time();
    public Time introOffset = Time.zero();
    public Time loopSeconds = new Time();
    public Time musicDuration = new Time();

    /**
     * One played piece of the file timeline. processType records which makeSegments branch
     * produced it: -1 for the initial whole-file range, 0 for a piece on either side of a
     * contained pass range, 1 and 2 for the left or right remainder of a partial overlap, and 4
     * for a segment kept whole. isChecked is false only for the initial range.
     */
    public class SegmentRange {
        public TimeRange segment;
        public boolean isChecked;
        public int processType;

        SegmentRange(TimeRange _segment, boolean _isChecked, int _processType) {
            segment = _segment;
            isChecked = _isChecked;
            processType = _processType;
        }

        /**
         * Returns 0 for a null segment, so the loops that sum durations over the deque need no
         * null check.
         */
        public long getDuration() {

            if (segment != null) {
                return segment.getDurationValue();
            } else {
                return 0;
            }
        }

    }

    /**
     * Ranges in file time that are skipped, in the order the constructor added them (primary, then
     * secondary). makeSegments and the pass-range lookups read them in that order.
     */
    public ArrayList<TimeRange> passRanges = new ArrayList<TimeRange>();

    /**
     * Ordered pieces of the file that are played, rebuilt by makeSegments. As a
     * ConcurrentLinkedDeque it can be modified while being iterated, as checkAndClearSegments
     * does, without a ConcurrentModificationException.
     */
    public ConcurrentLinkedDeque<SegmentRange> segmentRanges;
    /**
     * Subtracted from the clip length in getFadeVolumeByFrameTime. This class never assigns it.
     */
    public long trackSkipPos = 0;

    /**
     * Leaves segmentRanges empty, so until makeSegments runs the segment-based converters fall
     * back: findSegmentTime returns its input and findPositionToGlobal returns 0.
     */
    public AssetInfo() {


        loop = false;
        volume = 1;
        musicVolume = 1;
        path = null;
        passRanges = new ArrayList<TimeRange>();
        segmentRanges = new ConcurrentLinkedDeque<>();

    }

    /**
     * Copies one clip's settings, with endTime set to startTime plus the clip's pass-ranged
     * duration. For index > 0 the delay ranges are re-anchored: the front delay starts at
     * startTime, and the last delay is moved so it ends at endTime. For example, startTime
     * 10_000_000, ranged duration 5_000_000 and a last delay of 1_000_000 give endTime 15_000_000
     * and a last delay starting at 14_000_000.
     */
    public AssetInfo(AssetClip asset, int index) {

        assetType = asset.getAsset().type;
        path = asset.getImagePath();

        fileDuration.setValue(asset.getDuration().getValue());
        startTime.setValue(asset.getNaturalVideoStart().getValue());
        endTime.setValue(startTime.getValue() + asset.getDurationPassRanged().getValue());

        frontDelayRange = asset.getFrontDelayRange().clone();
        hasFrontDelay = asset.hasFrontDelay();
        lastDelayRange = asset.getLastDelayRange().clone();
        hasLastDelay = asset.hasLastDelay();

        fadeInDuration = asset.getFadeInDuration();
        fadeOutDuration = asset.getFadeOutDuration();

        volume = (float) asset.getVolume();
        musicVolume = (float) asset.getBackgroundVolume();
        hasAudio = asset.hasAudio();

        passRanges = new ArrayList<TimeRange>();
        // Only non-null primary and secondary ranges are kept, so passRanges holds zero, one or
        // two entries, primary first.
        PassRange passRange = asset.getPassRange();
        if (passRange != null) {
            if (passRange.getPrimaryRange() != null) {
                passRanges.add(passRange.getPrimaryRange());
            }
            if (passRange.getSecondaryRange() != null) {
                passRanges.add(passRange.getSecondaryRange());
            }
        }

        if (index > 0) {

            // endTime 기준으로 delay time range 보정
            if (hasFrontDelay) {
                frontDelayRange.setStart(new Time(startTime.getValue()));
            }

            endTime.setValue(startTime.getValue() + asset.getDurationPassRanged().getValue());

            // endTime 기준으로 delay time range 보정
            if (hasLastDelay) {
                lastDelayRange.setStart(new Time(endTime.getValue() - lastDelayRange.getDurationValue()));
            }

        }

        // Segments are built last because they read fileDuration and passRanges, which are set
        // above.
        makeSegments();
    }

    /**
     * Starts from Object.clone, then replaces the Time and TimeRange fields with their own clones.
     * The copy gets a new passRanges list that holds the same TimeRange elements. Returns null
     * after logging if cloning is refused.
     */
    @Override
    public AssetInfo clone() {
        try {
            AssetInfo assetInfo = (AssetInfo) super.clone();

            if (path != null) {
                assetInfo.path = new String(path);
            } else {
                assetInfo.path = null;
            }

            assetInfo.startTime = this.startTime.clone();
            assetInfo.endTime = this.endTime.clone();
            assetInfo.fileDuration = this.fileDuration.clone();
            assetInfo.playDuration = this.playDuration.clone();
            assetInfo.introRange = this.introRange.clone();
            assetInfo.offsetTime = this.offsetTime.clone();
            assetInfo.trackTimeRange = this.trackTimeRange.clone();
            assetInfo.loopRange = this.loopRange.clone();

            assetInfo.loop = this.loop;
            assetInfo.volume = this.volume;
            assetInfo.musicVolume = this.musicVolume;
            assetInfo.assetType = this.assetType;
            assetInfo.fps = this.fps;
            assetInfo.perFrameDuration = this.perFrameDuration.clone();

            assetInfo.cutStart = this.cutStart.clone();
            assetInfo.cutEnd = this.cutEnd.clone();
            assetInfo.cutDuration = this.cutDuration.clone();
            assetInfo.cutEnabled = this.cutEnabled;

            assetInfo.hasFrontDelay = this.hasFrontDelay;
            assetInfo.hasLastDelay = this.hasLastDelay;

            assetInfo.frontDelayRange = this.frontDelayRange;
            assetInfo.lastDelayRange = this.lastDelayRange;

            assetInfo.fadeInDuration = this.fadeInDuration.clone();
            assetInfo.fadeOutDuration = this.fadeOutDuration.clone();

            assetInfo.passRanges = new ArrayList<>();

            // A null source list leaves the copy with an empty list rather than null.
            if (Objects.nonNull(this.passRanges)) {
                assetInfo.passRanges.addAll(this.passRanges);
            }

            assetInfo.mIsSencondaryTrack = this.mIsSencondaryTrack;
            assetInfo.introSeconds = this.introSeconds.clone();
            assetInfo.introOffset = this.introOffset.clone();
            assetInfo.musicDuration = this.musicDuration.clone();
            assetInfo.loopSeconds = this.loopSeconds.clone();

            return assetInfo;

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            Log.e(TAG, "clone Not Support");
            return null;
        }
    }

    /**
     * Collects the compared settings under fixed string keys. isEqual casts the other map's value
     * by the type found in this map, so each key must hold the same value type in both maps.
     */
    public OptionMap getOptionMap() {

        OptionMap paramMap = new OptionMap();
        paramMap.put("startTimeUS", startTime);
        paramMap.put("endTimeUS", endTime);
        paramMap.put("fileDuration", fileDuration);
        paramMap.put("playDuration", playDuration);
        paramMap.put("introRange", introRange);
        paramMap.put("offsetTime", offsetTime);
        paramMap.put("trackTimeRange", trackTimeRange);
        paramMap.put("loopRange", loopRange);
        paramMap.put("loop", loop);
        paramMap.put("volume", volume);
        paramMap.put("musicVolume", musicVolume);
        paramMap.put("assetType", assetType);
        paramMap.put("fps", fps);
        paramMap.put("perFrameDuration", perFrameDuration);

        paramMap.put("cutStart", cutStart);
        paramMap.put("cutEnd", cutEnd);
        paramMap.put("cutDuration", cutDuration);
        paramMap.put("cutEnabled", cutEnabled);

        paramMap.put("hasFrontDelay", hasFrontDelay);
        paramMap.put("hasLastDelay", hasLastDelay);

        paramMap.put("frontDelayRange", frontDelayRange);
        paramMap.put("lastDelayRange", lastDelayRange);

        paramMap.put("fadeInDuration", fadeInDuration);
        paramMap.put("fadeOutDuration", fadeOutDuration);

        paramMap.put("mIsSencondaryTrack", mIsSencondaryTrack);
        paramMap.put("introSeconds", introSeconds);
        paramMap.put("introOffset", introOffset);
        paramMap.put("musicDuration", musicDuration);
        paramMap.put("loopSeconds", loopSeconds);

        paramMap.put("passRanges", passRanges);

        return paramMap;
    }

    /**
     * Walks this object's option map key by key. It compares Time values by getValue, TimeRange
     * values by start and end, the passRanges list element by element, and volume and musicVolume
     * as floats; entries of other types are not compared. The AtomicBoolean lets the lambda record
     * a mismatch, and once it is false the remaining keys are skipped.
     */
    public boolean isEqual(AssetInfo assetInfo) {

        AtomicBoolean isEqual = new AtomicBoolean(true);

        OptionMap originParams = getOptionMap();
        OptionMap newParams = assetInfo.getOptionMap();

        originParams.forEach((key, value) -> {
            if (isEqual.get()) {
                if (value instanceof Time) {
                    Time originParam = (Time) value;
                    Time newParam = (Time) newParams.get(key);
                    if (originParam.getValue() != newParam.getValue()) {
                        isEqual.set(false);
                    }

                } else if (value instanceof TimeRange) {
                    TimeRange originParam = (TimeRange) value;
                    TimeRange newParam = (TimeRange) newParams.get(key);
                    if (originParam.getStartValue() != newParam.getStartValue() || originParam.getEndValue() != newParam.getEndValue()) {
                        isEqual.set(false);
                    }

                } else if (value instanceof ArrayList) {
                    ArrayList<TimeRange> originParam = (ArrayList) value;
                    ArrayList<TimeRange> newParam = (ArrayList) newParams.get(key);
                    // Lists of different length differ. Otherwise ranges are matched by index, so
                    // the same ranges in another order count as different.
                    if (originParam.size() != newParam.size()) {
                        isEqual.set(false);
                    } else {
                        for (int index = 0; index < originParam.size(); index++) {
                            TimeRange originTime = originParam.get(index);
                            TimeRange newTime = newParam.get(index);
                            if (originTime.getStartValue() != newTime.getStartValue() || originTime.getEndValue() != newTime.getEndValue()) {
                                isEqual.set(false);
                            }
                        }
                    }

                } else if (key.equals("volume")) {
                    // Volumes are compared with exact float equality.
                    float originParam = (float) value;
                    float newParam = (float) newParams.get(key);
                    if (originParam != newParam) {
                        isEqual.set(false);
                    }

                } else if (key.equals("musicVolume")) {
                    float originParam = (float) value;
                    float newParam = (float) newParams.get(key);
                    if (originParam != newParam) {
                        isEqual.set(false);
                    }
                }
            }
        });

        return isEqual.get();
    }

    public void setIsSecondaryTrack(boolean isSecondary) {
        this.mIsSencondaryTrack = isSecondary;
    }

    public boolean getIsSecondaryTrack() {
        return this.mIsSencondaryTrack;
    }


    public TimeRange calculateSegmentRanges(Long position) {

        ArrayList<TimeRange> startdata = new ArrayList<>();
        for (SegmentRange segmentRange : segmentRanges) {
            if (segmentRange.segment.getLower() < position && segmentRange.segment.getUpper() > position) {
                // 구간을 분리해야되는 상황
                Log.e(TAG, "segmentCheck :" + position + " contains " + segmentRange.segment.getLower());
            }
        }

        for (int i = 0; i < startdata.size(); i++) {

        }

        return null;
    }


    /**
     * Finds the first pass range that strictly contains position (both bounds excluded) and
     * extends it through the following ranges that overlap it. Returns null when no range contains
     * position or passRanges is null.
     */
    public TimeRange calculatePassRanges(long position) {

        if (Objects.nonNull(passRanges)) {

            // 구간을 검색하여 해당 구간이 있다면 해당 구간은 Skip한다.
            for (int i = 0; i < passRanges.size(); i++) {
                TimeRange passRange = passRanges.get(i);
                if (passRange.getLower() < position && passRange.getUpper() > position) {
                    //Global range 에 포함된 구간은 PASS 구간포함이다.
                    return findLastPassRange(i, passRange);

                }
            }
        }
        return null;
    }

    /**
     * Walks the ranges after passIndex in list order. A range ending before the current upper
     * bound is skipped, a range starting after that bound stops the walk, and an overlapping range
     * becomes the current one. For example, current [2,5] followed by [4,8] and [9,10] yields
     * [4,8], then stops at [9,10] because 8 < 9. The result is a single list element, not a merged
     * range.
     */
    public TimeRange findLastPassRange(int passIndex, TimeRange passRange) {

        for (int i = passIndex + 1; i < this.passRanges.size(); i++) {

            TimeRange nextRange = this.passRanges.get(i);

            if (passRange.getUpper() > nextRange.getUpper()) {
                continue;
            } else if (passRange.getUpper() < nextRange.getLower()) {
                return passRange;
            } else { //getUpper <= nextRange.getUpper()
                passRange = nextRange;
            }
        }

        return passRange;
    }

    /**
     * Maps a file position to timeline time: startTime plus the played length before that
     * position, as computed by findPositionToGlobal.
     */
    public long getRealTime(long time) {
        return startTime.getValue() + findPositionToGlobal(time);
    }


    public long passCheckTime(long time, int passIndex) {

        TimeRange passRange = calculatePassRanges(time);
        if (Objects.isNull(passRange) || passIndex >= passRanges.size()) {

            return time;
        } else {
            return time;
        }
    }


    /**
     * Played length is the sum of segment durations plus the front and last delay durations when
     * their flags are set, and the result is also stored in playDuration. For example, a file of
     * 10 with pass range [2,3] gives segments of 2 and 7, so 9; a front delay of 1 makes it 10.
     */
    public long getPlayDuration() {

        long playTime = 0;

        if (this.segmentRanges.size() > 0) {
            for (SegmentRange segmentRange : this.segmentRanges) {
                playTime += segmentRange.getDuration();
            }

        }

        if (hasFrontDelay) {

            long priority = 0L;

            priority = frontDelayRange.getDurationValue();
            playTime += priority;

        }

        if (hasLastDelay) {

            long priority = 0L;

            priority = lastDelayRange.getDurationValue();
            playTime += priority;

        }

        playDuration = new Time(playTime);

        return playDuration.getValue();
    }


    /**
     * Starts from one segment covering [0, fileDuration] and builds a new deque for each pass
     * range in list order. A segment containing the range is split into the parts before and after
     * it. A segment overlapping only the range's start keeps its left part, and one overlapping
     * only its end keeps its right part. A segment otherwise reaching outside the range is kept
     * whole, and a segment inside the range is dropped. Zero-length pieces are never added. For
     * example, fileDuration 10 with passes [2,3] then [5,6] gives [0,2], [3,5] and [6,10].
     */
    public void makeSegments() {

        segmentRanges = new ConcurrentLinkedDeque<>();


        TimeRange start = new TimeRange(0L, fileDuration.getValue(), 0);
        segmentRanges.add(new SegmentRange(start, false, -1));

        // 구간을 검색하여 해당 구간이 있다면 해당 구간은 Skip한다.
        if (Objects.nonNull(passRanges) && passRanges.size() > 0) {

            for (TimeRange pivotItem : passRanges) {

                long from = pivotItem.getLower();
                long to = pivotItem.getUpper();

                ConcurrentLinkedDeque<SegmentRange> newSegmentRanges = new ConcurrentLinkedDeque<>();


                for (SegmentRange item : segmentRanges) {

                    TimeRange segmentItem = item.segment;
                    // Null segments are skipped, and so are left out of the new deque.
                    if (Objects.isNull(segmentItem)) continue;

                    // 구간이 겹치는 상황
                    if (segmentItem.contains(pivotItem)) {

                        TimeRange fromChild = new TimeRange(segmentItem.getLower(), from, 0);
                        TimeRange toChild = new TimeRange(to, segmentItem.getUpper(), 0);

                        if (fromChild.getLower() != fromChild.getUpper()) {
                            newSegmentRanges.add(new SegmentRange(fromChild, true, 0));
                        }

                        if (toChild.getLower() != toChild.getUpper()) {
                            newSegmentRanges.add(new SegmentRange(toChild, true, 0));
                        }

                    } else if (segmentItem.getLower() < from && segmentItem.getUpper() > from && segmentItem.getUpper() < to) {

                        TimeRange fromChild = new TimeRange(segmentItem.getLower(), from, 0);

                        if (fromChild.getLower() != fromChild.getUpper()) {
                            newSegmentRanges.add(new SegmentRange(fromChild, true, 1));
                        }

                    } else if (segmentItem.getLower() < to && segmentItem.getUpper() > to && segmentItem.getLower() > from) {

                        TimeRange toChild = new TimeRange(to, segmentItem.getUpper(), 0);

                        if (toChild.getLower() != toChild.getUpper()) {
                            newSegmentRanges.add(new SegmentRange(toChild, true, 2));
                        }


                    }
                    // 부분 겹침 상태
                    else if (segmentItem.getLower() < from || segmentItem.getUpper() > to) {
                        newSegmentRanges.add(new SegmentRange(segmentItem, true, 4));

                    }

                }

                checkAndClearSegments(from, to);

                // The rebuilt deque replaces the old one before the next pass range, so later
                // ranges cut the pieces left by earlier ones.
                segmentRanges = newSegmentRanges;

                // Logs every segment at error level after each pass range.
                debugSegments();
            }

        }
    }

    /**
     * Removes from the current deque each segment lying strictly inside (from, to). A segment
     * touching from or to is kept.
     */
    public void checkAndClearSegments(long from, long to) {

        for (SegmentRange segmentRange : segmentRanges) {

            TimeRange timeRange = segmentRange.segment;
            if (timeRange.getLower() > from && timeRange.getUpper() < to) {
                segmentRanges.remove(segmentRange);
            }
        }

    }

    /**
     * Converts timeline time to a file position. The offset from startTime, less the front delay
     * when set and floored at 0, goes through findSegmentTime while it is below the summed segment
     * length. Offsets at or past that total return the end of the last segment. Times before
     * startTime give the first segment's start, or 0 if the last segment ends at 0 or none exist.
     * For example, startTime 100, segments [0,2] and [3,10], and globalTime 104 give offset 4,
     * which lands 2 into [3,10], so 5.
     */
    public long getLocalTimeFrom(long globalTime) {

        long position = 0;

        if (globalTime >= this.startTime.getValue()) {

            position = globalTime - this.startTime.getValue();

            if (hasFrontDelay) {

                position -= this.frontDelayRange.getDuration().getValue();
                if (position < 0) position = 0;
            }

            if (position < getSegmentsDuration()) {
                // from, to 구간 검색및 보정후 리턴는 구간보정후 리턴
                // like. 4초에서  2초,3초구간은 스킵이여야됨
                position = findSegmentTime(position);
            } else {
                // 마지막 시간 리턴
                position = findLastTime();
            }


        } else {
            // 이전구간 이라면 처음시간을 리턴한다.
            if (0 < findLastTime()) {
                // from, to 구간 검색및 보정후 리턴는 구간보정후 리턴
                // like. 4초에서  2초,3초구간은 스킵이여야됨
                position = findSegmentTime(0);
            }
        }

        return position;
    }

    /**
     * Returns the start of the first segment, or 0 when there are none. An exception while reading
     * is printed and 0 is returned.
     */
    public long findFirstTime() {

        long time = 0;

        if (segmentRanges != null && segmentRanges.size() > 0) {
            try {
                TimeRange segment = segmentRanges.getFirst().segment;
                time = segment.getStartValue();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Returns the end of the last segment, or 0 when there are none. Exceptions are swallowed and
     * give 0.
     */
    public long findLastTime() {

        long time = 0;

        if (segmentRanges != null && segmentRanges.size() > 0) {
            try {
                TimeRange segment = segmentRanges.getLast().segment;
                time = segment.getEndValue();

            } catch (Exception ex) {
            }
        }

        return time;
    }

    /**
     * Total played length of the segments without delays. Returns 0 for a null or empty deque.
     */
    private long getSegmentsDuration() {
        long total = 0;
        if (segmentRanges != null) {
            for (SegmentRange item : segmentRanges) {
                total += item.getDuration();
            }
        }
        return total;
    }

    /**
     * 스킵구간을 보정하여 시간을 리턴한다.
     */
    public long findSegmentTime(long position) {
        // Adds segment durations until the running total reaches position, then returns that
        // segment's lower bound plus the part of position past the previous total. A position
        // beyond all segments gives 0, and an empty or null deque returns position unchanged.
        // Because the test is >=, a position on a boundary maps to the end of the earlier segment:
        // 2 with [0,2] and [3,10] gives 2, not 3.
        long time = position;
        long duration = 0;


        if (segmentRanges != null && segmentRanges.size() > 0) {

            for (SegmentRange item : segmentRanges) {

                duration += item.getDuration();
                if (duration >= position) {
                    time = item.segment.getLower() + (position - (duration - item.getDuration()));
                    return time;
                }

            }

            // 포함되는 구간이 없으면 0
            time = 0;
        }
        return time;
    }

    /**
     * Inverse of findSegmentTime: returns the played length before position by summing whole
     * segments until one contains position, then adding the offset within it. Segments are built
     * first if the deque is null. Returns -1 when no segment contains position and 0 when the
     * deque is empty. For example, segments [0,2] and [3,10] with position 5 give 2 + (5 - 3) = 4.
     */
    public long findPositionToGlobal(long position) {

        long time = 0;
        if (this.segmentRanges == null) {
            makeSegments();
        }
        if (this.segmentRanges != null && this.segmentRanges.size() > 0) {

            for (SegmentRange item : this.segmentRanges) {
                TimeRange segment = item.segment;
                if (segment.contains(new Time(position))) {
                    return time + (position - segment.getLower());
                } else {
                    time += item.getDuration();
                }

            }

            return -1;

        }
        return time;
    }

    /**
     * Maps a fraction of the played length to a position: percent times getPlayDuration plus
     * offsetTime. When cutting is enabled and the result passes cutStart, it is shifted forward by
     * cutDuration. For example, play duration 10, percent 0.5, offset 0 and a cut from 3 lasting 2
     * give 5 + 2 = 7. Calling getPlayDuration also updates playDuration.
     */
    public long getPosition(double percent) {

        double pos = (getPlayDuration() * percent) + offsetTime.value.longValue();

        if (cutEnabled) {
            if (pos > cutStart.value.longValue()) {
                pos += cutDuration.value.longValue();
            }
        }

        return (long) pos;
    }

    /**
     * Inverse of getPosition: removes offsetTime, and cutDuration when cutting is enabled and
     * position is past cutStart, then divides by getPlayDuration. Position 7 in the example above
     * gives (7 - 2) / 10 = 0.5. A zero play duration yields an infinite or NaN double.
     */
    public double getPercent(long position) {

        long pos_temp = (position - offsetTime.value);

        if (cutEnabled) {
            if (position > cutStart.value.longValue()) {
                pos_temp -= cutDuration.value.longValue();
            }
        }

        return (double) pos_temp / (double) getPlayDuration();
    }

    public void setTimeRange(TimeRange time_range) {
        startTime = time_range.getStart();
        endTime = time_range.getEnd();
    }

    /**
     * Passes startTime and the length endTime - startTime to the TimeRange constructor.
     * AssetInfoGroup sorts by this range's start and sums its duration.
     */
    public TimeRange getTimeRange() {

        Time tmp_start = startTime;
        Time tmp_end = endTime.subtract(tmp_start);

        return new TimeRange(tmp_start, tmp_end);
    }


    /**
     * Logs each segment's index, bounds and processType at error level.
     */
    public void debugSegments() {

        Iterator<SegmentRange> iterator = segmentRanges.iterator();
        ArrayList<TimeRange> list = new ArrayList<>();
        int i = 0;
        while (iterator.hasNext()) {
            SegmentRange next = iterator.next();
            TimeRange timeRange = next.segment;
            Log.e(TAG, "AddAudioItem segments index :" + i + " [ " + timeRange.getLower() + ", " + timeRange.getUpper() + ", " + next.processType + " ]");
            i++;
        }
    }

    /**
     * 미리보기 페이드 볼륨 계산
     *
     * @param position preview 시점
     * @param frame    클립의 globlat time
     * @return fade in/out 에 의한 볼륨 비율
     */
    public float getFadeVolume(long position, long frame) {

        // Computes separate fade-in and fade-out factors from the frame's timeline time, clamps
        // each, and returns the smaller one. Fade-in rises linearly over fadeInDuration from
        // startTime. Fade-out falls linearly and reaches 0 when frame plus interval equals
        // endTime. For example, with endTime 10_000_000, fade-out 2_000_000 and frame 8_767_800:
        // (9_000_000 - 8_000_000) / 2_000_000 = 0.5, giving 0.5.
        double fadeInVolumeRate = 1.0;
        double fadeOutVolumeRate = 1.0;

        // interval 만큼 더 일찍 페이드 아웃이 적용되도록 처리함
        long interval = 232200L;

        if (mIsSencondaryTrack) {

            if (frame <= (startTime.getValue() + fadeInDuration.getValue())) {

                // Elapsed time here includes the intro range's duration, so the rate is already
                // above 0 at startTime when that range is non-empty.
                fadeInVolumeRate = ((double) (frame + introRange.getDuration().getValue() - startTime.getValue())) / fadeInDuration.getValue();
            }

            // With a zero fadeOutDuration, any frame where frame + interval reaches endTime gives
            // 1 - x/0.0, which is -Infinity. The clamp below sets that to 0, so the volume drops
            // straight to 0. The same holds in the primary-track branch.
            if ((frame + interval) < (endTime.getValue() - fadeOutDuration.getValue())) {
                fadeOutVolumeRate = 1;
            } else {
                fadeOutVolumeRate = 1 - (((double) ((frame + interval) - (endTime.getValue() - fadeOutDuration.getValue()))) / (double) (fadeOutDuration.getValue()));
            }

        } else {

            if (fadeInDuration.getValue() > 0 && frame <= (startTime.getValue() + fadeInDuration.getValue())) {

                fadeInVolumeRate = ((double) (frame - startTime.getValue())) / fadeInDuration.getValue();
            }

            if ((frame + interval) < (endTime.getValue() - fadeOutDuration.getValue())) {

                fadeOutVolumeRate = 1;
            } else {
                fadeOutVolumeRate = 1 - (((double) ((frame + interval) - (endTime.getValue() - fadeOutDuration.getValue()))) / (double) (fadeOutDuration.getValue()));
            }

        }

        // Each rate is clamped to [0,1] and the quieter one wins. A 0.0/0.0 NaN would fail both
        // comparisons and pass through Math.min.
        fadeInVolumeRate = fadeInVolumeRate > 1 ? 1 : (fadeInVolumeRate < 0 ? 0 : fadeInVolumeRate);
        fadeOutVolumeRate = fadeOutVolumeRate > 1 ? 1 : (fadeOutVolumeRate < 0 ? 0 : fadeOutVolumeRate);

        return (float) Math.min(fadeInVolumeRate, fadeOutVolumeRate);
    }

    /**
     * 미리보기 페이드 볼륨 계산
     *
     * @param position  preview 시점
     * @param frameTime 클립의 globlat time
     * @return fade in/out 에 의한 볼륨 비율
     */
    public float getFadeVolumeByFrameTime(long position, long frameTime) {

        // Same fade shape as getFadeVolume, but frameTime is measured from the clip start. The
        // clip length is endTime - startTime less trackSkipPos, and the fade-out uses a fixed lead
        // of 23220. For example, clip length 10_000_000, fade-out 1_000_000 and frameTime
        // 9_476_780 give (9_500_000 - 9_000_000) / 1_000_000 = 0.5, so 0.5.
        double fadeInVolumeRate = 1.0;
        double fadeOutVolumeRate = 1.0;

        long clipDuration = ((endTime.value - startTime.value) - trackSkipPos);
        // These locals shadow the Time fields of the same names and hold their raw values.
        long fadeOutDuration = this.fadeOutDuration.value;
        long fadeInDuration = this.fadeInDuration.value;


        if (fadeInDuration > 0 && frameTime <= fadeInDuration) {
            fadeInVolumeRate = ((double) (frameTime)) / fadeInDuration;
        }

        if ((frameTime + 23220) >= (clipDuration - fadeOutDuration)) {
            fadeOutVolumeRate = 1 - (((double) ((frameTime + 23220) - (clipDuration - fadeOutDuration))) / (double) (fadeOutDuration));
        }

        fadeInVolumeRate = fadeInVolumeRate > 1 ? 1 : (fadeInVolumeRate < 0 ? 0 : fadeInVolumeRate);
        fadeOutVolumeRate = fadeOutVolumeRate > 1 ? 1 : (fadeOutVolumeRate < 0 ? 0 : fadeOutVolumeRate);

        return (float) Math.min(fadeInVolumeRate, fadeOutVolumeRate);
    }

    /**
     * 페이드 상태를 확인
     *
     * @param position 현재 미디어 진행 시간
     * @return 미디어가 페이드 상태인지 일반 상태인지 확인
     */
    public boolean isInFadeDuration(long position) {
        // Bounds are included. The check is also true for any position before startTime or after
        // endTime, and with both durations 0 it is true exactly at and outside those ends.
        return (position <= (startTime.getValue() + fadeInDuration.getValue()) || position >= (endTime.getValue() - fadeOutDuration.getValue()));
    }

    /**
     * 클립의 설정 값들이 일치하는지 비교
     *
     * @param assetInfo 비교 대상 클립
     * @return 설정 값 비교 결과
     */
    public boolean compare(AssetInfo assetInfo) {

        // Compares start, end and offset times, the loop flag, the intro and loop ranges, and pass
        // ranges by index. Unlike isEqual, it ignores volumes, fades, delays and cut settings.
        if (this.startTime.getValue() != assetInfo.startTime.getValue()) return false;
        if (this.endTime.getValue() != assetInfo.endTime.getValue()) return false;
        if (this.offsetTime.getValue() != assetInfo.offsetTime.getValue()) return false;
        if (this.loop != assetInfo.loop) return false;
        if (this.introRange.getStartValue() != assetInfo.introRange.getStartValue() || this.introRange.getEndValue() != assetInfo.introRange.getEndValue()) {
            return false;
        }
        if (this.loopRange.getStartValue() != assetInfo.loopRange.getStartValue() || this.loopRange.getEndValue() != assetInfo.loopRange.getEndValue()) {
            return false;
        }

        if (this.passRanges.size() != assetInfo.passRanges.size()) {
            return false;
        } else {

            for (int i = 0; i < this.passRanges.size(); i++) {
                TimeRange originTimeRange = this.passRanges.get(i);
                TimeRange assetTimeRange = assetInfo.passRanges.get(i);
                if (originTimeRange.getStartValue() != assetTimeRange.getStartValue() || originTimeRange.getEndValue() != assetTimeRange.getEndValue()) {
                    return false;
                }
            }
        }

        return true;
    }

    public long getSeekPositionFromGlobalLoop(long position) {
        return 0;
    }

}
