package com.privodex.zlegacy.glio.capture.model;

import com.privodex.preset.filter.FilterPresetItem;
import com.privodex.preset.filter.FilterPresetProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera filter: its name, premium flag and the slider values of its value processes, taken
 * from a filter preset item.
 */
public class GLIOCaptureFilter {

    public String name;
    public boolean premium;
    public GLIOCaptureTheme theme;
    public FilterPresetItem presetItem;

    // Slider value (0..1) and name ("Opacity", "Smoothing", "Texture", ...) of each value
    // process, slider-opacity processes first.
    public ArrayList<Float> values = new ArrayList<>();
    public ArrayList<String> sliderNames = new ArrayList<>();

    public GLIOCaptureFilter(GLIOCaptureTheme theme, FilterPresetItem item) {

        this.theme = theme;
        this.presetItem = item;
        this.name = item.getName();
        this.premium = item.isPremium();

        List<FilterPresetProcess> processes = item.cacheValueProcesses();

        for (FilterPresetProcess process : processes) {
            values.add((float) process.getOpacity());
            sliderNames.add(process.getType().toString());
        }
    }

    public int getSliderCount() {
        return values.size();
    }

    @Override
    public String toString() {
        return "GLIOCaptureFilter{" + name + ", premium=" + premium + ", values=" + values + "}";
    }
}
