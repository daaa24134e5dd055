/*
 * Builds TransitionPresetData from preset XML, reacting to element callbacks from PresetXmlParser
 * with itself registered as the adapter. A theme element starts a new group kept in parsingGroup,
 * and transition elements create items bound to that group. Process and source elements attach to
 * the most recent item. When a theme element closes, its group is added to the data keyed by name.
 * Element names are tested with contains in a fixed order, so a name containing "theme" is never
 * treated as any other kind.
 */
package com.privodex.preset.transition;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.PresetItem;
import com.privodex.preset.parser.PresetXmlParser;

public class TransitionPresetParser extends PresetXmlParser<TransitionPresetData>
        implements PresetAdapter<TransitionPresetData> {

    protected TransitionPresetGroup parsingGroup;
    protected TransitionPresetItem parsingItem;

    public TransitionPresetParser(OptionMap info) {
        super(info);

        setAdapter(this);
        setDataClass(TransitionPresetData.class);
    }

    @Override
    public void attachChildElement(TransitionPresetData target, String elementName) {
    }

    @Override
    public void attachChildAttributes(TransitionPresetData target, String elementName, OptionMap attributeInfo) {

        if (elementName.contains("theme")) {
            parsingGroup = new TransitionPresetGroup();
            parsingGroup.initAttributes(attributeInfo);
        } else if (elementName.contains("transition")) {
            parsingItem = new TransitionPresetItem();
            parsingItem.initAttributes(attributeInfo);
            parsingItem.initGroup(parsingGroup);
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

            // Items in a premium group are retyped as premium after their attributes are read,
            // overriding the type set by initAttributes.
            if (parsingGroup.mPremium) {
                parsingItem.setItemType(PresetItem.ItemType.PREMIUM);
            }
        } else if (elementName.contains("process")) {
            TransitionPresetProcess process = new TransitionPresetProcess();
            process.initAttributes(attributeInfo);
            parsingItem.mProcesses.add(process);
        } else if (elementName.contains("source")) {
            parsingItem.initSource(attributeInfo);
        }

    }

    @Override
    public void attachChildValue(TransitionPresetData target, String elementName, String value) {
    }

    @Override
    public void detachChildElement(TransitionPresetData target, String elementName) {

        if (elementName.contains("theme")) {
            target.addGroup(parsingGroup.getName(), parsingGroup);
        }
    }
}
