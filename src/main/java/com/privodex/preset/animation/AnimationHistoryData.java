/*
 * Keeps a list of recently used animation preset names, loaded and saved under the
 * "AnimationHistory" key through the inherited HistoryData parse and commit calls. The first entry
 * stays in place, and each newly used name is moved or inserted right after it.
 */
package com.privodex.preset.animation;

import com.privodex.preset.history.HistoryData;

public class AnimationHistoryData extends HistoryData {

    /**
     * Identifier used only when no stored history exists and parse() builds a fresh instance.
     */
    protected static int ID = 99993;

    public static String getKey() {
        return "AnimationHistory";
    }

    public AnimationHistoryData(int id, String key) {
        super(id, key);
    }

    public static AnimationHistoryData parse() {

        // The base parser looks up stored history by key and instantiates this class, so the cast
        // below holds whenever it returns non-null.
        HistoryData data = HistoryData.parse(getKey(), AnimationHistoryData.class);

        if (data != null) {
            return (AnimationHistoryData) data;
        }

        return new AnimationHistoryData(ID, "HISTORY");
    }

    @Override
    public void commit() {
        commit(getKey());
    }

    @Override
    public void addPresetName(String presetName) {

        // Get index.
        int index = getIndexFromName(presetName);

        if (mPresetNames.size() == 0) {

            // Add first.
            mPresetNames.add(presetName);
        } else {

            // A name already present past the first slot is removed before reinsertion, so it
            // moves rather than duplicates; for example [A, B, C] plus C gives [A, C, B].
            if (index >= 1) {
                mPresetNames.remove(index);
            }

            // Add recent item after the first entry.
            mPresetNames.add(1, presetName);
            commit();
        }
    }

}
