/*
 * Registers the shared font data once, then fills it in a background task. Asset fonts, system
 * fonts and downloaded fonts from a JSON manifest each go into their own typed group and also into
 * the combined group. Display names and recommendations look fonts up by name in the combined
 * group, so they run only after all three sources are loaded. The saved history is then attached,
 * and its names are pulled to the front of the recommendations. Failures are mostly caught and
 * printed within the stage where they occur, so later stages still run.
 */
package com.privodex.preset.font;

import android.content.Context;

import com.privodex.GlobalFeature;
import com.privodex.GlobalThread;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.preset.PresetStore;
import com.privodex.util.AssetUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FontPresetLoader {

    private static boolean registered;

    /**
     * Only the first call stores a new FontPresetData, so later calls do not replace groups that
     * are already loaded.
     */
    public static void register() {
        if (!registered) {
            registered = true;
            PresetStore.store().putData(FontPresetData.KEY, new FontPresetData());
        }
    }

    public static void loadSystemFontAsync(Context context, String[] systemDirs, String[] assetDirs, String downloadedFontFile, String displayNameFile, String recommendFontFile) {
        register();

        // The data and its groups are fetched on the caller's thread and captured by the task.
        FontPresetData data = FontPresetData.data();
        Time time = Time.now();

        FontPresetGroup totalGroup = data.getTotalGroup();
        FontPresetGroup recommendGroup = data.getRecommendGroup();

        // This task fills the groups in place rather than swapping them in when it finishes.
        GlobalThread.runAsync(() -> {
            FontPreset.Type type;
            FontPresetGroup group;

            type = FontPreset.Type.ASSET;

            group = new FontPresetGroup();
            group.initType(type);
            // Each typed group is registered under its type key before it is filled.
            data.addGroup(type.toKey(), group);

            try {
                for (String dir : assetDirs) {
                    String[] fonts = context.getAssets().list(dir);
                    if (fonts.length > 0) {
                        for (String fontFileName : fonts) {
                            try {
                                FontPresetItem font = new FontPresetItem();
                                // Paths join the directory and file name, e.g. "fonts" and "A.ttf"
                                // give "fonts/A.ttf", which is named "A".
                                font.init(type, dir + "/" + fontFileName);
                                group.addItem(font.getName(), font);
                                totalGroup.addItem(font.getName(), font);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            type = FontPreset.Type.SYSTEM;

            group = new FontPresetGroup();
            group.initType(type);
            data.addGroup(type.toKey(), group);

            for (String dir : systemDirs) {
                File systemPath = new File(dir);
                if(systemPath.exists()) {
                    // Every directory entry is taken with no extension filter; listFiles yields
                    // null for a non-directory or unreadable path, and that case is skipped.
                    File[] fonts = systemPath.listFiles();

                    if(fonts != null) {
                        for (File font : fonts) {
                            try {
                                FontPresetItem item = new FontPresetItem();
                                item.init(type, font.getAbsolutePath());
                                group.addItem(item.getName(), item);
                                totalGroup.addItem(item.getName(), item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            type = FontPreset.Type.DOWNLOAD;

            try {
                group = new FontPresetGroup();
                group.initType(type);
                data.addGroup(type.toKey(), group);

                String downloadFontsJsonString = AssetUtil.getJsonString(downloadedFontFile);
                JSONObject downloadedFontsJson = new JSONObject(downloadFontsJsonString);
                // Manifest keys only group the arrays, and all their fonts go into the one
                // download group. One bad entry ends this stage, because a single try covers it.
                Iterator<String> keys = downloadedFontsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    JSONArray fonts = downloadedFontsJson.getJSONArray(key);
                    for (int i = 0; i < fonts.length(); i++) {
                        JSONObject json = fonts.getJSONObject(i);
                        FontPresetItem item = new FontPresetItem();
                        item.init(type, json);
                        group.addItem(item.getName(), item);
                        totalGroup.addItem(item.getName(), item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String displayNameJsonString = AssetUtil.getJsonString(displayNameFile);
                JSONObject displayNameJson = new JSONObject(displayNameJsonString);
                Iterator<String> keys = displayNameJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String displayName = displayNameJson.getString(key);

                    // Uses language=name pairs with a "base" fallback; if neither key exists, the
                    // display name becomes null, so getDisplayName falls back to the font name.
                    if(displayName.contains("|")) {
                        Map<String, String> displayNames = new HashMap<>();
                        String[] items = displayName.split("\\|");
                        for(String item : items) {
                            String[] keyVal = item.split("=");
                            displayNames.put(keyVal[0], keyVal[1]);
                        }

                        String languageCode = GlobalFeature.getAppLanguageCode();
                        if(displayNames.containsKey(languageCode)) {
                            displayName = displayNames.get(languageCode);
                        } else {
                            displayName = displayNames.get("base");
                        }
                    }

                    // Keys with no loaded font are ignored.
                    FontPresetItem font = totalGroup.getItem(key);

                    if (font != null) {
                        font.setDisplayName(displayName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String recommendFontsJsonString = AssetUtil.getJsonString(recommendFontFile);
                JSONObject recommendFontsJson = new JSONObject(recommendFontsJsonString);

                // A missing "all" key throws and also skips the language-specific list below.
                JSONArray recommendAllFonts = recommendFontsJson.getJSONArray("all");
                for (int i = 0; i < recommendAllFonts.length(); i++) {
                    FontPresetItem font = totalGroup.getItem(recommendAllFonts.getString(i));
                    if (font != null) {
                        // Fonts are appended in file order, and names that were not loaded are
                        // dropped.
                        recommendGroup.addItem(font.getName(), font);
                    }
                }

                // Falls back to "base" when the app language has no entry
                JSONArray recommendLanguageFonts = recommendFontsJson.optJSONArray(GlobalFeature.getAppLanguageCode());
                if (recommendLanguageFonts == null) {
                    recommendLanguageFonts = recommendFontsJson.getJSONArray("base");
                }

                for (int i = 0; i < recommendLanguageFonts.length(); i++) {
                    // Reading from the end and inserting at 0 keeps file order at the front, e.g.
                    // [X, Y] inserts Y then X, giving [X, Y, ...]; removing each font first keeps
                    // it from being listed twice.
                    String name = recommendLanguageFonts.getString(recommendLanguageFonts.length() - i - 1);
                    FontPresetItem font = totalGroup.getItem(name);
                    if (font != null) {
                        recommendGroup.removeItem(font.getName());
                        recommendGroup.insertItem(0, name, font);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The time is measured before history parsing, so the logged seconds exclude it.
            Time timeLoadedSystem = Time.now().subtract(time);

            FontPresetHistoryData historyData = FontPresetHistoryData.parse();
            data.setHistoryData(historyData);

            // This is the same reordering as refreshRecommendGroup: the most recent history name
            // ends up first, ahead of the language picks.
            for (String name : historyData.getPresetNames()) {
                FontPresetItem item = totalGroup.getItem(name);
                if (item != null) {
                    recommendGroup.removeItem(item.getName());
                    recommendGroup.insertItem(0, name, item);
                }
            }

            Log.a("FONT PRESET LOADED | SEC:" + timeLoadedSystem.getSeconds());
        }, GlobalThread.Type.NEW);
    }
}
