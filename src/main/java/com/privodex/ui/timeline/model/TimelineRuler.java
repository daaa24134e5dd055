/*
 * Converts between track time, frame indices and on-screen points for a timeline, and also picks
 * the zoom level. The zoom is a divisor: the number of frame indices that one thumbnail width
 * covers. A point is thumbnail width × per-second index count × seconds ÷ divisor, so every
 * length, thumbnail lookup and ruler label depends on the current divisor. setTrack fills the
 * divisor from the track, using defaults for the first track and a re-clamp after that, and the
 * zoom setters keep it between a minimum and a maximum. TRIM and SPLIT size the divisor so the
 * whole duration fits the screen width, while NORMAL sizes it by track length. A track must be set
 * before calling any method that reads mTrack.
 */
package com.privodex.ui.timeline.model;

import com.privodex.GR;
import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.AVFeature;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class TimelineRuler {

    private static final String TAG = TimelineRuler.class.getSimpleName();

    /**
     * Number of frame indices per second; seconds and thumbnail counts convert through it, and at
     * divisor 1 one thumbnail width holds exactly one index.
     */
    private double defaultFramePerSecond() {
        return AVFeature.defaultIndexCount();
    }

    /**
     * Candidate tick spacings in frame indices, in ascending order; getScaleFrameUnit snaps to
     * them while the divisor is at most the per-second count.
     */
    private List<Integer> defaultStandardFrameUnits() {
        List<Integer> standards = new ArrayList<Integer>();

        standards.add(1);
        standards.add(2);
        standards.add(3);
        standards.add(5);
        standards.add(10);
        standards.add(15);
        standards.add(30);

        return standards;
    }

    /**
     * Candidate tick spacings in seconds, in ascending order; getScaleSecondUnit multiplies them
     * by powers of the per-second count before snapping.
     */
    private List<Integer> defaultStandardSecondUnits() {
        List<Integer> standards = new ArrayList<Integer>();

        standards.add(1);
        standards.add(2);
        standards.add(3);
        standards.add(5);
        standards.add(10);
        standards.add(20);
        standards.add(30);
        standards.add(60);

        return standards;
    }

    private double defaultThumbnailCount(double second){
        return second * defaultFramePerSecond();
    }

    private double defaultSecond(double thumbnailCount){
        return thumbnailCount / defaultFramePerSecond();
    }

    /**
     * The maximum divisor is chosen so that the whole track spans this many thumbnail widths when
     * fully zoomed out.
     */
    private double defaultMinimumLengthThumbnailIndex(){
        return 6;
    }

    private double defaultThumbnailWidth(){
        return GR.dimen(R.dimen.av_timeline_thumbnail_width);
    }

    private double defaultThumbnailHeight(){
        return GR.dimen(R.dimen.av_timeline_thumbnail_height);
    }

    /**
     * A fixed 30 per second, used only by the text labels in getScaleUnit(int) and independent of
     * defaultFramePerSecond.
     */
    public int getMaxFrameCountInOneSecond() {
        return 30;
    }

    /**
     * Picks the starting NORMAL divisor from the duration. Up to 120 s the track is made 20
     * thumbnail widths long: 60 s gives 60×count÷20 = 3×count and a length of 20 widths. Below 300
     * s the formula works out to 10×count, one thumbnail per 10 s. From 300 s on it works out to
     * 60×count, one thumbnail per 60 s.
     */
    private double defaultStandardDivisor(double totalSecond) {

        if (totalSecond <= 120) {
            return defaultThumbnailCount(totalSecond) / 20;

        } else if (totalSecond < 300) {
            return defaultThumbnailCount(totalSecond) / ((totalSecond / 60) * 6);

        } else {
            return defaultThumbnailCount(totalSecond) / (totalSecond / 60);
        }

    }

    // -------------------------------------------------------------------------------------------------
    // TimelineRuler.Type
    // -------------------------------------------------------------------------------------------------

    public enum Type {
        NORMAL, TRIM, SPLIT,
    }

    // -------------------------------------------------------------------------------------------------
    // Properties
    // -------------------------------------------------------------------------------------------------

    private Type mType;
    /**
     * Source of durations and clips; it is null until setTrack, and most length, divisor and
     * lookup methods read it.
     */
    private MultiTrack mTrack;

    private double mThumbnailWidth;
    private double mThumbnailHeight;
    /**
     * Current zoom in frame indices per thumbnail width; the setters keep it between
     * mMinimumDivisor and mMaximumDivisor, and a larger value means zoomed out.
     */
    private double mScaleDivisor;
    private double mMinimumDivisor;
    private double mMaximumDivisor;
    /**
     * Points per second at divisor 1, fixed at construction as thumbnail width × per-second count.
     */
    private double mPointPerSecond;

    // -------------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------------

    // constructor
    public TimelineRuler(Type type) {

        this.mType = type;

        // Divisors start at 1 so point conversions work before any track is set.
        mScaleDivisor = 1;
        mMinimumDivisor = 1;
        mMaximumDivisor = 1;

        mThumbnailWidth = defaultThumbnailWidth();
        mThumbnailHeight = defaultThumbnailHeight();

        mPointPerSecond = mThumbnailWidth * defaultFramePerSecond();

    }

    // -------------------------------------------------------------------------------------------------
    // Setter
    // -------------------------------------------------------------------------------------------------

    // trackinfo 지정시 호출
    public void setDefaultDivisor() {

        // Chooses the starting zoom; it needs mTrack, which setTrack assigns before calling here.
        if(mType == Type.TRIM || mType == Type.SPLIT) {
            setTrimCutSplitDivisor();
        }

        else {
            double totalSecond = mTrack.getTrackEndSecondsPassRanged();

            double maxThumbnailCount = defaultThumbnailCount(totalSecond);
            // At this maximum the track spans 6 thumbnail widths. A zero-length track gives 0
            // here, which the Math.max below lifts to 1.
            double maximumDivisor = maxThumbnailCount / defaultMinimumLengthThumbnailIndex();
            double minimumDivisor = 1;

            mMinimumDivisor = minimumDivisor;
            mMaximumDivisor = Math.max(minimumDivisor, maximumDivisor);

            // The duration-based divisor is clamped into [min, max]. For example, a 600 s track
            // gives a maximum of 600×count÷6 = 100×count and a standard of 60×count, which lies in
            // range and is kept.
            double standardDivisor = defaultStandardDivisor(totalSecond);

            // Minimum 설정 값보다 작은 경우
            if (standardDivisor < mMinimumDivisor) {
                mScaleDivisor = mMinimumDivisor;
            }
            // Maximum 설정 값보다 큰 경우
            else if (standardDivisor > mMaximumDivisor) {
                mScaleDivisor = mMaximumDivisor;
            }
            // 정상 범위내의 경우
            else {
                mScaleDivisor = standardDivisor;
            }

        }

    }

    /**
     * Fits the whole duration into the screen width minus both side margins, and zooms fully out
     * to that fit.
     */
    public void setTrimCutSplitDivisor() {

        // Reset first because getPointFromSecond divides by the current divisor; this makes
        // totalPoint the length at divisor 1.
        mScaleDivisor = 1;

        double totalPoint = getPointFromSecond(mTrack.getTotalDuration().getSeconds());
        int width = GlobalFeature.getScreenSize().width - getMarginLength() * 2;

        // Example: 3000 points at divisor 1 across 1000 visible points gives 3. A duration already
        // narrower than the width gives a value below 1, which the maximum raises to 1.
        double scaleDivisor = totalPoint / width;

        mMinimumDivisor = 1;
        mMaximumDivisor = Math.max(1, scaleDivisor);
        mScaleDivisor = mMaximumDivisor;

    }

    // divisor 를 minimum ~ maximum 범위로 제한하여 설정
    public void changeScaleDivisor(double divisor) {

        // The bounds come from the most recent setDefaultDivisor, setTrimCutSplitDivisor or
        // refreshDivisor.
        if(divisor < this.mMinimumDivisor) {
            mScaleDivisor = mMinimumDivisor;
        }
        else if(divisor > this.mMaximumDivisor) {
            mScaleDivisor = mMaximumDivisor;
        }
        else {
            mScaleDivisor = divisor;
        }

    }

    public void changeScaleFromScaleFactor(double factor) {
        // A factor above 1 shrinks the divisor and zooms in: divisor 8 with factor 2 becomes 4
        // before clamping. With a positive divisor, a zero factor gives infinity and lands on the
        // maximum, and a negative factor lands on the minimum.
        double divisor = mScaleDivisor / factor;
        changeScaleDivisor(divisor);
    }

    public void changeType(Type type) {
        // Only stores the type; the bounds and divisor keep their old values until refreshDivisor
        // or setTrack recomputes them.
        mType = type;
    }

    /**
     * Recomputes the bounds for the current track but keeps the current zoom, moving it only when
     * it now falls outside them. TRIM and SPLIT instead reset to the fitted divisor.
     */
    public void refreshDivisor() {

        if(mType == Type.TRIM || mType == Type.SPLIT) {
            setTrimCutSplitDivisor();
        }

        else {
            double totalSecond = mTrack.getTrackEndSecondsPassRanged();

            double maxThumbnailCount = defaultThumbnailCount(totalSecond);
            double maximumDivisor = maxThumbnailCount / defaultMinimumLengthThumbnailIndex();

            // A track with no length gives 0 here, and the bounds and divisor are then left
            // unchanged.
            if(maximumDivisor > 0) {

                double minimumDivisor = 1;

                mMinimumDivisor = minimumDivisor;
                mMaximumDivisor = Math.max(minimumDivisor, maximumDivisor);

                // Minimum 설정 값보다 작은 경우
                if (mScaleDivisor < mMinimumDivisor) {
                    mScaleDivisor = mMinimumDivisor;
                }
                // Maximum 설정 값보다 큰 경우
                else if (mScaleDivisor > mMaximumDivisor) {
                    mScaleDivisor = mMaximumDivisor;
                }

            }
        }
    }

    public double getSecondFromPassedSecond(double passedSecond) {
        return 0;
    }

    public void setTrack(MultiTrack track) {

        // The previous track decides the path. Setting a track where none was set gets the default
        // zoom, while a replacement keeps the zoom via refreshDivisor. Passing null clears the
        // track without touching the divisor, so the next track gets defaults again.
        boolean initialized = (mTrack != null ? true : false);

        mTrack = track;

        if(track != null) {
            if(!initialized) {
                // 최초 설정 track일때만
                setDefaultDivisor();
            }
            else {
                refreshDivisor();
            }
        }

    }

    // -------------------------------------------------------------------------------------------------
    // Getter
    // -------------------------------------------------------------------------------------------------

    // 타입 가져오기
    public Type getType() {
        return mType;
    }

    // track 가져오기
    public MultiTrack getTrack() {
        return this.mTrack;
    }

    public double getScale(){
        // Equals 1 when fully zoomed out and grows as the divisor shrinks; for example, maximum
        // 100 and divisor 25 give 4.
        return mMaximumDivisor/mScaleDivisor;
    }

    public double getScaleDivisor() {
        return mScaleDivisor;
    }

    // 전체 길이
    public double getTotalLength() {
        // Length in points to the end of the last clip, or 0 without a track or clips. TRIM
        // measures the clip's plain time range, and other types measure the range from
        // getTimeRangePassRanged.
        double result = 0;

        if (mTrack != null && mTrack.getLastClip() != null) {
            Clip lastClip = mTrack.getLastClip();

            if(mType == Type.TRIM) {
                result = getPointFromSecond(lastClip.getTimeRange().getEnd().getSeconds());
            }
            else {
                result = getPointFromSecond(lastClip.getTimeRangePassRanged().getEnd().getSeconds());
            }
        }

        return result;
    }

    public double getTotalSecond() {
        // Makes the same type-based choice as getTotalLength, but returns seconds instead of
        // points.
        double result = 0;

        if (mTrack != null && mTrack.getLastClip() != null) {
            Clip lastClip = mTrack.getLastClip();

            if(mType == Type.TRIM) {
                result = lastClip.getTimeRange().getEnd().getSeconds();
            }
            else {
                result = lastClip.getTimeRangePassRanged().getEnd().getSeconds();
            }
        }

        return result;
    }

    public double getTotalLengthPassRanged() {
        // Unlike getTotalLength, this takes the track's own ranged end and ignores the type.
        double result = 0;

        if(mTrack != null){
            result = getPointFromSecond(mTrack.getTrackEndSecondsPassRanged());
        }


        return result;
    }

    public int getMarginLength() {
        // TRIM and SPLIT use a fixed side-margin resource, which setTrimCutSplitDivisor subtracts
        // on both sides; other types use half the shorter screen side.
        if (mType == Type.TRIM || mType == Type.SPLIT) {
            return GR.dimenInt(R.dimen.av_timeline_side_margin);
        }

        return (int) ((double) (GlobalFeature.getScreenShortLength()) / 2);
    }

    public double getThumbnailWidth() {
        return mThumbnailWidth;
    }

    public double getThumbnailHeight() {
        return mThumbnailHeight;
    }

    public double getThumbnailTotalCount() {
        // In NORMAL mode, once the maximum exceeds 1, this equals the track length in thumbnail
        // widths: the maximum is count÷6, so (count÷6)÷divisor×6 = count÷divisor.
        return mMaximumDivisor / mScaleDivisor * defaultMinimumLengthThumbnailIndex();
    }

    public double getThumbnailTotalLength() {
        return getThumbnailTotalCount() * getThumbnailWidth();
    }

    public double getClipLength(Clip clip, boolean removeRange) {
        double second;

        // removeRange selects the clip's ranged duration instead of its full time range.
        if (removeRange) {
            second = clip.getTimeRangePassRanged().getDuration().getSeconds();
        } else {
            second = clip.getTimeRange().getDuration().getSeconds();
        }

        return getPointFromSecond(second);
    }

    public int getThumbnailCount(Clip clip) {
        // Rounds up, so a partial last thumbnail still counts: 250 points at width 100 gives 3.
        return getThumbnailCountFromPoint(getClipLength(clip, false));
    }

    public int getThumbnailCount(Clip clip, int left, int right) {
        // Counts the visible thumbnails between two points in clip coordinates. Both edges are
        // floored to indices; the start is clamped into [0, count−1], while the end is only capped
        // at count−1. Example: width 100, count 10, left −50 and right 720 give indices 0 and 7,
        // so the result is 8.
        int count = getThumbnailCount(clip);
        int minimum = getThumbnailIndexFromPoint(left);
        int maximum = getThumbnailIndexFromPoint(right);

        maximum = maximum > count - 1 ? count - 1 : maximum;

        minimum = minimum > count - 1 ? count - 1 : minimum < 0 ? 0 : minimum;

        return maximum - minimum + 1;
    }

    public List<String> getThumbnailAvailableKeys(Clip clip, int left, int right) {
        // Uses the same index range as getThumbnailCount(clip, left, right), returned as decimal
        // strings to serve as keys. The list is empty when left is not below right, or when the
        // capped end falls below the start.
        List<String> indexes = new ArrayList<String>();

        if (left < right) {
            int count = getThumbnailCount(clip);
            int minimum = getThumbnailIndexFromPoint(left);
            int maximum = getThumbnailIndexFromPoint(right);

            minimum = minimum > count - 1 ? count - 1 : minimum < 0 ? 0 : minimum;

            maximum = maximum > count - 1 ? count - 1 : maximum;

            for (int x = minimum; x <= maximum; x++) {
                indexes.add(String.valueOf(x));
            }

        }

        return indexes;
    }

    public int getThumbnailIndexFromKey(Clip clip, String key) {
        // Integer.valueOf throws NumberFormatException for a key that is not a decimal integer.
        int second = Integer.valueOf(key);
        return getThumbnailIndexFromKey(clip, second);
    }

    public int getThumbnailIndexFromKey(Clip clip, int second) {
        // Turns a thumbnail key into a frame index for the clip. Key × divisor gives a frame
        // index, which is converted to seconds, passed through clip.getTargetTime (flag true only
        // in NORMAL) and floored back to an index. For example, key 4 at divisor 2.5 feeds 10
        // indices into the clip's mapping.
        double scaled = (double) (second) * mScaleDivisor;

        Time time = new Time(defaultSecond(scaled));

        if (mType == Type.NORMAL) {
            time = clip.getTargetTime(time, true);
        } else {
            time = clip.getTargetTime(time, false);
        }

        return (int) Math.floor(defaultThumbnailCount(time.getSeconds()));
    }

    public int getThumbnailIndexFromKey(String key) {
        int second = Integer.valueOf(key);
        return getThumbnailIndexFromKey(second);
    }

    public int getThumbnailIndexFromKey(int second) {
        // Works like the clip variant without the clip mapping: key × divisor goes to seconds and
        // back, then is floored.
        double scaled = (double) (second) * mScaleDivisor;

        Time time = new Time(defaultSecond(scaled));

        return (int) Math.floor(defaultThumbnailCount(time.getSeconds()));
    }

    public double getPointInOneSecond() {
        return getPointFromSecond(1);
    }

    public double getPointFromTime(Time time) {
        return getPointFromSecond(time.getSeconds());
    }

    public double getPointFromSecond(double second) {
        return getPointFromSecond(second, mScaleDivisor);
    }
    public double getPointFromSecond(double second, double divisor) {
        // Inverse of getSecondFromPoint for the same divisor; doubling the divisor halves every
        // length.
        return mPointPerSecond * second / divisor;
    }

    public double getPointFromThumbnailIndex(double imageIndex) {
        return (imageIndex * mThumbnailWidth);
    }

    public double getPointFromScaleUnitPoint(double scaleUnitPoint) {

        // Converts a position measured in ruler ticks into points. Ticks × tick size gives frame
        // indices, which become seconds and then points; the method returns 0 when getScaleUnit
        // finds no tick size.
        int scaleUnit = getScaleUnit();

        if (scaleUnit == 0)
            return 0;

        double sec = scaleUnitPoint * (double) scaleUnit;

        return getPointFromSecond(defaultSecond(sec));
    }

    public double getSecondFromPoint(double x) {
        return getSecondFromPoint(x, mScaleDivisor);
    }

    public double getSecondFromPoint(double x, double divisor) {
        return x / mPointPerSecond * divisor;
    }

    public Time getTimeFromPoint(double x) {

        double second = getSecondFromPoint(x, mScaleDivisor);

        return Time.valueOf(second);
    }

    public double getThumbnailCountInOneSecond() {
        return getThumbnailCountInOneSecond(mScaleDivisor);
    }

    public double getThumbnailCountInOneSecond(double divisor) {
        // Reduces to the per-second count ÷ divisor, since mPointPerSecond is the thumbnail width
        // × that count.
        return mPointPerSecond / getThumbnailWidth() / divisor;
    }

    public int getThumbnailCountFromPoint(double x) {
        // Rounds up, while getThumbnailIndexFromPoint floors, so point 250 at width 100 lies in
        // index 2 of 3 thumbnails.
        return (int) Math.ceil(x / mThumbnailWidth);
    }

    public double getThumbnailIndexPointFromPoint(double x) {
        return x / mThumbnailWidth;
    }

    public double getThumbnailIndexPointFromTime(Time time) {
        double x = getPointFromTime(time);

        return getThumbnailIndexPointFromPoint(x);
    }

    public int getThumbnailIndexFromPoint(double x) {
        return (int) Math.floor(getThumbnailIndexPointFromPoint(x));
    }

    public int getScaleUnit() {
        // Tick spacing in frame indices for the current divisor. It uses the frame list while the
        // divisor is at most the per-second count and the second list above that, and returns 0
        // when nothing fits.
        int result = 0;

        if (mScaleDivisor <= defaultFramePerSecond()) {
            result = getScaleFrameUnit(mScaleDivisor);
        } else {
            result = getScaleSecondUnit(mScaleDivisor);
        }

        return result;
    }

    public String getScaleUnit(int unit) {

        // Builds the label for tick number unit by splitting unit × tick size at a fixed 30 per
        // second. Any leftover below one second replaces the label with only that remainder
        // followed by f; otherwise the label is mm:ss, or hh:mm:ss from one hour on. Example: unit
        // 3 with tick 5 gives 15, shown as 15f; unit 4 with tick 15 gives 60, shown as 00:02. With
        // no tick size the result is an empty string.
        String result = "";
        int time = 0;

        int scaleUnit = getScaleUnit();

        if (scaleUnit == 0)
            return result;

        int scale = unit * scaleUnit;

        int hours = 0;
        int min = 0;
        int sec = 0;
        hours = scale / getMaxFrameCountInOneSecond() / 60 / 60;
        scale = scale - hours * 60 * 60 * getMaxFrameCountInOneSecond();
        min = scale / getMaxFrameCountInOneSecond() / 60;
        scale = scale - min * 60 * getMaxFrameCountInOneSecond();
        sec = scale / getMaxFrameCountInOneSecond();
        scale = scale - getMaxFrameCountInOneSecond() * sec;
        time += (scale);

        if (time == 0) {
            result = hours > 0 ? String.format("%02d:%02d:%02d", hours, min, sec) : String.format("%02d:%02d", min, sec);
        } else {
            result = String.format("%df", scale);
        }

        return result;
    }

    public double getScaleUnitPointFromSecond(double time) {
        // Inverse of getPointFromScaleUnitPoint, working from seconds: seconds × per-second count
        // ÷ tick size.
        double frameCount = defaultThumbnailCount(time);
        int scaleUnit = getScaleUnit();

        if (scaleUnit == 0)
            return 0;

        return frameCount / (double) scaleUnit;
    }

    public int getScaleFrameUnit(double pixel) {
        // Snaps the value by scanning adjacent list pairs, taking the lower entry when the value
        // is at or below their midpoint and the upper one otherwise. 4.2 falls in [3, 5] with
        // midpoint 4 and gives 5, while 3.8 gives 3. The first matching pair wins, so a value
        // equal to an entry returns that entry, and anything below 1 or above 30 returns 0.
        List<Integer> values = defaultStandardFrameUnits();

        int result = 0;

        int maximumIndex, minimumIndex;
        double standardValue, minimumValue, maximumValue;

        for (int index = 0; index < values.size(); index++) {
            maximumIndex = (index == values.size() - 1) ? index : index + 1;
            minimumIndex = index;

            minimumValue = (double) values.get(minimumIndex);
            maximumValue = (double) values.get(maximumIndex);
            standardValue = (maximumValue - minimumValue) / 2;

            if (minimumValue <= pixel && pixel <= maximumValue) {
                result = (standardValue + minimumValue >= pixel) ? (int) minimumValue : (int) maximumValue;
                break;
            }
        }

        return result;
    }

    public int getScaleSecondUnit(double pixel) {
        // Applies the same snapping as getScaleFrameUnit to the second list, multiplied first by
        // the per-second count, then by its square, then by its cube; the first pass with a
        // containing pair returns. With m as the multiplier, a divisor of 4m falls in [3m, 5m],
        // sits on the midpoint and gives 3m. The (int) cast truncates any fraction, and a value no
        // pass contains returns 0.
        List<Integer> values = defaultStandardSecondUnits();
        double scale;

        int result = 0;

        double framePerSecond = defaultFramePerSecond();

        // second 단위로
        for (int secondScale = 0; secondScale < 3; secondScale++) {
            switch (secondScale) {
                case 0:
                    scale = framePerSecond;
                    break;
                case 1:
                    scale = framePerSecond * framePerSecond;
                    break;
                case 2:
                    scale = framePerSecond * framePerSecond * framePerSecond;
                    break;
                default:
                    continue;
            }

            int maximumIndex, minimumIndex;
            double standardValue, minimumValue, maximumValue;

            for (int index = 0; index < values.size(); index++) {
                maximumIndex = (index == values.size() - 1) ? index : index + 1;
                minimumIndex = index;

                minimumValue = (double) values.get(minimumIndex) * scale;
                maximumValue = (double) values.get(maximumIndex) * scale;
                standardValue = (maximumValue - minimumValue) / 2;

                if (minimumValue <= pixel && pixel <= maximumValue) {
                    result = (standardValue + minimumValue >= pixel) ? (int) minimumValue : (int) maximumValue;
                    return result;
                }
            }

        }

        return result;
    }


    // -------------------------------------------------------------------------------------------------
    // Cursor
    // -------------------------------------------------------------------------------------------------

    public AGRectF nearestClipRect(Time time) {
        // Returns the rectangle of the first clip whose ranged time contains the time, built from
        // its start point and its duration length, with zeros for the other two values. A time
        // past the last clip's end falls back to the last clip, and anything else gives null. A
        // track with at least one clip is needed, since the fallback reads the last element.
        List<Clip> clips = mTrack.getClips();
        for(Clip clip : clips) {
            TimeRange timeRange = clip.getTimeRangePassRanged();

            if(timeRange.contains(time)) {
                float originX = (float) getPointFromTime(timeRange.getStart());
                float lengthWidth = (float) getPointFromTime(timeRange.getDuration());

                return new AGRectF(originX, 0, lengthWidth, 0);
            }
        }

        Clip clip = clips.get(clips.size() - 1);
        if(clip != null) {
            TimeRange timeRange = clip.getTimeRangePassRanged();

            if(timeRange.getEnd().getSeconds() < time.getSeconds()) {
                float originX = (float) getPointFromTime(timeRange.getStart());
                float lengthWidth = (float) getPointFromTime(timeRange.getDuration());

                return new AGRectF(originX, 0, lengthWidth, 0);
            }
        }
        return null;
    }

    public TimeRange nearestClipTimeRange(Time time) {
        // Runs the same search and last-clip fallback as nearestClipRect, but returns the ranged
        // time span instead of a rectangle.
        List<Clip> clips = mTrack.getClips();
        for(Clip clip : clips) {
            TimeRange timeRange = clip.getTimeRangePassRanged();

            if(timeRange.contains(time)) {
                return timeRange;
            }
        }

        Clip clip = clips.get(clips.size() - 1);
        if(clip != null) {
            TimeRange timeRange = clip.getTimeRangePassRanged();

            if(timeRange.getEnd().getSeconds() < time.getSeconds()) {
                return timeRange;
            }
        }
        return null;
    }

}
