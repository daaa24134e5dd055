/*
 * Wraps a native curve object built from paired x and y control-point coordinates; the handle
 * returned by native creation is passed to init, and destroy releases it.
 */
package com.privodex.aimg.engine.model;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.lang.NativeObject;

import java.util.List;

public class Curve extends NativeObject {

    private native static long nativeCreateFromValues(float[] x, float[] y, int count);
    private native static void nativeDestroy(long nativeAddress);

    /**
     * Non-static inner class, so an instance can only be created through an existing Curve; it
     * groups one overall curve with one per color channel.
     */
    public class Channel {
        public Curve total;
        public Curve red;
        public Curve green;
        public Curve blue;
    }

    public Curve(List<AGPointF> pointList) {
        float[] x = new float[pointList.size()];
        float[] y = new float[pointList.size()];

        for (int i = 0; i < pointList.size(); i++) {
            AGPointF p = pointList.get(i);
            x[i] = p.x;
            y[i] = p.y;
        }

        init(nativeCreateFromValues(x, y, pointList.size()));
    }

    public Curve(float[] x, float[] y, int count) {
        init(nativeCreateFromValues(x, y, count));
    }

    @Override
    public void destroy() {
        nativeDestroy(initializedAddress);
        super.destroy();
    }
}
