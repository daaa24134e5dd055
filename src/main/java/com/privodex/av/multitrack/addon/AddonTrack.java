/*
 * Keeps a list of addons sorted by start time, re-sorting after each add or remove. It answers
 * time queries against each addon's natural range, which is the start plus the duration scaled by
 * 1/speed. The copy constructor deep-copies through Addon.clone, so the copies keep the source
 * identifiers. canAdd tests for overlap, but add inserts without checking it.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class AddonTrack extends ObjectBase implements Cloneable {

    protected List<Addon> mAddons;

    public interface AddonCallback {
        public void onAddon(int index, Addon addon);
    }

    public AddonTrack() {
        initAddonTrack();
    }

    /**
     * A clone failure is printed and the remaining addons are skipped, leaving a partial copy.
     */
    public AddonTrack(AddonTrack src) {
        mAddons = new ArrayList<Addon>();

        try
        {
            for(Addon addon : src.getAddons()) {
                mAddons.add(addon.clone());
            }
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public AddonTrack clone() throws CloneNotSupportedException {
        return new AddonTrack(this);
    }

    protected void initAddonTrack() {
        mAddons = new ArrayList<Addon>();
    }

    public Iterator<Addon> getIterator() {
        return mAddons.iterator();
    }

    public void enumerateAddonCallback(AddonCallback callback) {

        if(callback != null) {
            for(int i=0;i<mAddons.size();i++) {
                callback.onAddon(i, mAddons.get(i));
            }
        }
    }

    public Addon get(int index) {

        // Returns null for an index at or past the end; a negative index still reaches List.get
        // and throws.
        if(mAddons.size() > index) {
            return mAddons.get(index);
        }

        return null;
    }

    public Addon getAt(Time time) {

        Addon addon = null;

        // The scan continues after a match, so when addons overlap, the later one in start order
        // wins.
        for(Addon track : mAddons) {

            if(track.getNaturalTimeRange().contains(time)) {
                addon = track;
            }
        }

        return addon;
    }

    public Addon getAfter(Time time) {

        Addon addon = getAt(time);

        if(addon == null) {

            // Falls back to the first addon that starts strictly after time; because add and
            // remove keep the list sorted, that is the nearest following addon.
            for(Addon track : mAddons) {

                if(track.getNaturalTimeRange().getStartValue() > time.getValue()) {
                    addon = track;
                    break;
                }
            }
        }

        return addon;
    }

    public int size() {
        return mAddons.size();
    }

    public boolean contains(Addon addon) {
        return mAddons.contains(addon);
    }

    /**
     * Matches by identifier, whereas contains(Addon) uses List.contains and so equals, which no
     * class shown overrides.
     */
    public boolean contains(int identifier) {

        for(Addon addon : mAddons) {

            if(addon.getIdentifier() == identifier) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false if the intersection with any existing addon's natural range has a non-zero
     * duration. An empty track always allows the addon.
     */
    public boolean canAdd(Addon addon) {

        boolean canAdd = true;

        for(Addon track : mAddons) {

            TimeRange intersectTimeRange = TimeRange.intersectRanges(track.getNaturalTimeRange(), addon.getNaturalTimeRange());

            if (!intersectTimeRange.getDuration().isZero()) {

                canAdd = false;
            }
        }

        return canAdd;
    }

    public void add(Addon addon) {

        // Inserts whether or not canAdd would allow it, then re-sorts by start.
        mAddons.add(addon);
        sortAddons();
    }

    public void remove(Addon addon) {
        mAddons.remove(addon);
        sortAddons();
    }

    public void clear() {
        mAddons.clear();
    }

    private void sortAddons() {

        // Collections.sort is stable, so addons with equal starts keep their insertion order.
        Collections.sort(mAddons, new Comparator<Addon>() {
            public int compare(Addon o1, Addon o2) {
                return o1.compareTo(o2);
            }
        });
    }

    public Addon getAddon(int identifier) {

        for(Addon addon : mAddons) {
            if(addon.getIdentifier() == identifier) {
                return addon;
            }
        }

        return null;
    }

    /**
     * Returns the live list, so changes made through it bypass the sort done by add and remove.
     */
    public List<Addon> getAddons() {
        return mAddons;
    }

    public List<Addon> getAddons(TimeRange timeRange) {
        return getAddons(timeRange, -1);
    }

    public List<Addon> getAddons(TimeRange timeRange, int exceptIdentifier) {

        List<Addon> addons = new ArrayList<Addon>();

        for(Addon addon : mAddons) {

            TimeRange intersectTimeRange = TimeRange.intersectRanges(timeRange, addon.getNaturalTimeRange());

            // Keeps an addon only if its overlap with timeRange is valid and longer than zero and
            // its id differs from exceptIdentifier. The -1 passed by the one-argument form
            // excludes only an addon whose id is -1.
            if(intersectTimeRange.isValid() && (intersectTimeRange.getDuration().getSeconds() > 0) && (addon.getIdentifier() != exceptIdentifier)) {
                addons.add(addon);
            }
        }

        return addons;
    }

}
