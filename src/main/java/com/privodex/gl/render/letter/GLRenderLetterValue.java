/*
 * Holds per-letter render state: a model matrix, a view-projection matrix and an opacity. The
 * first constructor call lazily builds a shared static view-projection. Every new instance starts
 * with an identity model, opacity 1 and its own copy of that shared matrix. getResetList recycles
 * instances from an earlier list instead of allocating them again.
 */
package com.privodex.gl.render.letter;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.List;

public class GLRenderLetterValue {

    public float[] model;
    public float[] viewProjection;
    public float opacity;

    /**
     * Built once by the first constructor call, then copied by value into each instance by
     * resetProjection.
     */
    public static float[] staticViewProjection;

    public static GLRenderLetterValue get() {
        return new GLRenderLetterValue();
    }

    /**
     * Reuses and resets the first count entries of originalList and creates new ones past its end.
     * A null list gives all new values, and a count of 0 or less gives an empty list. The result
     * is always a new ArrayList.
     */
    public static List<GLRenderLetterValue> getResetList(List<GLRenderLetterValue> originalList, int count) {
        List<GLRenderLetterValue> list = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            if (originalList == null || index >= originalList.size()) {
                list.add(new GLRenderLetterValue());
            } else {
                GLRenderLetterValue value = originalList.get(index);
                value.reset();
                value.resetProjection();

                list.add(value);
            }
        }

        return list;
    }

    private GLRenderLetterValue() {

        if (staticViewProjection == null) {
            staticViewProjection = new float[16];

            float ratio = 1;
            float near = 0.1f;
            float far = 1000.0f;
            float angleDegree = 45.0f;

            double angleRadian = angleDegree / 2 * Math.PI / 180;
            // With a 45° vertical field of view, z = 1 / tan(22.5°) ≈ 2.414 is the camera distance
            // at which the z = 0 plane spans y from -1 to 1.
            float z = (float) (1 / Math.tan(angleRadian));
            // The far plane scales by the same factor, giving 1000 × 2.414 ≈ 2414.
            far *= z;

            float[] projection = new float[16];
            float[] view = new float[16];

            Matrix.setIdentityM(projection, 0);
            Matrix.perspectiveM(projection, 0, angleDegree, ratio, near, far);

            Matrix.setIdentityM(view, 0);
            // Places the camera at (0, 0, z), looking at the origin with +Y up.
            Matrix.setLookAtM(view, 0, 0, 0, z, 0, 0, 0, 0, 1, 0);

            // The result is projection × view.
            Matrix.multiplyMM(staticViewProjection, 0, projection, 0, view, 0);
        }

        model = new float[16];
        viewProjection = new float[16];

        reset();
        resetProjection();
    }

    public void reset() {
        opacity = 1;
        resetModel();
    }

    /**
     * Column-major identity, with ones at indices 0, 5, 10 and 15.
     */
    public void resetModel() {
        model[0] = 1;
        model[1] = 0;
        model[2] = 0;
        model[3] = 0;
        model[4] = 0;
        model[5] = 1;
        model[6] = 0;
        model[7] = 0;
        model[8] = 0;
        model[9] = 0;
        model[10] = 1;
        model[11] = 0;
        model[12] = 0;
        model[13] = 0;
        model[14] = 0;
        model[15] = 1;
    }

    /**
     * Copies the values, so edits to this instance's matrix never touch the shared one.
     */
    public void resetProjection() {
        for (int index = 0; index < 16; index++) {
            viewProjection[index] = staticViewProjection[index];
        }
    }

}
