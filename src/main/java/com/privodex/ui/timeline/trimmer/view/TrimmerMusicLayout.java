/*
 * Binds a music addon item to an addon trimmer: its waveform view is placed in the overlay, and
 * time range changes are forwarded to the content layout and the waveform. During edge drags,
 * getLimitedPointX applies only when the music does not loop and the waveform is of COMPOSITION
 * type. It then trims the addon's music range to follow the dragged clip edge and reports a
 * clamped x when the edge would run past the music's limits. cache() must run first in a gesture,
 * since getLimitedPointX measures from the music range it stores.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.music.MusicWaveformLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.item.TimelineMusicAddonItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;

/**
 * Music Addon Item Layout
 *
 * 음원 애드온 레이아웃.
 */
public class TrimmerMusicLayout extends TrimmerAddonLayout {


    //----------------------------------------------------------------------------------------------
    // VARIABLES
    //----------------------------------------------------------------------------------------------

    /** Music Addon Item */
    protected TimelineMusicAddonItem mMusicAddonItem;

    /** 음원 리사이즈 Cache **/
    protected TimeRange mCacheMusicTimeRange;


    //----------------------------------------------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------------------------------------------

    public TrimmerMusicLayout(Context context) {
        super(context);
    }

    public TrimmerMusicLayout(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
    }

    protected void setWaveLayoutMusicAddon(final MusicAddon musicAddon) {

        // The waveform gets its addon in a posted Runnable, so it is set on the view's thread
        // after the current work finishes. It receives the result of clone(); if cloning is
        // refused, the exception is only printed and the waveform keeps its previous addon.
        MusicWaveformLayout musicWaveFormLayout = mMusicAddonItem.getMusicWaveFormLayout();
        musicWaveFormLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mMusicAddonItem.getMusicWaveFormLayout().setMusicAddon(musicAddon.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        // item must be a TimelineMusicAddonItem, and it is also used as a TimelineAddonItem below;
        // other item types fail these casts.
        mMusicAddonItem = (TimelineMusicAddonItem) item;

        TrimmerMusicContentLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }

        final TimelineAddonItem addonItem = (TimelineAddonItem)item;
        MusicAddon musicAddon = (MusicAddon)addonItem.getAddon();

        // The waveform is added to the overlay only while it is detached, because Android does not
        // allow adding a view that already has a parent. Moving it from another parent is handled
        // by updateWaveFormLayoutParent.
        if (mMusicAddonItem.getMusicWaveFormLayout().getParent() == null) {
            addOverlayLayout(mMusicAddonItem.getMusicWaveFormLayout());
        }

        setWaveLayoutMusicAddon(musicAddon);

        // notify
        getContentLayout().refresh(item);

    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);

        // notify
        getContentLayout().refresh(mItem);

        // The waveform follows the clip's range; the null check covers calls made before setItem.
        if (mMusicAddonItem != null) {
            mMusicAddonItem.getMusicWaveFormLayout().setTimeRange(timeRange);
        }
    }

    public void setMusicTimeRange(TimeRange timeRange) {

        // Writes the range into the addon reached through mItem and again through mMusicAddonItem,
        // then into the waveform's own range.
        if (mItem != null) {
            final TimelineAddonItem addonItem = (TimelineAddonItem)mItem;
            MusicAddon musicAddon = (MusicAddon) addonItem.getAddon();
            if (musicAddon != null) {
                musicAddon.setMusicTimeRange(timeRange);
            }
        }

        if (mMusicAddonItem != null) {

            MusicAddon musicAddon = (MusicAddon) mMusicAddonItem.getAddon();

            if (musicAddon != null) {
                musicAddon.setMusicTimeRange(timeRange);
            }

            mMusicAddonItem.getMusicWaveFormLayout().setMusicTimeRange(timeRange);

        }

    }


    //----------------------------------------------------------------------------------------------
    // GETTER
    //----------------------------------------------------------------------------------------------

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_music_gradient_rounded_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    public TrimmerMusicContentLayout getContentLayout() {
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    public MusicWaveformLayout getMusicWaveFormLayout() {
        return mMusicAddonItem != null ? mMusicAddonItem.getMusicWaveFormLayout() : null;
    }


    //----------------------------------------------------------------------------------------------
    // OVERRIDE METHODS
    //----------------------------------------------------------------------------------------------

    @Override
    public int getLimitedPointX(TimeRange timeRange, AGPoint touch, TrimmerEdgeView.Position position) {

        // Returns -99999 when no correction is needed or the rule does not apply; otherwise it
        // returns the x of the nearest allowed time.
        TimelineAddonItem addonItem = (TimelineAddonItem)mItem;

        if (addonItem != null) {

            MusicAddon musicAddon = (MusicAddon) addonItem.getAddon();

            // 무한 루프가 아닐 때 음원 Trimming 사이즈 조절
            if (musicAddon.isLoop() == false && mMusicAddonItem.getMusicWaveFormLayout() != null
                    && mMusicAddonItem.getMusicWaveFormLayout().getType() == MusicWaveformLayout.Type.COMPOSITION) {

                Time baseMusicSecondsTime = new Time(musicAddon.getTotalSeconds());

                // This range object is changed in place below and then set back on the addon.
                TimeRange musicTimeRange = musicAddon.getMusicTimeRange();

                // 클립 화살표 기준으로 [Music 의 TimeRange 의 limits 에서 클립의 TimeRange 만큼 차이를 두기, 0 ~ 전체음원시간]
                TimeRange musicLimitTimeRange = new TimeRange((timeRange.getStart().subtract(mCacheMusicTimeRange.getStart())), baseMusicSecondsTime);
                
                // 정확히 이동할 시간 값을 구함.
                double recognizableSecond = mRuler.getSecondFromPoint(touch.x);
                // movingTime is the touch converted to timeline seconds by mRuler.
                // musicLimitTimeRange starts where music second 0 would fall on the timeline,
                // which is the clip start minus the cached music start. For example, a clip at 20
                // s with cached music 5–15 s gives 15 s. maxTimeToLeft is then 15 + 15 = 30 s,
                // where the cached music end falls, and maxTimeToRight is 5 + 15 = 20 s, where the
                // cached music start falls.
                Time movingTime = new Time(recognizableSecond);
                // 클립 화살표 좌측 최대 리미트 인식 값
                Time maxTimeToLeft = mCacheMusicTimeRange.getEnd().add(musicLimitTimeRange.getStart());
                // 클립 화살표 우측 최대 리미트 인식 값
                Time maxTimeToRight = mCacheMusicTimeRange.getStart().add(musicLimitTimeRange.getStart());

                // 못가는 곳은 클램핑해주고 Revert 해주기.
                // Left
                if (position == TrimmerEdgeView.Position.LEFT) {
                    // Left edge, using the example above: a touch at 10 s, before 15 s, sets the
                    // music start to 0 and returns the x of 15 s. A touch at 35 s, after 30 s,
                    // makes the start equal the cached end and returns the x of 30 s. A touch at
                    // 25 s sets the start to 25 − 15 = 10 s and returns -99999. The end stays at
                    // the cached end in every case.
                    if (movingTime.getValue() < musicLimitTimeRange.getStartValue()) {
                        musicTimeRange.setStart(Time.zero());
                        musicTimeRange.setEnd(mCacheMusicTimeRange.getEnd());
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return (int)(mRuler.getPointFromTime(musicLimitTimeRange.getStart()));
                    } else if (movingTime.getValue() > maxTimeToLeft.getValue()) {
                        musicTimeRange.setStart(mCacheMusicTimeRange.getEnd());
                        musicTimeRange.setEnd(mCacheMusicTimeRange.getEnd());
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return (int)(mRuler.getPointFromTime(maxTimeToLeft));
                    } else {
                        musicTimeRange.setStart(movingTime.subtract(musicLimitTimeRange.getStart()));
                        musicTimeRange.setEnd(mCacheMusicTimeRange.getEnd());
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return -99999;
                    }
                } else {
                    // Right edge: past musicLimitTimeRange's end, the music end becomes the full
                    // length from getTotalSeconds and that limit's x is returned. Before 20 s, the
                    // end collapses to the cached start of 5 s and the x of 20 s is returned.
                    // Otherwise the end is the touch minus 15 s, e.g. 30 s gives 15 s.
                    if (movingTime.getValue() > musicLimitTimeRange.getEndValue()) {
                        musicTimeRange.setEnd(baseMusicSecondsTime);
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return (int)(mRuler.getPointFromTime(musicLimitTimeRange.getEnd()));
                    } else if (movingTime.getValue() < maxTimeToRight.getValue()) {
                        musicTimeRange.setEnd(mCacheMusicTimeRange.getStart());
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return (int)(mRuler.getPointFromTime(maxTimeToRight));
                    } else {
                        musicTimeRange.setEnd(movingTime.subtract(musicLimitTimeRange.getStart()));
                        musicAddon.setMusicTimeRange(musicTimeRange);
                        return -99999;
                    }
                }

            }
        }

        return -99999;

    }

    public void updateWaveFormLayoutParent() {

        if (mMusicAddonItem != null && mMusicAddonItem.getMusicWaveFormLayout() != null) {

            // A waveform attached to some other parent is first removed and then added to this
            // overlay, since a view can have only one parent; a detached waveform is left alone.
            // After that, the waveform's own addon gets the item's current music range, and its
            // path is reset and redrawn.
            ViewGroup waveFormParent = (ViewGroup)mMusicAddonItem.getMusicWaveFormLayout().getParent();
            if (waveFormParent != null) {
                if (waveFormParent != getOverlayLayout()) {
                    waveFormParent.removeView(mMusicAddonItem.getMusicWaveFormLayout());
                    addOverlayLayout(mMusicAddonItem.getMusicWaveFormLayout());
                }

                MusicAddon musicAddon = (MusicAddon) mMusicAddonItem.getAddon();

                if (mMusicAddonItem.getMusicWaveFormLayout().getMusicAddon() != null) {
                    mMusicAddonItem.getMusicWaveFormLayout().getMusicAddon().setMusicTimeRange(musicAddon.getMusicTimeRange());
                    mMusicAddonItem.getMusicWaveFormLayout().resetDrawPath();
                    mMusicAddonItem.getMusicWaveFormLayout().refreshWaveTimeRange();
                }

            }
        }

    }

    @Override
    public void cache() {
        super.cache();

        // Captures a copy of the addon's music range at gesture start; getLimitedPointX builds
        // each move from it, so repeated moves do not compound.
        TimelineAddonItem addonItem = (TimelineAddonItem)mItem;

        if (addonItem != null) {
            MusicAddon musicAddon = (MusicAddon) addonItem.getAddon();

            // Tracking 시점의 MusicTimeRange
            mCacheMusicTimeRange = new TimeRange(musicAddon.getMusicTimeRange());

        }

    }

}
