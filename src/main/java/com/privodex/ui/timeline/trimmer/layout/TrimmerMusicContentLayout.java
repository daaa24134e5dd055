/*
 * Shows a music addon as a loop or music icon, followed by its name and its formatted duration on
 * one line. The first setItem with a TimelineAddonItem builds the three child views. Later setItem
 * calls go to refresh, which sets new layout params and text on the same views. Positions build up
 * in startX: each view's left margin is the right edge of the view before it plus a fixed gap, and
 * the title's width is measured from its paint.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;

public class TrimmerMusicContentLayout extends TrimmerContentLayout {

    protected ImageView mIconView;
    protected TextView mMusicTitle;
    protected TextView mMusicTime;

    /**
     * True once the child views exist; setItem uses it to choose between building the views and
     * refreshing them.
     */
    private boolean initialized;

    //////////////////////////////////////////////
    //
    // Create
    //
    //////////////////////////////////////////////

    public TrimmerMusicContentLayout(Context context) {
        super(context);
    }

    public TrimmerMusicContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerMusicContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrSet) {

        super.init(attrSet);
        // Cleared after the base setup so that the first setItem builds the views.
        initialized = false;
    }

    //////////////////////////////////////////////
    //
    // Init
    //
    //////////////////////////////////////////////

    protected void initContentViews(MusicAddon musicAddon) {
        // Once set, later calls do nothing, even when they pass a different addon.
        if (!initialized) {
            initialized = true;

            int startX = 0;

            // 아이콘 뷰.
            FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(getIconLength(), getIconLength());
            iconLayoutParams.leftMargin = getIconStartMargin();
            iconLayoutParams.topMargin = getIconTopMargin();

            mIconView = new ImageView(getContext());
            mIconView.setId(generateViewId());
            mIconView.setLayoutParams(iconLayoutParams);
            // setIconDrawable writes to mIconView, so it has to run after the view is created.
            setIconDrawable(musicAddon.isLoop());
            addView(mIconView);

            // Example: with icon length 8 and start margin 4 (in pixels), startX becomes 12 and
            // the title's left margin becomes 16.
            startX += iconLayoutParams.width + iconLayoutParams.leftMargin;

            String musicName = musicAddon.getName();

            FrameLayout.LayoutParams musicTitleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            musicTitleLayoutParams.leftMargin = startX + getTitleStartMargin();
            musicTitleLayoutParams.topMargin = getTitleTopMargin();

            mMusicTitle = new TextView(getContext());
            mMusicTitle.setId(generateViewId());
            mMusicTitle.setSingleLine(true);
            mMusicTitle.setTextColor(Color.WHITE);
            mMusicTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mMusicTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
            mMusicTitle.setLayoutParams(musicTitleLayoutParams);
            addView(mMusicTitle);

            // Measured after the typeface and 9dp size are set, so the width matches the drawn
            // text. The float sum is truncated back into int by +=. Example: 12 + 50.7 + 4 gives
            // 66, so the time's margin is 70.
            startX += mMusicTitle.getPaint().measureText(musicName) + getTitleStartMargin();

            mMusicTitle.setText(musicName);

            // The duration of the addon's time range, formatted with TIME_FORMAT.
            String musicTimeString = musicAddon.getTimeRange().getDuration().toTimeString(Time.TimeStringType.TIME_FORMAT);

            FrameLayout.LayoutParams musicTimeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            musicTimeLayoutParams.leftMargin = startX + getTimeStartMargin();
            musicTimeLayoutParams.topMargin = getTimeTopMargin();

            mMusicTime = new TextView(getContext());
            mMusicTime.setId(generateViewId());
            mMusicTime.setSingleLine(true);
            mMusicTime.setTextColor(Color.WHITE);
            mMusicTime.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mMusicTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
            mMusicTime.setLayoutParams(musicTimeLayoutParams);
            addView(mMusicTime);

            mMusicTime.setText(musicTimeString);
        }
    }

    //////////////////////////////////////////////
    //
    // Setter
    //
    //////////////////////////////////////////////

    protected void setIconDrawable(boolean isLoop) {
        if (isLoop) {
            mIconView.setImageDrawable(GlobalResource.getDrawable(R.drawable.av_music_timeline_loop_icon));
        } else {
            mIconView.setImageDrawable(GlobalResource.getDrawable(R.drawable.av_music_timeline_music_icon));
        }
    }



    /**
     * Items that are not TimelineAddonItem are ignored; an addon that is not a MusicAddon throws
     * ClassCastException at the cast.
     */
    public void setItem(TimelineItem musicItem) {

        if (musicItem instanceof TimelineAddonItem) {

            if (!initialized) {

                TimelineAddonItem timelineAddonItem = (TimelineAddonItem) musicItem;

                MusicAddon musicAddon = (MusicAddon) timelineAddonItem.getAddon();

                initContentViews(musicAddon);

            } else {
                refresh(musicItem);
            }
        }
    }

    //////////////////////////////////////////////
    //
    // Getter
    //
    //////////////////////////////////////////////

    protected int getIconLength() {
        return GlobalResource.getPxInt(8f);
    }

    protected int getIconStartMargin() {
        return GlobalResource.getPxInt(4f);
    }

    protected int getIconTopMargin() {
        return GlobalResource.getPxInt(6f);
    }

    protected int getTitleStartMargin() {
        return GlobalResource.getPxInt(4f);
    }

    protected int getTitleTopMargin() {
        return GlobalResource.getPxInt(3f);
    }

    protected int getTimeStartMargin() {
        return GlobalResource.getPxInt(4f);
    }

    protected int getTimeTopMargin() {
        return GlobalResource.getPxInt(3f);
    }



    /**
     * Requires initContentViews to have run, because it reuses the existing child views, and it
     * casts the item without the type check that setItem makes.
     */
    @Override
    public void refresh(TimelineItem musicItem) {

        TimelineAddonItem timelineAddonItem = (TimelineAddonItem) musicItem;

        MusicAddon musicAddon = (MusicAddon) timelineAddonItem.getAddon();

        int startX = 0;

        // 아이콘 뷰.
        FrameLayout.LayoutParams iconLayoutParams = new FrameLayout.LayoutParams(getIconLength(), getIconLength());
        iconLayoutParams.leftMargin = getIconStartMargin();
        iconLayoutParams.topMargin = getIconTopMargin();
        mIconView.setLayoutParams(iconLayoutParams);
        setIconDrawable(musicAddon.isLoop());

        startX += iconLayoutParams.width + iconLayoutParams.leftMargin;

        String musicName = musicAddon.getName();

        FrameLayout.LayoutParams musicTitleLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        musicTitleLayoutParams.leftMargin = startX + getTitleStartMargin();
        musicTitleLayoutParams.topMargin = getTitleTopMargin();
        // The params are replaced rather than edited, so a name of a different length moves the
        // time view to match.
        mMusicTitle.setLayoutParams(musicTitleLayoutParams);

        startX += mMusicTitle.getPaint().measureText(musicName) + getTitleStartMargin();

        mMusicTitle.setText(musicName);

        String musicTimeString = musicAddon.getTimeRange().getDuration().toTimeString(Time.TimeStringType.TIME_FORMAT);

        FrameLayout.LayoutParams musicTimeLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        musicTimeLayoutParams.leftMargin = startX + getTimeStartMargin();
        musicTimeLayoutParams.topMargin = getTimeTopMargin();
        mMusicTime.setLayoutParams(musicTimeLayoutParams);

        mMusicTime.setText(musicTimeString);
    }
}
