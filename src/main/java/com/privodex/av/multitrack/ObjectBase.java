/*
 * Gives a do-nothing base for objects that write themselves into a Data buffer. appendTo calls the
 * begin, basic, optional extra and end hooks in a fixed order and indents the inner parts by one
 * tab level, so subclasses override only the hooks they need. A nested helper builds a 4x4
 * identity matrix.
 */
package com.privodex.av.multitrack;

import android.opengl.Matrix;

import com.privodex.av.multitrack.data.Data;

public class ObjectBase implements Data.Appendable {

    // Appendable.

    public void appendBeginTo(Data data) {}
    public void appendBasicTo(Data data) {}
    public boolean appendExtraEnabled() { return false; }
    public void appendExtraTo(Data data) {}
    public void appendEndTo(Data data) {}

    /**
     * Each +1 tab shift is paired with a -1, so the tab level is the same on return as on entry,
     * and nested objects written from a hook land at the right depth.
     */
    public void appendTo(Data data) {
        appendBeginTo(data);
        {
            data.appendTabCountShift(1);
            {
                appendBasicTo(data);
                // The commented extra block is written only when a subclass returns true here; the
                // default false leaves it out entirely.
                if(appendExtraEnabled()) {
                    data.appendString("\n");
                    data.appendTabString("<!-- EXTRA -->");
                    data.appendTabString("<extra>");
                    {
                        data.appendTabCountShift(1);
                        appendExtraTo(data);
                        data.appendTabCountShift(-1);
                    }
                    data.appendTabString("</extra>");
                }
            }
            data.appendTabCountShift(-1);
        }
        appendEndTo(data);
    }

    public static class Util {

        public static float[] getIdentityMatrix() {
            // Sixteen floats hold the column-major 4x4 matrix layout that android.opengl.Matrix
            // works on.
            float[] identityMatrix = new float[16];
            Matrix.setIdentityM(identityMatrix, 0);
            return identityMatrix;
        }

    }

}
