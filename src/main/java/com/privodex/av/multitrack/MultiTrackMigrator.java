/*
 * Migrates parsed multi-track project data, held as nested OptionMaps, from its recorded "version"
 * to a target version. migrateDataFromTo copies the input, stamps the target version, and passes
 * one MultiTrackProperties through three steps in a fixed order: rename WebM moving-background
 * canvas presets to image-sequence names, correct a misspelled music addon name and its asset
 * entries, then drop certain music addons. Each step wraps the properties and its processing map
 * in new objects, records an event for any change, and stores its result back as processing. The
 * final processing map becomes output; when the versions already match, the input is returned
 * unmigrated.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.OptionMap;
import com.privodex.lang.StringMap;

import java.util.ArrayList;
import java.util.List;

public class MultiTrackMigrator {

	/**
	 * Event name recorded by migrateDataMusicDeleteJKyunItems whenever it drops an addon; callers
	 * read it from MultiTrackProperties.events.
	 */
	final static public String REMOVED_EVENT_MUSIC_J_KYUN =
			"removed_music_j_kyun";

	/**
	 * Event name recorded by migrateDataMusicSpellCheckItems when it rewrites the misspelled
	 * addon.
	 */
	final static public String NAME_CHANGED_EVENT_MUSIC_LOVELY_RUSSIAN_BLUE_CATS =
			"name_changed_music_lovely_russian_blue_cats";

	public static MultiTrackProperties migrateDataFromTo(String to, OptionMap input, StringMap initOptions) {

		String from = input.getString("version");
		// contentEquals only tests for equal characters, so any differing version string, older or
		// newer, runs every step; version order is never compared.
		if (!from.contentEquals(to)) {
			OptionMap processingInput = new OptionMap(input);
			// The target version is written before the steps run, so the output carries the new
			// version as well as the migrated content.
			processingInput.put("version", to);
			MultiTrackProperties properties = new MultiTrackProperties(from, to, processingInput);

			// canvas. migrate from .webm
			properties = MultiTrackMigrator.migrateDataCanvasMovingBackgroundWebPToImageSequence(properties, initOptions);

			// music. spell issue. Lovley Russian Blue Cats
			properties = MultiTrackMigrator.migrateDataMusicSpellCheckItems(properties, initOptions);

			// music. delete item. MusicAddon J'Kyun
			properties = MultiTrackMigrator.migrateDataMusicDeleteJKyunItems(properties, initOptions);

			// Output is replaced only after all three steps have finished, so it holds the result
			// of the last step.
			properties.output = new OptionMap(properties.processing);
			return properties;

		} else {
			// With equal versions, input, processing and output are all built from the same input
			// map and the event list stays empty.
			return new MultiTrackProperties(from, to, input);
		}
	}

	// bg_m -> bg_m_img = data.replace('bg_m_', 'bg_m_img_')
	public static MultiTrackProperties migrateDataCanvasMovingBackgroundWebPToImageSequence(MultiTrackProperties propertes, StringMap initOptions) {
		MultiTrackProperties processing = MultiTrackProperties.get(propertes);
		OptionMap input = new OptionMap(processing.processing);

		// The clip list sits at video.clips.clips, the shape MultiTrackParser produces for a clips
		// container.
		List<Object> clipsList = input
				.getOptionMap("video")
				.getOptionMap("clips")
				.getList("clips");

		int size = clipsList.size();
		for (int i = 0; i < size; i++) {
			Object clipObject = clipsList.get(i);
			// Entries that are not maps are left as they are.
			if (clipObject instanceof OptionMap) {
				OptionMap operationLayer = ((OptionMap) clipObject)
						.getOptionMap("operation-layer");
				// The preset string lives four maps deep, at
				// operation-layer.layer.options.options, and is overwritten in that nested map.
				OptionMap options = operationLayer
						.getOptionMap("layer")
						.getOptionMap("options")
						.getOptionMap("options");

				String presetName = options.getString("canvas-preset");
				// Both substrings are required. Example: "video|bg_m_rain.webm" becomes
				// "video|bg_m_img_rain_##.jpg".
				if (presetName.contains("video|bg_m_") && presetName.contains(".webm")) {
					presetName = presetName.replace("video|bg_m_", "video|bg_m_img_");
					presetName = presetName.replace(".webm", "_##.jpg");

					options.put("canvas-preset", presetName);
				}
			}
		}

		processing.processing = input;

		return processing;
	}

	// music. spell issue. Lovley Russian Blue Cats
	public static MultiTrackProperties migrateDataMusicSpellCheckItems(MultiTrackProperties propertes, StringMap initOptions) {
		MultiTrackProperties processing = MultiTrackProperties.get(propertes);
		OptionMap input = new OptionMap(processing.processing);
		// Addon tracks sit at addon-tracks.addon-tracks; each track map holds a "type" and an
		// addons.addons list.
		List<Object> addonLayersList = input
				.getOptionMap("addon-tracks")
				.getList("addon-tracks");

		int addonLayersSize = addonLayersList.size();
		for (int i = 0; i < addonLayersSize; i++) {
			Object clipObject = addonLayersList.get(i);
			if (clipObject instanceof OptionMap) {

				OptionMap addonLayers = (OptionMap) clipObject;
				String type = addonLayers.getString("type");
				// Only tracks whose type is exactly "audio" are rewritten.
				if (type.contentEquals("audio")) {

					List<Object> addonsList = addonLayers
							.getOptionMap("addons")
							.getList("addons");

					// The rebuilt list replaces the original, so list entries that are not
					// OptionMaps are dropped.
					List<Object> resultAddonsList = new ArrayList<Object>();

					// addon layer
					int addonsSize = addonsList.size();
					for (int j = 0; j < addonsSize; j++) {
						Object addonObject = addonsList.get(j);
						if (addonObject instanceof OptionMap) {
							OptionMap addon = (OptionMap) addonObject;
							OptionMap resultAddon = new OptionMap(addon);
							String addonType = addon.getString("type");

							// music addon
							if (addonType.contains("MusicAddon")) {
								OptionMap extra = addon.getOptionMap("extra");
								OptionMap resultExtra = new OptionMap(extra);
								// The display name is nested at extra.name.name.name, the shape
								// the parser builds from a CDATA name element.
								String musicAddonName = extra.getOptionMap("name").getOptionMap("name").getString("name");

								// check spell issue & correct.
								if (musicAddonName.contains("Lovley Russian Blue Cats")) {
									resultExtra.put("name", OptionMap.getMap("name", OptionMap.getMap("name", "Lovely Russian Blue Cats")));
									resultExtra.put("primary-asset", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_intro.m4a"));
									resultExtra.put("secondary-asset", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_repeat.m4a"));
									resultExtra.put("intro-file-name", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_intro.json"));
									resultExtra.put("loop-file-name", OptionMap.getMap("data", "lovely_russian_blue_cats_pop_funny_repeat.json"));
									resultAddon.put("extra", resultExtra);

									// addEvent ignores repeats, so several corrected addons still
									// leave a single event.
									processing.addEvent(NAME_CHANGED_EVENT_MUSIC_LOVELY_RUSSIAN_BLUE_CATS);
								}
							}

							resultAddonsList.add(resultAddon);
						}
					}

					// The list is wrapped again under an "addons" key to keep the addons.addons
					// shape.
					addonLayers.put("addons", OptionMap.getMap("addons", resultAddonsList));
				}

			}
		}

		processing.processing = input;

		return processing;
	}

	// music. delete item. MusicAddon J'Kyun
	public static MultiTrackProperties migrateDataMusicDeleteJKyunItems(MultiTrackProperties propertes, StringMap initOptions) {
		MultiTrackProperties processing = MultiTrackProperties.get(propertes);
		OptionMap input = new OptionMap(processing.processing);
		List<Object> addonLayersList = input
				.getOptionMap("addon-tracks")
				.getList("addon-tracks");

		int addonLayersSize = addonLayersList.size();
		for (int i = 0; i < addonLayersSize; i++) {
			Object clipObject = addonLayersList.get(i);
			if (clipObject instanceof OptionMap) {

				OptionMap addonLayers = (OptionMap) clipObject;
				String type = addonLayers.getString("type");
				if (type.contentEquals("audio")) {

					List<Object> addonsList = addonLayers
							.getOptionMap("addons")
							.getList("addons");

					List<Object> resultAddonsList = new ArrayList<Object>();

					// addon layer
					int addonsSize = addonsList.size();
					for (int j = 0; j < addonsSize; j++) {
						Object addonObject = addonsList.get(j);
						if (addonObject instanceof OptionMap) {

							OptionMap addon = (OptionMap) addonObject;
							OptionMap resultAddon = new OptionMap(addon);
							String addonType = addon.getString("type");

							// check music add-on
							if (addonType.contains("MusicAddon")) {
								// Reads the same nested extra.name.name.name path as the spelling
								// step.
								String name = addon.getOptionMap("extra").getOptionMap("name").getOptionMap("name").getString("name");
								// Two titles use the right single quotation mark (U+2019) and the
								// third uses an ASCII apostrophe; the match is by substring, so
								// this exact punctuation matters.
								if (name.contains("Al Capone Flow Rap Ver. by J\u2019Kyun")
										|| name.contains("Al Capone Flow by J\u2019Kyun")
										|| name.contains("BLUE ADE by J'Kyun")) {

									// Nulling the copy marks the addon as removed; the check below
									// then keeps it out of the rebuilt list.
									resultAddon = null;
									processing.addEvent(REMOVED_EVENT_MUSIC_J_KYUN);
								}
							}

							if (resultAddon != null) {
								resultAddonsList.add(resultAddon);
							}
						}
					}

					// As in the spelling step, entries that are not OptionMaps disappear from the
					// rebuilt list.
					addonLayers.put("addons", OptionMap.getMap("addons", resultAddonsList));
				}

			}
		}

		processing.processing = input;

		return processing;
	}


}
