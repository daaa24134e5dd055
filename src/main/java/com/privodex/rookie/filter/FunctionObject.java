package com.privodex.rookie.filter;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.BlendMode;

/**
 * One step of a theme's process: a colour function with a value, or a texture function (texture,
 * light leak, film grain) that blends its loaded texture over the image.
 */
public class FunctionObject {

    public static class FunctionType {
        public static final String kRKFunctionBrightness = "Brightness";
        public static final String kRKFunctionContrast = "Contrast";
        public static final String kRKFunctionSaturation = "Saturation";
        public static final String kRKFunctionTemperature = "Temperature";
        public static final String kRKFunctionFade = "Fade";
        public static final String kRKFunctionVignette = "Vignette";
        public static final String kRKFunctionTexture = "Texture";
        public static final String kRKFunctionLightLeak = "Light Leak";
        public static final String kRKFunctionFilmGrain = "FilmGrain";

        public static boolean isTexture(String functionType) {
            return kRKFunctionTexture.equalsIgnoreCase(functionType)
                    || kRKFunctionLightLeak.equalsIgnoreCase(functionType)
                    || kRKFunctionFilmGrain.equalsIgnoreCase(functionType);
        }
    }

    public String functionType;

    /**
     * The user's value for this step; the filter's own value is used instead while skip is set.
     */
    public float value;
    public float defaultValue;
    public boolean skip = false;

    // texture functions
    public BlendMode blendMode = BlendMode.NORMAL;
    public BitmapInfo textureInfo;

    public FunctionObject(String functionType, float defaultValue) {
        this.functionType = functionType;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public FunctionObject copyDefaultValue() {
        FunctionObject function = new FunctionObject(functionType, defaultValue);
        function.blendMode = blendMode;
        return function;
    }

    /**
     * Back to the default value; a texture function also drops its loaded texture.
     */
    public void resetValue() {
        value = defaultValue;
        if (textureInfo != null) {
            ImageLegacyEngine.releaseBitmapInfo(textureInfo);
            textureInfo = null;
        }
    }
}
