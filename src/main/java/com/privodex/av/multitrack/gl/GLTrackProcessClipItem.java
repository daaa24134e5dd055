/*
 * Holds per-clip rendering state for a track: two lists of GLProcess objects, plus public size,
 * rotation, transform, frame, filter-value and time-range fields that callers read and write
 * directly. The item owns its process lists. The change methods replace the lists' contents in
 * place, so a reference taken from a getter keeps seeing later changes.
 */
package com.privodex.av.multitrack.gl;

import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.gl.model.GLFrameMode;
import com.privodex.gl.model.GLTransformMode;
import com.privodex.gl.process.GLProcess;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class GLTrackProcessClipItem {

    private List<GLProcess> mLayerProcesses = new ArrayList<>();
    private List<GLProcess> mAddonProcesses = new ArrayList<>();

    public GLTransformMode transformFilterTransformMode = GLTransformMode.NONE;
    public double degree = 0;
    public AGSizeF originalSize = AGSizeF.zero();
    public AGSizeF leadingSize = AGSizeF.zero();
    public AGSizeF naturalSize = AGSizeF.zero();
    public AGSizeF standardNaturalSize = AGSizeF.zero();
    public AGSizeF standardLeadingSize = AGSizeF.zero();
    public AGRect leadingRect = AGRect.zero();

    /**
     * Unlike the other sizes, this field starts as null rather than zero and stays null until a
     * caller assigns it.
     */
    public AGSizeF operationOutputSize;

    public List<Double> glassFilterValues = new ArrayList<>();
    public OptionMap glassFilterOptionMap = new OptionMap();
    public AGSizeF glassFilterOutputSize = AGSizeF.zero();
    public GLFrameMode glassFilterFrameMode = GLFrameMode.FILL;

    public List<Double> operationValues = new ArrayList<>();
    public OptionMap operationOptionMap = new OptionMap();

    public TimeRange timeRange = TimeRange.zero();

    // getter & setter;

    public List<GLProcess> getLayerProcesses() {
        // Returns the live internal list, not a copy, so edits made through it change this item.
        return mLayerProcesses;
    }

    public void changeLayerProcesses(List<GLProcess> layerProcesses) {
        // Clears the list and then copies the argument's elements into it, so the argument list
        // itself is not kept and later edits to it do not reach this item.
        mLayerProcesses.clear();
        mLayerProcesses.addAll(layerProcesses);
    }

    public List<GLProcess> getAddonProcesses() {
        return mAddonProcesses;
    }

    public void changeAddonProcesses(List<GLProcess> addonProcesses) {
        mAddonProcesses.clear();
        mAddonProcesses.addAll(addonProcesses);
    }

}
