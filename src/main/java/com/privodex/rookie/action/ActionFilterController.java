package com.privodex.rookie.action;

import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.util.old.XmlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Filter state of the editor: the themes (filter groups) the filter data gave, and the filter
 * chosen as (group, index in group). Lists address filters by one total index running over all
 * themes in order.
 */
public class ActionFilterController {

    public static ArrayList<ThemeObject> themes = new ArrayList<>();

    /**
     * -1 while no group is chosen.
     */
    public static int selectedFilterGroup = -1;

    /**
     * -1 while no filter of the group is applied.
     */
    public static int selectedFilterIndex = -1;

    /**
     * Sets the themes and each one's start index among all filters; the selection goes back to
     * the first group with no filter applied.
     */
    public static void registerThemes(ArrayList<ThemeObject> newThemes) {
        int startIndex = 0;
        for (ThemeObject theme : newThemes) {
            theme.setFilterStartIndex(startIndex);
            startIndex += theme.getFilterCount();
        }
        themes = newThemes;
        selectedFilterGroup = newThemes.isEmpty() ? -1 : 0;
        selectedFilterIndex = -1;
    }

    /**
     * The themes of the legacy filter data (XmlParser FILTER rows): "theme" rows (name, image,
     * premium, review), their "function" rows (type, default, blend) and "filter" rows (name,
     * title, and per function type, spaces left out of its name, its value; a texture function's
     * value is the texture file and "&lt;type&gt;Opacity" its opacity). A theme without function rows
     * runs the default process.
     */
    public static void loadThemes() {
        List<Map<String, String>> rows = XmlParser.getRows(XmlParser.FILTER);
        ArrayList<ThemeObject> newThemes = new ArrayList<>();
        java.util.HashMap<String, ThemeObject> themeByRow = new java.util.HashMap<>();

        for (int i = 0; i < rows.size(); i++) {
            Map<String, String> row = rows.get(i);
            if ("theme".equals(row.get("element"))) {
                ThemeObject theme = new ThemeObject(row.get("name"), withoutExtension(row.get("image")), isTrue(row.get("premium")), isTrue(row.get("review")));
                themeByRow.put(String.valueOf(i), theme);
                newThemes.add(theme);
            }
        }
        for (Map<String, String> row : rows) {
            ThemeObject theme = themeByRow.get(row.get("parent"));
            if (theme != null && "function".equals(row.get("element"))) {
                FunctionObject function = new FunctionObject(row.get("type"), parseFloat(row.get("default"), 0));
                function.blendMode = com.privodex.aimg.engine.model.BlendMode.fromString(row.get("blend"));
                theme.addFunction(function);
            }
        }
        for (ThemeObject theme : newThemes) {
            if (theme.copyFunctionsDefaultValue().isEmpty()) {
                for (String type : DEFAULT_FUNCTION_TYPES) {
                    theme.addFunction(new FunctionObject(type, 0));
                }
            }
        }
        for (Map<String, String> row : rows) {
            ThemeObject theme = themeByRow.get(row.get("parent"));
            if (theme != null && "filter".equals(row.get("element"))) {
                FilterObject filter = new FilterObject(row.get("name"), row.get("title"));
                for (FunctionObject function : theme.copyFunctionsDefaultValue()) {
                    String attribute = function.functionType.replace(" ", "");
                    String value = row.get(attribute);
                    if (value == null) {
                        continue;
                    }
                    if (FunctionObject.FunctionType.isTexture(function.functionType)) {
                        filter.putTexture(function.functionType, value, parseFloat(row.get(attribute + "Opacity"), 1));
                    } else {
                        filter.putValue(function.functionType, parseFloat(value, 0));
                    }
                }
                theme.addFilter(filter);
            }
        }
        registerThemes(newThemes);
    }

    private static final String[] DEFAULT_FUNCTION_TYPES = {
            FunctionObject.FunctionType.kRKFunctionBrightness,
            FunctionObject.FunctionType.kRKFunctionContrast,
            FunctionObject.FunctionType.kRKFunctionSaturation,
            FunctionObject.FunctionType.kRKFunctionTemperature,
            FunctionObject.FunctionType.kRKFunctionFade,
            FunctionObject.FunctionType.kRKFunctionVignette
    };

    /**
     * Drawable name of an image file name: "fx_om.png" gives "fx_om".
     */
    private static String withoutExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static boolean isTrue(String value) {
        return value != null && ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value));
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return value != null ? Float.parseFloat(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int getFilterTotalCount() {
        int count = 0;
        for (ThemeObject theme : themes) {
            count += theme.getFilterCount();
        }
        return count;
    }

    /**
     * {group, index in group} of a total index; {0, 0} when it lies outside every theme.
     */
    public static int[] getGroupFilterIndexFromTotalIndex(int totalIndex) {
        for (int i = 0; i < themes.size(); i++) {
            ThemeObject theme = themes.get(i);
            if (totalIndex >= theme.getFilterStartIndex() && totalIndex < theme.getFilterStartIndex() + theme.getFilterCount()) {
                return new int[]{i, totalIndex - theme.getFilterStartIndex()};
            }
        }
        return new int[]{0, 0};
    }

    public static int getTotalIndexFromGroupFilterIndex(int group, int filterIndex) {
        if (group < 0 || group >= themes.size()) {
            return filterIndex;
        }
        return themes.get(group).getFilterStartIndex() + filterIndex;
    }

    public static void selectFilter(int group, int filterIndex) {
        selectedFilterGroup = group;
        selectedFilterIndex = filterIndex;
    }
}
