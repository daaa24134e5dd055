/*
 * Reads the music history tag data through HistoryData.parse under one fixed key and writes it
 * back under the same key on commit. When parse returns null, a new instance with the history tag
 * id and the name "HISTORY" is returned instead.
 */
package com.privodex.preset.music.data;

import com.privodex.preset.history.HistoryData;
import com.privodex.preset.music.tag.MusicTagItem;

public class MusicHistoryData extends HistoryData {

    public MusicHistoryData(int tagId, String tagName) {
        super(tagId, tagName);
    }

    public static String getKey() {
        return "music_history_data_key";
    }

    public static MusicHistoryData parse() {
        HistoryData historyData = HistoryData.parse(getKey(), MusicHistoryData.class);

        if (historyData != null) {
            return (MusicHistoryData) historyData;
        }

        return new MusicHistoryData(MusicTagItem.HISTORY_TAG_ID, "HISTORY");
    }

    @Override
    public void commit() {
        commit(getKey());
    }

}
