package com.privodex.aimg.engine.model.mesh;

/**
 * The lens constants a, b and c of the distortion and chroma corrections (read by the native
 * side by field name).
 */
public class MeshConstant {
    public double a;
    public double b;
    public double c;
}
