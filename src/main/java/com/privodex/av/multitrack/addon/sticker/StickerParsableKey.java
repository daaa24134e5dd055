/*
 * Gives each sticker option key its hyphenated text, stored in a final field and returned by
 * toString, so option maps and motion-sticker-presets.json entries use that text as the key. The
 * texts follow the constant names in lowercase with hyphens, e.g. BLEND_MODE becomes "blend-mode",
 * while name() keeps "BLEND_MODE" and valueOf rejects the text form.
 */
package com.privodex.av.multitrack.addon.sticker;

/**
 * Keys of a sticker option map and of motion-sticker-presets.json; toString gives the text used
 * as the key, e.g. SRC_NAME is "src-name".
 */
public enum StickerParsableKey {

    ALPHA_ENABLED("alpha-enabled"),
    ANIMATE_ENABLED("animate-enabled"),
    ANIMATION_IN("animation-in"),
    ANIMATION_OUT("animation-out"),
    ASSET_TYPE("asset-type"),
    BACKGROUND_COLOR("background-color"),
    BLEND_MODE("blend-mode"),
    COLOR("color"),
    COLOR_CHANGE("color-change"),
    COLOR_TYPE("color-type"),
    DEFAULT_COLOR("default-color"),
    FLIP("flip"),
    HUE("hue"),
    IMAGE_FILE_NAME("image-file-name"),
    IMAGE_PATH("image-path"),
    IMAGE_URL("image-url"),
    INTRO_RANGE("intro-range"),
    LOOP_RANGE("loop-range"),
    LOOP_TYPE("loop-type"),
    NAME("name"),
    OPACITY("opacity"),
    OUTRO_RANGE("outro-range"),
    PREMIUM("premium"),
    RATIO("ratio"),
    REPRESENT_RANGE("represent-range"),
    SOURCE_COUNT("source-count"),
    SOURCE_NAME("source-name"),
    SOURCE_PATH("source-path"),
    SPEED("speed"),
    SRC_NAME("src-name"),
    SRC_SUB_PATH("src-sub-path"),
    SRC_TOTAL_COUNT("src-total-count"),
    SUPPORT_ALPHA("support-alpha"),
    THUMB_COUNT("thumb-count"),
    THUMB_COVER_INDEX("thumb-cover-index"),
    THUMB_COVER_PATH("thumb-cover-path"),
    THUMB_NAME("thumb-name"),
    THUMB_PREFFERED_FPS("thumb-preffered-fps"),
    THUMB_SUB_PATH("thumb-sub-path"),
    TOTAL_COUNT("total-count"),
    TRANSFORM("transform"),
    TYPE("type");

    /**
     * Fixed at construction, one text per constant; each text here is distinct, so none clash as
     * map keys.
     */
    private final String key;

    StickerParsableKey(String key) {
        this.key = key;
    }

    /**
     * Overrides Enum.toString, so concatenation also yields the key text.
     */
    public String toString() {
        return key;
    }
}
