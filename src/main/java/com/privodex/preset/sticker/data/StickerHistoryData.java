/*
 * A persisted sticker history record. parse() loads the HistoryData saved under a fixed key, or
 * else builds an empty record with the class ID and the name HISTORY. commit() writes it back
 * under that same key.
 */
package com.privodex.preset.sticker.data;

import com.privodex.preset.history.HistoryData;

public class StickerHistoryData extends HistoryData {

    protected static int ID = 99997;

    public StickerHistoryData(int id, String name) {
        super(id, name);
    }

    //
    // Static
    //

    public static StickerHistoryData parse() {

        HistoryData value = HistoryData.parse(getKey(), StickerHistoryData.class);
        if (value != null) {
            return (StickerHistoryData) value;
        } else {
            return new StickerHistoryData(ID, "HISTORY");
        }
    }

    @Override
    public void commit() {
        commit(getKey());
    }

    public static String getKey() {
        return "sticker_history_data_key";
    }

}
