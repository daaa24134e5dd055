/*
 * Draws a music track's waveform as filled, horizontally repeated shapes inside a timeline row.
 * Setting the addon or the first sized layout calls refreshWavePointList, which samples the intro
 * and loop wave data into one point list with one point per x unit. refreshWaveTimeRange cuts out
 * the points for the shown time span and builds the primary path, and in the exception-intro case
 * also a secondary path. invalidateDrawPath then places copies of those paths as tiles across the
 * view, keeps the tiles that reach the screen and posts a redraw. onDraw clips to rounded corners,
 * stretches the canvas by the product of four scale fields and fills every tile.
 */
package com.privodex.ui.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.music.wave.MusicWaveItem;
import com.privodex.ui.ref.RefFrameLayout;
import com.privodex.ui.timeline.model.TimelineRuler;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.util.PositionUtil;

import java.util.ArrayList;

/**
 * Point lists, paths and scale fields are shared state: the refresh steps must run in the order
 * points, time range, tiles, because each reads what the step before it wrote.
 */
public class MusicWaveformLayout extends RefFrameLayout {

    /**
     * One tile to draw: index 0 is the primary tile and higher indices are repeats. offsetX is in
     * unscaled path units, and drawPath is a copy already shifted by that offset.
     */
    private class WaveDrawInfo {
        public int index;
        public float offsetX;
        public Path drawPath;

        public WaveDrawInfo(int _index, float _offsetX, Path _drawPath) {
            index = _index;
            offsetX = _offsetX;
            drawPath = _drawPath;
        }
    }

    /**
     * Divides the wave width in defaultWaveTotalWidth; with 1, the track gets one wave point per
     * unit of width.
     */
    protected final int SMOOTH_WAVE_POINT_TOLERANCE = 1;

    /**
     * TOTAL shows the whole track from zero to its total length with all play scales at 1;
     * COMPOSITION shows only the played span and applies the play-time, duration and zoom scales.
     */
    public enum Type {
        TOTAL,
        COMPOSITION
    }

    protected MusicAddon mMusicAddon;

    /**
     * Number of x units (and of wave points) that the full track spans; getPointFromSeconds maps
     * seconds onto this width.
     */
    protected int mInitializedWidth;
    /**
     * Point heights are generated for 1.5 times the measured height.
     */
    protected int mInitializedHeight;
    /**
     * Ruler scale divisor captured when the points were built; later divided by the current
     * divisor to get the zoom factor.
     */
    protected double mInitializedZoomScale;

    protected Paint mWavePaint;

    protected double mPassedLoopRatio;

    protected ArrayList<Point> mIntroWavePointList;
    protected ArrayList<Point> mLoopWavePointList;
    /**
     * Trimmed intro points followed by loop points, so list index equals x position in unscaled
     * units.
     */
    protected ArrayList<Point> mWaveTotalPointList;
    protected ArrayList<Point> mPrimaryWavePointList;
    protected ArrayList<Point> mSecondaryWavePointList;
    protected ArrayList<WaveDrawInfo> mDrawInfoList;

    protected Path mPrimaryPath;
    protected Path mSecondaryPath;
    protected Path mClipPath;

    /**
     * The four scales are multiplied into one horizontal canvas scale in checkDrawPathIndexList
     * and onDraw. For example, measured width 300 and wave width 600 give a point scale of 0.5.
     */
    protected float mWaveTotalPointScale;
    protected float mWavePlayTimeScale;
    protected float mWavePlayDurationScale;
    protected float mWaveZoomScale;

    protected Type mType = Type.COMPOSITION;

    /**
     * Width in unscaled ruler points set from a duration; 0 means the measured width is used
     * instead.
     */
    protected int mDefaultWaveTotalWidth;

    protected final boolean TEST_ENABLED = false;
    protected Paint mTestPaint;
    protected ArrayList<WaveDrawInfo> mTestPointList;


    public MusicWaveformLayout(Context context) {
        super(context);
        init();
    }

    protected void init() {
        if (getId() == NO_ID) {
            // Views created in code have no id, so one is generated when none was set.
            setId(View.generateViewId());
        }

        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(GlobalResource.getColor("av_music_detail_wave_background"));

        mWaveTotalPointList = new ArrayList<>();
        mPrimaryWavePointList = new ArrayList<>();
        mSecondaryWavePointList = new ArrayList<>();
        mDrawInfoList = new ArrayList<>();

        mPrimaryPath = new Path();
        mSecondaryPath = new Path();
        mClipPath = new Path();

        mWaveTotalPointScale = 1.0f;
        mWavePlayTimeScale = 1.0f;
        mWavePlayDurationScale = 1.0f;
        mWaveZoomScale = 1.0f;

        mPassedLoopRatio = 1;

        mDefaultWaveTotalWidth = 0;

        // A ViewGroup skips onDraw while it has no background; setting even a transparent one lets
        // onDraw run.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public MusicWaveformLayout clone() throws CloneNotSupportedException {
        // Needs mMusicAddon to be set, since it is cloned directly. List contents go into new
        // lists, but the Point and WaveDrawInfo objects in them are shared; paths and paint are
        // copied through their copy constructors.
        MusicWaveformLayout newHolder = new MusicWaveformLayout(getContext());
        newHolder.mMusicAddon = this.mMusicAddon.clone();

        newHolder.mDefaultWaveTotalWidth = this.mDefaultWaveTotalWidth;
        newHolder.mInitializedHeight = this.mInitializedHeight;
        newHolder.mInitializedZoomScale = this.mInitializedZoomScale;

        newHolder.mWaveTotalPointScale = this.mWaveTotalPointScale;
        newHolder.mWavePlayTimeScale = this.mWavePlayTimeScale;
        newHolder.mWavePlayDurationScale = this.mWavePlayDurationScale;
        newHolder.mWaveZoomScale = this.mWaveZoomScale;

        newHolder.mPassedLoopRatio = this.mPassedLoopRatio;

        newHolder.mIntroWavePointList = new ArrayList<>();
        newHolder.mIntroWavePointList.addAll(this.mIntroWavePointList);

        newHolder.mLoopWavePointList = new ArrayList<>();
        newHolder.mLoopWavePointList.addAll(this.mLoopWavePointList);

        newHolder.mWaveTotalPointList = new ArrayList<>();
        newHolder.mWaveTotalPointList.addAll(this.mWaveTotalPointList);

        newHolder.mPrimaryWavePointList = new ArrayList<>();
        newHolder.mPrimaryWavePointList.addAll(this.mPrimaryWavePointList);

        newHolder.mSecondaryWavePointList = new ArrayList<>();
        newHolder.mSecondaryWavePointList.addAll(this.mSecondaryWavePointList);

        newHolder.mDrawInfoList = new ArrayList<>();
        newHolder.mDrawInfoList.addAll(this.mDrawInfoList);

        newHolder.mPrimaryPath = new Path(this.mPrimaryPath);
        newHolder.mSecondaryPath = new Path(this.mSecondaryPath);
        newHolder.mWavePaint = new Paint(this.mWavePaint);
        newHolder.mClipPath = new Path(this.mClipPath);

        newHolder.mType = this.mType;

        return newHolder;
    }

    @Override
    protected void finalize() throws Throwable {
        resetValues();
        super.finalize();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // refreshWavePointList returns early while the measured width is 0, so an addon set before
        // layout gets its points here, on the first layout that has a width.
        if (changed && mInitializedWidth != getMeasuredWidth()) {
            if (mInitializedWidth == 0) {
                refreshWavePointList();
            }
        }
    }

    public void setType(Type type) {
        this.mType = type;
    }

    /**
     * The passed range is not stored; the refresh reads the ranges held by the addon. Only looping
     * compositions refresh here, because their tail depends on the addon's time range.
     */
    public void setTimeRange(TimeRange timeRange) {
        if (mMusicAddon != null) {
            if (mMusicAddon.isLoop() && getType() == Type.COMPOSITION) {
                resetDrawPath();
                refreshWaveTimeRange();
            }
        }
    }

    public void setMusicTimeRange(TimeRange musicTimeRange) {
        if (mMusicAddon != null) {
            // The new range is stored on the addon first, so the refresh below reads it. Only
            // non-looping compositions refresh, because their tail comes from the music range end.
            mMusicAddon.setMusicTimeRange(musicTimeRange);
            if (!mMusicAddon.isLoop() && getType() == Type.COMPOSITION) {
                resetDrawPath();
                refreshWaveTimeRange();
            }
        }
    }

    public void setMusicAddon(MusicAddon musicAddon) {
        mMusicAddon = musicAddon;

        // Clearing the tiles makes the next tile check report a change. The point rebuild does
        // nothing until the view has been measured.
        resetDrawPath();
        refreshWavePointList();
    }

    public void setDefaultWaveTotalWidth(TimelineRuler ruler, double seconds) {
        // Converts the duration into a ruler position and removes the ruler scale, giving a
        // zoom-independent width. For example, 30 s at position 600 with scale 2 gives 300.
        mDefaultWaveTotalWidth = (int)(ruler.getPointFromSecond(seconds) / ruler.getScale());
    }

    protected int defaultWaveTotalWidth() {

        int measuredWidth = (mDefaultWaveTotalWidth == 0)
                ? getMeasuredWidth() : mDefaultWaveTotalWidth;

        return measuredWidth / SMOOTH_WAVE_POINT_TOLERANCE;
    }

    public Type getType() {
        return mType;
    }

    public MusicAddon getMusicAddon() {
        return mMusicAddon;
    }

    public double getPointFromSeconds(double seconds) {
        // Linear map from track time to x units. With a wave width of 600 and a 120 s track, 30 s
        // maps to 150. Needs a non-null addon.
        double ratio = seconds / mMusicAddon.getTotalSeconds();
        return mInitializedWidth * ratio;
    }

    /**
     * Called from finalize. Paths and intro/loop lists become null, while the other lists are
     * emptied and kept.
     */
    protected void resetValues() {
        mMusicAddon = null;
        mPrimaryPath = null;
        mSecondaryPath = null;
        mIntroWavePointList = null;
        mLoopWavePointList = null;

        mWaveTotalPointScale = 1.0f;
        mWavePlayTimeScale = 1.0f;
        mWavePlayDurationScale = 1.0f;
        mPassedLoopRatio = 1f;

        mDefaultWaveTotalWidth = 0;

        mWaveTotalPointList.clear();
        mPrimaryWavePointList.clear();
        mSecondaryWavePointList.clear();
    }

    public void refreshWavePointList() {

        // Without an addon or a measured width there is nothing to sample against.
        if (mMusicAddon == null || getMeasuredWidth() == 0) return;

        double introSeconds = mMusicAddon.getIntroSeconds();
        double loopSeconds = mMusicAddon.getLoopSeconds();
        double totalSeconds = mMusicAddon.getTotalSeconds();

        TimeRange introTimeRange = mMusicAddon.getIntroRange();
        TimeRange loopTimeRange = mMusicAddon.getLoopRange();
        TimeRange musicTimeRange = mMusicAddon.getTimeRange();
        TimeRange playMusicTimeRange = mMusicAddon.getMusicTimeRange();

        MusicWaveItem introWaveItem = mMusicAddon.getIntroWaveItem();
        MusicWaveItem loopWaveItem = mMusicAddon.getLoopWaveItem();

        int focusIndex;

        if (mMusicAddon.isLoop() && getType() == Type.COMPOSITION) {
            mPassedLoopRatio = loopTimeRange.getDuration().getSeconds() / loopSeconds;
        }

        // The wave width must be fixed before the intro and loop widths below, which are fractions
        // of it.
        mInitializedWidth = defaultWaveTotalWidth();

        mInitializedHeight = (int)(getMeasuredHeight() * 1.5f);

        double introPlayedSeconds = introTimeRange.getDuration().getSeconds();

        // The intro gets a share of the width by its full length, and the played part by its
        // played length. With width 600, a 120 s track, a 20 s intro and 10 s played, this gives
        // 100 and 50.
        int introTotalWidth = (int) ((float) mInitializedWidth * (float) (introSeconds / totalSeconds));
        int introPlayWidth = (int) ((float) mInitializedWidth * (float) (introPlayedSeconds / totalSeconds));

        if (introWaveItem != null) {
            mIntroWavePointList = introWaveItem.getWavePoint(0, introTotalWidth, mInitializedHeight);
        } else {
            mIntroWavePointList = new ArrayList<>();
        }

        int introWavePointListCount = mIntroWavePointList.size();

        // Trim the intro points down to the played part of the intro
        if (introWavePointListCount > introPlayWidth) {
            for (focusIndex = introTotalWidth; focusIndex > introPlayWidth; focusIndex -= 1) {
                if (!mIntroWavePointList.isEmpty()) {
                    mIntroWavePointList.remove(mIntroWavePointList.size() - 1);
                }
            }
        }

        if (loopWaveItem != null) {
            // The loop fills the rest of the width after the played intro (550 in the example), so
            // the joined list is about mInitializedWidth points long.
            mLoopWavePointList = loopWaveItem.getWavePoint(0, mInitializedWidth - introPlayWidth,
                    mInitializedHeight);
        } else {
            mLoopWavePointList = new ArrayList<>();
        }

        mWaveTotalPointList.clear();

        mWaveTotalPointList.addAll(mIntroWavePointList);
        mWaveTotalPointList.addAll(mLoopWavePointList);

        // Maps the unscaled wave width back to the view's real width.
        mWaveTotalPointScale = (float)getMeasuredWidth() / mInitializedWidth;

        mInitializedZoomScale = getScaleDivisor();

        // Cleared so the next tile check rebuilds all tiles for the new points.
        mDrawInfoList.clear();

        refreshWaveTimeRange(musicTimeRange, playMusicTimeRange);
    }

    /**
     * Builds a closed outline: it starts at the bottom-left corner, adds one vertex per point at x
     * equal to the point's index, then drops to the bottom at x equal to the list size and closes
     * back to the origin. An empty list gives a degenerate path at the bottom-left.
     */
    public Path getWavePath(ArrayList<Point> wavePointList) {

        int measuredHeight = getMeasuredHeight();

        Path tempPath = new Path();

        PointF lastPoint = new PointF(0, measuredHeight);

        tempPath.moveTo(lastPoint.x, lastPoint.y);

        int limitCount = wavePointList.size();

        for (int a = 0; a < limitCount; a++) {

            int focusIndex = a % wavePointList.size();

            Point focusPoint = wavePointList.get(focusIndex);

            float ly = lastPoint.y;

            // Each point is shifted down by a fixed fraction of the view height
            float oy = focusPoint.y + getVerticalPointPositionScale() * measuredHeight;

            float h = oy;

            float lx = lastPoint.x;
            float nx = a;

            tempPath.lineTo(nx, h);

            lastPoint.set(nx, h);

            // Points beyond the measured width are not added, but the closing lines below still
            // use the full list size.
            if (nx > getMeasuredWidth()) break;
        }

        tempPath.lineTo(limitCount, measuredHeight);
        tempPath.lineTo(0, measuredHeight);
        tempPath.close();

        return tempPath;
    }

    /**
     * Walks up the ancestors to the first TrimmerLayout and uses its ruler's divisor. It falls
     * back to 1 when that layout has no ruler or no such ancestor exists.
     */
    protected double getScaleDivisor() {
        ViewGroup parent = (ViewGroup)getParent();
        while (parent != null) {

            if (parent instanceof TrimmerLayout) {
                TrimmerLayout trimmerLayout = (TrimmerLayout)parent;

                if (trimmerLayout != null && trimmerLayout.getRuler() != null) {
                    return trimmerLayout.getRuler().getScaleDivisor();
                } else {
                    return 1;
                }
            }

            if (parent.getParent() instanceof ViewGroup) {
                parent = (ViewGroup)parent.getParent();
            } else {
                break;
            }
        }

        return 1.0f;
    }

    public void refreshWaveTimeRange() {
        // Dereferences the addon before the overload's null check, so it needs an addon to be set.
        refreshWaveTimeRange(mMusicAddon.getTimeRange(), mMusicAddon.getMusicTimeRange());
    }

    /**
     * Picks the start and end times of the visible span, converts them to point indices, slices
     * mWaveTotalPointList and rebuilds the paths. An empty slice leaves the paths and tiles
     * unchanged.
     */
    public void refreshWaveTimeRange(TimeRange timeRange, TimeRange musicTimeRange) {

        if (mMusicAddon == null) return;

        boolean isExceptionIntro = mMusicAddon.isExceptionIntro();

        Time leadingTime = musicTimeRange.getStart();
        Time tailingTime;

        if (mType == Type.TOTAL) {
            leadingTime = Time.zero();
            // TOTAL always spans the whole track, whatever ranges were passed.
            tailingTime = new Time(mMusicAddon.getTotalSeconds());
        } else {

            if (!mMusicAddon.isLoop()) {
                tailingTime = musicTimeRange.getEnd();

                // The end is clamped so it never goes past the track's length.
                if (tailingTime.getSeconds() > mMusicAddon.getTotalSeconds()) {
                    tailingTime = new Time(mMusicAddon.getTotalSeconds());
                }

            } else if (isExceptionIntro) {
                double loopSeconds = mMusicAddon.getLoopSeconds();
                // The part of the loop after the loop range end is cut off the total. A 120 s
                // track with a 40 s loop ending at 30 s ends at 110 s.
                double tailingLoopSeconds = loopSeconds - mMusicAddon.getLoopRange().getEnd().getSeconds();
                tailingTime = new Time(mMusicAddon.getTotalSeconds() - tailingLoopSeconds);
            } else {
                // For a loop, the span ends at the end of whichever range is shorter.
                if (timeRange.getDurationValue() < musicTimeRange.getDurationValue()) {
                    tailingTime = timeRange.getEnd();
                } else {
                    tailingTime = musicTimeRange.getEnd();
                }
            }
        }

        // Example: with width 600 and a 120 s track, a span of 30–90 s becomes points 150–450.
        int startRangePoint = (int)Math.round(getPointFromSeconds(leadingTime.getSeconds()));
        int endRangePoint = (int)Math.round(getPointFromSeconds(tailingTime.getSeconds()));

        // Clamps so that 0 ≤ start ≤ end ≤ list size and the slice loop never reads out of bounds.
        if (startRangePoint < 0) {
            startRangePoint = 0;
        } else if (startRangePoint > endRangePoint) {
            startRangePoint = endRangePoint;
        }

        if (endRangePoint >= mWaveTotalPointList.size()) {
            endRangePoint = mWaveTotalPointList.size();
        } else if (endRangePoint < startRangePoint) {
            endRangePoint = startRangePoint;
        }

        if (mType == Type.TOTAL) {
            mWavePlayTimeScale = 1.0f;
            mWavePlayDurationScale = 1.0f;
        } else {
            // Example: 60 s of music on a 30 s timeline range gives a play-time scale of 2, and a
            // 120 s track with 60 s of music gives a duration scale of 2.
            mWavePlayTimeScale = (float) (musicTimeRange.getDuration().getSeconds() / timeRange.getDuration().getSeconds());
            mWavePlayDurationScale = (float) (mMusicAddon.getTotalSeconds() / musicTimeRange.getDuration().getSeconds());
        }

        ArrayList<Point> tempPointList = new ArrayList<>();
        for (int a = startRangePoint; a < endRangePoint; a++) {
            tempPointList.add(mWaveTotalPointList.get(a));
        }

        if (!tempPointList.isEmpty()) {

            if (isExceptionIntro) {

                mPrimaryWavePointList.clear();
                mSecondaryWavePointList.clear();
                mPrimaryWavePointList.addAll(tempPointList);

                // The secondary points run from the intro range end for the length of the loop
                // range end. They are clamped to the list size and become the shape of each
                // repeated tile.
                startRangePoint = (int)Math.round(getPointFromSeconds(mMusicAddon.getIntroRange().getEnd().getSeconds()));
                endRangePoint = (int)Math.round(getPointFromSeconds(mMusicAddon.getIntroRange().getEnd()
                        .add(mMusicAddon.getLoopRange().getEnd()).getSeconds()));

                if (endRangePoint > mWaveTotalPointList.size()) {
                    endRangePoint = mWaveTotalPointList.size();
                }

                for (int a = startRangePoint; a < endRangePoint; a++) {
                    mSecondaryWavePointList.add(mWaveTotalPointList.get(a));
                }

                mPrimaryPath = getWavePath(mPrimaryWavePointList);
                mSecondaryPath = getWavePath(mSecondaryWavePointList);

            } else {

                mPrimaryWavePointList.clear();
                mSecondaryWavePointList.clear();
                mPrimaryWavePointList.addAll(tempPointList);

                mPrimaryPath = getWavePath(mPrimaryWavePointList);
                // With an empty secondary path, the repeat tiles reuse the primary path.
                mSecondaryPath.reset();
            }

            // Recomputes the tiles and redraws only if the tile set changed.
            invalidateDrawPath();
        }
    }

    public void resetDrawPath() {
        // An empty list makes the next check count a change, unless the new tile list is also
        // empty.
        mDrawInfoList.clear();
    }

    public boolean checkDrawPathIndexList() {
        return checkDrawPathIndexList(false);
    }

    /**
     * Lays tiles left to right across the view's width in window coordinates and keeps those that
     * reach the screen. It returns true and replaces mDrawInfoList when immediatelyInit is set or
     * the kept tile indices differ from the stored ones.
     */
    public boolean checkDrawPathIndexList(boolean immediatelyInit) {

        if (mMusicAddon == null) {
            return false;
        }

        if (mType == Type.TOTAL) {
            mWaveZoomScale = 1f;
        } else {
            mWaveZoomScale = (float) (mInitializedZoomScale / getScaleDivisor());
        }

        float totalScale = mWaveTotalPointScale * mWavePlayTimeScale * mWavePlayDurationScale * mWaveZoomScale;

        Rect thisWindowRect = PositionUtil.getRectInWindow(MusicWaveformLayout.this);
        AGSize screenSize = GlobalFeature.getScreenSize();

        ArrayList<WaveDrawInfo> newDrawInfoList = new ArrayList<>();

        Time endRange;
        Time startRange;

        // The first tile spans endRange and each later tile spans startRange. Outside TOTAL and
        // exception intro, both are the music duration, so all tiles are the same width.
        if (getType() == Type.TOTAL) {
            endRange = new Time(mMusicAddon.getTotalSeconds());
            startRange = Time.zero();
        } else if (getType() == Type.COMPOSITION && mMusicAddon.isExceptionIntro()) {
            double tailingLoopSeconds = mMusicAddon.getLoopSeconds() - mMusicAddon.getLoopRange().getEnd().getSeconds();
            double endSeconds = mMusicAddon.getTotalSeconds() - tailingLoopSeconds;
            endRange = new Time(endSeconds);
            startRange = mMusicAddon.getLoopRange().getEnd();
        } else {
            endRange = mMusicAddon.getMusicTimeRange().getDuration();
            startRange = new Time(endRange);
        }

        // Tile widths are in screen pixels: x units times the total scale.
        float primarySize = Math.round(getPointFromSeconds(endRange.getSeconds()) * totalScale);
        float secondarySize = Math.round(getPointFromSeconds(startRange.getSeconds()) * totalScale);
        float offset = 0;

        int index = 0;

        int a = 0;

        // a is an int, so each += below truncates the float tile width.
        while (a < thisWindowRect.width()) {

            // a : current x position relative to the view
            // b, B : current and next x position relative to the screen
            float b = thisWindowRect.left + a;
            float B;

            if (index == 0) {
                a += primarySize;
                B = b + primarySize;
            } else {
                // With a zero-width repeat, a would never advance and the loop would not end.
                if (secondarySize <= 0) {
                    break;
                }
                a += secondarySize;
                B = b + secondarySize;
            }

            // Keeps a tile when its left edge is within the screen width, when it starts left of
            // the screen and ends past its left edge, or when it lies between 0 and the screen
            // width.
            if ((b < 0 && B > 0 && B < screenSize.width) ||
                    (b < 0 && B > 0 && B >= screenSize.width) ||
                    (b >= 0 && b < screenSize.width && B < screenSize.width) ||
                    (b >= 0 && b < screenSize.width && B >= screenSize.width) ||
                    (b >= 0 && B <= screenSize.width) ||
                    (b < 0 && B > screenSize.width)) {

                Path path;
                if (index == 0) {
                    path = new Path(mPrimaryPath);
                } else {
                    if (mSecondaryPath == null || mSecondaryPath.isEmpty()) {
                        path = new Path(mPrimaryPath);
                    } else {
                        path = new Path(mSecondaryPath);
                    }
                }

                if (offset != 0) {
                    path.offset(offset, 0);
                }

                newDrawInfoList.add(new WaveDrawInfo(index, offset, path));
            }

            // The offset stays in unscaled path units because onDraw scales the canvas: a
            // 300-pixel tile at total scale 2 moves the next tile by 150.
            offset += (B - b) / totalScale;

            index += 1;
        }

        boolean changed = false;

        if (immediatelyInit || mDrawInfoList.size() != newDrawInfoList.size()) {
            changed = true;
        } else {

            // Only indices are compared, so tiles that keep their indices are not rebuilt.
            for (int i = 0; i < newDrawInfoList.size(); i++) {

                int thisDrawIndex = mDrawInfoList.get(i).index;
                int newDrawIndex = newDrawInfoList.get(i).index;

                if (thisDrawIndex != newDrawIndex) {
                    changed = true;
                }
            }
        }

        if (changed) {
            mDrawInfoList.clear();
            mDrawInfoList.addAll(newDrawInfoList);
            return true;
        }

        return false;
    }

    /**
     * Builds marker entries, one per second of track width, across the view; it does nothing
     * without an addon or when one second maps to no width, which would otherwise loop forever.
     */
    public void createTestLinePoint() {

        if (mMusicAddon == null) {
            return;
        }

        if (mType == Type.TOTAL) {
            mWaveZoomScale = 1f;
        } else {
            mWaveZoomScale = (float) (mInitializedZoomScale / getScaleDivisor());
        }

        mTestPointList = new ArrayList<>();
        mTestPaint = new Paint();
        mTestPaint.setColor(Color.GREEN);
        mTestPaint.setStyle(Paint.Style.STROKE);

        Rect thisWindowRect = PositionUtil.getRectInWindow(MusicWaveformLayout.this);

        int index = 0;

        float term = (float) getPointFromSeconds(new Time(1.0).getSeconds());
        float offset = 0;

        if (term > 0) {
            while (offset < thisWindowRect.width()) {
                offset += term;
                mTestPointList.add(new WaveDrawInfo(index, offset, null));
                index++;
            }
        }
    }

    public void invalidateDrawPath() {

        if (checkDrawPathIndexList()) {
            // Posting queues the redraw on the view's message queue instead of invalidating inside
            // the current call.
            post(() -> {
                invalidate();
            });

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawInfoList != null && (!mDrawInfoList.isEmpty())) {

            // save and restore keep the clip and the scale from affecting drawing done after this
            // method.
            canvas.save();

            mClipPath.reset();

            int cornerRadius = GlobalResource.getPxInt(3.0f);

            // Clips to the view bounds with 3 dp rounded corners so tiles never draw past the
            // rounded edge.
            mClipPath.addRoundRect(0, 0, getWidth(), getHeight(),
                    cornerRadius, cornerRadius, Path.Direction.CCW);

            canvas.clipPath(mClipPath);

            float totalScale = mWaveTotalPointScale * mWavePlayTimeScale * mWavePlayDurationScale * mWaveZoomScale;
            // Only x is scaled: paths are built in unscaled x units but at the view's real y.
            canvas.scale(totalScale, 1);

            // Equals 1 / totalScale when totalScale is above 1, and 1 otherwise.
            mWavePaint.setStrokeWidth(Math.min(1, 1 / totalScale));

            for (int a = 0; a < mDrawInfoList.size(); a++) {
                canvas.drawPath(mDrawInfoList.get(a).drawPath, mWavePaint);
            }

            canvas.restore();
        }
    }


    /**
     * Fraction of the view height that every wave point is pushed down in getWavePath; subclasses
     * may override it.
     */
    protected float getVerticalPointPositionScale() {
        return 0.2f;
    }
}
