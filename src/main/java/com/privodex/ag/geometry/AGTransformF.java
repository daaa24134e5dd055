/*
 * Represents an orientation as a 4x4 float matrix by extending RenderScript's Matrix4f. Instances
 * can be built from an orientation and flip value, copied entry by entry, and serialised to and
 * from a bracketed, comma-separated list of the matrix's backing array. getAngleRadian and
 * getAngleDegree read the rotation about the z axis back from two entries of the first column
 * index.
 */
package com.privodex.ag.geometry;

import android.renderscript.Matrix4f;

public class AGTransformF extends Matrix4f implements Cloneable {

    public static AGTransformF identity() {
        return new AGTransformF();
    }

    public static AGTransformF from(
            AGOrientation orientation, AGFlip flip
    ) {
        AGTransformF transform = new AGTransformF();
        transform.set(orientation, flip);
        return transform;
    }

    public AGTransformF() {
        super();
    }

    public AGTransformF(AGTransformF transform) {
        super(transform.getArray());
    }

    @Override
    public AGTransformF clone() {
        return new AGTransformF(this);
    }

    public double getAngleRadian() {

        // atan2 of entries (0,1) and (0,0) gives the z rotation angle encoded by a rotation loaded
        // with loadRotate about (0,0,1).
        double radian = Math.atan2(this.get(0, 1), this.get(0, 0));

        // normalize into [0, 2*PI)
        if (radian < 0.0) {
            // atan2 returns values in [-PI, PI], so a negative angle is shifted up by a full turn;
            // -PI/2 becomes 3*PI/2.
            radian = radian + 2 * Math.PI;
        } else if (radian >= 2 * Math.PI) {
            radian = radian - 2 * Math.PI;
        }

        return radian;
    }

    public double getAngleDegree() {
        // Rounds to the nearest whole degree, so PI/2 radians (about 1.5708) gives 90.0.
        return Math.round(this.getAngleRadian() / Math.PI * 180);
    }

    public void set(AGTransformF transform) {
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                this.set(i, j, transform.get(i, j));
            }
        }
    }

    public static AGTransformF fromString(String transformString) {
        transformString = transformString.replace("[", "").replace("]", "");
        String[] values = transformString.split("\\,");

        AGTransformF transform = new AGTransformF();
        float[] array = transform.getArray();

        // Values are written in order into the array returned by getArray. A longer list than the
        // array throws ArrayIndexOutOfBoundsException. Float.parseFloat ignores the spaces that
        // toXmlString puts after each comma.
        for (int i = 0; i < values.length; i++) {
            array[i] = Float.parseFloat(values[i]);
        }

        return transform;
    }

    public String toXmlString() {
        float[] array = this.getArray();
        String transformString = "[";

        for (int i = 0; i < array.length; i++) {
            transformString += array[i];
            if (i < array.length - 1) {
                transformString += ", ";
            }
        }
        transformString += "]";

        return transformString;
    }

    public void applyIdentity() {
        this.loadIdentity();
    }

    public void applyRotate(AGOrientation orientation) {
        this.loadRotate(orientation.asDegree(), 0f ,0f ,1f);
    }

    /**
     * Produces the identity when the orientation is 0 degrees and otherwise a rotation about the z
     * axis by the orientation's degrees; both flip branches run the same steps.
     */
    public void set(AGOrientation orientation, AGFlip flip) {
        if (flip == AGFlip.NONE) {
            if (orientation.asDegree() == 0) {
                this.applyIdentity();
            } else {
                this.applyRotate(orientation);
            }
        } else {
            if (orientation.asDegree() == 0) {
                this.applyIdentity();
            } else {
                this.applyRotate(orientation);
            }
        }
    }
}
