/*
 * Describes one processing layer (its type, name, tag, numeric values and typed options) and
 * converts it to and from a markup form. initParsable reads a map and rebuilds each option from a
 * "ClassName|field|..." string. appendBeginTo, appendBasicTo and appendEndTo write the same form
 * back, and their tab-depth shifts must stay balanced. Static registries shared by all layers hold
 * the type order that sort uses and two migration callbacks.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.render.GLRenderColorPreset;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.transform.Transform3D;
import com.privodex.preset.animation.AnimationPresetValue;
import com.privodex.preset.color.ColorPresetData;
import com.privodex.preset.color.ColorPresetItem;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.preset.filter.FilterPresetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * MultiTrackPlayer Process 정보
 */
public class Layer extends LayerBase implements Cloneable, ParsableInitMap {

    public enum Location {
        INPUT,
        OUTPUT
    }

    /**
     * Holds the type orders used by sort, one list per location; every Layer shares them, and
     * registerSortingLayerKeys replaces a list as a whole.
     */
    static List<String> staticSortingInputLayerKeys = new ArrayList<>();
    static List<String> staticSortingOutputLayerKeys = new ArrayList<>();

    public static void registerSortingLayerKeys(List<String> keys, Location location) {
        // The keys are copied into the existing list, so later changes to the caller's list have
        // no effect; a null location changes nothing.
        if (location == Location.INPUT) {
            staticSortingInputLayerKeys.clear();
            staticSortingInputLayerKeys.addAll(keys);
        } else if (location == Location.OUTPUT) {
            staticSortingOutputLayerKeys.clear();
            staticSortingOutputLayerKeys.addAll(keys);
        }
    }

    /**
     * A single static slot; each register call replaces the previous callback.
     */
    static MigrationClassNameCallback staticMigrationClassNameCallback;

    public interface MigrationClassNameCallback {
        List<String> getMigrationClassName(String className, Layer layer);
    }

    static MigrationValuesCallback staticMigrationValuesCallback;

    public interface MigrationValuesCallback {
        List<List<String>> getMigrationValues(List<String> values, Layer layer);
    }

    public static void registerMigrationClassName(MigrationClassNameCallback callback) {
        staticMigrationClassNameCallback = callback;
    }

    public static void registerMigrationValues(MigrationValuesCallback callback) {
        staticMigrationValuesCallback = callback;
    }

    /**
     * Layers whose type matches a registered key come first, grouped in key order and keeping
     * input order inside each group; the rest follow in input order. For example, keys [crop,
     * color] and layers [color A, art B, crop C] give [crop C, color A, art B].
     */
    public static List<Layer> sort(List<Layer> layers, Location location) {

        List<Layer> sorted = new ArrayList<>();
        // Works on a copy of the input so the caller's list is not modified; matched layers are
        // taken out of this copy.
        List<Layer> remain = new ArrayList<>(layers);

        List<String> layerKeys = location == Location.INPUT ?
                staticSortingInputLayerKeys : staticSortingOutputLayerKeys;

        if (layerKeys != null) {

            // sorting;
            for (String layerKey : layerKeys) {
                for (Layer layer : layers) {
                    if (layer.getType().equals(layerKey)) {
                        sorted.add(layer);
                        remain.remove(layer);
                    }
                }
            }
        }

        // add remain;
        sorted.addAll(remain);

        return sorted;
    }

    public static Layer getLayer(String type, String name, String tag) {
        return new Layer(type, name, tag);
    }

    public Layer(String type, String name, String tag) {
        super(type, name, tag);
    }

    /**
     * Copy constructor: type, name and tag go through init, which allocates a fresh option map and
     * value list that are then filled from the source.
     */
    public Layer(Layer layer) {

        super(layer.mType, layer.mName, layer.mTag);

        // Options are copied from a clone of the source map, so the two layers do not share that
        // map instance.
        if (Objects.nonNull(layer.mOption)) {
            OptionMap option = layer.mOption.clone();
            mOption.clear();
            mOption.putAll(option);
        }

        // Builds a new list with the same elements; the value objects themselves are shared.
        List values = new ArrayList<>(layer.mValues);
        mValues.clear();
        mValues.addAll(values);
    }

    /**
     * Uses the no-argument base constructor, so the option map and value list stay null until
     * initParsable calls init.
     */
    public Layer(OptionMap map) {
        initParsable(ParsableMap.getMap(map));
    }

    @Override
    public void initParsable(ParsableMap map) {

        // The first pass picks up only type, name and tag, matched case-insensitively, because
        // init below assigns them and also allocates the option map and value list.
        map.forEach((key, value) -> {
            if (key.equalsIgnoreCase("type")) {
                this.mType = (String) value;
            } else if (key.equalsIgnoreCase("name")) {
                this.mName = (String) value;
            } else if (key.equalsIgnoreCase("tag")) {
                this.mTag = (String) value;
            }
        });

        // init turns a null tag into an empty string.
        init(mType, mName, mTag);

        List<Double> values = new ArrayList<>();
        OptionMap options = new OptionMap();

        map.forEach((key, value) -> {
            if (key.equalsIgnoreCase("values")) {

                // The "values" entry wraps another map whose own "values" key holds a list of
                // strings; each string goes through Double.parseDouble, so a non-numeric string
                // throws NumberFormatException.
                for (String stringValue : (List<String>) ((OptionMap) value).get("values")) {
                    values.add(Double.parseDouble(stringValue));
                }
            } else if (key.equalsIgnoreCase("options")) {

                OptionMap optionsMap = (OptionMap) ((OptionMap) value).get("options");

                for (String optionKey : optionsMap.keySet()) {

                    Object object = optionsMap.get(optionKey);

                    // Options that are not strings are skipped. A string is split on "|" into a
                    // class name followed by fields; for example, "Integer|3" becomes Integer 3
                    // and "Double|0.500000" becomes 0.5.
                    if (object instanceof String) {

                        String[] componentArray = ((String) object).split("\\|");
                        String className = componentArray[0];

                        // The branches are tried in order and match on a substring of the class
                        // name, so the first simple name contained in the string decides the
                        // branch.
                        if (className.contains(FilterPresetItem.class.getSimpleName())) {

                            if (componentArray.length >= 2) {

                                String itemName;
                                String categoryName;
                                FilterPresetItem item = null;

                                // Two fields mean a lookup by name alone. Three or more are read
                                // as name then category and passed to getItem as category, name.
                                // An item that is not found is left out of the options.
                                if (componentArray.length == 2) {

                                    itemName = componentArray[1];

                                    item = FilterPresetData.data().getItem(itemName);
                                } else {

                                    itemName = componentArray[1];
                                    categoryName = componentArray[2];

                                    item = FilterPresetData.data().getItem(categoryName, itemName);
                                }

                                if (item != null) {
                                    options.put(optionKey, item);
                                }
                            }


                        } else if (className.contains(ColorPresetItem.class.getSimpleName())) {

                            // Fields are read as name, category and source; with fewer than four
                            // fields the option is dropped.
                            if (componentArray.length >= 4) {

                                String itemName = componentArray[1];
                                String categoryName = componentArray[2];
                                String sourceName = componentArray[3];

                                ColorPresetItem item = ColorPresetData.data().getItem(categoryName, itemName);

                                if (item != null) {
                                    item.updateSourceName(sourceName);
                                }

                                if (item != null) {
                                    options.put(optionKey, item);
                                }
                            }
                        } else if (className.contains(AnimationPresetValue.class.getSimpleName())) {

                            if (componentArray.length >= 3) {

                                // Splitting on "|" also cut the animation string's own separator,
                                // so fields 1 and 2 are rejoined with "|" after newlines are
                                // removed from the first; fields beyond index 2 are ignored.
                                String animationString = componentArray[1].replace("\n", "") + "|" + componentArray[2];
                                AnimationPresetValue animationPresetValue = new AnimationPresetValue(animationString);

                                options.put(optionKey, animationPresetValue);
                            }
                        } else if (className.contains(Transform3D.class.getSimpleName())) {

                            // This branch and the ones after it read field 1 only, so the string
                            // must contain at least one "|"; with none, indexing field 1 throws
                            // ArrayIndexOutOfBoundsException.
                            Transform3D transform3D = new Transform3D(componentArray[1]);
                            options.put(optionKey, transform3D);

                        } else if (className.contains(GLRenderColorPreset.AngleType.class.getSimpleName())) {

                            options.put(optionKey, GLRenderColorPreset.AngleType.fromDegree(componentArray[1]));
                        } else if (className.contains(String.class.getSimpleName())) {

                            options.put(optionKey, componentArray[1]);
                        } else if (className.contains(Double.class.getSimpleName())) {

                            options.put(optionKey, Double.valueOf(componentArray[1]));
                        } else if (className.contains(Float.class.getSimpleName())) {

                            options.put(optionKey, Float.valueOf(componentArray[1]));
                        } else if (className.contains(Integer.class.getSimpleName())) {

                            options.put(optionKey, Integer.valueOf(componentArray[1]));
                        }
                    }

                }
            } else if (key.equalsIgnoreCase("filter-preset-object")) {

                OptionMap filterPresetMap = (OptionMap) value;
                // This entry is a map holding category and name; both are upper-cased before the
                // lookup, and the result is stored under the same key that
                // Key.Option.FILTER_PRESET names.
                String presetCategory = filterPresetMap.getString("category").toUpperCase();
                String presetName = filterPresetMap.getString("name").toUpperCase();
                FilterPresetItem item = FilterPresetData.data().getItem(presetCategory, presetName);
                options.put("filter-preset-object", item);
            }
        });

        // Values and options are installed only after both passes, replacing the empty ones that
        // init allocated.
        setValues(values);
        setOptionMap(options);
    }

    @Override
    public Layer clone() {
        // Delegates to the copy constructor rather than to Object.clone.
        return new Layer(this);
    }

    @Override
    public double getOpacity() {

        // An explicit opacity takes precedence over the default one, and with neither key the
        // layer is fully opaque at 1. The value comes from the option map, not from the base
        // mOpacity field.
        if (containsOptionKey(Key.Option.OPACITY)) {
            return (double) mOption.get(Key.Option.OPACITY);
        } else if (containsOptionKey(Key.Option.DEFAULT_OPACITY)) {
            return (double) mOption.get(Key.Option.DEFAULT_OPACITY);
        } else {
            return 1;
        }
    }

    @Override
    public void setOpacity(double opacity) {

        // The change is written into a clone that then replaces mOption, leaving the previous map
        // instance as it was.
        OptionMap option = mOption.clone();
        option.put(Key.Option.OPACITY, opacity);

        mOption = option;
    }

    public String toString() {
        // The tag is not included.
        return "TYPE:" + mType + " NAME:" + mName;
    }

    public String getDataString() {
        // Non-null parts are joined with no separator; for example, type "crop", name "a" and tag
        // "" give "cropa".
        String dataString = "";

        if (mType != null) {
            dataString += mType;
        }

        if (mName != null) {
            dataString += mName;
        }

        if (mTag != null) {
            dataString += mTag;
        }

        return dataString;
    }

    @Override
    public void appendBeginTo(Data data) {

        super.appendBeginTo(data);

        // Only the tag goes through ampersand escaping; type and name are written as they are.
        // appendEndTo undoes the indent shift made here, so the two must run as a pair.
        data.appendTabFormat("<layer type='%s' name='%s' tag='%s'>", getType(), getName(), getParsableTag());
        data.appendTabCountShift(1);
    }

    @Override
    public void appendBasicTo(Data data) {

        super.appendBasicTo(data);

        OptionMap optionMap = getOptionMap();
        // When the options are empty or missing, no options element is written at all.
        if (optionMap != null && optionMap.size() > 0) {

            data.appendTabFormat("<options>");
            data.appendTabCountShift(1);

            for (String key : optionMap.keySet()) {

                Object value = optionMap.get(key);
                appendObjectOptionString(data, key, value);
            }

            data.appendTabCountShift(-1);
            data.appendTabFormat("</options>");
        }

        List<Double> values = (List<Double>) getValues();
        if (values != null && values.size() > 0) {

            data.appendTabFormat("<values>");
            data.appendTabCountShift(1);

            for (Object value : values) {
                // %f prints six decimal places, so 0.5 is written as 0.500000.
                data.appendTabFormat("<value>%f</value>", value);
            }

            data.appendTabCountShift(-1);
            data.appendTabFormat("</values>");
        }
    }

    /**
     * Writes one option as "ClassName|fields", the format that initParsable splits on "|". Types
     * are checked in the listed order and the first match decides. An unsupported type is logged
     * and raises UnsupportedOperationException; a null value is only logged and writes nothing.
     */
    public void appendObjectOptionString(Data data, String key, Object value) {

        if (value != null) {

            if (value instanceof FilterPresetItem) {

                FilterPresetItem item = (FilterPresetItem) value;
                // Writes name then category, the order in which the three-field parse reads them
                // back.
                data.appendTabFormat("<option key='%s'>%s|%s|%s</option>", key, value.getClass().getSimpleName(),
                        getParsableName(item), getParsableCategoryName(item));
            } else if (value instanceof ColorPresetItem) {

                ColorPresetItem item = (ColorPresetItem) value;
                // The written fields are tag, type key and source name; the parse reads them back
                // as item name, category and source.
                data.appendTabFormat("<option key='%s'>%s|%s|%s|%s</option>", key, value.getClass().getSimpleName(),
                        item.getTag(), item.getType().asKey(), item.getSourceName());
            } else if (value instanceof ParsableToString) {

                data.appendTabFormat("<option key='%s'>%s|%s</option>", key, value.getClass().getSimpleName(),
                        ((ParsableToString) value).toParsableString());
            } else if (value instanceof String) {

                data.appendTabFormat("<option key='%s'>%s|%s</option>", key, value.getClass().getSimpleName(), value);
            } else if (value instanceof Integer) {

                data.appendTabFormat("<option key='%s'>%s|%d</option>", key, value.getClass().getSimpleName(), value);
            } else if (value instanceof Float || value instanceof Double) {

                // Float and Double both use %f; for example, 1.5f is written as Float|1.500000 and
                // read back with Float.valueOf.
                data.appendTabFormat("<option key='%s'>%s|%f</option>", key, value.getClass().getSimpleName(), value);
            } else {

                Log.logInfo("ERROR key => " + key + " obj => " + value.toString());
                throw new UnsupportedOperationException("appendObjectOptionString unsupported Class <<" + value.getClass().getSimpleName() + ">>");
            }
        } else {
            Log.logInfo("ERROR key => " + key + " obj =>> null");
        }
    }

    public String getParsableTag() {
        return getParsableString(getTag());
    }

    public String getParsableName(FilterPresetItem item) {
        return getParsableString(item.getName());
    }

    public String getParsableCategoryName(FilterPresetItem item) {
        return getParsableString(item.getCategoryName());
    }

    /**
     * Only '&' is escaped, e.g. "R&B" becomes "R&amp;B". A null string throws
     * NullPointerException.
     */
    public String getParsableString(String string) {
        if (string.contains("&")) {
            return string.replace("&", "&amp;");
        }
        return string;
    }

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
    }

    @Override
    public void appendEndTo(Data data) {

        super.appendEndTo(data);

        // Reverses the shift made in appendBeginTo before closing the element.
        data.appendTabCountShift(-1);
        data.appendTabString("</layer>");
    }

    @Override
    public boolean appendExtraEnabled() {
        return super.appendExtraEnabled();
    }

    /**
     * String values of a layer's type, the same strings that sort compares against the registered
     * keys.
     */
    public static class Type {
        public final static String ART = "art";
        public final static String BLING = "bling";
        public final static String CANVAS = "canvas";
        public final static String CHROMA = "chroma";
        public final static String COLOR = "color";
        public final static String CROP = "crop";
        public final static String DATING_STAMP = "date-stamp";
        public final static String FILTER_PRESET = "filter-preset";
        public final static String GLASS = "glass";
        public final static String GLASS_MASK = "glass-mask";
        public final static String GRAY_SCALE = "grayscale";
        public final static String LENS = "lens";
        public final static String LIGHT = "light";
        public final static String LOOKUP = "lookup";
        public final static String RESIZE = "resize";
        public final static String ROTATE = "rotate";
        public final static String SHARPEN = "sharpen";
        public final static String SMOOTHING = "smoothing";
        public final static String VIGNETTING = "vignetting";
    }

    public static class Key {

        /**
         * Option keys; FILTER_PRESET is the key under which initParsable stores the item from a
         * filter-preset-object entry.
         */
        public static class Option {
            public final static String FILE_NAME = "file";
            public final static String FILTER_PRESET = "filter-preset-object";
            public final static String OPACITY = "opacity";
            public final static String DEFAULT_OPACITY ="default-opacity";
            public final static String RESET_OPACITY = "reset-opacity";
        }

        public static class Frame {
            public final static String CAMERA = "frame-camera";
            public final static String COLOR = "frame_color";
            public final static String COLOR_INDEX = "frame-color-index";
            public final static String COLOR_MODE = "frame-color-mode";
            public final static String GLASS_STRENGTH = "frame-glass-strength";
            public final static String MOTION = "frame-motion";
            public final static String RATIO_DIFFERENT = "frame-ratio-different";
            public final static String RECT = "frame-rect";
            public final static String TYPE = "frame-type";
        }

        public static class Canvas {
            public final static String ANGLE = "canvas-angle";
            public final static String ANIMATION = "canvas-animation";
            public final static String HUE = "canvas-hue";
            public final static String PRESET = "canvas-preset";
            public final static String SCALE = "canvas-scale";
            public final static String TRANSFORM = "canvas-transform";
        }
    }



}
