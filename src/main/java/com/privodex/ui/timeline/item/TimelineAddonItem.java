/*
 * Timeline item that wraps a multitrack Addon stored under ITEM_KEY and keeps the addon in step
 * with the item. Setting the time range or track index writes through to the addon's natural time
 * range and layer tag, and getTimeRange reads from the addon first. refresh copies the addon's
 * identifier, range and layer tag back into the item fields. The addon's subtype selects the
 * trimmer layout class, the icon and the text.
 */
package com.privodex.ui.timeline.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerStickerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerTextLayout;

public class TimelineAddonItem extends TimelineItem {

    /**
     * Shares the source's data map through the base copy constructor, so both items see the same
     * addon.
     */
    public TimelineAddonItem(TimelineAddonItem item) {

        super(item);
    }

    public TimelineAddonItem(Addon addon, int trackIndex) {

        super(addon.getIdentifier(), trackIndex, addon.getTimeRange());

        if (mData != null) {

            // The item's own fields were filled from the addon above; the addon itself is kept in
            // the data map for getAddon.
            mData.put(ITEM_KEY, addon);
        }
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {

        super.setTimeRange(timeRange);

        // Mirrors the range onto the addon so that getTimeRange, which prefers the addon's natural
        // range, returns the new value.
        Addon addon = getAddon();

        if (addon != null) {

            addon.setNaturalTimeRange(timeRange);
        }
    }

    @Override
    public TimeRange getTimeRange() {

        Addon addon = getAddon();

        if (addon != null) {

            return addon.getNaturalTimeRange();
        }

        // Only reached when no addon is stored.
        return super.getTimeRange();
    }

    /**
     * Unlike the base setData, this ignores a null addon and keeps the stored one.
     */
    public void setData(Addon addon) {

        if (mData != null && addon != null) {

            mData.put(ITEM_KEY, addon);
        }
    }

    public Addon getAddon() {

        // Casts whatever is stored under ITEM_KEY, so a non-Addon value stored through the base
        // setData makes this throw ClassCastException.
        return (Addon) getData();
    }

    @Override
    public void setTrackIndex(Integer trackIndex) {

        super.setTrackIndex(trackIndex);

        Addon addon = getAddon();

        if (addon != null) {

            addon.setLayerTag(trackIndex);
        }
    }

    /**
     * Only sticker addons yield an icon, and their thumbnail is decoded from the file on every
     * call. Any other addon, or no addon, returns null.
     */
    public Drawable getIconDrawable(Resources resources) {

        Addon addon = getAddon();

        String path = null;

        if (addon != null) {

            if (addon instanceof StickerAddon) {

                StickerAddon sticker = (StickerAddon) addon;

                path = sticker.getThumbCoverPath();
            }
        }

        BitmapDrawable drawable = null;

        if (path != null) {

            Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());

            drawable = new BitmapDrawable(resources, bitmap);
        }

        return drawable;
    }

    /**
     * Returns the letter text for text addons and null for anything else.
     */
    public String getText() {

        Addon addon = getAddon();

        if (addon != null) {

            if (addon instanceof TextAddon) {

                TextAddon text = (TextAddon) addon;

                return text.getLetterText().getText();
            }
        }

        return null;
    }

    @Override
    public void refresh() {

        super.refresh();

        Addon addon = getAddon();

        if (addon != null) {

            // Pulls state back from the addon, which setTimeRange and setTrackIndex write to, so
            // edits made directly on the addon appear in the item.
            mIdentifier = addon.getIdentifier();

            mTimeRange = addon.getNaturalTimeRange();

            mTrackIndex = addon.getLayerTag();
        }
    }

    @Override
    public Class getTrimmerClass() {

        Addon addon = getAddon();

        if (addon != null) {

            if (addon instanceof TextAddon) {

                return TrimmerTextLayout.class;

            } else if (addon instanceof StickerAddon) {

                return TrimmerStickerLayout.class;

            } else if (addon instanceof MusicAddon) {

                return TrimmerMusicLayout.class;

            }
        }

        return TrimmerLayout.class;
    }
}
