/*
 * Holds one detected face as eye, mouth and bounding-box positions in two forms: integer raw
 * coordinates and floats mapped to 0..1. The main constructor rotates the input points and box
 * centre by a given angle in degrees around the origin. It then maps each coordinate c to (c +
 * 1000) / 2000 and stretches the normalised box height by a ratio. The copy constructor shares the
 * same point and rect objects.
 */
package com.privodex.gl.model;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Random;

public class GLFaceInfo {

    private static String TAG = "GLFaceInfo";

    /**
     * id and score default to -1. Normalised fields are 0..1 when raw values lie in -1000..1000.
     */
    public int id;
    public PointF leftEye;
    public PointF rightEye;
    public PointF mouth;
    public RectF bounds;

    public Point leftEyeRaw;
    public Point rightEyeRaw;
    public Point mouthRaw;
    public Rect boundsRaw;

    public int score;

    public GLFaceInfo() {

        id = -1;

        leftEye = new PointF(0f, 0f);
        rightEye = new PointF(0f, 0f);
        mouth = new PointF(0f, 0f);
        bounds = new RectF(0f, 0f, 0f, 0f);

        leftEyeRaw = new Point(0, 0);
        rightEyeRaw = new Point(0, 0);
        mouthRaw = new Point(0, 0);
        boundsRaw = new Rect(0, 0, 0, 0);

        score = -1;
    }

    /**
     * Assigns the same PointF, RectF, Point and Rect references, so mutating a point on either
     * copy changes both.
     */
    public GLFaceInfo(GLFaceInfo faceInfo) {
        id = faceInfo.id;
        leftEye = faceInfo.leftEye;
        rightEye = faceInfo.rightEye;
        mouth = faceInfo.mouth;
        bounds = faceInfo.bounds;

        leftEyeRaw = faceInfo.leftEyeRaw;
        rightEyeRaw = faceInfo.rightEyeRaw;
        mouthRaw = faceInfo.mouthRaw;
        boundsRaw = faceInfo.boundsRaw;

        score = faceInfo.score;
    }

    /**
     * The raw fields end up holding the rotated integer values, not the arguments passed in.
     */
    public GLFaceInfo(int identifier, Point leftEye, Point rightEye, Point mouth, Rect bounds, int score, float heightRatio, int face_rotation) {

        Point rotatedLeftEyePoint = new Point();
        Point rotatedRightEyePoint = new Point();
        Point rotatedMouthPoint = new Point();

        Rect rotatedRect = new Rect();

        // Degrees to radians. For example, 90 gives sin 1 and cos 0, so a point (x, y) becomes
        // (-y, x).
        double rad = (double) face_rotation / 180.0D * Math.PI;
        double sineVal = Math.sin(rad);
        double cosineVal = Math.cos(rad);
        // A null point stays (0, 0) and normalises to (0.5, 0.5).
        if (leftEye != null) {
            rotatedLeftEyePoint.x = (int) ((double) leftEye.x * cosineVal - (double) leftEye.y * sineVal);
            rotatedLeftEyePoint.y = (int) ((double) leftEye.x * sineVal + (double) leftEye.y * cosineVal);
        }

        if (rightEye != null) {
            rotatedRightEyePoint.x = (int) ((double) rightEye.x * cosineVal - (double) rightEye.y * sineVal);
            rotatedRightEyePoint.y = (int) ((double) rightEye.x * sineVal + (double) rightEye.y * cosineVal);
        }

        if (mouth != null) {
            rotatedMouthPoint.x = (int) ((double) mouth.x * cosineVal - (double) mouth.y * sineVal);
            rotatedMouthPoint.y = (int) ((double) mouth.x * sineVal + (double) mouth.y * cosineVal);
        }

        // Only the centre is rotated. Half width and height use integer division, so a width of
        // 101 gives 50, and a 90-degree turn does not swap width and height.
        if (bounds != null) {
            double centreX = (double) (bounds.centerX());
            double centreY = (double) (bounds.centerY());

            double halfWidth = (double) (bounds.width() / 2);
            double halfHeight = (double) (bounds.height() / 2);
            // The rotated centre is truncated to an int before the edges are computed.
            double rotatedCentreX = (double) ((int) (cosineVal * centreX - sineVal * centreY));
            double rotatedCentreY = (double) ((int) (sineVal * centreX + cosineVal * centreY));
            rotatedRect.left = (int) (rotatedCentreX - halfWidth);
            rotatedRect.right = (int) (rotatedCentreX + halfWidth);
            rotatedRect.top = (int) (rotatedCentreY - halfHeight);
            rotatedRect.bottom = (int) (rotatedCentreY + halfHeight);
        }

        // An identifier of -1 is replaced by a random id from 0 to 999, which may repeat across
        // faces.
        if (identifier != -1) {
            this.id = identifier;
        } else {
            this.id = (new Random()).nextInt(1000);
        }

        // For example, a raw x of -1000 maps to 0, 0 maps to 0.5, and 1000 maps to 1.
        this.leftEye = new PointF((float) (rotatedLeftEyePoint.x + 1000) / 2000.0F, (float) (rotatedLeftEyePoint.y + 1000) / 2000.0F);
        this.rightEye = new PointF((float) (rotatedRightEyePoint.x + 1000) / 2000.0F, (float) (rotatedRightEyePoint.y + 1000) / 2000.0F);
        this.mouth = new PointF((float) (rotatedMouthPoint.x + 1000) / 2000.0F, (float) (rotatedMouthPoint.y + 1000) / 2000.0F);
        this.bounds = new RectF((float) (rotatedRect.left + 1000) / 2000.0F, (float) (rotatedRect.top + 1000) / 2000.0F, (float) (rotatedRect.right + 1000) / 2000.0F, (float) (rotatedRect.bottom + 1000) / 2000.0F);

        // Scales the box height about its centre and leaves the width unchanged. A height of 0.2
        // with heightRatio 1.5 becomes 0.3.
        float centerX = this.bounds.centerX();
        float centerY = this.bounds.centerY();
        float width = this.bounds.width();
        float height = this.bounds.height() * heightRatio;
        this.bounds.set(centerX - width / 2.0F, centerY - height / 2.0F, centerX + width / 2.0F, centerY + height / 2.0F);

        this.leftEyeRaw = rotatedLeftEyePoint;
        this.rightEyeRaw = rotatedRightEyePoint;
        this.mouthRaw = rotatedMouthPoint;
        this.boundsRaw = rotatedRect;
        this.score = score;
    }
}
