/*
 * Holds a placement made of a translation, a base scale, a user scale, an axis-angle rotation and
 * a canvas size, and turns them into RenderScript 4x4 or 3x3 matrices composed as translation ×
 * (scale × rotation), with the rotation wrapped between scalings by a view size. Each part is a
 * small nested value class that reads itself from a parenthesised, comma-separated string and
 * writes itself back with six-decimal %f text. Transform3D reads those part strings either from
 * map entries or from one key='value' string in the layout that toParsableString produces.
 * Transforms can be deep-copied, combined part by part, and rebased to a new view size through
 * getNaturalTransform3D.
 */
package com.privodex.lang.transform;

import android.renderscript.Matrix3f;
import android.renderscript.Matrix4f;

import com.privodex.GlobalFeature;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableInitString;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;

import java.util.Locale;

/**
 * Fields are public and mutable, and the matrix getters read them on every call, so a change takes
 * effect on the next matrix request with no cached state to refresh.
 */
public class Transform3D implements Cloneable, ParsableInitMap, ParsableInitString, ParsableToString {

    /**
     * Returns a new instance on each call, so callers may mutate it; every part is at its identity
     * value and the canvas size is 1 by 1.
     */
    public static Transform3D identity() {
        return new Transform3D();
    }

    // Translate Init

    public static class Translate implements Cloneable, ParsableInitString, ParsableToString {

        /**
         * Passed to Matrix4f.translate as they are; the 3x3 matrix uses only x and y.
         */
        public double x;
        public double y;
        public double z;

        public Translate(double x, double y, double z) {

            this.x = x;
            this.y = y;
            this.z = z;

        }

        /**
         * Copies the three values, and clone() relies on this, so the copy shares no state with
         * the source.
         */
        public Translate(Translate translate) {

            this.x = translate.x;
            this.y = translate.y;
            this.z = translate.z;

        }

        static Translate identity() {
            return new Translate(0, 0, 0);
        }

        @Override
        public String toString() {

            return "Translate{" +

                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +

                    '}';

        }

        @Override
        public Translate clone() throws CloneNotSupportedException {
            return new Translate(this);
        }

        public Translate(String parsableString) {

            initParsable(parsableString);

        }

        @Override
        public void initParsable(String parsableString) {

            // Only parentheses are removed, so "(1.5, 2, 0)" gives x=1.5, y=2, z=0, because
            // Double.parseDouble trims the spaces; fewer than three comma parts throws
            // ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and
            // parts past the third are ignored.
            String string = parsableString.replace("(", "");
            string = string.replace(")", "");

            String[] strings = string.split(",");

            x = Double.parseDouble(strings[0]);
            y = Double.parseDouble(strings[1]);
            z = Double.parseDouble(strings[2]);

        }

        @Override
        public String toParsableString() {
            // Locale.US keeps '.' as the decimal mark so initParsable can read the text back; %f
            // rounds to six decimals, so 0.1234567 comes back as 0.123457.
            return String.format(Locale.US, "(%f,%f,%f)",
                    x, y, z);
        }

    }

    // Scale Init

    public static class Scale implements Cloneable, ParsableInitString, ParsableToString {

        /**
         * Per-axis factors that the matrix builders multiply by the matching baseScale factor, so
         * 1 leaves an axis unchanged.
         */
        public double sx;
        public double sy;
        public double sz;

        public Scale(double sx, double sy, double sz) {

            this.sx = sx;
            this.sy = sy;
            this.sz = sz;

        }


        public Scale(Scale scale) {

            this.sx = scale.sx;
            this.sy = scale.sy;
            this.sz = scale.sz;

        }

        static Scale identity() {
            return new Scale(1, 1, 1);
        }

        @Override
        public Scale clone() throws CloneNotSupportedException {
            return new Scale(this);
        }

        public Scale(String parsableString) {

            initParsable(parsableString);

        }

        @Override
        public void initParsable(String parsableString) {

            // Same format as Translate: "(sx,sy,sz)", with exactly three numbers read and any
            // further parts ignored.
            String string = parsableString.replace("(", "");
            string = string.replace(")", "");

            String[] strings = string.split(",");

            sx = Double.parseDouble(strings[0]);
            sy = Double.parseDouble(strings[1]);
            sz = Double.parseDouble(strings[2]);

        }

        @Override
        public String toParsableString() {
            return String.format(Locale.US, "(%f,%f,%f)",
                    sx, sy, sz);
        }

        @Override
        public String toString() {
            return "Scale{" +
                    "sx=" + sx +
                    ", sy=" + sy +
                    ", sz=" + sz +
                    '}';
        }

    }

    // Angle Init

    public static class Angle implements Cloneable, ParsableInitString, ParsableToString {

        /**
         * a is the rotation in radians, as getDegree and the matrix builders convert it with
         * 180/π; x, y and z are the axis handed to the RenderScript rotate calls.
         */
        public double a;
        public double x;
        public double y;
        public double z;

        public Angle(double a, double x, double y, double z) {

            this.a = a;
            this.x = x;
            this.y = y;
            this.z = z;

        }

        public Angle(Angle angle) {

            this.a = angle.a;
            this.x = angle.x;
            this.y = angle.y;
            this.z = angle.z;

        }

        public Angle(String parsableString) {

            initParsable(parsableString);

        }

        /**
         * Zero rotation about the z axis (0,0,1); combine compares axes, so two default angles
         * share this axis and their angles add.
         */
        static Angle identity() {
            return new Angle(0, 0, 0, 1);
        }

        @Override
        public void initParsable(String parsableString) {

            // Expects four numbers, the angle first and then the axis x, y, z, e.g.
            // "(1.570796,0,0,1)" is a quarter turn about z.
            String string = parsableString.replace("(", "");
            string = string.replace(")", "");

            String[] strings = string.split(",");

            a = Double.parseDouble(strings[0]);
            x = Double.parseDouble(strings[1]);
            y = Double.parseDouble(strings[2]);
            z = Double.parseDouble(strings[3]);

        }

        @Override
        public Angle clone() throws CloneNotSupportedException {
            return new Angle(this);
        }

        @Override
        public String toParsableString() {
            return String.format(Locale.US, "(%f,%f,%f,%f)",
                    a, x, y, z);
        }

        @Override
        public String toString() {
            return "Angle{" +

                    "a=" + a +
                    ", x=" + x +
                    ", y=" + y +
                    ", z=" + z +

                    '}';
        }

    }

    // Size Init

    public static class Size implements Cloneable, ParsableInitString, ParsableToString {

        /**
         * getRenderScriptMatrix4f() and getRenderScriptMatrix3f() multiply these by baseScale to
         * get the size the rotation is wrapped in.
         */
        public double width = 0;
        public double height = 0;

        public Size(double width, double height) {

            this.width = width;
            this.height = height;

        }

        public Size(Size size) {

            this.width = size.width;
            this.height = size.height;

        }

        static Size identity() {
            return new Size(1, 1);
        }

        public Size(String parsableString) {

            initParsable(parsableString);

        }

        @Override
        public Size clone() throws CloneNotSupportedException {
            return new Size(this);
        }

        @Override
        public String toString() {
            return "Size{" +

                    "width=" + width +
                    ", height=" + height +

                    '}';
        }

        @Override
        public void initParsable(String parsableString) {

            String string = parsableString.replace("(", "");
            string = string.replace(")", "");

            // Reads exactly two numbers, so "(1920,1080)" gives width 1920 and height 1080, while
            // a string with one number throws ArrayIndexOutOfBoundsException.
            String[] strings = string.split(",");

            width = Double.parseDouble(strings[0]);
            height = Double.parseDouble(strings[1]);

        }

        @Override
        public String toParsableString() {
            return String.format(Locale.US, "(%f,%f)",
                    width, height);
        }

    }

    // Main

    public Translate translate;
    /**
     * baseScale and scale are multiplied per axis in the matrices; baseScale also sizes the
     * natural view together with canvasSize, and getNaturalTransform3D rewrites its x and y.
     */
    public Scale baseScale;
    public Scale scale;
    public Angle angle;

    /**
     * The two constructors taking parts leave this null, as does the OptionMap constructor when
     * its key is absent; the no-argument matrix getters read it, so it must be set before they are
     * called.
     */
    public Size canvasSize;

    public Transform3D() {

        this.translate = Translate.identity();
        this.baseScale = Scale.identity();
        this.scale = Scale.identity();
        this.angle = Angle.identity();

        this.canvasSize = Size.identity();

    }

    /**
     * The given parts are stored by reference, not copied, so later changes to them show in this
     * transform.
     */
    public Transform3D(Translate translate, Scale scale, Angle angle) {

        this.translate = translate;
        this.baseScale = Scale.identity();
        this.scale = scale;
        this.angle = angle;

    }

    public Transform3D(Translate translate, Scale baseScale, Scale scale, Angle angle) {

        this.translate = translate;
        this.baseScale = baseScale;
        this.scale = scale;
        this.angle = angle;

    }

    /**
     * Deep-copies each part through its clone method, so editing the copy never alters the source;
     * getNaturalTransform3D depends on this when it rewrites baseScale.
     */
    public Transform3D(Transform3D transform3D) {

        // A null source field stays null in the copy, and the other fields are still copied.
        try {

            this.translate = transform3D.translate == null ? null : transform3D.translate.clone();
            this.baseScale = transform3D.baseScale == null ? null : transform3D.baseScale.clone();
            this.scale = transform3D.scale == null ? null : transform3D.scale.clone();
            this.angle = transform3D.angle == null ? null : transform3D.angle.clone();

            this.canvasSize = transform3D.canvasSize == null ? null : transform3D.canvasSize.clone();

        } catch (Exception e) {
            // The nested clone methods declare CloneNotSupportedException; if one did throw, the
            // fields assigned after it would stay null.
            e.printStackTrace();
        }

    }

    /**
     * Unlike the ParsableMap constructor this does not start from identity: a key that is absent
     * or maps to null leaves that field null, and a non-String value makes the cast throw
     * ClassCastException.
     */
    public Transform3D(OptionMap optionMap) {

        if (optionMap.containsKey("translate")) {

            String string = (String)optionMap.get("translate");

            if (string != null) {
                translate = new Translate(string);
            }

        }

        if (optionMap.containsKey("base-scale")) {

            String string = (String)optionMap.get("base-scale");

            if (string != null) {
                baseScale = new Scale(string);
            }

        }

        if (optionMap.containsKey("scale")) {

            String string = (String)optionMap.get("scale");

            if (string != null) {
                scale = new Scale(string);
            }

        }

        if (optionMap.containsKey("angle")) {

            String string = (String)optionMap.get("angle");

            if (string != null) {
                angle = new Angle(string);
            }

        }

        if (optionMap.containsKey("canvas-size")) {

            String string = (String)optionMap.get("canvas-size");

            if (string != null) {
                canvasSize = new Size(string);
            }

        }

    }

    // Clone

    @Override
    public Transform3D clone() {
        // Deep copy through the copy constructor, so no part is shared with this instance.
        return new Transform3D(this);
    }

    // Add

    public Transform3D combine(Transform3D transform3D) {

        // Starts from identity parts, so any component not set below, such as the angle when the
        // axes differ, keeps its identity value.
        Transform3D transform3D1 = new Transform3D();

        // Translations add and both scales multiply per axis, e.g. translate x 10 and 5 gives 15,
        // and scale sx 2 and 0.5 gives 1.
        transform3D1.translate.x = this.translate.x + transform3D.translate.x;
        transform3D1.translate.y = this.translate.y + transform3D.translate.y;
        transform3D1.translate.z = this.translate.z + transform3D.translate.z;

        transform3D1.baseScale.sx = this.baseScale.sx * transform3D.baseScale.sx;
        transform3D1.baseScale.sy = this.baseScale.sy * transform3D.baseScale.sy;
        transform3D1.baseScale.sz = this.baseScale.sz * transform3D.baseScale.sz;

        transform3D1.scale.sx = this.scale.sx * transform3D.scale.sx;
        transform3D1.scale.sy = this.scale.sy * transform3D.scale.sy;
        transform3D1.scale.sz = this.scale.sz * transform3D.scale.sz;

        // Angle

        if (this.angle.x == transform3D.angle.x && this.angle.y == transform3D.angle.y && this.angle.z == transform3D.angle.z) {

            // Angles are summed only when both axes are exactly equal, e.g. π/4 and π/4 about
            // (0,0,1) give π/2; with different axes the result keeps the identity angle, zero
            // about z.
            transform3D1.angle.a = this.angle.a + transform3D.angle.a;

            transform3D1.angle.x = this.angle.x;
            transform3D1.angle.y = this.angle.y;
            transform3D1.angle.z = this.angle.z;

        }

        // Canvas Size

        transform3D1.canvasSize.width = this.canvasSize.width;
        // Canvas size comes from this transform only; the argument's canvas size is not read.
        transform3D1.canvasSize.height = this.canvasSize.height;

        return transform3D1;

    }

    // Degree

    public double getDegree() {
        // Converts the stored radians to degrees, so π/2 gives 90.
        return angle.a * 180.0 / Math.PI;
    }

    public void setDegree(double degree) {
        // Stores degrees as radians, so 180 becomes π; the axis is left unchanged.
        angle.a = degree * Math.PI / 180.0;
    }

    public double getViewDegree() {
        // Equals 360 minus the degree value, e.g. a = π/2 gives 90 degrees and returns 270, and a
        // = 0 returns 360 rather than 0.
        return -(angle.a * 180.0 / Math.PI - 360.0);
    }

    // Scale Size

    public AGSizeF getScaleSize() {
        // Reports only the user scale: baseScale is not applied and sz is left out.
        return new AGSizeF((float)scale.sx, (float)scale.sy);
    }

    // Matrix

    public float[] getMatrix() {
        // Alias for the 4x4 form, which matrixDebugLog() uses through getMatrix.
        return getMatrix4f();
    }

    public float[] getMatrix4f() {
        return getRenderScriptMatrix4f().getArray();
    }

    public float[] getMatrix4f(AGSizeF viewSize) {
        return getRenderScriptMatrix4f(viewSize).getArray();
    }

    public float[] getMatrix3f() {
        return getRenderScriptMatrix3f().getArray();
    }

    public float[] getMatrix3f(AGSizeF viewSize) {
        return getRenderScriptMatrix3f(viewSize).getArray();
    }

    public Matrix4f getRenderScriptMatrix4f() {

        // The rotation is wrapped in the natural size, which is canvasSize scaled by baseScale on
        // x and y: a 1920 by 1080 canvas with base scale 0.5 gives 960 by 540.
        Transform3D.Size naturalSize = Size.identity();
        naturalSize.width = baseScale.sx * canvasSize.width;
        naturalSize.height = baseScale.sy * canvasSize.height;

        AGSizeF naturalSizeF = new AGSizeF((float)naturalSize.width, (float)naturalSize.height);

        return getRenderScriptMatrix4f(naturalSizeF);

    }

    public Matrix4f getRenderScriptMatrix4f(AGSizeF viewSize) {

        // Scale, rotation and translation are built as separate matrices and multiplied only at
        // the end, so the order of those final products alone decides how they compose.
        Matrix4f matrix4f = new Matrix4f();
        matrix4f.loadIdentity();

        // Scale

        Matrix4f scaleMatrix4f = new Matrix4f();
        scaleMatrix4f.loadIdentity();

        // User scale and base scale multiply per axis, e.g. sx 2 with base 0.5 gives 1 on x.
        scaleMatrix4f.scale((float) (scale.sx * baseScale.sx), (float) (scale.sy * baseScale.sy), (float) (scale.sz * baseScale.sz));

        // Angle

        double angle1 = angleToDegree(angle.a);

        // angle1 holds angle.a converted from radians to degrees, the unit Matrix4f.rotate takes.
        Matrix4f angleMatrix4f = new Matrix4f();
        angleMatrix4f.loadIdentity();

        // Reciprocals of the view size; a zero width or height makes them infinite and the
        // resulting matrix non-finite.
        float scaleHalfSpinXRatio = (float) (1.0 / viewSize.width);
        float scaleHalfSpinYRatio = (float) (1.0 / viewSize.height);

        // scale down by the view size
        angleMatrix4f.scale(scaleHalfSpinXRatio, scaleHalfSpinYRatio, 1.0f);
        // spin
        angleMatrix4f.rotate((float) angle1, (float) angle.x, (float) angle.y, (float) angle.z);
        // scale back up to the view size
        angleMatrix4f.scale(viewSize.width, viewSize.height, 1.0f);

        // Translate

        Matrix4f translateMatrix4f = new Matrix4f();
        translateMatrix4f.loadIdentity();

        translateMatrix4f.translate((float) translate.x, (float) translate.y, (float) translate.z);

        // Add Matrix

        Matrix4f scaleAngleMatrix4f = new Matrix4f();
        // Each RenderScript scale and rotate call multiplies the existing matrix on the right, so
        // the angle matrix is S(1/w,1/h)·R·S(w,h); for a rotation about z with w equal to h the
        // two scales cancel, leaving R alone.
        scaleAngleMatrix4f.loadMultiply(scaleMatrix4f, angleMatrix4f);

        // Translation is the left factor, so for column vectors it applies after scaling and
        // rotation and is not itself scaled.
        matrix4f.loadMultiply(translateMatrix4f, scaleAngleMatrix4f);

        return matrix4f;

    }

    public Matrix3f getRenderScriptMatrix3f() {

        // Same natural size as the 4x4 path: canvasSize times baseScale on x and y.
        Transform3D.Size naturalSize = Size.identity();
        naturalSize.width = baseScale.sx * canvasSize.width;
        naturalSize.height = baseScale.sy * canvasSize.height;

        AGSizeF naturalSizeF = new AGSizeF((float)naturalSize.width, (float)naturalSize.height);

        return getRenderScriptMatrix3f(naturalSizeF);

    }

    public Matrix3f getRenderScriptMatrix3f(AGSizeF viewSize) {

        Matrix3f matrix3f = new Matrix3f();
        matrix3f.loadIdentity();

        // Scale

        Matrix3f scaleMatrix3f = new Matrix3f();
        scaleMatrix3f.loadIdentity();

        // Uses the same per-axis factors as the 4x4 form, including sz on the third axis.
        scaleMatrix3f.scale((float) (scale.sx * baseScale.sx), (float) (scale.sy * baseScale.sy), (float) (scale.sz * baseScale.sz));

        // Angle

        double angle1 = angleToDegree(angle.a);

        Matrix3f angleMatrix3f = new Matrix3f();
        angleMatrix3f.loadIdentity();

        // Float division; as in the 4x4 form, a zero width or height gives infinite ratios.
        float scaleHalfSpinXRatio = 1f / viewSize.width;
        float scaleHalfSpinYRatio = 1f / viewSize.height;

        // scale down by the view size
        angleMatrix3f.scale(scaleHalfSpinXRatio, scaleHalfSpinYRatio, 1.0f);
        // spin
        angleMatrix3f.rotate((float) angle1, (float) angle.x, (float) angle.y, (float) angle.z);
        // scale back up to the view size
        angleMatrix3f.scale(viewSize.width, viewSize.height, 1.0f);

        // Translate

        Matrix3f translateMatrix3f = new Matrix3f();
        translateMatrix3f.loadIdentity();

        // Matrix3f.translate takes only x and y, so translate.z has no effect on the 3x3 matrix.
        translateMatrix3f.translate((float) translate.x, (float) translate.y);

        // Add Matrix

        Matrix3f scaleAngleMatrix3f = new Matrix3f();
        scaleAngleMatrix3f.loadMultiply(scaleMatrix3f, angleMatrix3f);

        // Same composition as the 4x4 form: translation × (scale × wrapped rotation).
        matrix3f.loadMultiply(translateMatrix3f, scaleAngleMatrix3f);

        return matrix3f;

    }

    /**
     * Returns a deep copy whose baseScale x and y come from calculateNaturalBaseScale and whose
     * canvas size is viewSize; sz, translate, scale and angle carry over, and this instance is not
     * modified because the copy owns its own Scale.
     */
    public Transform3D getNaturalTransform3D(AGSize viewSize, AGSizeF newViewSize) {

        Transform3D naturalTransform3D = new Transform3D(this);

        AGSizeF naturalBaseScale = calculateNaturalBaseScale(viewSize, newViewSize);
        Scale baseScale = naturalTransform3D.baseScale;
        baseScale.sx = naturalBaseScale.width;
        baseScale.sy = naturalBaseScale.height;
        naturalTransform3D.baseScale = baseScale;
        naturalTransform3D.canvasSize = new Size(viewSize.width, viewSize.height);

        return naturalTransform3D;

    }

    private AGSizeF calculateNaturalBaseScale(AGSize viewSize, AGSizeF newViewSize) {

        // The reference size is what GlobalFeature gives for the view's aspect ratio at HD
        // quality, and the base scale is newViewSize divided by it per axis, e.g. a 640-wide new
        // view against a 1280-wide reference gives sx 0.5.
        AGSize viewInitSize = GlobalFeature.getQualityVideoSize(new AGRatio(viewSize.width, viewSize.height), GlobalFeature.Quality.HD);
        return new AGSizeF(newViewSize.width / viewInitSize.width, newViewSize.height / viewInitSize.height);

    }

    // Point

    public void mapPoints(float[] points) {

        // Copies a matrix into the start of the array: 16 or more entries receive the 4x4 matrix,
        // 9 to 15 receive the 3x3 matrix, and shorter arrays are left unchanged.
        if (points.length >= 16) {

            float[] matrix = getMatrix4f();

            for (int i = 0; i < 16; i++) {
                points[i] = matrix[i];
            }

        } else if (points.length >= 9) {

            float[] matrix = getMatrix3f();

            for (int i = 0; i < 9; i++) {
                points[i] = matrix[i];
            }

        }

    }

    // Log

    public void debugLog() {

        // Calls toParsableString on all five parts, so each must be non-null.
        Log.logInfo(

                "Translate: " + translate.toParsableString() +
                "\nBaseScale: " + baseScale.toParsableString() +
                "\nScale: " + scale.toParsableString() +
                "\nAngle: " + angle.toParsableString() +
                "\nCanvasSize: " + canvasSize.toParsableString()

        );

    }

    public void matrixDebugLog() {
        matrixDebugLog(getMatrix());
    }

    /**
     * Reads indices 0 to 15, so an array shorter than 16, such as a 3x3 from getMatrix3f, throws
     * ArrayIndexOutOfBoundsException; values print four per line in array order.
     */
    public static void matrixDebugLog(float[] matrix) {

        String a = String.format("(%f, %f, %f, %f)", matrix[0], matrix[1], matrix[2], matrix[3]);
        String b = String.format("(%f, %f, %f, %f)", matrix[4], matrix[5], matrix[6], matrix[7]);
        String c = String.format("(%f, %f, %f, %f)", matrix[8], matrix[9], matrix[10], matrix[11]);
        String d = String.format("(%f, %f, %f, %f)", matrix[12], matrix[13], matrix[14], matrix[15]);

        Log.logInfo("====== DBUG MATRIX ==== SIZE: " + matrix.length);
        Log.logInfo(a + "\n" + b + "\n" + c + "\n" + d);

    }

    @Override
    public String toString() {

        // Uses the parts' toString, which prints full double precision, unlike the six decimals of
        // toParsableString.
        return "Transform3D{\n" +

                "\ttranslate=" + translate +
                ", \n\tbaseScale=" + baseScale +
                ", \n\tscale=" + scale +
                ", \n\tangle=" + angle +
                ", \n\tcanvasSize=" + canvasSize +

                "\n}";
    }

    // Parsable

    public Transform3D(ParsableMap parsableMap) {
        // Starts from identity parts, so keys missing from the map keep identity values; a present
        // key whose value is null reaches the part's parser and throws NullPointerException.
        this();
        initParsable(parsableMap);
    }

    /**
     * Starts from identity and then replaces each part found in the string, which is expected in
     * the layout toParsableString writes.
     */
    public Transform3D(String parsableString) {
        this();
        initParsable(parsableString);
    }

    @Override
    public void initParsable(ParsableMap parsableMap) {

        if (parsableMap.containsKey("translate")) {
            translate = new Translate((String)parsableMap.get("translate"));
        }

        if (parsableMap.containsKey("base-scale")) {
            baseScale = new Scale((String)parsableMap.get("base-scale"));
        }

        if (parsableMap.containsKey("scale")) {
            scale = new Scale((String)parsableMap.get("scale"));
        }

        if (parsableMap.containsKey("angle")) {
            angle = new Angle((String)parsableMap.get("angle"));
        }

        if (parsableMap.containsKey("canvas-size")) {
            canvasSize = new Size((String)parsableMap.get("canvas-size"));
        }

    }

    @Override
    public void initParsable(String parsableString) {

        String subString;

        subString = getParsableTarget(parsableString,"translate='","'");
        // An empty result means the key was not found, and the part keeps its current value.
        if (subString.length() > 0) {
            translate = new Translate(subString);
        }

        // A space is required before the key, which toParsableString provides because base-scale
        // follows translate.
        subString = getParsableTarget(parsableString," base-scale='","'");
        if (subString.length() > 0) {
            baseScale = new Scale(subString);
        }

        // The leading space keeps this key from matching inside "base-scale='", where "scale='"
        // follows a hyphen; a scale key at the very start of the string is therefore not found.
        subString = getParsableTarget(parsableString," scale='","'");
        if (subString.length() > 0) {
            scale = new Scale(subString);
        }

        subString = getParsableTarget(parsableString,"angle='","'");
        if (subString.length() > 0) {
            angle = new Angle(subString);
        }

        subString = getParsableTarget(parsableString,"canvas-size='","'");
        if (subString.length() > 0) {
            canvasSize = new Size(subString);
        }

    }

    private String getParsableTarget(String parsableString, String start, String end) {

        String subString;

        if (parsableString.contains(start)) {

            // Takes the text between the first occurrence of start and the next end after it: for
            // "translate='(1,2,3)' ...", startIndex points at "(" and endIndex at the quote after
            // ")".
            int startIndex = parsableString.indexOf(start) + start.length();
            // The search for end begins one character past the value start, so the value must be
            // at least one character long; with no closing quote indexOf returns -1 and substring
            // throws StringIndexOutOfBoundsException.
            int endIndex = parsableString.indexOf(end, startIndex + 1);

            subString = parsableString.substring(startIndex, endIndex);

        } else {
            subString = "";
        }

        return subString;

    }

    @Override
    public String toParsableString() {
        // Key order and single spaces match what initParsable(String) looks for, including the
        // space before base-scale and scale; every part must be non-null.
        return String.format("translate='%s' base-scale='%s' scale='%s' angle='%s' canvas-size='%s'",
                translate.toParsableString(), baseScale.toParsableString(), scale.toParsableString(), angle.toParsableString(), canvasSize.toParsableString());
    }

    // Utils

    /**
     * Convert angle to degree
     */
    public double angleToDegree(double angle) {
        // Treats the input as radians, so π gives 180.
        return angle * (180.0 / Math.PI);
    }

    /**
     * Convert degree to angle
     */
    public double degreeToAngle(double degree) {
        // Multiplies by π/180, so 90 gives π/2; the inverse of angleToDegree.
        return degree * (Math.PI / 180.0);
    }

}
