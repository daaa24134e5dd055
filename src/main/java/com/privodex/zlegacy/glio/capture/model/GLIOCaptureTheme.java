package com.privodex.zlegacy.glio.capture.model;

import com.privodex.rookie.filter.ThemeObject;

import java.util.ArrayList;

/**
 * One theme (filter group) of the camera list, made from a theme of the legacy filter data.
 * imageName is the group image ("fx_om"), imageTextName the same name with "_text"; premium as the
 * theme is.
 */
public class GLIOCaptureTheme {

    public String name;
    public String imageName;
    public String imageTextName;
    public boolean premium;
    public ArrayList<GLIOCaptureFilter> filters = new ArrayList<>();

    public GLIOCaptureTheme(ThemeObject themeObject) {

        this.name = themeObject.getFilterGroupName();
        this.imageName = themeObject.getFilterGroupImage() != null ? themeObject.getFilterGroupImage() : "";
        this.imageTextName = imageName + "_text";
        this.premium = themeObject.isPremium();

        for (int i = 0; i < themeObject.getFilterCount(); i++) {
            filters.add(new GLIOCaptureFilter(this, themeObject, themeObject.getFilterAt(i)));
        }
    }
}
