/*
 * Builds and converts GLColorComponents values from explicit channels, a hue fraction, a scale
 * factor, float arrays and several string forms, and converts them back to float arrays. Two
 * setters and the two getGLColorComponentsMake methods share one instance held in a field, while
 * the other factories start from a fresh GLColorComponents.color(). The inner GLColorSplitOption
 * holds two colors plus an opacity and two ratios, and is written to and parsed from a
 * '|'-separated string of eleven numbers in one fixed order.
 */
package com.privodex.gl.util;

import com.privodex.gl.model.GLColorComponents;

import java.util.Locale;

public class GLUtilColor {

    /**
     * The setters change this one instance and both getGLColorComponentsMake methods return it, so
     * each call overwrites the values seen through references returned earlier.
     */
    private GLColorComponents mGLColorComponents = GLColorComponents.color();
    private GLColorSplitOption mGLColorSplitOption = new GLColorSplitOption();

    /**
     * Alpha is left as it was, so the shared instance keeps whatever alpha an earlier
     * setGLColorComponents call stored.
     */
    public void setGLColorComponentsRGB(float red, float green, float blue) {
        mGLColorComponents.setRed(red);
        mGLColorComponents.setGreen(green);
        mGLColorComponents.setBlue(blue);
    }
    
    public void setGLColorComponents(float red, float green, float blue, float alpha) {
        mGLColorComponents.setRed(red);
        mGLColorComponents.setGreen(green);
        mGLColorComponents.setBlue(blue);
        mGLColorComponents.setAlpha(alpha);
    }



    public  GLColorComponents getGLColorComponentsMakeRGB(float red, float green, float blue) {
        setGLColorComponentsRGB(red, green, blue);

        return mGLColorComponents;
    }

    public  GLColorComponents getGLColorComponentsMake(float red, float green, float blue, float alpha) {
        setGLColorComponents(red, green, blue, alpha);

        return mGLColorComponents;
    }

    public  GLColorComponents getGLColorComponentsWhite() {
        GLColorComponents whiteColorComponents = GLColorComponents.color();

        whiteColorComponents.setRed(1.0f);
        whiteColorComponents.setGreen(1.0f);
        whiteColorComponents.setBlue(1.0f);
        whiteColorComponents.setAlpha(1.0f);

        return whiteColorComponents;
    }

    public  GLColorComponents getGLColorComponentsDefault() {
        return GLColorComponents.color();
    }

    public  GLColorComponents getGLColorComponentsFromHueValue(double hueValue, float alpha) {
        GLColorComponents colorComponents = GLColorComponents.color();

        // Scales the hue into three segments of width 1; fF is the position inside the current
        // segment, and fI only serves to strip the whole part.
        double fHeading = hueValue * 3.0;
        double fI = Math.floor (fHeading);
        double fF = fHeading - fI;

        // Each segment fades one channel out and the next one in, and leaves the third channel as
        // color() created it; for hueValue 0.5, fHeading is 1.5 and fF is 0.5, so green and blue
        // both get 0.5.
        if (fHeading < 1.0) {
            colorComponents.setRed((float) (1.0 - fF));
            colorComponents.setGreen((float) fF);
        }
        else if (fHeading < 2.0) {
            colorComponents.setGreen((float) (1.0 - fF));
            colorComponents.setBlue((float) fF);
        }
        else if (fHeading < 3.0) {
            colorComponents.setBlue((float) (1.0 - fF));
            colorComponents.setRed((float) fF);
        }
        else {
            // Reached when hueValue is 1 or more, which fixes the color at red 1 and green 0
            // instead of wrapping around.
            colorComponents.setRed(1.0f);
            colorComponents.setGreen(0.0f);
        }

        colorComponents.setAlpha(alpha);

        return colorComponents;
    }

    public GLColorComponents getGLColorComponentsMultiply(final GLColorComponents glColorComponentsA, final double multiply) {
        GLColorComponents colorComponents = GLColorComponents.color();

        // Only the RGB channels are scaled and nothing is clamped, so red 0.6 times 2 gives 1.2;
        // alpha is copied unchanged.
        colorComponents.setRed((float) (glColorComponentsA.getRed() * multiply));
        colorComponents.setGreen((float) (glColorComponentsA.getGreen() * multiply));
        colorComponents.setBlue((float) (glColorComponentsA.getBlue() * multiply));

        colorComponents.setAlpha(glColorComponentsA.getAlpha());

        return colorComponents;
    }

    public GLColorComponents getGLColorComponentsFromArray(float[] floatArray) {
        GLColorComponents glColorComponents = GLColorComponents.color();

        // An array longer than four uses its first four values and ignores the rest, and length 3
        // gets alpha 1. A single value becomes a gray with alpha 1, so {0.5} gives 0.5, 0.5, 0.5,
        // 1.
        if (floatArray.length > 3) {
            glColorComponents.setRed(floatArray[0]);
            glColorComponents.setGreen(floatArray[1]);
            glColorComponents.setBlue(floatArray[2]);
            glColorComponents.setAlpha(floatArray[3]);
        } else if (floatArray.length == 3) {
            glColorComponents.setRed(floatArray[0]);
            glColorComponents.setGreen(floatArray[1]);
            glColorComponents.setBlue(floatArray[2]);
            glColorComponents.setAlpha(1.0f);
        } else if (floatArray.length == 1) {
            glColorComponents.setRed(floatArray[0]);
            glColorComponents.setGreen(floatArray[0]);
            glColorComponents.setBlue(floatArray[0]);
            glColorComponents.setAlpha(1.0f);
        }

        // Lengths 0 and 2 match no branch and return the untouched result of color().
        return glColorComponents;
    }

    public static GLColorComponents getGLColorComponentsFromString(String string) {
        GLColorComponents glColorComponents = GLColorComponents.color();

        // The hex form needs a '#' and exactly seven characters. For "#FF8000" the parsed int is
        // 0xFF8000, which gives red 255/255 = 1.0, green 128/255 ≈ 0.502 and blue 0, with alpha
        // left as color() set it. Non-hex digits make Integer.parseInt throw
        // NumberFormatException.
        if (string.contains("#") && string.length() == 7) {
            int color = Integer.parseInt(string.replace("#", ""), 16);

            glColorComponents.setRed((float) (((color & 0xFF0000) >> 16) / 255.0));
            glColorComponents.setGreen((float) (((color & 0x00FF00) >> 8) / 255.0));
            glColorComponents.setBlue((float) ((color & 0x0000FF) / 255.0));

        } else if (string.contains(",")) {

            // The comma form is applied only when there are four or more parts, and even then only
            // the first three become RGB, so "1,0,0" yields the default color.
            String[] colors = string.split(",");

            if (colors.length > 3) {
                glColorComponents.setRed(Float.parseFloat(colors[0]));
                glColorComponents.setGreen(Float.parseFloat(colors[1]));
                glColorComponents.setBlue(Float.parseFloat(colors[2]));
            }

        } else {

            // Any other string is split on ':' and needs at least three parts. A string with no
            // ':' gives one part and keeps the default color, and non-numeric parts make
            // Float.parseFloat throw NumberFormatException.
            String[] colors = string.split(":");

            if (colors.length >= 3) {
                glColorComponents.setRed(Float.parseFloat(colors[0]));
                glColorComponents.setGreen(Float.parseFloat(colors[1]));
                glColorComponents.setBlue(Float.parseFloat(colors[2]));
            }
        }

        return glColorComponents;
    }

    public GLColorComponents getGLColorComponentsFromFloat3(float[] float3) {
        GLColorComponents glColorComponents = GLColorComponents.color();

        // There is no length check, so an array shorter than three throws
        // ArrayIndexOutOfBoundsException; extra elements are ignored.
        glColorComponents.setRed(float3[0]);
        glColorComponents.setGreen(float3[1]);
        glColorComponents.setBlue(float3[2]);

        return glColorComponents;
    }

    public GLColorComponents getGLColorComponentsFromFloat4(float[] float4) {
        GLColorComponents glColorComponents = GLColorComponents.color();

        glColorComponents.setRed(float4[0]);
        glColorComponents.setGreen(float4[1]);
        glColorComponents.setBlue(float4[2]);
        glColorComponents.setAlpha(float4[3]);

        return glColorComponents;
    }
    
    public float[] getFloat3FromColorComponents(GLColorComponents glColorComponents) {
        // Alpha is dropped, and the red, green, blue order matches getGLColorComponentsFromFloat3,
        // so the pair round-trips RGB.
        return new float[] {
                glColorComponents.getRed(),
                glColorComponents.getGreen(),
                glColorComponents.getBlue(),
        };
    }

    public float[] getFloat4FromColorComponents(GLColorComponents glColorComponents) {
        return new float[] {
                glColorComponents.getRed(),
                glColorComponents.getGreen(),
                glColorComponents.getBlue(),
                glColorComponents.getAlpha(),
        };
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing GLUtilColor instance.
     * The two colors have no accessors and are reached directly by the outer class's parse and
     * format methods.
     */
    public class GLColorSplitOption {

        private GLColorComponents mPrimaryColor = GLColorComponents.color();
        private GLColorComponents mSecondaryColor = GLColorComponents.color();

        private float mHorizontalRatio;
        private float mVerticalRatio;

        private float mOpacity;

        public float getHorizontalRatio() {
            return mHorizontalRatio;
        }

        public void setHorizontalRatio(float horizontalRatio) {
            mHorizontalRatio = horizontalRatio;
        }

        public float getVerticalRatio() {
            return mVerticalRatio;
        }

        public void setVerticalRatio(float verticalRatio) {
            mVerticalRatio = verticalRatio;
        }

        public float getOpacity() {
            return mOpacity;
        }

        public void setOpacity(float opacity) {
            mOpacity = opacity;
        }
    }

    public GLColorSplitOption getGLColorSplitOptionFromString(String string) {
        // split takes a regular expression, in which a bare '|' means alternation, so it is
        // escaped to split on the literal bar.
        String[] colorStrings = string.split("\\|");

        GLColorSplitOption glColorSplitOption = new GLColorSplitOption();

        // Fields are read by position: 0-3 are primary RGBA, 4-7 secondary RGBA, 8 is opacity, 9
        // the horizontal ratio and 10 the vertical ratio. Fewer than eleven parts throws
        // ArrayIndexOutOfBoundsException, and extra parts are ignored.
        glColorSplitOption.mPrimaryColor.setRed(Float.parseFloat(colorStrings[0]));
        glColorSplitOption.mPrimaryColor.setGreen(Float.parseFloat(colorStrings[1]));
        glColorSplitOption.mPrimaryColor.setBlue(Float.parseFloat(colorStrings[2]));
        glColorSplitOption.mPrimaryColor.setAlpha(Float.parseFloat(colorStrings[3]));

        glColorSplitOption.mSecondaryColor.setRed(Float.parseFloat(colorStrings[4]));
        glColorSplitOption.mSecondaryColor.setGreen(Float.parseFloat(colorStrings[5]));
        glColorSplitOption.mSecondaryColor.setBlue(Float.parseFloat(colorStrings[6]));
        glColorSplitOption.mSecondaryColor.setAlpha(Float.parseFloat(colorStrings[7]));

        glColorSplitOption.setOpacity(Float.parseFloat(colorStrings[8]));
        glColorSplitOption.setHorizontalRatio(Float.parseFloat(colorStrings[9]));
        glColorSplitOption.setVerticalRatio(Float.parseFloat(colorStrings[10]));

        return glColorSplitOption;
    }

    /**
     * Each value is written with %f, which uses six decimals and Locale.US, so 0.5
     * becomes "0.500000".
     */
    public String getStringFromGLColorSplitOption(GLColorSplitOption glColorSplitOption) {

        // primaryColor
        String colorString = String.format(Locale.US, "%f", glColorSplitOption.mPrimaryColor.getRed()) + "|";
        // Locale.US fixes '.' as the decimal separator, which is what Float.parseFloat expects
        // when getGLColorSplitOptionFromString reads the string back.
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mPrimaryColor.getGreen()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mPrimaryColor.getBlue()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mPrimaryColor.getAlpha()) + "|";

        // secondaryColor
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mSecondaryColor.getRed()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mSecondaryColor.getGreen()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mSecondaryColor.getBlue()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.mSecondaryColor.getAlpha()) + "|";

        // others
        colorString += String.format(Locale.US, "%f", glColorSplitOption.getOpacity()) + "|";
        colorString += String.format(Locale.US, "%f", glColorSplitOption.getHorizontalRatio()) + "|";
        // There is no bar after the last value, so splitting yields exactly the eleven parts the
        // parser reads, in the order it reads them.
        colorString += String.format(Locale.US, "%f", glColorSplitOption.getVerticalRatio());

        return colorString;
    }
}
