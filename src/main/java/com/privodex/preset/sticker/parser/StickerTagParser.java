/*
 * Builds the sticker tag data and links tags and presets both ways. The constructor reads a
 * separate JSON tag list whose entries pair a tag-id with preset-names.
 * parseData(StickerPresetData) first adds a synthetic ALL tag holding every global preset and a
 * HISTORY tag resolved from saved history names. It keeps the preset data in temporaryPresetData,
 * then runs the base parse, whose per-element callback creates each tag, resolves its preset names
 * against the global group and adds the tag to each preset found. The no-argument parseData runs
 * the base parse and then clears the stored preset data.
 */
package com.privodex.preset.sticker.parser;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetAdapter;
import com.privodex.preset.parser.PresetJsonParser;
import com.privodex.preset.sticker.data.StickerHistoryData;
import com.privodex.preset.sticker.data.StickerPresetData;
import com.privodex.preset.sticker.data.StickerTagData;
import com.privodex.preset.sticker.group.StickerPresetGroup;
import com.privodex.preset.sticker.group.StickerTagGroup;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.preset.sticker.item.StickerTagHistoryItem;
import com.privodex.preset.sticker.item.StickerTagItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StickerTagParser extends PresetJsonParser<StickerTagData> implements PresetAdapter<StickerTagData> {

	/**
	 * All tags, synthetic and parsed, go into this single group.
	 */
	protected StickerTagGroup parsingGroup = new StickerTagGroup();
	protected StickerTagItem parsingTag;
	/**
	 * Entries of motion-sticker-tag-list; null when the stream option is absent or reading fails,
	 * in which case parsed tags get no presets.
	 */
	List<Object> tagList;

	private StickerPresetData temporaryPresetData;

	public StickerTagParser(OptionMap args) {
		super(args);

		setAdapter(this);
		setDataClass(StickerTagData.class);

		// 입력 스트림의 JSON 파싱 후 태그 리스트 얻기
		if (args.containsKey("list_input_stream")) {
			try {
				InputStream inputStream = (InputStream) args.get("list_input_stream");
				String jsonStr = getJsonString(inputStream);
				Map<String, Object> dataObject = parseJsonString(jsonStr);

				tagList = (ArrayList<Object>) dataObject.get("motion-sticker-tag-list");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public StickerTagData parseData(StickerPresetData presetData) {
		// Kept so attachChildAttributes, called during the base parse, can look presets up by
		// name.
		this.temporaryPresetData = presetData;

		// All tag 생성
		OptionMap allArgs = new OptionMap();
		// Both synthetic tags use index 0.
		allArgs.put("id", StickerTagItem.ALL_TAG_ID);
		allArgs.put("index", 0);
		allArgs.put("style", "theme");
		allArgs.put("name", "ALL");
		allArgs.put("language-key", "general_all");

		StickerPresetGroup globalGroup = presetData.getGlobalGroup();
		List<StickerPresetItem> allPresets = globalGroup.getItems();

		parsingTag = new StickerTagItem(allArgs);
		// ALL uses the global group's item list itself rather than a copy.
		parsingTag.setPresets(allPresets);
		// Synthetic tags are keyed by id as text, for example "99999", while parsed tags are keyed
		// by name.
		parsingGroup.addItem("" + parsingTag.getId(), parsingTag);

		// History tag 생성
		OptionMap historyArgs = new OptionMap();
		historyArgs.put("id", StickerTagItem.HISTORY_TAG_ID);
		historyArgs.put("index", 0);
		historyArgs.put("style", "theme");
		historyArgs.put("name", "HISTORY");
		historyArgs.put("normal_resource_name", "sticker_list_history");
		historyArgs.put("selected_resource_name", "sticker_list_history");

		StickerTagHistoryItem historyTag = new StickerTagHistoryItem(historyArgs);
		parsingGroup.addItem("" + historyTag.getId(), historyTag);

		StickerHistoryData historyData = historyTag.getHistoryData();
		List historyPresetNames = historyData.getPresetNames();
		if (historyData != null) {
			if (historyPresetNames != null && historyPresetNames.size() > 0) {
				// Copied into a new list so the tag's names do not share a list with the history
				// data.
				historyTag.setPresetNames(new ArrayList(historyPresetNames));
			}

			ArrayList<StickerPresetItem> historyPresets = new ArrayList<>();

			// Names with no matching preset are logged and skipped, so the resolved list can be
			// shorter than the name list.
			for (String historyPresetName : historyTag.getPresetNames()) {
				StickerPresetItem historyPreset = globalGroup.getItem(historyPresetName);

				if (historyPreset != null) {
					historyPresets.add(historyPreset);
				} else {
					Log.logInfo("ERROR STICKER PRESET ITEM IS NULL | KEY => " + historyPresetName);
				}
			}

			historyTag.setPresets(historyPresets);
		}

		// Calls the base parse directly rather than the override below, so temporaryPresetData is
		// still set after this returns.
		return super.parseData();
	}

	@Override
	public StickerTagData parseData() {
		StickerTagData tagData = super.parseData();
		this.temporaryPresetData = null;

		return tagData;
	}

	@Override
	public void attachChildElement(StickerTagData instance, String elementName) {
	}

	@Override
	public void attachChildAttributes(StickerTagData instance, String elementName, OptionMap args) {
		parsingTag = new StickerTagItem(args);
		parsingGroup.addItem(parsingTag.getName(), parsingTag);

		// tag-list에서 tag-id 비교를 통해 상응하는 preset-names를 받기 위함
		Map<String, Object> currentTagListObject = getTagListObject(parsingTag.getId());
		List<StickerPresetItem> tagPresets = new ArrayList<>();

		if (currentTagListObject != null) {
			// Null names are skipped with their index logged; names whose preset is missing are
			// still recorded, so with names a and b where only a exists, the tag gets names [a, b]
			// but presets [a].
			List<String> presetNames = (List<String>) currentTagListObject.get("preset-names");

			for (int i = 0; i < presetNames.size(); i++) {
				String presetName = presetNames.get(i);

				if (presetName != null) {
					parsingTag.addPresetName(presetName);


					// StickerPresetItem's tag에 현재 StickerTagItem 추가
					StickerPresetData presetData = temporaryPresetData;
					StickerPresetGroup globalGroup = presetData.getGlobalGroup();
					StickerPresetItem presetItem = globalGroup.getItem(presetName);

					if (presetItem != null) {
						presetItem.addTag(parsingTag);
						tagPresets.add(presetItem);
					} else {
						Log.logInfo("PRESET NAME: " + presetName + " IS NULL PRESET");
					}
				} else {
					Log.logInfo("PRESET NAME IS NULL, INDEX: " + i);
				}
			}

			// 태그 아이템의 수정이 전부 끝난 상태의 preset 리스트를 set하도록 함
			parsingTag.setPresets(tagPresets);
		}

		// The group is attached by the first element only; later tags reach the data through that
		// same group.
		if (instance.getGroups().size() <= 0) {
			instance.addGroup("global_group", parsingGroup);
		}
	}

	@Override
	public void detachChildElement(StickerTagData instance, String elementName) {
	}

	@Override
	public void attachChildValue(StickerTagData instance, String elementName, String elementValue) {
	}


	/**
	 * tag-id 가 일치하는 태그의 data를 tag-list 중에서 가져오기
	 *
	 * @param tagId 태그 아이디
	 * @return 태그 데이터
	 */
	Map<String, Object> getTagListObject(int tagId) {
		if (tagList == null) {
			return null;
		}
		for (int i = 0; i < tagList.size(); i++) {
			Map<String, Object> object = (Map<String, Object>) tagList.get(i);

			if (object != null) {
				// Returns the first entry whose tag-id equals tagId; null entries are skipped.
				int objectTagId = (int) object.get("tag-id");
				if (tagId == objectTagId) {
					return object;
				}
			}
		}
		return null;
	}
}
