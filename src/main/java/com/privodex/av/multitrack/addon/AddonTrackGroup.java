/*
 * Holds the addon tracks of one kind (design, audio or test), places addons on them, reorders
 * their layer priorities and writes them as XML. The tracks live in a list whose index is the
 * track index. getAddonTrack creates empty tracks on demand up to the requested index, so lookups,
 * range checks and adds can all lengthen the list, up to the limit in mMaximumCount. addAddon
 * chooses a track from an explicit index, the addon's layer tag, or a first-fit scan built on
 * getAvailableRange, then trims the reported range to a caller-given end. Callers write XML by
 * calling appendBeginTo, appendBasicTo and appendEndTo in that order.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * clone() copies each track through AddonTrack.clone, while the copy constructor builds a new list
 * that holds the same AddonTrack objects.
 */
public class AddonTrackGroup extends ObjectBase implements Cloneable {

    /**
     * Index stored in a failed Result.
     */
    protected static final int NO_ID = -1;

    protected Time mOffset;

    protected Type mType;

    /**
     * Position in this list is the track index. The list can hold empty tracks that getAddonTrack
     * created to fill a gap.
     */
    protected List<AddonTrack> mAddonTracks;

    /**
     * Exclusive upper bound on the track indices getAddonTrack accepts. It starts at the type's
     * default and setMaximumCount can change it, but getAvailableTrackIndex and isAvailable
     * compare against getType().defaultMaximumCount() instead.
     */
    protected int mMaximumCount;

    public enum Type {

        DESIGN,
        AUDIO,
        TEST;

        /**
         * Fixed priority for each type. The 0 fallback is not reached by any of the three declared
         * constants.
         */
        public int asPriority() {
            switch(this) {
                case DESIGN:
                    return 100;
                case AUDIO:
                    return 200;
                case TEST:
                    return 10000;
            }
            return 0;
        }

        /**
         * Audio groups allow 4 tracks; the other types have no practical limit.
         */
        public int defaultMaximumCount() {
            switch(this) {
                case AUDIO:
                    return 4;
            }
            return Integer.MAX_VALUE;
        }

        public String toString() {
            switch(this) {
                case DESIGN:
                    return "Design";
                case AUDIO:
                    return "Audio";
                case TEST:
                    return "Test";
            }
            return "";
        }

        /**
         * Case-sensitive substring match against the display names, so "AudioTrack" returns true
         * and "audio" returns false.
         */
        public static boolean contains(String string) {
            for (Type type : Type.values()) {
                if (string.contains(type.toString())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Also accepts the lowercase display name, so "addon-audio" gives AUDIO. The first
         * constant in declaration order that matches wins, and null is returned when none match.
         */
        public static Type from(String string) {
            for (Type type : Type.values()) {
                if (string.contains(type.toString())) {
                    return type;
                } else if (string.contains(type.toString().toLowerCase())) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Outcome of addAddon: the track index used and the range the addon may occupy, or NO_ID and
     * an invalid range on failure.
     */
    public static class Result {

        public boolean success;

        public int index;
        public TimeRange range;

        public static Result failure() {
            return new Result();
        }

        public static Result success(int index, TimeRange range) {
            return new Result(index, range);
        }

        private Result() {
            this.success = false;
            this.index = NO_ID;
            this.range = TimeRange.invalid();
        }

        private Result(int index, TimeRange range) {
            this.success = true;

            this.index = index;
            this.range = range;
        }
    }

    public interface AddonTrackCallback {

        void onAddonTrack(int index, AddonTrack addonTrack);
    }

    public AddonTrackGroup(Type type) {

        mType = type;
        mAddonTracks = new ArrayList<AddonTrack>();

        mMaximumCount = mType.defaultMaximumCount();
    }

    /**
     * Builds a new list, but the AddonTrack instances are shared, so an edit to a track shows in
     * both groups. mOffset is not copied.
     */
    public AddonTrackGroup(AddonTrackGroup from) {

        mType = from.mType;
        mAddonTracks = new ArrayList<AddonTrack>(from.mAddonTracks);
        mMaximumCount = from.mMaximumCount;
    }

    /**
     * Any exception thrown while copying is printed, and the clone built so far is still returned.
     */
    public AddonTrackGroup clone() {

        AddonTrackGroup clone = new AddonTrackGroup(mType);

        try {

            clone.mMaximumCount = mMaximumCount;

            clone.mAddonTracks = new ArrayList<AddonTrack>();
            for (AddonTrack addonTrack : mAddonTracks) {
                clone.mAddonTracks.add(addonTrack.clone());
            }

            clone.mOffset = mOffset;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return clone;
    }

    /**
     * Reads optionMap["addons"]["addons"] as a list of per-addon maps. Each map's "type" entry is
     * a fully qualified class name, which is created through its public no-argument constructor
     * and initialised from a ParsableMap. An entry that fails at any step is printed and skipped,
     * and the loop moves on to the next entry.
     */
    public void setData(OptionMap optionMap) {

        if (!optionMap.containsKey("addons")) {
            return;
        }

        OptionMap addonTracksMap = (OptionMap) optionMap.get("addons");

        ArrayList<OptionMap> addonMapList = (ArrayList<OptionMap>) addonTracksMap.get("addons");

        for (OptionMap addonMap : addonMapList) {

            String addonType = (String) addonMap.get("type");

            Addon addon = null;

            try {

                Constructor cons = Class.forName(addonType).getConstructor();
                addon = (Addon) cons.newInstance();

                ParsableMap parsableMap = ParsableMap.getMap(addonMap);
                addon.initParsable(parsableMap);

                if (addon != null) {
                    // The addon's own end is passed as the duration limit, so the reported range
                    // is never trimmed, and its layer tag serves as the track index.
                    addAddon(addon, addon.getNaturalTimeRange().getEnd(), addon.getLayerTag());
                }

            } catch (Exception e){

                e.printStackTrace();
            }
        }
    }

    public Type getType() {
        return mType;
    }

    public int getPriority() {
        return mType.asPriority();
    }

    public int getMaximumCount() {
        return mMaximumCount;
    }

    public void setMaximumCount(int maximumCount) {

        mMaximumCount = maximumCount;
    }

    /**
     * Returns the latest addon end across all tracks, or zero when there are none. For example,
     * addons ending at 3s and 7s give 7s.
     */
    public Time getDuration() {

        // Declared final so the anonymous callback can capture it. The callback changes it in
        // place with set().
        final Time duration = Time.zero();

        enumerateAddonCallback(new AddonTrack.AddonCallback() {

            @Override
            public void onAddon(int index, Addon addon) {

                if (duration.getValue() < addon.getEnd().getValue()) {
                    duration.set(addon.getEnd());
                }
            }
        });

        return duration;
    }

    public boolean hasAddon() {
        return (getTotalAddonCount() > 0);
    }

    public int getTotalAddonCount() {

        int totalAddonCount = 0;

        for (AddonTrack addonTrack : mAddonTracks) {
            totalAddonCount += addonTrack.getAddons().size();
        }

        return totalAddonCount;
    }

    public int getMaximumTrackCount() {

        return mMaximumCount;
    }

    /**
     * Counts only tracks that hold at least one addon, so empty placeholder tracks are left out.
     * The AtomicReference is used only as a mutable holder the callback can update.
     */
    public int getNaturalTrackCount() {

        final AtomicReference<Integer> naturalTrackCount = new AtomicReference<Integer>(0);

        enumerateAddonTrackCallback(new AddonTrackCallback() {

            @Override
            public void onAddonTrack(int index, AddonTrack addonTrack) {

                if (addonTrack.size() > 0) {

                    naturalTrackCount.set(naturalTrackCount.get() + 1);
                }
            }
        });

        return naturalTrackCount.get();
    }

    /**
     * Returns the first track that contains the addon, or -1 when the addon is null or not found.
     */
    public int getAddonTrackIndex(Addon addon) {

        if (addon != null) {

            for (int i = 0; i < mAddonTracks.size(); i++) {

                AddonTrack addonTrack = getAddonTrack(i);

                if (addonTrack.contains(addon)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public List<AddonTrack> getAddonTracks() {

        return mAddonTracks;
    }

    /**
     * Returns null for -1 and for any index at or above mMaximumCount. For example, with one
     * track, a limit of 4 and an index of 3, the method appends tracks 1, 2 and 3 and returns
     * track 3.
     */
    public AddonTrack getAddonTrack(final int trackIndex) {

        if (trackIndex == -1) {

            return null;

        } else if (trackIndex >= mMaximumCount) {

            return null;
        }

        if (trackIndex < mAddonTracks.size()) {

            return mAddonTracks.get(trackIndex);

        } else {

            for (int i = mAddonTracks.size(); i <= trackIndex; i++) {

                AddonTrack addonTrack = new AddonTrack();
                mAddonTracks.add(addonTrack);
            }

            return mAddonTracks.get(trackIndex);
        }
    }

    /**
     * Searches tracks in index order and returns the first addon with this identifier.
     */
    public Addon getAddon(int identifier) {

        for (AddonTrack addonTrack : mAddonTracks) {

            Addon addon = addonTrack.getAddon(identifier);

            if (addon != null) {

                return addon;

            }
        }

        return null;
    }

    /**
     * Returns a new flat list in track order, so sorting it does not reorder the tracks.
     */
    public List<Addon> getAddons() {

        List<Addon> addons = new ArrayList<Addon>();

        for (final AddonTrack addonTrack : mAddonTracks) {

            addons.addAll(addonTrack.getAddons());
        }

        return addons;
    }

    public List<Addon> getAddons(final TimeRange range) {
        return getAddons(range, -1);
    }

    public List<Addon> getAddons(final TimeRange range, int layerTag) {

        List<Addon> addons = new ArrayList<Addon>();

        for (final AddonTrack addonTrack : mAddonTracks) {

            addons.addAll(addonTrack.getAddons(range, layerTag));
        }

        return addons;
    }

    /**
     * The index must already exist in the list, because this calls mAddonTracks.get directly and
     * creates no tracks.
     */
    public List<Addon> getAddons(final TimeRange range, int trackIndex, int layerTag) {

        List<Addon> addons = new ArrayList<Addon>();

        AddonTrack addonTrack = mAddonTracks.get(trackIndex);
        if (addonTrack != null) {
            addons.addAll(addonTrack.getAddons(range, layerTag));
        }

        return addons;
    }

    public int getAddonTrackSize() {

        if (mAddonTracks != null) {
            return mAddonTracks.size();

        } else {

            return 0;
        }
    }

    public boolean hasAddon(int identifier) {

        return (getAddon(identifier) != null);
    }

    /**
     * Returns how much of the addon's natural range fits before the next addon that
     * AddonTrack.getAfter returns for the addon's start. For example, a 2s start and 5s duration
     * with the next addon at 4s gives 2s–4s; with the next addon at 10s the full range is
     * returned. The method returns an invalid range when the index yields no track, and looking up
     * the track may create it.
     */
    public TimeRange getAvailableRange(Addon addon, int trackIndex) {

        TimeRange availableTimeRange = new TimeRange(addon.getNaturalTimeRange());

        AddonTrack addonTrack = getAddonTrack(trackIndex);
        if (addonTrack != null) {

            Addon addonAfter = addonTrack.getAfter(addon.getStart());

            if (addonAfter == null) {

                return availableTimeRange;

            } else {

                // Invalid range
                if (addonAfter.getStart().getValue() < addon.getStart().getValue()) {

                    // Zero length means no room at all.
                    return TimeRange.zero();

                } else {

                    Time durationToEnd = addonAfter.getStart().subtract(addon.getStart());

                    if (addon.getDuration().getValue() < durationToEnd.getValue()) {

                        return availableTimeRange;

                    } else {

                        return TimeRange.timeToTime(addon.getStart(), addonAfter.getStart());
                    }
                }
            }
        }

        return TimeRange.invalid();
    }

    /**
     * Returns the first existing track with no addons in the range for this tag. Failing that, it
     * returns the next new index if the list is below the type's default limit, or -1. For
     * example, an audio group with 2 busy tracks gives 2, and one with 4 busy tracks gives -1.
     */
    public int getAvailableTrackIndex(TimeRange range, int layerTag) {

        int index = 0;

        for (AddonTrack addonTrack : mAddonTracks) {

            if (addonTrack.getAddons(range, layerTag).size() == 0) {
                return index;
            }

            index++;
        }

        index = -1;

        if (index == -1) {

            // Make addon track if not full
            if (mAddonTracks.size() < getType().defaultMaximumCount()) {

                return mAddonTracks.size();
            }
        }

        return index;
    }

    /**
     * Returns true if another track can still be created. Otherwise it returns true only if some
     * existing track has nothing at applyTime.
     */
    public boolean isAvailable(Time applyTime) {

        if (mAddonTracks.isEmpty() || (mAddonTracks.size() < getType().defaultMaximumCount())) {

            return true;
        }

        for (int i = 0; i < mAddonTracks.size(); i++) {

            if (isAvailableAt(applyTime, i)) {

                return true;
            }
        }

        return false;
    }

    public boolean isAvailableAt(Time applyTime, int trackIndex) {

        AddonTrack addonTrack = getAddonTrack(trackIndex);

        if (addonTrack != null && addonTrack.getAt(applyTime) == null) {

            return true;
        }

        return false;
    }

    public List<Result> addAddons(List<Addon> addons, Time updatedDuration) {
        return addAddons(addons, updatedDuration, -1);
    }

    /**
     * Returns one Result per addon, in input order. Each add sees the tracks as changed by the
     * adds before it.
     */
    public List<Result> addAddons(List<Addon> addons, Time updatedDuration, int trackIndex) {
        List<Result> results = new ArrayList<>();

        for (Addon addon : addons) {
            results.add(addAddon(addon, updatedDuration, trackIndex));
        }

        return results;
    }

    public Result addAddon(Addon addon, Time updatedDuration) {

        return addAddon(addon, updatedDuration, -1);
    }

    /**
     * The explicit index is kept only when getAvailableRange fits the whole natural duration;
     * otherwise the layer tag is used. A tag of -1 triggers a first-fit scan. Only the returned
     * range is trimmed; the addon's own time range is left as it is.
     */
    public Result addAddon(Addon addon, Time updatedDuration, int trackIndex) {

        int layerTag = addon.getLayerTag();

        Time addonDuration = addon.getNaturalDuration();
        TimeRange suitableRange = TimeRange.zero();

        // Check requested track index, otherwise fall back to layer tag
        if ((trackIndex != -1) && (trackIndex < mMaximumCount)) {

            // Check addon range
            TimeRange addonTimeRange = getAvailableRange(addon, trackIndex);

            // getAvailableRange returns either the full natural range or a shorter one, so this
            // check passes only when the whole natural duration fits.
            if (!addonTimeRange.getDuration().isZero() && (addonTimeRange.getDurationValue() >= addonDuration.getValue())) {

                addonDuration.set(addonTimeRange.getDuration());
                suitableRange.set(addonTimeRange);

            } else {

                // With a non-negative tag the addon is added to that track, even when no suitable
                // range was found, and the result range then stays zero.
                trackIndex = layerTag;
            }
        } else {

            trackIndex = layerTag;
        }

        // Check available range
        if (trackIndex == -1) {

            // The scan can create tracks as it goes, because getAvailableRange calls
            // getAddonTrack.
            for (int i = 0; i < mMaximumCount; i++) {

                // Check addon range
                TimeRange addonRange = getAvailableRange(addon, i);

                if (!addonRange.getDuration().isZero() && (addonRange.getDurationValue() >= addonDuration.getValue())) {

                    addonDuration.set(addonRange.getDuration());
                    suitableRange.set(addonRange);
                    trackIndex = i;

                    break;
                }
            }
        }

        // Modify range
        if (suitableRange.getEndValue() > updatedDuration.getValue()) {

            // For example, a suitable range of 8s–12s with updatedDuration 10s gives a duration of
            // 2s, so the range becomes 8s–10s.
            Time durationForEnd = updatedDuration.subtract(suitableRange.getStart());

            suitableRange.setDuration(durationForEnd);
        }

        // If the scan found no track, trackIndex is still -1 here, so getAddonTrack returns null
        // and the add fails.
        AddonTrack addonTrack = getAddonTrack(trackIndex);
        if (addonTrack != null) {

            // Add to addon track
            addonTrack.add(addon);

            return Result.success(trackIndex, new TimeRange(suitableRange));
        }

        return Result.failure();
    }

    /**
     * Removes the addon only from the first track that contains it.
     */
    public boolean removeAddon(Addon addon) {

        if (addon != null) {

            for (final AddonTrack addonTrack : mAddonTracks) {

                if (addonTrack.contains(addon)) {

                    addonTrack.remove(addon);

                    return true;
                }

            }
        }

        return false;
    }

    public boolean removeAddon(int identifier) {

        for (final AddonTrack addonTrack : mAddonTracks) {

            Addon addon = addonTrack.getAddon(identifier);

            if (addon != null) {

                addonTrack.remove(addon);

                return true;
            }

        }

        return false;
    }

    /**
     * Empties each track but keeps the tracks, so getAddonTrackSize is unchanged.
     */
    public void clear() {

        for (final AddonTrack addonTrack : mAddonTracks) {

            addonTrack.clear();
        }
    }

    /**
     * Visits only indices below both mMaximumCount and the list size, so no tracks are created.
     */
    public void enumerateAddonTrackCallback(AddonTrackCallback callback) {

        if (callback == null) {
            return;
        }

        for (int i = 0; i < mMaximumCount; i++) {

            if (i < mAddonTracks.size()) {

                callback.onAddonTrack(i, getAddonTrack(i));
            }
        }
    }

    /**
     * Numbers addons across all tracks with a running index. For example, two addons on track 0
     * and one on track 1 are reported as 0, 1 and 2.
     */
    public void enumerateAddonCallback(AddonTrack.AddonCallback callback) {

        if (callback == null) {
            return;
        }

        final AddonTrack.AddonCallback finalCallback = callback;
        final AtomicReference<Integer> totalIndex = new AtomicReference<>(0);

        for (int i = 0; i < mMaximumCount; i++) {

            if (i < mAddonTracks.size()) {

                final AddonTrack addonTrack = getAddonTrack(i);

                if (addonTrack != null) {

                    addonTrack.enumerateAddonCallback(new AddonTrack.AddonCallback() {

                        @Override
                        public void onAddon(int index, Addon addon) {

                            finalCallback.onAddon(totalIndex.get(),
                                        addonTrack.get(index));

                            totalIndex.set(totalIndex.get() + 1);
                        }
                    });
                }
            }
        }
    }

    /**
     * Removes the addon by identifier from whichever track holds it. If trackIndex yields no
     * track, the addon stays removed.
     */
    public void change(Addon addon, int trackIndex) {

        if (addon == null) {
            return;
        }

        removeAddon(addon.getIdentifier());

        AddonTrack addonTrack = getAddonTrack(trackIndex);
        if (addonTrack != null) {
            addonTrack.add(addon);
        }
    }

    /**
     * Sorts by ascending layer priority.
     */
    public List<Addon> getSortAddonsForProcess() {

        List<Addon> sortedAddons = getAddons();

        Collections.sort(sortedAddons, new Comparator<Addon>() {
            @Override
            public int compare(Addon lhs, Addon rhs) {
                return Integer.valueOf(lhs.getLayerPriority()).compareTo(rhs.getLayerPriority());
            }
        });

        return sortedAddons;
    }

    /**
     * Sorts by descending layer priority, so index 0 holds the highest value.
     */
    public List<Addon> getSortAddons() {

        List<Addon> sortedAddons = getAddons();

        Collections.sort(sortedAddons, new Comparator<Addon>() {
            @Override
            public int compare(Addon lhs, Addon rhs) {

                int lhsLayerPriority = lhs.getLayerPriority();
                int rhsLayerPriority = rhs.getLayerPriority();

                if (lhsLayerPriority > rhsLayerPriority) return -1;
                if (lhsLayerPriority == rhsLayerPriority) return 0;
                return 1;
            }
        });

        return sortedAddons;
    }

    public List<Addon> getSortAddons(TimeRange range) {

        List<Addon> sortedAddons = getAddons(range);

        Collections.sort(sortedAddons, new Comparator<Addon>() {
            @Override
            public int compare(Addon lhs, Addon rhs) {

                int lhsLayerPriority = lhs.getLayerPriority();
                int rhsLayerPriority = rhs.getLayerPriority();

                if (lhsLayerPriority > rhsLayerPriority) return -1;
                if (lhsLayerPriority == rhsLayerPriority) return 0;
                return 1;
            }
        });

        return sortedAddons;
    }

    /**
     * Uses only addons overlapping the addon's natural range. The addon takes the lowest priority
     * found, and every other addon below its old priority goes up by one. For example, with A=3,
     * B=2 and C=1, moving A gives B=3, C=2 and A=1.
     */
    public void moveFrontAddonLayer(Addon addon) {

        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        Addon addonForChange = addons.get(addons.size() - 1);

        if (addon.getIdentifier() != addonForChange.getIdentifier()) {

            int layerPriority = addonForChange.getLayerPriority();
            int oldLayerPriority = addon.getLayerPriority();

            for (Addon otherAddon : addons) {

                if (otherAddon.getIdentifier() != addon.getIdentifier()) {

                    if (otherAddon.getLayerPriority() < oldLayerPriority) {

                        otherAddon.setLayerPriority(otherAddon.getLayerPriority() + 1);
                    }
                }
            }

            addon.setLayerPriority(layerPriority);

        }
    }

    /**
     * Swaps priorities with the next addon in descending order, which is the next lower value.
     * Nothing changes when the addon is already last. For example, moving B in [A5, B3, C1] gives
     * B=1 and C=3.
     */
    public void moveForwardAddonLayer(Addon addon) {

        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        int forwardIndex = addons.indexOf(addon) + 1;
        if (forwardIndex >= addons.size()) forwardIndex = addons.size() - 1;
        Addon addonForChange = addons.get(forwardIndex);

        if (addon.getIdentifier() != addonForChange.getIdentifier()) {

            int layerPriority = addonForChange.getLayerPriority();

            addonForChange.setLayerPriority(addon.getLayerPriority());
            addon.setLayerPriority(layerPriority);
        }
    }

    /**
     * Swaps priorities with the previous addon in descending order, which is the next higher
     * value. Nothing changes when the addon is already first.
     */
    public void moveBackwardAddonLayer(Addon addon) {

        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        int reversedIndex = addons.indexOf(addon) - 1;
        if (reversedIndex < 0) reversedIndex = 0;

        if (reversedIndex < addons.size()) {

            Addon addonForChange = addons.get(reversedIndex);

            if (addon.getIdentifier() != addonForChange.getIdentifier()) {

                int layerPriority = addonForChange.getLayerPriority();

                addonForChange.setLayerPriority(addon.getLayerPriority());
                addon.setLayerPriority(layerPriority);
            }
        }
    }

    /**
     * The addon takes the highest priority among the overlapping addons, and every other addon
     * above its old priority goes down by one, with a floor of 0. For example, with A=1, B=2 and
     * C=3, moving A gives B=1, C=2 and A=3.
     */
    public void moveBackAddonLayer(Addon addon) {

        List<Addon> addons = getSortAddons(addon.getNaturalTimeRange());
        Addon addonForChange = addons.get(0);

        if (addon.getIdentifier() != addonForChange.getIdentifier()) {

            int layerPriority = addonForChange.getLayerPriority();
            int oldLayerPriority = addon.getLayerPriority();

            for (Addon otherAddon : addons) {

                if (otherAddon.getIdentifier() != addon.getIdentifier()) {

                    if (otherAddon.getLayerPriority() > oldLayerPriority) {

                        int newPriority = otherAddon.getLayerPriority() - 1;
                        if (newPriority < 0) newPriority = 0;
                        otherAddon.setLayerPriority(newPriority);
                    }
                }
            }

            addon.setLayerPriority(layerPriority);

        }
    }

    /**
     * Raises every addon's priority by one, whatever the given range.
     */
    public void moveAllBackwardAddonLayer(TimeRange removedRange) {

        for (Addon addon : getSortAddons()) {

            addon.setLayerPriority(addon.getLayerPriority() + 1);
        }
    }

    /**
     * Opens the element only when there are addons, which matches the same check in appendEndTo.
     */
    public void appendBeginTo(Data data) {
        if (hasAddon()) {

            String openTagXmlString = "<addon-track type='" + mType.toString().toLowerCase() + "'";
            data.appendTabString(openTagXmlString + ">");
        }
    }

    public void appendBasicTo(Data data) {

        // The addons wrapper is always written, even when empty. Its contents are indented one tab
        // deeper.
        data.appendTabString("<addons>");
        data.appendTabCountShift(1);

            final List<Addon> addons = getAddons();

            if (addons.size() > 0) {

                for (Addon addon : addons) {

                    addon.appendTo(data);
                }
            }

        // Undoes the shift made above, so later output keeps its original indentation.
        data.appendTabCountShift(-1);
        data.appendTabString("</addons>");
    }

    public void appendEndTo(Data data) {

        if (hasAddon()) {
            data.appendTabString("</addon-track>");
        }
    }

}
