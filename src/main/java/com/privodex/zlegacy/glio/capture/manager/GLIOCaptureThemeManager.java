package com.privodex.zlegacy.glio.capture.manager;

import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;

import java.util.ArrayList;

/**
 * Themes and filters of the camera, made from the filter presets, and the filter now chosen.
 * The first filter of the first theme is current until another is selected.
 */
public class GLIOCaptureThemeManager {

    private static GLIOCaptureThemeManager sharedManager;

    private final ArrayList<GLIOCaptureTheme> themes = new ArrayList<>();
    private GLIOCaptureFilter currentFilter;

    public static GLIOCaptureThemeManager getManager() {
        if (sharedManager == null) {
            sharedManager = new GLIOCaptureThemeManager();
        }
        return sharedManager;
    }

    /**
     * Rebuilds the themes from the stored filter presets; empty while the presets are not loaded.
     */
    public void loadThemes() {

        themes.clear();
        currentFilter = null;

        FilterPresetData data = FilterPresetData.data();
        if (data == null) return;

        for (FilterPresetGroup group : data.getGroups()) {
            GLIOCaptureTheme theme = new GLIOCaptureTheme(group);
            if (!theme.filters.isEmpty()) {
                themes.add(theme);
            }
        }

        if (!themes.isEmpty()) {
            currentFilter = themes.get(0).filters.get(0);
        }
    }

    public ArrayList<GLIOCaptureTheme> getThemes() {
        return themes;
    }

    public GLIOCaptureFilter getCurrentFilter() {
        return currentFilter;
    }

    public void setCurrentFilter(GLIOCaptureFilter filter) {
        currentFilter = filter;
    }
}
