package com.privodex.preset.font;

/**
 * The recommended fonts: the history first, then the app language's list, then "all". It holds
 * the same items as the total group, so its type stays unset.
 */
public class FontPresetRecommendGroup extends FontPresetGroup {

}
