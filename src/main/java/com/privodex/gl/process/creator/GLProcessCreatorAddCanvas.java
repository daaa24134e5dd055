/*
 * Builds one frame-buffer filter from an option map in two steps: the exact "class" string picks a
 * subclass of GLFilterBasicFrameBuffer, and only then are the keys copied onto it. An unknown
 * class returns null before any key other than name, opacity and class is read. Most keys are
 * applied only when present, so the filter keeps its own defaults otherwise. The exceptions are
 * mask_invert and premultiplied_alpha, which are always written and fall back to false.
 */
package com.privodex.gl.process.creator;

import com.privodex.gl.GLContext;
import com.privodex.gl.filter.frame.mask.GLFilterAlphaColorFrameBuffer;
import com.privodex.gl.filter.frame.mask.GLFilterBasicFrameBuffer;
import com.privodex.gl.filter.frame.mask.GLFilterColorBlendFrameBuffer;
import com.privodex.gl.filter.frame.mask.GLFilterColorFrameBuffer;
import com.privodex.gl.model.GLBlendMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.Transform3D;

/**
 * Frame (canvas) processes, by the class names a frame's processOptions give: the basic, colour,
 * colour-blend and alpha-colour frame buffers, set from its keys (transforms, mask and colour
 * image paths, invert, feather, colour, blend mode, premultiplied alpha). Any other name returns
 * null.
 */
public class GLProcessCreatorAddCanvas {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLFilterBasicFrameBuffer filter = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        // Matching is exact and case-sensitive, so a name with extra text, such as a package
        // prefix, matches none of the four.
        if (className.equals("GLFilterBasicFrameBuffer")) {
            filter = new GLFilterBasicFrameBuffer(context);
        } else if (className.equals("GLFilterColorFrameBuffer")) {
            filter = new GLFilterColorFrameBuffer(context);
        } else if (className.equals("GLFilterColorBlendFrameBuffer")) {
            filter = new GLFilterColorBlendFrameBuffer(context);
        } else if (className.equals("GLFilterAlphaColorFrameBuffer")) {
            filter = new GLFilterAlphaColorFrameBuffer(context);
        }

        if (filter == null) {
            return null;
        }

        // Set Values.
        filter.setName(name);
        filter.setOpacity(opacity);

        // A transform key holding anything other than a Transform3D, or holding null, is ignored
        // and the filter keeps its own transform; the same holds for the three checks below.
        if (optionMap.get("texture_transform") instanceof Transform3D) {
            filter.setTextureTransform3D((Transform3D) optionMap.get("texture_transform"));
        }
        if (optionMap.get("mask_transform") instanceof Transform3D) {
            filter.setMaskTransform3D((Transform3D) optionMap.get("mask_transform"));
        }
        if (optionMap.get("stroke_transform") instanceof Transform3D) {
            filter.setStrokeTransform3D((Transform3D) optionMap.get("stroke_transform"));
        }
        if (optionMap.get("shadow_transform") instanceof Transform3D) {
            filter.setShadowTransform3D((Transform3D) optionMap.get("shadow_transform"));
        }

        if (optionMap.containsKey("mask_image_path")) {
            filter.setMaskImagePath(optionMap.getString("mask_image_path"));
        }
        if (optionMap.containsKey("color_image_path")) {
            filter.setMaskColorImagePath(optionMap.getString("color_image_path"));
        }

        // This is written on every call, so a map without mask_invert turns inversion off rather
        // than leaving the filter's default.
        filter.setMaskInvertEnabled(optionMap.getBoolean("mask_invert", false));

        if (optionMap.containsKey("feather_strength")) {
            float featherStrength = optionMap.getFloat("feather_strength");
            filter.setFeatherStrength(featherStrength);
            // Feathering follows the strength: 0 or a negative value stores the strength but
            // leaves feathering off, while 0.3 turns it on.
            filter.setFeatherEnabled(featherStrength > 0);
        }

        if (optionMap.containsKey("color")) {
            filter.setColorString(optionMap.getString("color"));
        }

        if (optionMap.containsKey("blend_mode")) {
            // The map holds the blend mode in its int form, which GLBlendMode.fromInt turns back
            // into the enum.
            filter.setBlendMode(GLBlendMode.fromInt(optionMap.getInt("blend_mode")));
        }

        filter.setPremultipliedAlphaEnabled(optionMap.getBoolean("premultiplied_alpha", false));

        return filter;
    }
}
