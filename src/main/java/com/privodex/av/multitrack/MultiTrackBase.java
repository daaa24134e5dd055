/*
 * Holds an editing project's details (name, version, size, ratio, frame rate, dates, offsets), its
 * list of clips and a map of addon track groups keyed by type name, and lays the clips out on one
 * timeline. New clips are placed in one of two ways: they are appended after the last clip,
 * overlapping its transition, or the list is sorted, the clip is inserted at an index, and the
 * static refresh runs. refresh resets every start time and computes each clip's leading and
 * priority ranges from the transitions between neighbours, and getClipAt then searches those
 * priority ranges. The duration queries read the last element of mClips, so they expect the list
 * to be in timeline order. setClips stores a fresh copy, while removeClip, the indexed insertClip
 * and the push/pull methods edit the stored list in place.
 */
package com.privodex.av.multitrack;

import android.util.Base64;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.layer.LayerGroup;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extends LayerGroup. The clip list and addon groups kept here are filled and re-timed only
 * through the methods below.
 */
public class MultiTrackBase extends LayerGroup {

    private final static String TAG = "MultiTrackBase";

    /**
     * When mIdentifier equals this value, insertClipToStart and replaceClip skip cacheClipInserted
     * on the new clip.
     */
    protected final static long NO_IDENTIFIER = -1;

    protected String mName;         // project name
    protected long mIdentifier;     // project instance identifier

    protected String mVersion = defaultVersion();

    protected AGSizeF mSize;
    protected AGRatio mRatio;
    protected AGRatio mOriginRatio; // origin size ratio
    protected double mFrameRate;
    protected Date mCreationDate;
    protected Date mModifiedDate;

    protected Time mEffectsOffset;
    protected Time mBackgroundAudioOffset;

    /**
     * getClips hands out this live list, so callers that change it bypass the re-timing done by
     * refresh.
     */
    protected List<Clip> mClips;
    /**
     * Keys are type strings. getAddonTrackGroup creates and stores a missing group on first
     * request for a known key.
     */
    protected Map<String, AddonTrackGroup> mAddonTrackGroups;

    public static String defaultVersion() {
        return "A1.2";
    }

    public static double defaultFadeInSeconds() {
        return 0.0;
    }

    public static double defaultFadeOutSeconds() {
        return 0.0;
    }

    public void changeValues() {

    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    /**
     * An empty or null name is replaced by the creation date in twelve-digit
     * year-month-day-hour-minute form and kept, so later calls return the same text; mCreationDate
     * must be set first.
     */
    public String getName() {

        if (mName == null || mName.isEmpty()) {

            mName = new SimpleDateFormat("yyyyMMddHHmm")
                    .format(getCreationDate());
        }

        return mName;
    }

    /**
     * The name's bytes come from the platform default charset. Base64.DEFAULT is used without
     * NO_WRAP, so the encoded text carries line breaks.
     */
    public String getEncodedName() {

        byte[] encodedNameBytes = Base64.encode(getName().getBytes(), Base64.DEFAULT);
        return new String(encodedNameBytes, StandardCharsets.UTF_8);
    }

    public void setName(String name) {
        mName = name;
    }

    public long getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(long identifier) {
        mIdentifier = identifier;
    }

    public AGSizeF getSize() {
        return mSize;
    }

    /**
     * Stores a copy, so later changes to the caller's object do not reach the project.
     */
    public void setSize(AGSizeF size) {
        mSize = new AGSizeF(size);
    }

    /**
     * A ratio with either side zero counts as unset, and the first clip's size is used instead;
     * mRatio itself must not be null.
     */
    public AGRatio getRatio() {

        if (mRatio.vertical == 0 || mRatio.horizontal == 0) {
            return getDefaultRatio();
        }

        return mRatio;
    }

    /**
     * Built from the first clip's size as integer width and height, or AGRatio.defaults() when
     * there are no clips.
     */
    public AGRatio getDefaultRatio() {

        Clip clip = getFirstClip();
        if (clip != null) {
            return new AGRatio(clip.getSize().widthInt(), clip.getSize().heightInt());
        }

        return AGRatio.defaults();
    }

    /**
     * Derived from the first clip's natural size each time it is called, not from a stored field.
     */
    public AGRatio getOriginRatio() {

        Clip clip = getFirstClip();
        if (clip != null) {
            return new AGRatio(clip.getNaturalSize().widthInt(), clip.getNaturalSize().heightInt());
        }

        return AGRatio.defaults();
    }

    public void setRatio(AGRatio ratio) {
        mRatio = new AGRatio(ratio);
    }

    public double getFrameRate() {
        return mFrameRate;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    /**
     * Copies the time into the existing Date object instead of storing the argument, so
     * mCreationDate must already exist; setModifiedDate, by contrast, keeps the caller's
     * reference.
     */
    public void setCreationDate(Date date) {
        mCreationDate.setTime(date.getTime());
    }

    public Date getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(Date date) {
        mModifiedDate = date;
    }

    public void refreshModifiedDate() {
        mModifiedDate = new Date();
    }

    public Time getEffectsOffset() {
        return mEffectsOffset;
    }

    /**
     * Copies the value into the existing Time via set, keeping the same object shared with anyone
     * holding it.
     */
    public void setEffectsOffset(Time time) {
        mEffectsOffset.set(time);
    }

    public Time getBackgroundAudioOffset() {
        return mBackgroundAudioOffset;
    }

    public void setBackgroundAudioOffset(Time time) {
        mBackgroundAudioOffset.set(time);
    }

    public List<Clip> getClips() {
        return mClips;
    }

    /**
     * Linear search that returns the first clip with a matching identifier, or null.
     */
    public Clip getClip(long identifier) {

        for (Clip clip : mClips) {
            if (identifier == clip.getIdentifier()) {
                return clip;
            }
        }

        return null;
    }

    /**
     * Out-of-range indexes, negative ones included, return null instead of throwing.
     */
    public Clip getClip(int index) {

        if (index >= 0 && index < mClips.size()) {
            return mClips.get(index);
        }

        return null;
    }

    /**
     * Position in list order, or -1 when no clip has the identifier.
     */
    public int getClipIndex(long identifier) {

        int index = 0;
        for (Clip clip : mClips) {
            if (identifier == clip.getIdentifier()) {
                return index;
            }
            index++;
        }

        return -1;
    }

    /**
     * Same search as the instance version but over any list, such as a sorted copy.
     */
    public static int getClipIndex(List<Clip> clips, long identifier) {

        int index = 0;
        for (Clip clip : clips) {
            if (identifier == clip.getIdentifier()) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public boolean containsAddonTrackGroup(AddonTrackGroup.Type type) {
        return containsAddonTrackGroup(type.toString());
    }

    /**
     * True only when the key names a known type, a group is stored under it and that group has at
     * least one addon. Unlike getAddonTrackGroup, this never creates a group.
     */
    public boolean containsAddonTrackGroup(String key) {

        if (AddonTrackGroup.Type.contains(key)) {
            if (mAddonTrackGroups.containsKey(key)) {
                return mAddonTrackGroups.get(key).hasAddon();
            }
        }

        return false;
    }

    public AddonTrackGroup getAddonTrackGroup(AddonTrackGroup.Type type) {
        return getAddonTrackGroup(type.toString());
    }

    /**
     * Unknown keys give null. A known key with no stored group gets a new empty group, which is
     * put in the map before it is returned.
     */
    public AddonTrackGroup getAddonTrackGroup(String key) {

        if (AddonTrackGroup.Type.contains(key)) {

            if (mAddonTrackGroups.containsKey(key)) {
                return mAddonTrackGroups.get(key);
            }

            AddonTrackGroup addonTrackGroup = new AddonTrackGroup(AddonTrackGroup.Type.from(key));
            mAddonTrackGroups.put(key, addonTrackGroup);

            return addonTrackGroup;
        }

        return null;
    }

    public void setAddonTrackGroup(AddonTrackGroup.Type type, AddonTrackGroup addonTrackGroup) {
        mAddonTrackGroups.put(type.toString(), addonTrackGroup);
    }

    /**
     * Unlike getAddonTrackGroup, this does not check the key against the known types.
     */
    public void setAddonTrackGroup(String key, AddonTrackGroup addonTrackGroup) {
        mAddonTrackGroups.put(key, addonTrackGroup);
    }

    /**
     * Returns a new list in ascending priority order. List.sort is stable, so groups with equal
     * priority keep the map's iteration order.
     */
    public List<AddonTrackGroup> getSortedAddonTrackGroups() {

        List<AddonTrackGroup> sortedAddonTrackGroups = new ArrayList<>();

        for (AddonTrackGroup addonTrackGroup : mAddonTrackGroups.values()) {
            sortedAddonTrackGroups.add(addonTrackGroup);
        }

        sortedAddonTrackGroups.sort((t1, t2) -> t1.getPriority() - t2.getPriority());

        return sortedAddonTrackGroups;
    }

    public Clip getFirstClip() {

        if (mClips.size() > 0) {
            return mClips.get(0);
        }

        return null;
    }

    public Clip getLastClip() {

        if (mClips.size() > 0) {
            return mClips.get(mClips.size() - 1);
        }

        return null;
    }

    public Time getTotalDuration() {
        return getTotalVideoDuration();
    }

    public double getTotalDurationSeconds() {
        return getTotalDuration().getSeconds();
    }

    /**
     * End of the last clip in list order: its start plus its natural duration. With no clips it is
     * zero.
     */
    public Time getTotalVideoDuration() {

        Clip lastClip = getLastClip();

        if (lastClip != null) {
            return lastClip.getStart().add(lastClip.getNaturalDuration());
        }

        return Time.zero();
    }

    /**
     * Computed through getTotalDuration, which gives the same value as getTotalVideoDuration.
     */
    public double getTotalVideoDurationSeconds() {
        return getTotalDuration().getSeconds();
    }

    /**
     * Like getTotalVideoDuration but uses the last clip's pass-ranged duration in place of its
     * natural duration.
     */
    public Time getTrackEndTimePassRanged() {

        Clip lastClip = getLastClip();
        if (lastClip != null) {
            return lastClip.getStart().add(lastClip.getDurationPassRanged());
        }

        return Time.zero();
    }

    public double getTrackEndSecondsPassRanged() {
        return getTrackEndTimePassRanged().getSeconds();
    }

    /**
     * Counted with isInstance, so subclasses of the given class are counted too.
     */
    public int getClipCount(Class clipClass) {

        int clipCount = 0;

        for (Clip clip : mClips) {
            if (clipClass.isInstance(clip)) {
                clipCount++;
            }
        }

        return clipCount;
    }

    /**
     * Takes a raw list, and elements that are not Clip are skipped without error. Each clip is
     * appended in turn, so each one overlaps the previous clip's transition.
     */
    public void insertClips(List clips) {

        for (Object object : clips) {

            if (object instanceof Clip) {
                insertClip((Clip) object);
            }
        }
    }

    /**
     * The new clip starts where the last clip's transition begins. For example, a last clip
     * starting at 10s with 5s natural duration and a 1s transition places the new clip at 14s. No
     * refresh is run.
     */
    public void insertClip(Clip clip) {

        Time totalDuration = getTotalVideoDuration();
        Clip lastClip = getLastClip();
        if (lastClip != null && lastClip.hasTransition()) {
            totalDuration = totalDuration.subtract(lastClip.getTransition().getTimeRange().getDuration());
        }

        insertClipToStart(clip, totalDuration);
    }

    /**
     * A zero offset inserts at the front. Otherwise clipIndex counts up before the test, so it
     * points just past the matching clip, or past the end if none matches.
     */
    public int insertClipToOffset(Clip clip, Time offset) {

        List<Clip> sortedClips = getSortClips();
        int clipIndex = 0;

        if (offset.getValue() != Time.zero().getValue()) {

            // insert right after the first clip that ends at or after the offset
            for (int i = 0; i < sortedClips.size(); i++) {

                Clip oldClip = sortedClips.get(i);
                clipIndex++;

                if (offset.getValue() <= oldClip.getTimeRangePassRanged().getEndValue()) {
                    break;
                }
            }
        }

        return insertClipIndex(clip, clipIndex);
    }

    /**
     * Inserts into a sorted copy, re-times that copy with refresh, and then stores it. clipIndex
     * must be between 0 and the clip count, or ArrayList.add throws.
     */
    public int insertClipIndex(Clip clip, int clipIndex) {

        List<Clip> sortedClips = getSortClips();
        sortedClips.add(clipIndex, clip);

        refresh(sortedClips);
        setClips(sortedClips);

        return clipIndex;
    }

    /**
     * Sets the start and appends to a copy of the list without sorting or refresh, so the caller
     * picks the start time.
     */
    public void insertClipToStart(Clip clip, Time clipStartTime) {

        clip.setStart(clipStartTime);

        if (mIdentifier != NO_IDENTIFIER) {
            clip.cacheClipInserted();
        }

        List<Clip> newClips = new ArrayList<>(mClips);
        newClips.add(clip);

        setClips(newClips);
    }

    /**
     * Edits mClips in place. insertAfter must be a valid index, or get throws. The new clip starts
     * at the end of that clip's time range, and every later clip is moved later by the new clip's
     * duration.
     */
    public void insertClip(Clip clip, int insertAfter) {

        int insertIndex = insertAfter + 1;

        Clip beforeClip = mClips.get(insertAfter);

        // update start time of inserted clip
        clip.setStart(beforeClip.getTimeRange().getEnd());

        // update start time of behind clips
        for (int i = insertIndex; i < mClips.size(); i++) {

            Clip behindClip = mClips.get(i);
            behindClip.setStart(behindClip.getStart().add(clip.getDuration()));
        }

        mClips.add(insertIndex, clip);
    }

    /**
     * Finds the old clip by equals in the stored order. When it is found, every clip is laid end
     * to end from zero by natural duration with delays reset, so transition overlaps are not
     * subtracted here.
     */
    public void replaceClip(Clip oldClip, Clip newClip) {

        int oldClipIndex = mClips.indexOf(oldClip);

        List<Clip> sortedClips = new ArrayList<>(mClips);

        // if find oldClip index (from unsorted mClips), replace clip and start time refresh
        if (oldClipIndex >= 0) {

            Time clipStartTime = Time.zero();
            newClip.setStart(oldClip.getStart());
            sortedClips.set(oldClipIndex, newClip);

            for (Clip clip : sortedClips) {
                clip.resetDelay();
                clip.setStart(clipStartTime);
                clipStartTime = clipStartTime.add(clip.getNaturalDuration());
            }
        }

        // This runs whether or not the old clip was found. When it was not found, the list is
        // stored unchanged.
        if (mIdentifier != NO_IDENTIFIER) {
            newClip.cacheClipInserted();
        }

        setClips(sortedClips);
    }

    /**
     * Removes the first equal clip. Later clips keep their start times until something re-times
     * the list.
     */
    public void removeClip(Clip clip) {
        mClips.remove(clip);
    }

    /**
     * Returns at most one clip: the first in list order whose start-to-natural-end span contains
     * the time, with both ends included.
     */
    public List<Clip> getClipsAt(Time time) {

        List<Clip> clips = new ArrayList<>();

        for (Clip clip : mClips) {

            if (clip.getStart().getValue() <= time.getValue() &&
                    clip.getNaturalEnd().getValue() >= time.getValue()) {

                clips.add(0, clip);
                break;
            }
        }

        return clips;
    }

    /**
     * The priority ranges set by refresh split each transition overlap at its midpoint. Searching
     * the sorted clips from last to first returns the latest clip whose range holds the time, and
     * null if none does.
     */
    public Clip getClipAt(Time time) {

        // Consideration overlay status
        List<Clip> sortedClips = getSortClips();
        Collections.reverse(sortedClips);

        for (Clip clip : sortedClips) {

            if (clip.getPriorityRange().contains(time)) {
                return clip;
            }
        }

        return null;
    }

    /**
     * Stores a new ArrayList, so later changes to the caller's list do not affect mClips.
     */
    public void setClips(List<Clip> clips) {
        mClips = new ArrayList<>(clips);
    }

    /**
     * Sorts a copy by Clip.compareTo; mClips is left as it is.
     */
    public List<Clip> getSortClips() {

        ArrayList<Clip> sortedClips = new ArrayList<>(mClips);
        Collections.sort(sortedClips, new Comparator<Clip>() {

            @Override
            public int compare(Clip lhs, Clip rhs) {
                return lhs.compareTo(rhs);
            }
        });

        return sortedClips;
    }

    public void sortClips() {
        sortClips(true);
    }

    /**
     * Passing false only reorders the list, leaving start times and ranges as they were.
     */
    public void sortClips(boolean refresh) {

        mClips = getSortClips();

        if (refresh) {
            refresh();
        }
    }

    /**
     * Matches by equals. If nothing matches, the result is the clip count; a null argument gives
     * 0. getClipIndex returns -1 in these cases.
     */
    public int indexOf(Clip object) {

        int index = 0;

        if (object != null) {
            for (Clip clip : mClips) {
                if (clip.equals(object)) {
                    return index;
                }
                index++;
            }
        }

        return index;
    }

    public boolean addAddon(AddonTrackGroup.Type type, Addon addon) {
        return addAddon(type.toString(), addon);
    }

    /**
     * Gets or creates the group for the key and adds the addon with Time.max(). False only when
     * the key is not a known type.
     */
    public boolean addAddon(String key, Addon addon) {

        if (AddonTrackGroup.Type.contains(key)) {

            AddonTrackGroup addonTrackGroup = getAddonTrackGroup(key);
            if (addonTrackGroup != null) {
                addonTrackGroup.addAddon(addon, Time.max());
                return true;
            }
        }

        return false;
    }

    public boolean addAddons(AddonTrackGroup.Type type, List<Addon> addons) {
        return addAddons(type.toString(), addons);
    }

    public boolean addAddons(String key, List<Addon> addons) {

        if (AddonTrackGroup.Type.contains(key)) {

            AddonTrackGroup addonTrackGroup = getAddonTrackGroup(key);
            if (addonTrackGroup != null) {
                addonTrackGroup.addAddons(addons, Time.max());
                return true;
            }
        }

        return false;
    }

    /**
     * Overloads take a MultiTrack or a list; none of them override Object.equals.
     */
    public boolean equals(MultiTrack targetMultiTrack) {
        return equals(targetMultiTrack, true);
    }

    public boolean equals(MultiTrack targetMultiTrack, boolean bOrder) {
        return equals(targetMultiTrack.getClips(), bOrder);
    }

    public boolean equals(List<Clip> targetClips) {
        return equals(targetClips, true);
    }

    /**
     * Lists of different sizes are never equal. In ordered mode clips are compared position by
     * position.
     */
    public boolean equals(List<Clip> targetClips, boolean bOrder) {

        boolean equals = false;

        if (mClips.size() == targetClips.size()) {

            equals = true;

            if (bOrder) {

                for (int i = 0; i < targetClips.size(); i++) {
                    equals &= mClips.get(i).equals(targetClips.get(i));
                }

            } else {

                // Unordered mode counts down once for each own clip that has some equal clip in
                // the target. Matching is by presence, not by how many times a clip appears.
                int originCount = mClips.size();

                for (int i = 0; i < targetClips.size(); i++) {

                    Clip originClip = mClips.get(i);

                    for (Clip targetClip : targetClips) {
                        if (originClip.equals(targetClip)) {
                            originCount--;
                            break;
                        }
                    }
                }

                equals = (originCount == 0);
            }
        }

        return equals;
    }

    /**
     * Returns the target clips that have no equal among the current clips.
     */
    public List<Clip> getUnequalClips(List<Clip> targetClips) {

        List<Clip> unequalClips = new ArrayList<>(targetClips);

        for (Clip targetClip : targetClips) {
            for (Clip originClip : mClips) {
                if (targetClip.equals(originClip)) {
                    unequalClips.remove(targetClip);
                }
            }
        }

        return new ArrayList<>(unequalClips);
    }

    public void refresh() {
        refresh(mClips);
    }

    public static void refresh(List<Clip> clips) {
        refresh(0, clips);
    }

    /**
     * Re-times clips from changeFromIndex onward. The start time and delay state begin at zero at
     * that index, not at the preceding clip's end.
     */
    public static void refresh(int changeFromIndex, List<Clip> clips) {

        Time clipStart = Time.zero();

        Transition.TimeAnimation prevClipTimeAnimation = Transition.TimeAnimation.BASIC;
        Transition.TimeAnimation backDelayTimeAnimation = Transition.TimeAnimation.BASIC;

        Time delayTime = Time.zero();

        // Clamped to 0 so an empty list still gives a valid index; the loop does not run in that
        // case.
        int endMinusIndex = clips.size() - 1;
        if (endMinusIndex < 0) {
            endMinusIndex = 0;
        }

        boolean transitionAdjustable = true;

        for (int i = changeFromIndex; i < clips.size(); i++) {

            Clip clip = clips.get(i);

            // reset delay time frame
            clip.resetDelay();

            // if last clip clear transition
            if (i == endMinusIndex) {
                // The last clip has no following clip to blend into, so its transition is dropped
                // before any timing is worked out.
                clip.setTransition(null);
            }

            clip.setStart(clipStart);

            TimeRange leadingRange = TimeRange.zero();
            TimeRange priorityRange = TimeRange.zero();

            if (clip.hasTransition()) {

                Transition transition = clip.getTransition();

                if (i + 1 < clips.size()) {

                    // check next clip exist to set transition
                    Clip nextClip = clips.get(i + 1);
                    if (nextClip != null) {
                        // Whether the next clip accepts an adjustable transition decides whether
                        // this clip's transition shortens the timeline. The flag is only updated
                        // when a clip has a transition, so otherwise it carries over.
                        transitionAdjustable = nextClip.isTransitionAdjustable();
                    }

                    // The transition is checked against both neighbours and may come back changed
                    // or null, which is why hasTransition is tested again below.
                    transition = Transition.validateDuration(clip, nextClip, transition);
                    clip.setTransition(transition);
                } else {
                    transitionAdjustable = false;
                }
            }

            if (clip.hasTransition()) {

                Transition transition = clip.getTransition();
                Transition.TimeAnimation timeAnimation = transition.getTimeAnimation();

                // delayTime is the previous clip's transition length, which overlaps the start of
                // this clip. The clip must be longer than that overlap plus its own transition to
                // get delay ranges.
                if (delayTime.getValue() > Time.zero().getValue()) {

                    Time totalDuration = transition.getTimeRange().getDuration().add(delayTime);

                    if (clip.getNaturalDuration().getValue() > totalDuration.getValue()) {

                        if (prevClipTimeAnimation == Transition.TimeAnimation.FRONTDELAY) {
                            clip.setFrontDelayRange(new TimeRange(clip.mStart, delayTime));
                        }

                        if (timeAnimation == Transition.TimeAnimation.BACKDELAY) {
                            clip.setLastDelayRange(new TimeRange(transition.getTimeRange().getStart(), transition.getTimeRange().getDuration()));
                        }

                    } else {

                        Log.logInfo("ERROR: CLIP DURATION IS TOO SHORT!!" + ", NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + totalDuration.getSeconds());
                    }

                    // only transition existed time frame
                } else {

                    if (transitionAdjustable) {

                        if (clip.getNaturalDuration().getValue() > transition.getTimeRange().getDuration().getValue()) {

                            if (timeAnimation == Transition.TimeAnimation.BACKDELAY) {
                                clip.setLastDelayRange(new TimeRange(transition.getTimeRange().getStart(), transition.getTimeRange().getDuration()));
                            }

                        } else {
                            Log.logInfo("ERROR: CLIP DURATION IS TOO SHORT!!" + ", NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + transition.getTimeRange().getDuration().getSeconds());
                        }
                    }
                }

                TimeRange allDuration = clip.getTimeRangePassRanged();     // TIME DURATION

                TimeRange transDuration = transition.getTimeRange();

                // The leading range is the part not taken by the outgoing transition. The priority
                // range reaches halfway into the transition, so the next clip takes over at the
                // overlap's midpoint.
                Time leadingDuration = allDuration.getDuration().subtract(transDuration.getDuration());
                Time leadingStart = new Time(clipStart);

                Time priorityStart = new Time(clipStart);
                Time priorityDuration = leadingDuration.add(transDuration.getDuration().divide(2.0));

                // Worked example: clip A at 0s is 5s long with a 1s transition, so leading is 0–4s
                // and priority is 0–4.5s. The next clip then starts at 4s with a 1s delay; if it
                // is 6s long with no transition, leading is 5–10s and priority is 4.5–10s.
                if (!delayTime.isZero()) {

                    leadingStart = leadingStart.add(delayTime);
                    leadingDuration = leadingDuration.subtract(delayTime);

                    priorityStart = priorityStart.add(delayTime.divide(2.0));
                    priorityDuration = priorityDuration.subtract(delayTime.divide(2.0));
                }

                leadingRange.setStart(leadingStart);
                leadingRange.setDuration(leadingDuration);

                priorityRange.setStart(priorityStart);
                priorityRange.setDuration(priorityDuration);
            }

            // clip has no transition
            else {

                // set time animation
                Transition.TimeAnimation timeAnimation = Transition.TimeAnimation.BASIC;

                if (delayTime.getValue() > Time.zero().getValue()) {

                    if (clip.getNaturalDuration().getValue() > delayTime.getValue()) {

                        if (prevClipTimeAnimation == Transition.TimeAnimation.FRONTDELAY) {
                            clip.setFrontDelayRange(new TimeRange(clip.mStart, delayTime));
                        }

                    } else {
                        Log.logInfo("ERROR: CLIP DURATION IS TOO SHORT!!, NATURAL DURATION: " + clip.getNaturalDuration().getSeconds() + ", TOTAL TRANSITION DURATION: " + delayTime.getSeconds());
                    }
                }

                TimeRange allDuration = clip.getTimeRangePassRanged();

                Time leadingStart = new Time(clipStart);
                Time leadingDuration = allDuration.getDuration();

                Time priorityStart = new Time(clipStart);
                Time priorityDuration = allDuration.getDuration();

                if (!delayTime.isZero()) {

                    leadingStart = leadingStart.add(delayTime);
                    leadingDuration = leadingDuration.subtract(delayTime);

                    priorityStart = priorityStart.add(delayTime.divide(2.0));
                    priorityDuration = priorityDuration.subtract(delayTime.divide(2.0));
                }

                leadingRange.setStart(leadingStart);
                leadingRange.setDuration(leadingDuration);

                priorityRange.setStart(priorityStart);
                priorityRange.setDuration(priorityDuration);
            }

            // Moves on by the full pass-ranged length; the overlap is taken off below when a
            // transition applies.
            clipStart = clipStart.add(clip.getTimeRangePassRanged().getDuration());

            clip.setLeadingRange(leadingRange);
            clip.setPriorityRange(priorityRange);

            // The next clip is pulled back by the transition length so the two overlap, and that
            // length becomes the next clip's delay. With no usable transition, the delay and
            // animation state are reset.
            if (clip.hasTransition() && transitionAdjustable) {
                clipStart = clipStart.subtract(clip.getTransition().getTimeRange().getDuration());
                delayTime = clip.getTransition().getTimeRange().getDuration();
                prevClipTimeAnimation = clip.getTransition().getTimeAnimation();

            }
            // reset if clip has not transition
            else {

                delayTime = Time.zero();

                // set delay to BASIC when transition not existed
                prevClipTimeAnimation = Transition.TimeAnimation.BASIC;
            }
        }
    }

    /**
     * Fetches the DESIGN group, creating it if missing, and has each text addon reload its letter
     * bitmap.
     */
    public void refreshAddonTrackGroup() {

        AddonTrackGroup addonTrackGroup = getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);

        for (Addon addon : addonTrackGroup.getAddons()) {
            if (addon instanceof TextAddon) {
                TextAddon textAddon = (TextAddon) addon;
                textAddon.getLetterText().reloadLetterTextBitmap();
            }
        }
    }

    /**
     * Moves every clip after index, and the start of its transition range, later by pushTime.
     * Nothing happens when index is the last position or beyond. Each of those clips is cast to
     * AssetClip, so any other clip type there throws ClassCastException.
     */
    public void pushTimes(int index, Time pushTime) {

        if (mClips.size() > index + 1) {
            for (int i = index + 1; i < mClips.size(); i++) {

                AssetClip clip = (AssetClip) mClips.get(i);
                clip.setStart(clip.getStart().add(pushTime));

                if (clip.hasTransition()) {

                    TimeRange transitionRange = clip.getTransition().getTimeRange();
                    transitionRange.setStart(transitionRange.getStart().add(pushTime));

                    clip.getTransition().setTimeRange(transitionRange);
                }
            }
        }
    }

    /**
     * Mirror of pushTimes: it moves the same clips, and their transition starts, earlier by
     * pullTime, with the same cast to AssetClip.
     */
    public void pullTimes(int index, Time pullTime) {

        if (mClips.size() > index + 1) {
            for (int i = index + 1; i < mClips.size(); i++) {

                AssetClip clip = (AssetClip) mClips.get(i);
                clip.setStart(clip.getStart().subtract(pullTime));

                if (clip.hasTransition()) {

                    TimeRange transitionRange = clip.getTransition().getTimeRange();
                    transitionRange.setStart(transitionRange.getStart().subtract(pullTime));

                    clip.getTransition().setTimeRange(transitionRange);
                }
            }
        }
    }
}
