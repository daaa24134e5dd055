/*
 * Describes a mesh deformation as input and output control points, held either as point lists or
 * as flat float lists, plus the grid dimensions and target bitmap size. Getters turn whichever
 * form is present into fresh primitive arrays and return null for the absent form; the setters
 * rebuild the output lists from primitive arrays.
 */
package com.privodex.aimg.engine.model.mesh;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class MeshData {

    public ArrayList<AGPointF> inputPoints;

    public ArrayList<AGPointF> outputPoints;

    public ArrayList<Float> inputFloats;

    public ArrayList<Float> outputFloats;

    public int targetPointsWidth;

    public int targetPointsHeight;

    /**
     * Always width times height, computed once in the factories; it is not recomputed if
     * targetPointsWidth or targetPointsHeight are changed directly.
     */
    public int targetPointsCount;

    public AGSize targetSize;

    /**
     * Stores the given lists by reference and leaves the float lists null; a 4 by 3 grid gives
     * targetPointsCount 12.
     */
    public static MeshData createMeshDataFromPoints(ArrayList<AGPointF> inputPoints,
                                                    ArrayList<AGPointF> outputPoints,
                                                    int numberOfMeshPointsWidth,
                                                    int numberOfMeshPointsHeight,
                                                    AGSize textureBitmapSize) {
        MeshData meshData = new MeshData();
        meshData.inputPoints = inputPoints;
        meshData.outputPoints = outputPoints;
        meshData.inputFloats = null;
        meshData.outputFloats = null;
        meshData.targetPointsWidth = numberOfMeshPointsWidth;
        meshData.targetPointsHeight = numberOfMeshPointsHeight;
        meshData.targetPointsCount = numberOfMeshPointsWidth * numberOfMeshPointsHeight;
        meshData.targetSize = textureBitmapSize;

        return meshData;
    }


    /**
     * Mirror of the point factory: the float lists are set and the point lists are null.
     */
    public static MeshData createMeshDataFromFloats(ArrayList<Float> inputPoints,
                                                    ArrayList<Float> outputPoints,
                                                    int numberOfMeshPointsWidth,
                                                    int numberOfMeshPointsHeight,
                                                    AGSize textureBitmapSize) {
        MeshData meshData = new MeshData();
        meshData.inputFloats = inputPoints;
        meshData.outputFloats = outputPoints;
        meshData.inputPoints = null;
        meshData.outputPoints = null;
        meshData.targetPointsWidth = numberOfMeshPointsWidth;
        meshData.targetPointsHeight = numberOfMeshPointsHeight;
        meshData.targetPointsCount = numberOfMeshPointsWidth * numberOfMeshPointsHeight;
        meshData.targetSize = textureBitmapSize;

        return meshData;
    }

    /**
     * Builds a new array on each call, so changes to it do not reach inputPoints; returns null
     * when the data was created from floats.
     */
    public float[] getInputXPoints() {
        if (inputPoints != null) {
            float[] arr = new float[inputPoints.size()];
            for (int i = 0; i < inputPoints.size(); i++) {
                arr[i] = inputPoints.get(i).x;
            }
            return arr;
        }
        return null;
    }

    public float[] getInputYPoints() {
        if (inputPoints != null) {
            float[] arr = new float[inputPoints.size()];
            for (int i = 0; i < inputPoints.size(); i++) {
                arr[i] = inputPoints.get(i).y;
            }
            return arr;
        }
        return null;
    }

    public float[] getOutputXPoints() {
        if (outputPoints != null) {
            float[] arr = new float[outputPoints.size()];
            for (int i = 0; i < outputPoints.size(); i++) {
                arr[i] = outputPoints.get(i).x;
            }
            return arr;
        }
        return null;
    }

    public float[] getOutputYPoints() {
        if (outputPoints != null) {
            float[] arr = new float[outputPoints.size()];
            for (int i = 0; i < outputPoints.size(); i++) {
                arr[i] = outputPoints.get(i).y;
            }
            return arr;
        }
        return null;
    }

    /**
     * The Float values are unboxed one by one, so a null element in the list would throw
     * NullPointerException.
     */
    public float[] getInputFloats() {
        if (inputFloats != null) {
            return convertToFloatArray(inputFloats);
        } else {
            return null;
        }
    }

    public float[] getOutputFloats() {
        if (outputFloats != null) {
            return convertToFloatArray(outputFloats);
        } else {
            return null;
        }
    }

    public int getTargetPointsWidth() {
        return targetPointsWidth;
    }

    public int getTargetPointsHeight() {
        return targetPointsHeight;
    }

    /**
     * Requires targetSize to be non-null; the factories store whatever size they are given.
     */
    public int getTargetSizeWidth() {
        return targetSize.width;
    }

    public int getTargetSizeHeight() {
        return targetSize.height;
    }


    private float[] convertToFloatArray(ArrayList<Float> t) {
        float[] arr = new float[t.size()];
        for (int i = 0; i < t.size(); i++) {
            arr[i] = t.get(i);
        }
        return arr;
    }

    /**
     * Replaces outputPoints with a new list sized by x; y must be at least as long, otherwise
     * ArrayIndexOutOfBoundsException. outputFloats is left untouched, so both forms can be present
     * afterwards.
     */
    public void setOutputPoints(float[] x, float[] y) {
        this.outputPoints = new ArrayList<>();
        for (int i = 0; i < x.length; i++) {
            AGPointF point = new AGPointF(x[i], y[i]);
            this.outputPoints.add(point);
        }
    }

    /**
     * Replaces outputFloats with a new list; outputPoints is not cleared.
     */
    public void setOutputFloats(float[] floats) {
        this.outputFloats = new ArrayList<>();
        for (int i = 0; i < floats.length; i++) {
            this.outputFloats.add(floats[i]);
        }
    }

}
