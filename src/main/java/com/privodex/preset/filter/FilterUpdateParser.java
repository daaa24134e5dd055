/*
 * Builds FilterUpdateData from XML callbacks. An element whose name contains "update" opens a new
 * group, and each element containing "filter" becomes an item added to that group under its name.
 * Closing the "update" element adds the group to the data under its version. Filter elements must
 * therefore come after an update element has opened.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class FilterUpdateParser extends PresetXmlParser<FilterUpdateData> implements PresetAdapter<FilterUpdateData> {

    protected FilterUpdateGroup parsingGroup;

    protected FilterUpdateItem parsingItem;


    public FilterUpdateParser(OptionMap options) {
        super(options);

        setAdapter(this);
        setDataClass(FilterUpdateData.class);
    }

    @Override
    public void attachChildAttributes(FilterUpdateData data, String elementName, OptionMap attributeMap) {
        // The "update" test runs first, so a name containing both words, such as "filterupdate",
        // opens a group.
        if (elementName.contains("update")) {
            parsingGroup = new FilterUpdateGroup();
            parsingGroup.initAttributes(attributeMap);
        }

        else if (elementName.contains("filter")) {
            parsingItem = new FilterUpdateItem();
            parsingItem.initAttributes(attributeMap);
            parsingGroup.addItem(parsingItem.getName(), parsingItem);
        }
    }

    @Override
    public void detachChildElement(FilterUpdateData data, String elementName) {
        if (elementName.contains("update")) {
            data.addGroup(parsingGroup.getVersion(), parsingGroup);
        }
    }

    @Override
    public void attachChildElement(FilterUpdateData data, String elementName) {
        
    }

    @Override
    public void attachChildValue(FilterUpdateData data, String elementName, String elementValue) {
        
    }

}
