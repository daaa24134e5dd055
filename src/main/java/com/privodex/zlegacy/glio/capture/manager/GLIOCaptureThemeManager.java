package com.privodex.zlegacy.glio.capture.manager;

import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureFilter;
import com.privodex.zlegacy.glio.capture.model.GLIOCaptureTheme;

import java.util.ArrayList;

/**
 * Themes and filters of the camera, made from the legacy filter data (xml/legacy/filter.xml, read
 * as the editor reads it), and the filter now chosen.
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
     * Rebuilds the themes from the legacy filter data, which the app parses at its start.
     */
    public void loadThemes() {

        themes.clear();
        currentFilter = null;

        ActionFilterController.loadThemes();

        for (ThemeObject themeObject : ActionFilterController.themes) {
            GLIOCaptureTheme theme = new GLIOCaptureTheme(themeObject);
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
