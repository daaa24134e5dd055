package com.privodex.av.multitrack.gl;

import com.privodex.av.multitrack.layer.Layer;
import com.privodex.gl.GLContext;
import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.gl.filter.color.GLFilterSharpen;
import com.privodex.gl.filter.color.GLFilterVignetting;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.preset.filter.FilterPresetItem;

/**
 * Builds the GL process of one input Layer of a clip: the adjustment filters by layer type and the
 * preset filter group from its FilterPresetItem. The process is named after the layer's data
 * string, which is what similarProcess matches.
 */
public class GLTrackProcessAddLayer {

    /**
     * Returns null for a layer type with no filter here.
     */
    public static GLProcess createProcess(GLTrackProcess trackProcess, Layer layer) {

        GLContext context = trackProcess.getGLContext();
        GLProcess process = null;
        String type = layer.getType();

        if (Layer.Type.COLOR.equals(type)) {
            process = new GLFilterColor(context);
        } else if (Layer.Type.LIGHT.equals(type)) {
            process = new GLFilterLight(context);
        } else if (Layer.Type.SHARPEN.equals(type)) {
            process = new GLFilterSharpen(context);
        } else if (Layer.Type.VIGNETTING.equals(type)) {
            process = new GLFilterVignetting(context);
        } else if (Layer.Type.FILTER_PRESET.equals(type)) {
            Object item = layer.getOptionMap() != null ? layer.getOptionMap().get(Layer.Key.Option.FILTER_PRESET) : null;
            if (item instanceof FilterPresetItem) {
                process = ((FilterPresetItem) item).getGLProcess(false, GLTransformMode.NONE, new OptionMap(), context);
            }
        }

        if (process != null) {
            process.setName(getLayerProcessName(layer));
        }
        return process;
    }

    public static boolean similarProcess(GLTrackProcess trackProcess, GLProcess process, Layer layer) {
        if (process == null || layer == null || process.getName() == null) {
            return false;
        }
        return process.getName().equals(getLayerProcessName(layer));
    }

    public static String getLayerProcessName(Layer layer) {
        return "GLLayerProcess_" + layer.getDataString();
    }
}
