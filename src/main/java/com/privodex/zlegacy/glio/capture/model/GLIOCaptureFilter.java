package com.privodex.zlegacy.glio.capture.model;

import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;

import java.util.ArrayList;

/**
 * One camera filter: its name, premium flag (its theme's) and the slider values of its theme's
 * texture functions, taken from a filter of the legacy filter data.
 */
public class GLIOCaptureFilter {

    public String name;
    public boolean premium;
    public GLIOCaptureTheme theme;

    // Slider value (0..1) and name ("Texture", "Light Leak", "FilmGrain") of each texture function.
    public ArrayList<Float> values = new ArrayList<>();
    public ArrayList<String> sliderNames = new ArrayList<>();

    public GLIOCaptureFilter(GLIOCaptureTheme theme, ThemeObject themeObject, FilterObject filterObject) {

        this.theme = theme;
        this.name = filterObject.getFilterTitle();
        this.premium = themeObject.isPremium();

        for (FunctionObject function : themeObject.copyFunctionsDefaultValue()) {
            if (FunctionObject.FunctionType.isTexture(function.functionType)) {
                values.add(filterObject.getValue(function.functionType, function.defaultValue));
                sliderNames.add(function.functionType);
            }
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
