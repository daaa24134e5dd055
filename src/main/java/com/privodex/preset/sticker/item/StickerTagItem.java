/*
 * Holds one sticker tag: an ordered list of preset names plus the preset items resolved for it,
 * which the parsers fill separately. getShufflePresets gives a random order without touching the
 * stored one. The tag always reports itself as not obtained and not checked for updates.
 */
package com.privodex.preset.sticker.item;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetTagItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerTagItem extends PresetTagItem {

	/**
	 * Reserved ids for synthetic tags; the tag parser builds its ALL and HISTORY tags with the
	 * first two.
	 */
	public static int ALL_TAG_ID = 99999;
	public static int HISTORY_TAG_ID = 99997;
	public static int NEW_TAG_ID = 2020025;

	protected ArrayList<String> mPresetNames = new ArrayList<>();
	protected List<StickerPresetItem> mPresets = new ArrayList<>();

	public StickerTagItem(OptionMap args) {
		super(args);
		initAttributes(args);
	}

	public void setPresets(List<StickerPresetItem> presets) {
		// Keeps the caller's list itself, so later changes to that list show through this tag.
		mPresets = presets;
	}

	public List<StickerPresetItem> getPresets() {
		return mPresets;
	}

	public List<StickerPresetItem> getShufflePresets() {
		// Shuffles a copy so the order of mPresets stays as parsed.
		List<StickerPresetItem> shuffledPresets = new ArrayList<>(mPresets);
		Collections.shuffle(shuffledPresets);
		return shuffledPresets;
	}

	public void addPresetName(String key) {
		mPresetNames.add(key);
	}

	public void setPresetNames(ArrayList<String> presetNames) {
		mPresetNames = presetNames;

	}

	public List<String> getPresetNames() {
		return mPresetNames;
	}

	public void debugLog() {
		Log.d("JBTEST", "==============================");
		Log.d("JBTEST", "NAME: " + mName + " ID: " + mId + " TYPE: " + mType + " INDEX: " + mIndex);
		Log.d("JBTEST", "PRESET NAMES COUNT: " + mPresetNames.size());
	}

	@Override
	public boolean isObtained() {
		return false;
	}

	@Override
	public boolean isUpdatingChecked() {
		return false;
	}
}
