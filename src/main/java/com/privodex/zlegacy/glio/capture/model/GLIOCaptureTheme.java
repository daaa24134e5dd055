package com.privodex.zlegacy.glio.capture.model;

import com.privodex.preset.filter.FilterPresetGroup;
import com.privodex.preset.filter.FilterPresetItem;

import java.util.ArrayList;

/**
 * One theme (filter group) of the camera list. imageName is the group image, imageTextName the
 * same name with "_text" before the extension; premium while any of its filters is premium.
 */
public class GLIOCaptureTheme {

    public String name;
    public String imageName;
    public String imageTextName;
    public boolean premium;
    public ArrayList<GLIOCaptureFilter> filters = new ArrayList<>();

    public GLIOCaptureTheme(FilterPresetGroup group) {

        this.name = group.getName();
        this.imageName = group.getImageName() != null ? group.getImageName() : "";

        int dot = imageName.lastIndexOf('.');
        this.imageTextName = (dot >= 0)
                ? imageName.substring(0, dot) + "_text" + imageName.substring(dot)
                : imageName + "_text";

        for (FilterPresetItem item : group.getItems()) {
            GLIOCaptureFilter filter = new GLIOCaptureFilter(this, item);
            filters.add(filter);
            if (filter.premium) {
                premium = true;
            }
        }
    }
}
