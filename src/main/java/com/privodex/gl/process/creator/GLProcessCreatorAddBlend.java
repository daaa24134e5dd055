/*
 * Builds one blend or blur filter from an option map by exact match on its "class" string,
 * returning null for any other class. Each branch creates its filter on the given context, then
 * applies only the keys present in the map. Key names and value types differ by branch:
 * GLFilterBlendBuffer reads "blend_mode" and "fill_mode" as ready enum objects, while the other
 * branches read "blendMode" or "blend" as strings and parse them with GLBlendMode.fromString.
 */
package com.privodex.gl.process.creator;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.blend.GLFilterBlendBuffer;
import com.privodex.gl.filter.blend.GLFilterBlendBufferAlpha;
import com.privodex.gl.filter.blend.GLFilterBlendHueBuffer;
import com.privodex.gl.filter.blur.GLFilterBlurGaussianBlend;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.model.GLFillMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;
import com.privodex.lang.transform.Transform3DAnimation;
import com.privodex.util.AssetUtil;

public class GLProcessCreatorAddBlend {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        // An absent opacity defaults to 1 and an absent name to null.
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        if (className.equals("GLFilterBlendBuffer")) {
            GLFilterBlendBuffer filter = new GLFilterBlendBuffer(context);
            // The asset path is "texture/" plus image_name, so image_name "paper.png" loads
            // "texture/paper.png".
            final Bitmap bitmap = AssetUtil.getBitmap("texture/" + optionMap.getString("image_name"));

            // Set Values.
            if (bitmap != null) GLContext.defaultContext().runSync(() -> {
                // Create the image buffer on the GL context.
                GLBuffer imageBuffer = new GLBuffer(bitmap, true);
                // The buffer is built inside the task given to the default context's runSync, not
                // on the context passed to this method.
                filter.setPrimaryBuffer(imageBuffer);
            });
            // These run whether or not the bitmap loaded; a missing bitmap only leaves the primary
            // buffer unset. The stored values must already be GLBlendMode and GLFillMode objects
            // or the casts throw.
            filter.setBlendMode((GLBlendMode) optionMap.get("blend_mode"));
            filter.setFillMode((GLFillMode) optionMap.get("fill_mode"));
            filter.setName(name);
            filter.setOpacity(opacity);

            // Here blend_opacity sets the strength and is read through getFloat, while the
            // Gaussian branch casts the stored value to Float.
            if (optionMap.containsKey("blend_opacity")) filter.setStrength(optionMap.getFloat("blend_opacity"));
            if (optionMap.containsKey("data")) filter.setDataObject(optionMap.get("data"));

            process = filter;

        } else if (className.equals("GLFilterBlendHueBuffer")) {
            GLFilterBlendHueBuffer filter = new GLFilterBlendHueBuffer(context);

            // Set Values.
            if (optionMap.containsKey("fillMode")) {
                filter.setFillMode((GLFillMode) optionMap.get("fillMode"));
            }

            if (optionMap.containsKey("blendMode")) {
                filter.setBlendMode(GLBlendMode.fromString(optionMap.getString("blendMode")));
            }

            if (optionMap.containsKey("hue")) {
                // The stored hue must be a Float or the cast throws; a key present with a null
                // value is ignored.
                Float hue = (Float) optionMap.get("hue");
                if (hue != null) filter.setHueValue(hue);
            }

            process = filter;

        } else if (className.equals("GLFilterBlendBufferAlpha")) {
            GLFilterBlendBufferAlpha filter = new GLFilterBlendBufferAlpha(context);

            // Set Values.
            filter.setName(name);
            filter.setOpacity(opacity);

            if (optionMap.containsKey("fillMode")) {
                filter.setFillMode((GLFillMode) optionMap.get("fillMode"));
            }

            if (optionMap.containsKey("blendMode")) {
                filter.setBlendMode(GLBlendMode.fromString(optionMap.getString("blendMode")));
            }

            if (optionMap.containsKey("hue")) {
                // This branch expects the hue as a Double and narrows it to float.
                Double hue = (Double) optionMap.get("hue");
                if (hue != null) filter.setHue(hue.floatValue());
            }

            if (optionMap.containsKey("color")) {
                filter.setColorString(optionMap.getString("color"));
            }

            if (optionMap.containsKey("background_color")) {
                filter.setBackgroundColorString(optionMap.getString("background_color"));
            }

            if (optionMap.containsKey("transform")) {
                // The transform and both animations are cast to their exact types, so the map must
                // hold those objects.
                filter.setTransform3D((Transform3D) optionMap.get("transform"));
            }

            if (optionMap.containsKey("transform_animation_in")) {
                filter.setAnimationIn((Transform3DAnimation) optionMap.get("transform_animation_in"));
            }

            if (optionMap.containsKey("transform_animation_out")) {
                filter.setAnimationOut((Transform3DAnimation) optionMap.get("transform_animation_out"));
            }

            if (optionMap.containsKey("alpha_enabled")) {
                Boolean alphaEnabled = (Boolean) optionMap.get("alpha_enabled");
                // A null alpha_enabled leaves the filter's own default in place.
                if (alphaEnabled != null) filter.setAlphaEnabled(alphaEnabled);
            }

            process = filter;

        } else if (className.equals("GLFilterBlurGaussianBlend")) {
            GLFilterBlurGaussianBlend filter = null;


            // Blur Ratio
            if (optionMap.containsKey("blur_ratio")) {
                // blur_ratio must be a Double; a missing key or a null value falls back to the
                // constructor without a ratio.
                Double blurRatio = (Double) optionMap.get("blur_ratio");
                if (blurRatio != null) {
                    filter = new GLFilterBlurGaussianBlend(blurRatio, context);
                } else {
                    filter = new GLFilterBlurGaussianBlend(context);
                }
            } else {
                filter = new GLFilterBlurGaussianBlend(context);
            }

            // Set Values.
            filter.setName(name);
            filter.setOpacity(opacity);

            if (optionMap.containsKey("blend_opacity")) {
                Float blendOpacity = (Float) optionMap.get("blend_opacity");
                if (blendOpacity != null) filter.setBlendOpacity(blendOpacity);
            }

            if (optionMap.containsKey("blend")) {
                // In this branch the blend mode comes from the "blend" key.
                filter.setBlendMode(GLBlendMode.fromString(optionMap.getString("blend")));
            }

            process = filter;
        }

        return process;
    }
}
