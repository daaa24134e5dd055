package com.privodex.gl.process.creator;

import android.graphics.Bitmap;

import com.privodex.gl.GLContext;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.gl.filter.color.GLFilterLookup;
import com.privodex.gl.filter.color.GLFilterLookupOverlay;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.util.AssetUtil;

/**
 * Colour filters by class name: the LUT filters take their table from the asset named by
 * "lut_name" ("lut/..."), "strength" and, for the overlay, "overlay". Any other name returns null.
 */
public class GLProcessCreatorAddColor {

    public static GLProcess getProcess(OptionMap optionMap, OptionMap optionGroupMap, GLContext context) {
        GLProcess process = null;

        // Get Values.
        String name = optionMap.containsKey("name") ? optionMap.getString("name") : null;
        float opacity = optionMap.containsKey("opacity") ? optionMap.getFloat("opacity", 1) : 1;
        String className = optionMap.getString("class");

        if (className.equals("GLFilterLookup") || className.equals("GLFilterLookupOverlay")) {
            final GLFilterLookup filter = className.equals("GLFilterLookup") ? new GLFilterLookup(context) : new GLFilterLookupOverlay(context);

            // The table is loaded from the assets, named by "lut_name".
            final Bitmap bitmap = AssetUtil.getBitmap(optionMap.getString("lut_name"));

            if (bitmap != null) GLContext.defaultContext().runSync(() -> {
                // Create the table buffer on the GL context.
                GLBuffer lookupBuffer = new GLBuffer(bitmap, true);
                filter.setPrimaryBuffer(lookupBuffer);
            });

            if (optionMap.containsKey("strength")) filter.setStrength(optionMap.getFloat("strength"));
            if (filter instanceof GLFilterLookupOverlay && optionMap.containsKey("overlay")) {
                ((GLFilterLookupOverlay) filter).setOverlay(optionMap.getFloat("overlay"));
            }

            process = filter;
        }

        // Set Values.
        if (process != null) {
            process.setName(name);
            process.setOpacity(opacity);

            if (optionMap.containsKey("data")) process.setDataObject(optionMap.get("data"));
        }

        return process;
    }
}
