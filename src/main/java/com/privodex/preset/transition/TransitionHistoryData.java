/*
 * Saves the names of recently used transition presets under the TransitionHistory key. parse loads
 * the saved history or, when none is found, starts a new one with id 0 and name HISTORY.
 * addPresetName keeps slot 0 fixed, moves the newest name to slot 1 and commits after each such
 * move.
 */
package com.privodex.preset.transition;

import com.privodex.preset.history.HistoryData;

public class TransitionHistoryData extends HistoryData {

    protected static int ID = 0;

    public TransitionHistoryData(int pId, String pName) {
        super(pId, pName);
    }

    public static TransitionHistoryData parse() {
        // 기록 데이터 불러오기.
        HistoryData historyData = HistoryData.parse(getKey(), TransitionHistoryData.class);
        if (historyData != null) {
            return (TransitionHistoryData) historyData;
        } else if (historyData == null) {
            historyData = new TransitionHistoryData(ID, "HISTORY");
        }

        return (TransitionHistoryData) historyData;
    }

    @Override
    public void commit() {
        commit(getKey());
    }

    @Override
    public void addPresetName(String name) {

        // Only an earlier copy at index 1 or above is removed; slot 0 is never removed.
        int index = getIndexFromName(name);

        // The first name goes in slot 0 and is not committed here.
        if (mPresetNames.size() == 0) {
            mPresetNames.add(name);
        } else {
            if (index >= 1) {
                mPresetNames.remove(index);
            }
            // 최근 히스토리 데이터는 1번 위치에 추가
            mPresetNames.add(1, name);

            commit();
        }
    }

    public static String getKey() {
        return "TransitionHistory";
    }
}
