/*
 * Defines a timed addon with an integer identifier, a layer tag and a layer priority. It can be
 * built from a parsed option map and written back out as an addon element. New identifiers come
 * from a static counter that is loaded once from the default shared preferences and saved back
 * each time it is bumped, so ids keep rising across runs. initParsable first flattens a nested
 * time-data map into the top level, then reads the id, time range, layer fields and speed, the
 * same attributes that appendBeginTo and appendBasicTo write.
 */
package com.privodex.av.multitrack.addon;

import android.content.SharedPreferences;

import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.TimeRange;

public class Addon extends AddonBase implements ParsableInitMap {

    /**
     * Last id handed out, shared by every Addon instance and persisted under getAddonIdKey.
     */
    protected static int addonId = 0;
    /**
     * Guards initialize so the stored counter is read from preferences at most once per process.
     */
    protected static boolean initialized = false;

    protected int mIdentifier;
    protected int mLayerTag;
    protected int mLayerPriority;
    protected Mode mMode = Mode.INFINITY;

    enum Mode {

        INFINITY, LIMIT;

    }

    protected static String getAddonIdKey() {
        return "global_addon_id";
    }

    /**
     * Both constructors call this before any id is issued, so countUpAddonId increments the stored
     * value rather than zero; a missing key starts the counter at 0.
     */
    public static void initialize() {
        if(!initialized) {
            initialized = true;
            addonId = GlobalPreferences.getDefaultPreferences().getInt(Addon.getAddonIdKey(), 0);
        }
    }

    /**
     * Pre-increments, so the first id from an empty store is 1. Example: a stored value of 41
     * yields id 42 and saves 42. commit writes before returning.
     */
    public static int countUpAddonId() {
        addonId += 1;

        SharedPreferences.Editor editor = GlobalPreferences.getDefaultPreferences().edit();
        editor.putInt(Addon.getAddonIdKey(), addonId);
        editor.commit();

        return addonId;
    }

    public Addon() {
        initialize();
        mIdentifier = countUpAddonId();

        // A default speed of 1.0 makes the natural and stored durations equal; the time range
        // starts empty.
        mSpeed = 1.0d;
        mTimeRange = TimeRange.zero();
    }

    /**
     * Here initParsable sets the identifier and the speed instead of the no-argument defaults.
     */
    public Addon(OptionMap optionMap) {
        initialize();
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

        // time-data parsing.
        if (containsKey(parsableMap, AddonParsableKey.TIME_DATA)) {
            // Entries of the nested time-data map are copied into the top-level map so the
            // time-range and speed checks below find them.
            OptionMap timeDataOptionMap = (OptionMap) getObject(parsableMap, AddonParsableKey.TIME_DATA);
            if (timeDataOptionMap != null) {
                parsableMap.putAll(timeDataOptionMap);
            }
        }

        // id parsing.
        if (containsKey(parsableMap, AddonParsableKey.ID)) {
            // The id arrives as a string; a non-numeric value throws NumberFormatException. An
            // explicit id leaves the global counter unchanged.
            mIdentifier = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.ID));
        } else {
            mIdentifier = countUpAddonId();
        }

        // time-range parsing.
        if (containsKey(parsableMap, AddonParsableKey.TIME_RANGE)) {
            // Accepts three shapes: a parsable string, a ready TimeRange, or an option map whose
            // value entry holds the string. Any other type keeps the current range.
            Object timeRange = getObject(parsableMap, AddonParsableKey.TIME_RANGE);
            if (timeRange instanceof String) {
                mTimeRange = new TimeRange((String) timeRange);
            } else if (timeRange instanceof TimeRange) {
                mTimeRange = (TimeRange) timeRange;
            } else if(timeRange instanceof OptionMap) {
                String value = ((OptionMap) timeRange).getString("value");
                mTimeRange = new TimeRange(value);
            }
        }

        // layer-tag parsing.
        if (containsKey(parsableMap, AddonParsableKey.LAYER_TAG)) {
            // Layer tag and priority stay 0 when their keys are absent.
            mLayerTag = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.LAYER_TAG));
        }

        // layer-priority parsing.
        if (containsKey(parsableMap, AddonParsableKey.LAYER_PRIORITY)) {
            mLayerPriority = Integer.parseInt((String) getObject(parsableMap, AddonParsableKey.LAYER_PRIORITY));
        }

        // Speed falls back to 1.0 when the key is absent or maps to null, so the boxed mSpeed is
        // always set after parsing.
        if (containsKey(parsableMap, AddonParsableKey.SPEED)) {

            String value = (String) getObject(parsableMap, AddonParsableKey.SPEED);
            if (value != null) {
                mSpeed = Double.parseDouble(value);
            }
            else {
                mSpeed = 1.0d;
            }
        }
        else {
            mSpeed = 1.0d;
        }
    }

    @Override
    public Addon clone() throws CloneNotSupportedException
    {
        // super.clone makes a shallow copy. The time ranges are then cloned so shifting the copy
        // doesn't move the original.
        Addon object = (Addon) super.clone();

        try
        {
            // Any exception in this block is printed and the partly copied object is still
            // returned.
            object.mTimeRange = this.mTimeRange.clone();
            object.mSpeed = this.mSpeed;
            if (this.mCachedTimeRange != null) {
                object.mCachedTimeRange = this.mCachedTimeRange.clone();
            }

            object.mIdentifier = this.mIdentifier;
            object.mLayerTag = this.mLayerTag;
            object.mLayerPriority = this.mLayerPriority;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Keys are looked up by the enum's text form; for example, LAYER_TAG becomes layer-tag.
     */
    private boolean containsKey(OptionMap optionMap, AddonParsableKey key) {
        return optionMap.containsKey(key.toString());
    }

    private Object getObject(OptionMap optionMap, AddonParsableKey key) {
        return optionMap.get(key.toString());
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public String getIdentifierString() {
        return "" + mIdentifier;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public void setLayerTag(int layerTag) {
        mLayerTag = layerTag;
    }

    public int getLayerTag() {
        return mLayerTag;
    }

    public void setLayerPriority(int layerPriority) {
        mLayerPriority = layerPriority;
    }

    public int getLayerPriority() {
        return mLayerPriority;
    }

    /**
     * clone keeps the same identifier, so this is how a copy gets its own id from the persistent
     * counter.
     */
    public void refreshAddonId() {
        setIdentifier(Addon.countUpAddonId());
    }

    public void destroy() {

    }

    public void init() {

    }

    // Appendable.

    public String classType() {
        // Fully qualified runtime class name, so each subclass is written with its own type.
        return getClass().getName();
    }

    @Override
    public void appendBeginTo(Data data) {
        // Writes the opening tag with id, type, layer-tag and layer-priority attributes. appendTo
        // then indents one level before appendBasicTo writes.
        data.appendTabFormat(
                "<addon" + " id='" + mIdentifier + "'" +
                        " type='" + classType() + "'" +
                        " layer-tag='" + mLayerTag + "'" +
                        " layer-priority='" + mLayerPriority + "'" +
                        " >");
    }

    @Override
    public void appendBasicTo(Data data) {
        // Writes the range in TimeRange's parsable form along with the speed, matching the keys
        // initParsable reads after flattening time-data.
        data.appendTabFormat("<time-data time-range='" + mTimeRange.toParsableString() + "' speed='" + mSpeed + "' />");
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabFormat("</addon>");
    }

}
