/*
 * Builds MusicTagData from tag JSON and links each tag to the presets it names in the global group
 * of a MusicPresetData. The constructor reads an optional tag list from the list_input_stream
 * option. parseData(presetData) adds a history tag built from saved history and then runs the
 * parent parse. attachChildAttributes creates a MusicTagItem for each attribute set it receives,
 * resolves that tag's preset names and registers it in the shared parsingGroup, which is added to
 * the data under global_group and under each detached root path.
 */
package com.privodex.preset.music.tag;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.music.data.MusicHistoryData;
import com.privodex.preset.music.data.MusicPresetData;
import com.privodex.preset.music.data.MusicTagData;
import com.privodex.preset.music.preset.MusicPresetGroup;
import com.privodex.preset.music.preset.MusicPresetItem;
import com.privodex.preset.parser.PresetJsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicTagParser extends PresetJsonParser<MusicTagData> implements PresetAdapter<MusicTagData> {

    /**
     * One group shared by every tag this parser builds, including the history tag.
     */
    protected MusicTagGroup parsingGroup = new MusicTagGroup();
    protected MusicTagItem parsingTag;

    /**
     * Source of the global preset group that attachChildAttributes resolves names against;
     * parseData(presetData) sets it.
     */
    private MusicPresetData temporaryPresetData;

    public List<Object> tagList;

    // Music Tag Parser 생성자
    public MusicTagParser(OptionMap optionMap) {
        super(optionMap);
        this.setAdapter(this);
        this.setDataClass(MusicTagData.class);
        // Without this option tagList stays null and every tag gets an empty preset list; a read
        // or parse failure is printed and has the same result.
        if (optionMap.containsKey("list_input_stream")) {
            try {
                InputStream is = (InputStream) optionMap.get("list_input_stream");
                Map<String, Object> indexMap = parseJsonString(getJsonString(is));
                this.tagList = (ArrayList<Object>) indexMap.get("music-tag-list");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MusicTagData parseData(MusicPresetData presetData) {
        temporaryPresetData = presetData;

        OptionMap tagOptionMap = new OptionMap();
        tagOptionMap.put("id", MusicTagItem.HISTORY_TAG_ID);
        tagOptionMap.put("index", 0);
        tagOptionMap.put("type", "style");
        tagOptionMap.put("name", "HISTORY");
        tagOptionMap.put("thumbnail", "sticker_list_history");
        MusicTagHistoryItem tagItem = new MusicTagHistoryItem(tagOptionMap);
        // Gives the tag a non-null preset list even when no history data loaded, because
        // getPresets copies mPresets.
        tagItem.setPresets(new ArrayList<>());

        MusicHistoryData historyData = tagItem.getHistoryData();
        if(historyData != null) {
            MusicPresetGroup globalGroup = temporaryPresetData.getGlobalGroup();
            List<String> presetNames = historyData.getPresetNames();

            // An empty or missing saved list leaves the names the tag already holds.
            if(presetNames != null && presetNames.size() > 0){
                tagItem.setPresetNames(new ArrayList<>(presetNames));
            }

            ArrayList<MusicPresetItem> presetItems = new ArrayList<>();
            for(String key : tagItem.getPresetNames()) {
                MusicPresetItem presetItem = globalGroup.getItem(key);
                if(presetItem != null) {
                    presetItems.add(presetItem);
                } else {
                    Log.logInfo("ERROR MUSIC PRESET ITEM IS NULL | KEY => " + key);
                }
            }
            tagItem.setPresets(presetItems);
        }

        // The history tag is keyed by its id in decimal, while attachChildAttributes keys other
        // tags by name.
        String key = tagItem.getId() + "";
        parsingGroup.addItem(key, tagItem);

        return super.parseData();
    }

    @Override
    public MusicTagData parseData() {
        MusicTagData tagData = super.parseData();
        // Drops the reference to the preset data once a parse finishes.
        temporaryPresetData = null;
        return tagData;
    }

    @Override
    public void attachChildAttributes(MusicTagData data, String rootPath, OptionMap attributeMap) {
        parsingTag = new MusicTagItem(attributeMap);
        parsingGroup.addItem(parsingTag.getName(), parsingTag);

        Map<String, Object> tagListObject = getTagListObject(parsingTag.getId());
        List<MusicPresetItem> presetsItems = new ArrayList<MusicPresetItem>();

        if (tagListObject != null) {
            // Names are kept in list order; null names are logged with their index and skipped.
            List<String> presetNames = (List<String>) tagListObject.get("preset-names");
            for (int i = 0; i < presetNames.size(); i++) {
                String key = presetNames.get(i);
                if (key != null) {
                    parsingTag.addPresetName(key);
                    MusicPresetGroup globalGroup = temporaryPresetData.getGlobalGroup();
                    MusicPresetItem presetItem = globalGroup.getItem(key);
                    if (presetItem != null) {
                        // Registers this tag on the preset as well as adding the preset to the
                        // tag.
                        presetItem.addTag(parsingTag);
                        presetsItems.add(presetItem);
                    } else {
                        Log.logInfo("PRESET NAME: " + key + " IS NULL PRESET");
                    }
                } else {
                    Log.logInfo("PRESET NAME IS NULL, INDEX: " + i);
                }
            }
        }
        // Tags with no list entry get the empty list.
        parsingTag.setPresets(presetsItems);

        // The group is registered under global_group only while the data holds no groups yet;
        // later tags reach the data through that same group object.
        if(data.getGroups().size() <= 0) {
            data.addGroup("global_group", parsingGroup);
        }
    }

    public Map<String, Object> getTagListObject(int id) {
        // Linear scan by tag-id. Null entries are skipped, and null is returned when no list was
        // read or no entry matches.
        if (this.tagList == null) return null;
        int index = 0;
        Map<String, Object> tagObject;
        while (index < this.tagList.size()) {
            tagObject = (Map<String, Object>) this.tagList.get(index);
            if (tagObject != null) {
                int tagId = (int) tagObject.get("tag-id");
                if (id == tagId) return tagObject;
            }
            index++;
        }
        return null;
    }

    @Override
    public void attachChildElement(MusicTagData data, String rootPath) {
    }

    @Override
    public void detachChildElement(MusicTagData data, String rootPath) {
        // Adds the shared group again, under the element's root path.
        data.addGroup(rootPath, parsingGroup);
    }

    @Override
    public void attachChildValue(MusicTagData data, String rootPath, String value) {
    }
}
