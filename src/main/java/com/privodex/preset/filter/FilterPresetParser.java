/*
 * Builds FilterPresetData from the filter preset XML by handling element callbacks from
 * PresetXmlParser, keeping the theme, filter and process group being built in fields. A theme
 * element starts a group, filter elements create items in it, processes elements open a process
 * group on the current item, and process elements go to that group or straight to the item. The
 * group joins the data only when its theme element closes.
 */
package com.privodex.preset.filter;

import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetXmlParser;

public class FilterPresetParser extends PresetXmlParser<FilterPresetData> implements PresetAdapter<FilterPresetData> {

    protected FilterPresetGroup parsingGroup;
    protected FilterPresetItem parsingItem;
    protected FilterPresetProcessGroup parsingProcessGroup;

    public FilterPresetParser(OptionMap attributes) {
        super(attributes);

        setAdapter(this);
        setDataClass(FilterPresetData.class);
    }

    /**
     * Names are matched by substring, so order matters: "processes" must be tested before
     * "process", which it contains. A filter needs a current theme, and processes and process
     * elements need a current filter.
     */
    @Override
    public void attachChildAttributes(FilterPresetData data, String name, OptionMap attributes) {
        if (name.contains("theme")) {

            // Group
            parsingGroup = new FilterPresetGroup();
            parsingGroup.initAttributes(attributes);

        } else if (name.contains("filter")) {

            parsingItem = new FilterPresetItem();
            parsingItem.initAttributes(attributes);
            parsingItem.initGroup(parsingGroup);
            parsingItem.initItemType();
            parsingGroup.addItem(parsingItem.getName(), parsingItem);

            // Clearing this keeps the bare process elements of a new filter from landing in the
            // previous filter's process group.
            parsingProcessGroup = null;


        } else if (name.contains("processes")) {

            parsingProcessGroup = new FilterPresetProcessGroup();
            parsingProcessGroup.initAttributes(attributes);
            parsingItem.mProcesses.add(parsingProcessGroup);

        } else if (name.contains("process")) {

            FilterPresetProcess process = new FilterPresetProcess();
            process.initAttributes(attributes);

            if (parsingProcessGroup != null) {
                parsingProcessGroup.addProcess(process);
            } else {
                parsingItem.mProcesses.add(process);
            }
        }
    }

    @Override
    public void attachChildValue(FilterPresetData data, String name, String value) {

    }

    @Override
    public void attachChildElement(FilterPresetData data, String name) {

    }

    @Override
    public void detachChildElement(FilterPresetData data, String name) {
        // Adding the group at its closing tag means it joins the data with all of its items
        // already attached.
        if (name.contains("theme")) {
            data.addGroup(parsingGroup.getName(), parsingGroup);
        }
    }
}
