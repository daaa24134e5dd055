/*
 * Gives each music option key its hyphenated text, held in a final field and returned by toString,
 * so option maps and music_presets.xml attributes are read and written by that text. name() still
 * gives the constant name, e.g. "FADE_IN", and valueOf does not accept the text form "fade-in".
 */
package com.privodex.av.multitrack.addon.music;

/**
 * Keys of a music option map and the attribute names of music_presets.xml; toString gives the
 * text used as the key, e.g. PRIMARY_FILE_NAME is "primary-file-name".
 */
public enum MusicParsableKey {

    CLOUD("cloud"),
    COMPOSITION_RANGE("composition-range"),
    COPY_RIGHT("copy-right"),
    EXCEPTION_INTRO("exception-intro"),
    FADE_IN("fade-in"),
    FADE_OUT("fade-out"),
    ID("id"),
    INTRO_RANGE("intro-range"),
    INTRO_WAVE_FILE_NAME("intro-wave-file-name"),
    LOOP("loop"),
    LOOP_RANGE("loop-range"),
    LOOP_WAVE_FILE_NAME("loop-wave-file-name"),
    MUTE("mute"),
    NAME("name"),
    NATURAL_INTRO_SECONDS("natural-intro-seconds"),
    NATURAL_LOOP_SECONDS("natural-loop-seconds"),
    NATURAL_TOTAL_SECONDS("natural-total-seconds"),
    NEW("new"),
    OFFSET_TIME("offset-time"),
    PREMIUM("premium"),
    PRESET_ITEM("preset-item"),
    PRIMARY_ASSET_FILE_DESCRIPTOR("primary-asset-file-descriptor"),
    PRIMARY_FILE_NAME("primary-file-name"),
    PRIMARY_FILE_PATH("primary-file-path"),
    SECONDARY_ASSET_FILE_DESCRIPTOR("secondary-asset-file-descriptor"),
    SECONDARY_FILE_NAME("secondary-file-name"),
    SECONDARY_FILE_PATH("secondary-file-path"),
    SUB_PATH("sub-path"),
    THUMBNAIL_NAME("thumbnail-name"),
    TIME_RANGE("time-range"),
    TRACK_PASS_SECONDS("track-pass-seconds"),
    VOLUME("volume");

    /**
     * Set once per constant; each text here is distinct, so no two constants collide as map keys.
     */
    private final String key;

    MusicParsableKey(String key) {
        this.key = key;
    }

    /**
     * Overrides Enum.toString, so string concatenation and String.valueOf also yield the key text.
     */
    public String toString() {
        return key;
    }
}
