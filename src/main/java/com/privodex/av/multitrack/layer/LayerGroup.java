/*
 * Groups ordered input and output layers with one operation layer and two volume levels. Layers
 * copied in through the copy paths and setOperationLayer are cloned first, while getLayers returns
 * new lists over the same Layer objects. addLayer keeps each list in the order set by Layer.sort,
 * and appendLayersTo writes both lists as nested elements.
 */
package com.privodex.av.multitrack.layer;

import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.ObjectInterface;
import com.privodex.av.multitrack.data.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Layer 그룹
 * 입력 Layer, 동작 Layer, 출력 Layer 등으로 구성
 */
public class LayerGroup extends ObjectBase implements ObjectInterface.Volume, Cloneable {

    /**
     * addLayer and removeLayer assign new lists to these fields rather than editing the existing
     * lists in place.
     */
    protected List<Layer> mInputLayers, mOutputLayers;
    protected Layer mOperationLayer;
    protected double mVolume, mBackgroundVolume;

    public LayerGroup() {

        initObject();
        initDetails();
    }

    public LayerGroup(LayerGroup layerGroup) {

        // The lists must exist before changeValues clears and refills them; initDetails runs last
        // so a subclass hook sees the copied values.
        initObject();

        changeValues(layerGroup);

        initDetails();
    }

    protected void initObject() {

        mVolume = defaultVolume();
        mBackgroundVolume = defaultBackgroundVolume();
        mInputLayers = new ArrayList<>();
        mOutputLayers = new ArrayList<>();
    }

    protected void initDetails() {
        // override; initDetails();
    }

    @Override
    public LayerGroup clone() throws CloneNotSupportedException {

        // Starts from super.clone, then replaces both lists with cloned layers so the copy does
        // not share Layer objects with this group.
        LayerGroup layerGroup = (LayerGroup) super.clone();

        layerGroup.mInputLayers = new ArrayList<>();
        layerGroup.mOutputLayers = new ArrayList<>();

        // deep copy;
        for (Layer inputLayer : mInputLayers) {
            layerGroup.mInputLayers.add(inputLayer.clone());
        }

        // deep copy;
        for (Layer outputLayer : mOutputLayers) {
            layerGroup.mOutputLayers.add(outputLayer.clone());
        }

        // copy;
        if (mOperationLayer != null) {
            layerGroup.mOperationLayer = new Layer(mOperationLayer);
        }
        layerGroup.mVolume = mVolume;
        layerGroup.mBackgroundVolume = mBackgroundVolume;

        return layerGroup;
    }

    public void setOperationLayer(Layer operationLayer) {
        // Stores a copy, so later changes to the passed layer do not reach the group.
        mOperationLayer = new Layer(operationLayer);
    }

    public void setVolume(double volume) {
        mVolume = volume;
    }

    public void setBackgroundVolume(double backgroundVolume) {
        mBackgroundVolume = backgroundVolume;
    }

    public void changeValues(Object object) {

        // Volumes are copied first; an argument that is not a LayerGroup changes nothing.
        changeVolumes(object);

        if (object instanceof LayerGroup) {

            LayerGroup layerGroup = (LayerGroup) object;

            // The clones are built before the current lists are cleared, so passing this group
            // itself keeps its layers.
            List<Layer> inputs = new ArrayList<>();
            List<Layer> outputs = new ArrayList<>();

            // deep copy;
            for (Layer inputLayer : layerGroup.mInputLayers) {
                inputs.add(inputLayer.clone());
            }

            // deep copy;
            for (Layer outputLayer : layerGroup.mOutputLayers) {
                outputs.add(outputLayer.clone());
            }

            mInputLayers.clear();
            mInputLayers.addAll(inputs);

            mOutputLayers.clear();
            mOutputLayers.addAll(outputs);

            // When the source has no operation layer, the current one is kept rather than cleared.
            if (Objects.nonNull(layerGroup.mOperationLayer)) {
                mOperationLayer = new Layer(layerGroup.mOperationLayer);
            }

        }
    }

    public void changeVolumes(Object object) {

        if (object instanceof LayerGroup) {

            LayerGroup layerGroup = (LayerGroup) object;

            mVolume = layerGroup.mVolume;
            mBackgroundVolume = layerGroup.mBackgroundVolume;
        }
    }

    public List<Layer> getLayers(Layer.Location location) {

        // Any location other than INPUT, including null, selects the output list.
        if (location == Layer.Location.INPUT) {
            return new ArrayList<>(mInputLayers);
        } else {
            return new ArrayList<>(mOutputLayers);
        }
    }

    /**
     * Returns the first layer whose name equals the argument, or null; a layer with a null name
     * throws NullPointerException.
     */
    public Layer getLayerEquals(String name, Layer.Location location) {

        for (Layer layer : getLayers(location)) {

            String layerName = layer.getName();
            if (layerName.equals(name)) {
                return layer;
            }
        }
        return null;
    }

    public Layer getLayerContains(String name, Layer.Location location) {

        for (Layer layer : getLayers(location)) {

            String layerName = layer.getName();
            // Matches on a substring, so "blur" finds a layer named "blur-2"; the first match in
            // list order wins.
            if (layerName.contains(name)) {
                return layer;
            }
        }
        return null;
    }


    public Layer getOperationLayer() {
        return mOperationLayer;
    }

    @Override
    public double getVolume() {
        return mVolume;
    }

    @Override
    public double getBackgroundVolume() {
        return mBackgroundVolume;
    }

    public void addLayer(Layer layer, Layer.Location location) {

        // Appends to a copy, re-sorts it by the registered type order for this location and
        // installs the result, so the new layer may not end up last.
        List<Layer> source = getLayers(location);
        List<Layer> migration = new ArrayList<>();

        // copy source;
        migration.addAll(source);

        migration.add(layer);

        // sorting;
        List<Layer> copy = Layer.sort(migration, location);

        if (location == Layer.Location.INPUT) {
            mInputLayers = copy;
        } else {
            mOutputLayers = copy;
        }
    }

    public void removeLayer(String name, Layer.Location location) {

        List<Layer> layers = getLayers(location);
        List<Layer> copy = new ArrayList<>();

        // Drops every layer with that name, not just the first; when nothing matches, the contents
        // stay the same.
        for (Layer layer : layers) {

            String layerName = layer.getName();
            if (!layerName.equals(name)) {
                copy.add(layer);
            }
        }

        ArrayList<Layer> layerList = new ArrayList<>(copy);
        if (location == Layer.Location.INPUT) {
            mInputLayers = layerList;
        } else {
            mOutputLayers = layerList;
        }
    }

    public void removeAllLayers(Layer.Location location) {

        if (location == Layer.Location.INPUT) {
            // Unlike addLayer and removeLayer, this clears the current list in place.
            mInputLayers.clear();
        } else {
            mOutputLayers.clear();
        }
    }

    public void appendLayersTo(Data data) {

        // Each section is written only when its list is non-empty, with the indentation shifted in
        // and back out around the layers.
        if (mInputLayers.size() > 0) {

            data.appendTabString("<input-layers>");
            data.appendTabCountShift(1);

            for (Layer layer : mInputLayers) {
                layer.appendTo(data);
            }

            data.appendTabCountShift(-1);
            data.appendTabString("</input-layers>");
        }

        if (mOutputLayers.size() > 0) {

            data.appendTabString("<output-layers>");
            data.appendTabCountShift(1);

            for (Layer layer : mOutputLayers) {
                layer.appendTo(data);
            }

            data.appendTabCountShift(-1);
            data.appendTabString("</output-layers>");
        }
    }

    /**
     * Both volumes start at 1.0 for new groups.
     */
    public static double defaultVolume() {
        return 1.0;
    }

    public static double defaultBackgroundVolume() {
        return 1.0;
    }
}
