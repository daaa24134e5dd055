/*
 * Audio addon that adds volume, fade-in, fade-out, loop, mute and start, duration and offset
 * timing on top of Addon. It reads these values from a ParsableMap in initParsable and writes them
 * back as XML in appendBasicTo. Each of these methods first calls the Addon version and then adds
 * the audio fields, so audio keys override any time range the base parsing set.
 */
package com.privodex.av.multitrack.addon;

import com.privodex.av.multitrack.addon.music.MusicParsableKey;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

public class AudioAddon extends Addon {

    public static final String KEY = "audio";

    /**
     * Stays 0 unless it is parsed or set.
     */
    protected float mVolume;

    protected boolean mFadeIn;
    protected boolean mFadeOut;

    protected boolean mLoop;

    protected boolean mMuted;

    public AudioAddon() {
        super();
    }

    public AudioAddon(OptionMap optionMap) {
        super(optionMap);
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

        super.initParsable(parsableMap);

        // Fade in
        if (containsKey(parsableMap, MusicParsableKey.FADE_IN)) {
            Object object = getObject(parsableMap, MusicParsableKey.FADE_IN);
            if (object instanceof OptionMap) {
                // Boolean.parseBoolean returns true only for "true", ignoring case. Any other
                // string, or null, gives false.
                mFadeIn = Boolean.parseBoolean((String) ((OptionMap) object).get("value"));
            } else {
                mFadeIn = (Boolean) getObject(parsableMap, MusicParsableKey.FADE_IN);
            }
        }

        // Fade out
        if (containsKey(parsableMap, MusicParsableKey.FADE_OUT)) {
            Object object = getObject(parsableMap, MusicParsableKey.FADE_OUT);
            if (object instanceof OptionMap) {
                mFadeOut = Boolean.parseBoolean((String) ((OptionMap) object).get("value"));
            } else {
                mFadeOut = (Boolean) getObject(parsableMap, MusicParsableKey.FADE_OUT);
            }
        }

        // Loop
        if (containsKey(parsableMap, MusicParsableKey.LOOP)) {
            Object object = getObject(parsableMap, MusicParsableKey.LOOP);
            if (object instanceof OptionMap) {
                mLoop = Boolean.parseBoolean((String) ((OptionMap) object).get("value"));
            } else {
                mLoop = (Boolean) getObject(parsableMap, MusicParsableKey.LOOP);
            }
        }

        // Mute
        if (containsKey(parsableMap, MusicParsableKey.MUTE)) {
            // Mute accepts only the OptionMap form.
            mMuted = Boolean.parseBoolean((String) ((OptionMap) getObject(parsableMap, MusicParsableKey.MUTE)).get("value"));
        }

        // Time range
        if (containsKey(parsableMap, MusicParsableKey.TIME_RANGE)) {
            mTimeRange = (TimeRange) getObject(parsableMap, MusicParsableKey.TIME_RANGE);
        }

        // Volume
        if (containsKey(parsableMap, MusicParsableKey.VOLUME)) {
            Object object = getObject(parsableMap, MusicParsableKey.VOLUME);
            if (object instanceof OptionMap) {
                // The string must be a valid float, such as "0.8"; otherwise Float.parseFloat
                // throws NumberFormatException.
                mVolume = Float.parseFloat((String) ((OptionMap) object).get("value"));
            } else {
                mVolume = (Float) getObject(parsableMap, MusicParsableKey.VOLUME);
            }
        }

        // Start, duration and offset

        Time start = null, duration = null;
        // Explicit start and duration entries override the TIME_RANGE key, but only when both are
        // present; a start or a duration alone is ignored.
        if (parsableMap.containsKey("start")) {
            OptionMap startMap = (OptionMap) parsableMap.get("start");
            start = new Time((String) startMap.get("time"));
        }

        if (parsableMap.containsKey("duration")) {
            OptionMap durationMap = (OptionMap) parsableMap.get("duration");
            duration = new Time((String) durationMap.get("time"));
        }

        if (parsableMap.containsKey("offset")) {
            OptionMap offsetMap = (OptionMap) parsableMap.get("offset");
            // The offset is read on its own, whether or not start and duration are present.
            mOffset = new Time((String) offsetMap.get("time"));
        }

        if (start != null && duration != null) {
            mTimeRange = new TimeRange(start, duration);
        }
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public void setFadeIn(boolean isFadeIn) {
        mFadeIn = isFadeIn;
    }

    public void setFadeOut(boolean isFadeOut) {
        mFadeOut = isFadeOut;
    }

    public void setLoop(boolean isLoop) {
        mLoop = isLoop;
    }

    public float getVolume() {
        return mVolume;
    }

    public boolean isLoop() {
        return mLoop;
    }

    public boolean isFadeIn() {
        return mFadeIn;
    }

    public boolean isFadeOut() {
        return mFadeOut;
    }

    public boolean isMuted() {
        return mMuted;
    }

    /**
     * These helpers use key.toString() as the map key, so parsing and writing go through the same
     * key strings.
     */
    protected void putObject(OptionMap optionMap, Object value, MusicParsableKey key) {
        optionMap.put(key.toString(), value);
    }

    protected boolean containsKey(OptionMap optionMap, MusicParsableKey key) {
        return optionMap.containsKey(key.toString());
    }

    protected Object getObject(OptionMap optionMap, MusicParsableKey key) {
        return optionMap.get(key.toString());
    }

    /**
     * Append basic information data
     *
     * XML OUTPUT SPEC.
     * - loop, fade-in, fade-out, mute
     * - start time
     * - duration time
     * - offset time
     * - volume
     */
    @Override
    public void appendBasicTo(Data data) {

        super.appendBasicTo(data);

        data.appendTabString("<!-- BASIC -->");

        // Booleans are written as 'true' or 'false', the same form the parser's OptionMap branch
        // reads back.
        data.appendTabString("<loop value='" + mLoop + "' />");
        data.appendTabString("<fade-in value='" + mFadeIn + "' />");
        data.appendTabString("<fade-out value='" + mFadeOut + "' />");
        data.appendTabString("<mute value='" + mMuted + "' />");

        // The blank line separates the sections.
        data.appendString("\n");

        data.appendTabString("<!-- TIME -->");

        data.appendTabString("<start time='" + getStart().toXmlString() + "' />");
        data.appendTabString("<duration time='" + getDuration().toXmlString() + "' />");
        data.appendTabString("<offset time='" + getOffset().toXmlString() + "' />");

        data.appendString("\n");

        data.appendTabString("<!-- VOLUME -->");

        // A float is written in Java's default form, for example 0.5.
        data.appendTabString("<volume value='" + mVolume + "' />");
    }

}
