/*
 * Static entry points that hand a MeshData, plus per-operation parameters, to native routines for
 * perspective, aspect ratio, distortion correction and chroma changes. Each wrapper forwards its
 * arguments unchanged; the native signatures take the data and option objects as plain Object, so
 * these typed methods are where the Java types are enforced. No instance state is used.
 */
package com.privodex.aimg.engine.model.mesh;

import com.privodex.lang.NativeObject;

public class Mesh extends NativeObject {

    static public void changeMeshPerspective(MeshData meshData, float xRatio, float yRatio) {
        nativeChangeMeshPerspective(meshData, xRatio, yRatio);
    }

    static public void changeMeshAspectRatio(MeshData meshData, float x, float y, float width, float height) {
        nativeChangeMeshAspectRatio(meshData, x, y, width, height);
    }

    static public void changeMeshDistortionCorrection(MeshData meshData, float horizon, float horizontal, float vertical, float aspect, MeshConstant constant) {
        nativeChangeMeshDistortionCorrection(meshData, horizon, horizontal, vertical, aspect, constant);
    }

    static public void changeMeshChroma(MeshData meshData, MeshChromaOption chromaOption, int mode) {
        nativeChangeMeshChroma(meshData, chromaOption, mode);
    }

    /**
     * Same as changeMeshChroma but also passes a double-precision offsetX and offsetY to the
     * native side.
     */
    static public void changeMeshChromaWithLocation(MeshData meshData, double offsetX, double offsetY, MeshChromaOption chromaOption, int mode) {
        nativeChangeMeshChromaLocation(meshData, offsetX, offsetY, chromaOption, mode);
    }

    private static native void nativeChangeMeshPerspective(Object meshdata, float xRatio, float yRatio);
    private static native void nativeChangeMeshAspectRatio(Object meshdata, float x, float y, float width, float height);
    private static native void nativeChangeMeshDistortionCorrection(Object meshdata, float horizon, float horizontal, float vertical, float aspect, Object constant);
    private static native void nativeChangeMeshChroma(Object meshdata, Object chromaOption, int mode);
    private static native void nativeChangeMeshChromaLocation(Object meshdata, double offsetX, double offsetY, Object chromaOption, int mode);
}
