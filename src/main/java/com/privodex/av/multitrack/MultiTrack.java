/*
 * Models an editable video project as an ordered list of clips plus add-on track groups, together
 * with canvas size, aspect ratio, frame rate, volumes and dates. Every constructor first calls the
 * no-argument init to build default state, then layers a copy of another track, a ratio and size,
 * or a set of clips on top. Loading goes through initWithOptionMap, which sends string entries to
 * setValue and nested maps to setData and sorts the clips at the end. Saving writes one track
 * element when appendBeginTo, appendBasicTo and appendEndTo are called in that order. The fade
 * defaults are static and shared by every instance.
 */
package com.privodex.av.multitrack;

import android.util.Base64;

import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.studio.StudioManager;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MultiTrack extends MultiTrackBase implements Cloneable {

    /**
     * XML Tags
     */
    public static final String TAG_VERSION = "version";
    public static final String TAG_ID = "id";
    public static final String TAG_NAME = "name";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_SIZE = "size";
    public static final String TAG_HORIZONTAL = "horizontal";
    public static final String TAG_VERTICAL = "vertical";
    public static final String TAG_RATIO = "ratio";
    public static final String TAG_FRAME_RATE = "frame-rate";
    public static final String TAG_VALUE = "value";
    public static final String TAG_DATE = "date";
    public static final String TAG_MODIFIED_DATE = "modified-date";
    public static final String TAG_INTERVAL = "interval";
    public static final String TAG_VOLUME = "volume";

    /**
     * Element names for the nested video, clip and add-on sections; setData and appendBasicTo must
     * use the same strings so that a saved track can be loaded again.
     */
    public static final String TAG_CLIP = "clip";
    public static final String TAG_CLIPS = "clips";
    public static final String TAG_VIDEO = "video";
    public static final String TAG_ADDON_TRACK = "addon-track";
    public static final String TAG_ADDON_TRACKS = "addon-tracks";
    public static final String TAG_ADDON = "addon";
    public static final String TAG_ADDONS = "addons";
    public static final String TAG_FOREGROUND = "foreground";
    public static final String TAG_BACKGROUND = "background";
    
    
    /******************************************************************************
     * CLASS MEMBER VARIABLES
     ******************************************************************************/
    /**
     * Default fade-in duration.
     */
    private static long defaultFadeInSeconds = 1000 * 1000L;

    /**
     * Default fade-out duration.
     */
    private static long defaultFadeOutSeconds = 2000 * 1000L;


    
    /******************************************************************************
     * CLASS METHODS
     ******************************************************************************/
    /**
     * Register default fade-in duration.
     *
     * @param defaultFadeInSeconds Fade-In duration.
     */
    public static void registerDefaultFadeInSeconds(long defaultFadeInSeconds) {
        // Static, so the new value applies to every MultiTrack that reads the default from now on;
        // there is no range check, so zero or negative values are stored as given.
        MultiTrack.defaultFadeInSeconds = defaultFadeInSeconds;
    }

    /**
     * Register default fade-out duration.
     *
     * @param defaultFadeOutSeconds Fade-Out duration.
     */
    public static void registerDefaultFadeOutSeconds(long defaultFadeOutSeconds) {
        MultiTrack.defaultFadeOutSeconds = defaultFadeOutSeconds;
    }



    /**
     * Get default fade-in duration.
     *
     * @return Fade-In duration.
     */
    public static long getDefaultFadeInSeconds() {
        // Returns the shared value, which starts at 1000 * 1000 = 1,000,000 unless
        // registerDefaultFadeInSeconds changed it.
        return defaultFadeInSeconds;
    }

    /**
     * Get default fade-out duration.
     *
     * @return Fade-Out duration.
     */
    public static long getDefaultFadeOutSeconds() {
        // Returns the shared value, which starts at 2000 * 1000 = 2,000,000 unless
        // registerDefaultFadeOutSeconds changed it.
        return defaultFadeOutSeconds;
    }
    
    
    
    /******************************************************************************
     * CONSTRUCTOR & LIFE CYCLE
     ******************************************************************************/
    public MultiTrack() {
        init();
    }

    public MultiTrack(AGRatio ratio, AGSizeF size) {
        // The no-argument init must run first, because it creates the clip list, the add-on map
        // and the dates that later steps use.
        init(); init(ratio, size);
    }

    public MultiTrack(AGRatio ratio, int baseSize) {
        // The canvas size comes from AGRatio.getSizeF, using the ratio and the base size.
        init(); init(ratio, AGRatio.getSizeF(ratio, baseSize));
    }

    public MultiTrack(List<Clip> clips, AGRatio ratio, AGSizeF size) {
        // Size and ratio are set before insertClips runs, so the clips are inserted into a track
        // that already has its final dimensions.
        init(); init(ratio, size, clips);
    }

    public MultiTrack(List<Clip> clips, AGRatio ratio, int baseSize) {
        init(); init(ratio, AGRatio.getSizeF(ratio, baseSize), clips);
    }

    public MultiTrack(MultiTrack multiTrack) {
        // Keeps the source identifier, then clones each clip and each add-on group, so edits to
        // the copy's clips do not reach the source's clip objects.
        init(multiTrack, true);
        init(multiTrack.getClips(), multiTrack.mAddonTrackGroups, true);
    }

    public MultiTrack(MultiTrack multiTrack, boolean copyClips, boolean setAssetClip) {

        // The identifier is taken over only when the whole clip list is copied; the single-clip
        // form keeps the default identifier of -1.
        init(multiTrack, !setAssetClip);

        if (setAssetClip) {
            // Only the first clip and the source's size object are used in this branch; the
            // source's add-on groups are not carried over.
            init(multiTrack.getFirstClip(), multiTrack.mSize, copyClips);
        }
        else {
            init(multiTrack.getClips(), multiTrack.mAddonTrackGroups, copyClips);
        }
    }

    public MultiTrack(List<Clip> clips, MultiTrack multiTrack) {
        // The given clips are inserted as they are, without cloning, and no add-on groups are
        // passed, so only the groups that the default init sets up are present.
        init(multiTrack, true);
        init(clips, null, false);
    }

    public MultiTrack(Clip clip, MultiTrack multiTrack, boolean copyClip) {
        // The identifier is not kept; the track holds just the one given clip.
        init(multiTrack, false);
        init(clip, multiTrack.mSize, copyClip);
    }



    /**
     * Common initializers.
     */
    private void init() {

        mName = "";
        
        // -1 is the identifier a track holds until one is set or copied in.
        mIdentifier = -1L;
        
        // The size stays zero until a ratio and size are supplied or copied from another track.
        mSize = AGSizeF.zero();
        mRatio = AGRatio.defaults();
        mOriginRatio = null;

        // Creation and modified dates both start at construction time; changeValues later
        // overwrites them by value.
        mCreationDate = new Date();
        mModifiedDate = new Date();

        mClips = new ArrayList<Clip>();
        mAddonTrackGroups = new LinkedHashMap<String, AddonTrackGroup>();

        mFrameRate = 30.0;

        // Both offsets start out as Time.invalid().
        mEffectsOffset = Time.invalid();
        mBackgroundAudioOffset = Time.invalid();

        // The returned group is discarded, so the call is made only for what getAddonTrackGroup
        // does when the DESIGN type is looked up.
        getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
    }

    /**
     * Basic initializers with basic values changer.
     *
     * @param multiTrack Information from this object.
     * @param keepIdentifier Whether to take over the identifier of the given object.
     */
    private void init(MultiTrack multiTrack, boolean keepIdentifier) {

        // Resets everything first, because changeValues writes into the existing size, ratio and
        // date objects and needs them to be present.
        init();
        changeValues(multiTrack);

        // A null source leaves the default state and the -1 identifier in place.
        if (multiTrack != null) {
            if (keepIdentifier) {
                mIdentifier = multiTrack.mIdentifier;
            }
        }
    }

    /**
     * Initializers with multi-track size and ratio values.
     *
     * @param ratio Ratio information.
     * @param size Size information.
     */
    private void init(AGRatio ratio, AGSizeF size) {
        // Stores newly built AGSizeF and AGRatio objects made from the arguments, not the
        // references that were passed in.
        mSize = new AGSizeF(size);
        mRatio = new AGRatio(ratio);
    }

    /**
     * Initializers with size, ratio and clips.
     *
     * @param ratio Ratio information.
     * @param size Size information.
     * @param clips Clips insertion.
     */
    private void init(AGRatio ratio, AGSizeF size, List<Clip> clips) {
        init(ratio, size); insertClips(clips);
    }

    /**
     * Initializers with multiple clip insertion.
     * 
     * @param clips Clips.
     * @param addonTrackGroups Add-on track groups.
     * @param createIdentifier Whether to insert clones instead of the given objects.
     */
    private void init(List<Clip> clips, Map<String, AddonTrackGroup> addonTrackGroups, boolean createIdentifier) {

        // Each clip is handled on its own: if cloning or inserting it throws, the stack trace is
        // printed, that clip is skipped and the loop goes on.
        for (Clip clip : clips) {
            try {
                if (createIdentifier) {
                	clip = clip.clone();
                }
                insertClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null map is allowed; each key is put into mAddonTrackGroups, so a group with the same
        // key replaces the one set up by the default init.
        if (addonTrackGroups != null) {
            for (String key : addonTrackGroups.keySet()) {
                AddonTrackGroup addonTrackGroup = addonTrackGroups.get(key);
                // Without cloning, this track and the source hold the same group objects.
                if (createIdentifier) {
                	addonTrackGroup = addonTrackGroup.clone();
                }
                mAddonTrackGroups.put(key, addonTrackGroup);
            }
        }

        // Sorting runs once, after every clip has been inserted.
        sortClips();
    }

    /**
     * Initializers with single clip insertion.
     *
     * @param clip One asset clip.
     * @param size Size information.
     * @param createIdentifier Whether to insert a clone instead of the given clip.
     */
    private void init(Clip clip, AGSizeF size, boolean createIdentifier) {
        
        // The given size reference is stored directly, so in the constructors that pass the
        // source's mSize both tracks hold the same AGSizeF object.
        mSize = size;

        // If cloning or inserting fails, the trace is printed and the track stays without clips;
        // no sort is needed for a single clip.
        try {
            if (createIdentifier) {
            	clip = clip.clone();
            }
            insertClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copied instance clone
     */
    @Override
    public MultiTrack clone() {
        // Uses the copy constructor, so the clone keeps the identifier and holds cloned clips and
        // cloned add-on groups.
        return new MultiTrack(this);
    }



    /**
     * Change basic values with same multi-track.
     *
     * @param multiTrackInfo Information from this obejct.
     *
     */
    public void changeValues(MultiTrack multiTrackInfo) {

        // A null source is ignored, and every current value stays as it was.
        if (multiTrackInfo == null) {
        	return;
        }

        // Save ordinary values.
        mName = multiTrackInfo.mName;
        // Size is copied only when the source has one; it is written into this track's existing
        // mSize with set.
        if (multiTrackInfo.mSize != null) {
        	mSize.set(multiTrackInfo.mSize);
        }
        mRatio.set(multiTrackInfo.mRatio);

        mFrameRate = multiTrackInfo.mFrameRate;

        // Dates are copied as millisecond values into this track's own Date objects, so the two
        // tracks never share a Date.
        mCreationDate.setTime(multiTrackInfo.mCreationDate.getTime());
        mModifiedDate.setTime(multiTrackInfo.mModifiedDate.getTime());
        
        // Casting to Object selects the inherited changeValues(Object) overload, so this call does
        // not recurse into this method or into changeValues(OptionMap).
        changeValues((Object) multiTrackInfo);
    }

    @Override
    public void removeClip(Clip clip) {

        // The clip is found by its identifier value, not by object identity, so an
        // equal-identifier clone also matches.
        int clipIndex = getClipIndex(clip.getIdentifier().longValue());

        // When the clip is found, pullTimes gets its index and ranged duration before
        // super.removeClip runs; the index must be looked up while the clip is still in the list.
        if (clipIndex >= 0) {
            pullTimes(clipIndex, clip.getDurationPassRanged());
        }

        super.removeClip(clip);
    }

    public void setTransitionToClip(long identifier, Transition transition) {

        for (Clip clip : mClips) {
            // getIdentifier returns a Long that is unboxed here, so the values are compared, not
            // the references.
            if (identifier == clip.getIdentifier()) {
                clip.setTransition(transition);

                // Only the first clip with a matching identifier gets the transition.
                break;
            }
        }

        // refresh and the log run even when no clip matched the identifier.
        refresh();
        logTimeRanges();

    }

    public void logTimeRanges() {

        Log.logInfo("### log TimeRanges ###");
        int index = 0;
        // One line per clip, giving its index, its identifier and the start and end of its ranged
        // time range.
        for (Clip clip : mClips) {
            Log.logInfo("index:"+index+" identifier:"+clip.getIdentifier()+
                    " "
                    +clip.getTimeRangePassRanged().getStart()+"~"+clip.getTimeRangePassRanged().getEnd());
            index++;
        }

        // The second pass logs only clips that have a transition, but the index still counts every
        // clip, so it matches the index printed in the first pass.
        index = 0;
        for (Clip clip : mClips) {
            if (clip.hasTransition()) {
                Log.logInfo("Transition index:"+index+" identifier:"+clip.getIdentifier()+
                        " "
                        +clip.getTransition().getTimeRange().getStart()+"~"+clip.getTransition().getTimeRange().getEnd());
            }
            index++;
        }
    }



    /**
     * Provide multi-track information for debugging.
     */
    public void logForDebug() {

        String debugInfo = " \n \n";
        debugInfo += "============ PRINT MULTI TRACK ============\n";

        int index = 0;
        // For each clip, the clip text, then its input layers, then its output layers, each layer
        // with its name, type and option map.
        for (Clip clip : mClips) {

            debugInfo += "CLIP (" + index + ") :::\n";
            debugInfo += "--> " + clip.toString() + "\n";
            debugInfo += "\n";

            debugInfo += "INPUT LAYERS :::\n";
            for (Layer layer : clip.getLayers(Layer.Location.INPUT)) {
                debugInfo += "--> LAYER : " + "name=" + layer.getName() + " type=" + layer.getType() + "\n";
                debugInfo += "            " + "option=" + layer.getOptionMap() + "\n";
                debugInfo += "  \n";
            }

            debugInfo += "OUTPUT LAYERS :::\n";
            for (Layer layer : clip.getLayers(Layer.Location.OUTPUT)) {
                debugInfo += "--> LAYER : " + "name=" + layer.getName() + " type=" + layer.getType() + "\n";
                debugInfo += "            " + "option=" + layer.getOptionMap() + "\n";
                debugInfo += "  \n";
            }
        }

        debugInfo += "===========================================\n";

        // All the text is built into one string and logged in a single call.
        Log.logInfo(debugInfo);
    }

    
    

    /******************************************************************************
     * XML PARSE (LOAD/SAVE) METHODS
     ******************************************************************************/
    public void initWithOptionMap(OptionMap map) {
        // Full load, including clips and add-on tracks.
        initWithOptionMap(map, true);
    }

    public void initWithOptionMapBasic(OptionMap map) {
        // Basic load: the clip, clips, video and addon-tracks branches are skipped, so only scalar
        // values such as id, name, size and dates are read.
        initWithOptionMap(map, false);
    }

    public void initWithOptionMap(OptionMap map, boolean initClip) {

        // Each entry is handled by its value type: String goes to setValue, OptionMap goes to
        // setData, and an ArrayList under the key "clips" is handled only for a full load; entries
        // of any other type are ignored.
        map.forEach((key, value) -> {

            if (value instanceof String) { // for String
                setValue(key, (String)value, initClip);
            } else if (value instanceof OptionMap) { // for OptionMap
                setData(key, (OptionMap)value, initClip);
            }
            else if (value instanceof ArrayList && initClip) {
                Log.logInfo(key+": ArrayList");
                if ( key.equalsIgnoreCase(MultiTrack.TAG_CLIPS) ) {
                    ArrayList<OptionMap> arrayList = (ArrayList<OptionMap>) value;
                    for (OptionMap item : arrayList) {
                        // Each list element is parsed as a single clip.
                        setData(MultiTrack.TAG_CLIP, item, initClip);
                    }
                }
            }
        });

        // setData appends clips without ordering them, so the list is sorted once after every
        // entry has been read.
        sortClips();
    }


    /**
     * Set value to {@link MultiTrack} by tag key.
     *
     * @param key Tag key.
     * @param value Value string.
     * @param initClip Start to parse {@link Clip} array using tag key.
     */
    public void setValue(String key, String value, boolean initClip) {

        // Keys are matched ignoring case; a null or empty value is skipped; a value that is not a
        // number makes Long.parseLong throw NumberFormatException.
        if ( key.equalsIgnoreCase(MultiTrack.TAG_ID) ) {
            if (value != null && value.length() > 0) {
                setIdentifier(Long.parseLong(value));
            }
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_VERSION) ) {
            if (value != null && value.length() > 0) {
                setVersion(value);
            }
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_NAME) ) {
            if (value != null && value.length() > 0) {

                // The name is stored Base64-encoded, matching getEncodedName in appendBasicTo, and
                // is decoded here as UTF-8 bytes.
                byte[] data = Base64.decode(value, Base64.DEFAULT);
                setName(new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * Set {@link OptionMap} data to {@link MultiTrack} by tag key.
     *
     * @param key Tag key.
     * @param value {@link OptionMap} type value.
     * @param initClip Start to parse {@link Clip} array using tag key.
     */
    public void setData(String key, OptionMap value, boolean initClip) {

        if ( key.equalsIgnoreCase(MultiTrack.TAG_SIZE) ) {
            // Width and height are read as ints, so the loaded size always has whole-number
            // dimensions.
            setSize(new AGSizeF(value.getInt(MultiTrack.TAG_WIDTH)
                    , value.getInt(MultiTrack.TAG_HEIGHT)));
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_NAME) ) {
            // The name arrives nested one level down, as a map under the same "name" key, and is
            // passed on to setValue for decoding.
            OptionMap item = (OptionMap) value.get(MultiTrack.TAG_NAME);
            if (item != null) {
                setValue(MultiTrack.TAG_NAME, item.getString(MultiTrack.TAG_NAME), initClip);
            }
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_RATIO) ) {
            setRatio(new AGRatio(value.getInt(MultiTrack.TAG_HORIZONTAL)
                    , value.getInt(MultiTrack.TAG_VERTICAL)));
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_FRAME_RATE) ) {
            mFrameRate = value.getDouble(MultiTrack.TAG_VALUE);
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_DATE) ) {
            // The interval is milliseconds since the epoch, which is what Date(long) expects and
            // what appendBasicTo writes with getTime().
            setCreationDate(new Date(value.getLong(MultiTrack.TAG_INTERVAL)));
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_MODIFIED_DATE) ) {
            setModifiedDate(new Date(value.getLong(MultiTrack.TAG_INTERVAL)));
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_VOLUME) ) {
            setVolume(value.getDouble(MultiTrack.TAG_FOREGROUND));
            setBackgroundVolume(value.getDouble(MultiTrack.TAG_BACKGROUND));
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_VIDEO) && initClip) {
            // A video element replaces the clip list with an empty one before parsing, so clips
            // from any earlier load are dropped.
            setClips(new ArrayList<Clip>());
            setData(MultiTrack.TAG_CLIPS, (OptionMap) value.get(TAG_CLIPS), initClip);
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_CLIPS) && initClip) {
            // The list of clip maps sits under a "clips" key inside the clips map.
            ArrayList<OptionMap> clipArray = (ArrayList<OptionMap>) value.get(MultiTrack.TAG_CLIPS);
            if (clipArray != null) {
                Log.logInfo("### clipArray : "+clipArray.size());
                for ( OptionMap optionMap : clipArray ) {
                    Log.logInfo("### Add :" +optionMap.toString());
                    setData(MultiTrack.TAG_CLIP, optionMap, initClip);
                }
            }
        }
        else if ( key.equalsIgnoreCase(MultiTrack.TAG_CLIP) && initClip) {
            // Each clip is built as an AssetClip and added directly to the list, not through
            // insertClip, so it is not placed in order here; initWithOptionMap sorts afterward.
            Clip clip = new AssetClip(ParsableMap.getMap(value));
            getClips().add(clip);
        }
        else if ( key.equals(MultiTrack.TAG_ADDON_TRACKS) && initClip) {

            ArrayList<OptionMap> addonTrackArray
                    = (ArrayList<OptionMap>) value.get(MultiTrack.TAG_ADDON_TRACKS);

            if (addonTrackArray != null) {
                for ( OptionMap addonTrackOptionMap : addonTrackArray ) {

                    // The group type comes from the "type" attribute; a type that from() maps to
                    // null is skipped.
                    AddonTrackGroup.Type addonGroupType = AddonTrackGroup.Type
                            .from((String) addonTrackOptionMap.get("type"));

                    if (addonGroupType != null) {
                        AddonTrackGroup addonTrackGroup = getAddonTrackGroup(addonGroupType);
                        // The group is fetched by its type, then filled in from its map.
                        addonTrackGroup.setData(addonTrackOptionMap);
                    }
                }
            }
        }
    }

    /**
     * Export {@link MultiTrack} information to XML data from begining of data.
     * 
     * @param data XML data genenerator as string.
     */
    @Override
    public void appendBeginTo(Data data) {
        data.appendString("<?xml version='1.0' encoding='UTF-8'?>");
        // The identifier is cast to int, so a value outside the int range is written narrowed.
        data.appendTabFormat("<track id='%d' version='%s'>"
                , (int)getIdentifier(), getVersion());
        // Child elements are indented one extra level until appendEndTo closes the track element.
        data.appendTabCountShift(1);
    }

    /**
     * Export {@link MultiTrack} basic information to XML data.
     * 
     * @param data XML data genenerator as string.
     */
    @Override
    public void appendBasicTo(Data data) {

        data.appendString("\n");
        data.appendTabString("<!-- SAMPLECO MULTITRACK INFORMATION -->");

        // Append name.
        data.appendTabFormat("<name><![CDATA[%s]]></name>", getEncodedName());
        // Width and height are cast to int, so a width of 1920.5 is written as 1920.
        data.appendTabFormat("<size width='%d' height='%d' />"
                , (int)getSize().width, (int)getSize().height);

        data.appendTabFormat("<ratio horizontal='%d' vertical='%d' />"
                , getRatio().horizontal, getRatio().vertical);

        // Append frame rate.
        data.appendTabFormat("<frame-rate value='%f' />", getFrameRate());

        // Append total duration.
        data.appendTabFormat("<total-duration value='%f' />"
                , getTrackEndTimePassRanged().getSeconds());

        // Append created date.
        data.appendTabFormat("<date interval='%d' />", getCreationDate().getTime());
        // Append modified date.
        data.appendTabFormat("<%s interval='%d' />", TAG_MODIFIED_DATE, getModifiedDate().getTime());

        // Append volume.
        data.appendTabFormat("<volume foreground='%f' background='%f' />"
                , getVolume(), getBackgroundVolume());

        data.appendString("\n");
        
        // Append video.
        data.appendTabString("<video>");
        data.appendTabCountShift(1);

        // Layers are written inside the video element, before the clips.
        appendLayersTo(data);
        
        // Append clips.
        if (getClips().size() > 0) {
            data.appendTabString("<clips>");
            data.appendTabCountShift(1);

            // Every clip is cast to AssetClip, so any other Clip subtype would throw
            // ClassCastException here.
            for (Clip clip : getClips())
                ((AssetClip) clip).appendTo(data);

            data.appendTabCountShift(-1);
            data.appendTabString("</clips>");
        }

        data.appendTabCountShift(-1);
        data.appendTabString("</video>");

        // Append add-on tracks.
        if (containsAddonTrackGroup(AddonTrackGroup.Type.DESIGN)
                || containsAddonTrackGroup(AddonTrackGroup.Type.AUDIO) ) {

            data.appendTabString("\n");
            data.appendTabString("<addon-tracks>");
            data.appendTabCountShift(1);

            // Add design track.
            if (containsAddonTrackGroup(AddonTrackGroup.Type.DESIGN)) {
                AddonTrackGroup addonTrackGroup = getAddonTrackGroup(AddonTrackGroup.Type.DESIGN);
                if (addonTrackGroup.hasAddon()) {
                    addonTrackGroup.appendTo(data);
                }
            }

            // Add audio track.
            if (containsAddonTrackGroup(AddonTrackGroup.Type.AUDIO)) {

                data.appendTabString("\n");

                AddonTrackGroup addonTrackGroup = getAddonTrackGroup(AddonTrackGroup.Type.AUDIO);
                if (addonTrackGroup.hasAddon()) {
                    addonTrackGroup.appendTo(data);
                }
            }

            data.appendTabCountShift(-1);
            data.appendTabString("</addon-tracks>");

        }

    }

    /**
     * Closes the track element opened by {@link #appendBeginTo(Data)}.
     *
     * @param data XML data genenerator as string.
     */
    @Override
    public void appendEndTo(Data data) {
        // Written last; it closes the element that appendBeginTo opened.
        data.appendTabString("</track>");
    }



    /******************************************************************************
     * DERIVED VALUES (ALGORITHM) METHODS
     ******************************************************************************/
    /**
     * Has any audio in the {@link MultiTrack}? We have two typed of
     * audio in the {@link MultiTrack}. One is audio in the {@link Clip}
     * and another is additional background audio.
     *
     * @return True (yes) or False (no).
     */
    public boolean hasAudio() {
        // Clip audio is checked first, and background audio only if no clip has audio.
        return hasClipAudio() || hasBackgroundAudio();
    }

    /**
     * Has any audio in the {@link MultiTrack} clips?
     *
     * @return True (yes) or False (no).
     */
    public boolean hasClipAudio() {
        for (Clip clip : mClips) {
            if (clip.hasAudio()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has any background audio in the {@link MultiTrack}?
     *
     * @return True (yes) or False (no).
     */
    public boolean hasBackgroundAudio() {
        // True when the AUDIO add-on group holds at least one add-on.
        return getAddonTrackGroup(AddonTrackGroup.Type.AUDIO).getAddons().size() > 0;
    }

    /**
     * Has any transition?
     *
     * @return True (yes) or False (no).
     */
    public boolean hasTransition() {
        // Stops at the first clip that has a transition.
        for (Clip clip : mClips) {
            if (clip.hasTransition()) {
            	return true;
            }
        }

        return false;
    }

    /**
     * Get Track save path.
     *
     * @return Absolute file path.
     */
    public String getTrackPath() {
        // The project path is derived only from the identifier, so two tracks with the same
        // identifier resolve to the same path.
        return StudioManager.getProjectPath(mIdentifier);
    }

    public void changeValues(OptionMap info) {

    }
}
