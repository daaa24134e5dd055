/*
 * Builds LetterTextAnimationPresetData from preset XML by acting as its own adapter. An
 * animation-category start element creates the current group, and each animation element creates
 * an item attached to that group. When the category element closes, the finished group is added to
 * the data under its name, so items must sit inside their category.
 */
package com.privodex.preset.letter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class LetterTextAnimationPresetParser
        extends PresetXmlParser<LetterTextAnimationPresetData>
        implements PresetAdapter<LetterTextAnimationPresetData> {

    protected LetterTextAnimationPresetGroup mParsingGroup;
    protected LetterTextAnimationPresetItem mParsingItem;

    public LetterTextAnimationPresetParser(OptionMap parameters) {
        super(parameters);

        // Registers this object to receive the parser's element callbacks.
        setAdapter(this);

        setDataClass(LetterTextAnimationPresetData.class);
    }

    ///////////////
    // xml 파싱 중

    @Override
    public void attachChildAttributes(LetterTextAnimationPresetData data, String element, OptionMap attributes) {

        // The category check must come first, because "animation-category" also contains
        // "animation".
        if ( element.contains("animation-category") ) {

            //////////////////////////////////
            // letter 애니메이션 카테고리 구성

            mParsingGroup = new LetterTextAnimationPresetGroup();
            mParsingGroup.initAttributes(attributes);

        } else if ( element.contains("animation") ) {

            ////////////////////////////////
            // letter 애니메이션 아이템 구성

            mParsingItem = new LetterTextAnimationPresetItem();
            mParsingItem.initAttributes(attributes);
            // Needs a category opened earlier; otherwise mParsingGroup is null and the addItem
            // call below fails.
            mParsingItem.initGroup(mParsingGroup);

            mParsingGroup.addItem(mParsingItem.getName(), mParsingItem);
        }
    }

    @Override
    public void attachChildElement(LetterTextAnimationPresetData data, String element) { }

    @Override
    public void attachChildValue(LetterTextAnimationPresetData data, String element, String value) { }

    @Override
    public void detachChildElement(LetterTextAnimationPresetData data, String element) {

        if ( element.contains("animation-category") ) {
            // The group is added only when its element closes, by which time all of its items are
            // in it.
            data.addGroup(mParsingGroup.getName(), mParsingGroup);
        }
    }
}
