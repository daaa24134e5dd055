/*
 * Stores recently used font names under a fixed key and commits after each addition.
 */
package com.privodex.preset.font;

import com.privodex.preset.history.HistoryData;

public class FontPresetHistoryData extends HistoryData {

    protected static int ID = 99990;

    public static FontPresetHistoryData parse() {
        // Without stored data, a new instance with a fixed id and name is returned; it is saved on
        // the first addition.
        HistoryData data = HistoryData.parse(getKey(), FontPresetHistoryData.class);
        if (data != null) {
            return (FontPresetHistoryData) data;
        }
        return new FontPresetHistoryData(ID, "HISTORY");
    }

    public FontPresetHistoryData(int id, String name) {
        super(id, name);
    }

    @Override
    public void commit() {
        commit(getKey());
    }

    @Override
    public void addPresetName(String presetName) {
        // A repeated name is moved to the end, e.g. [A, B, C] plus A gives [B, C, A].
        if (!mPresetNames.contains(presetName)) {
            mPresetNames.add(presetName);
        } else {
            mPresetNames.remove(presetName);
            mPresetNames.add(presetName);
        }
        commit();
    }

    public static String getKey() {
        return "font_history_data_key";
    }
}
