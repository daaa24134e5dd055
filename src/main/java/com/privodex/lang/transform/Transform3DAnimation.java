/*
 * Describes one timed 3D transition, built from an OptionMap or copied from another instance, and
 * evaluates it at a given time. A caller sets the start and destination Transform3D values and the
 * opacities through the setters. getTransform3D then maps the time to a 0–1 ratio over mTimeRange,
 * bends it through the transform Bezier curve and blends translate, scale and angle linearly
 * toward mDestTransform3D. opacityTime does the same for opacity with the opacity curve, and
 * returns the destination opacity once the range has ended. parsableDescription writes the type,
 * in/out, range and identifier under the same keys the constructor reads.
 */
package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGBezierRatio;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

/**
 * clone() goes through the copy constructor rather than Object.clone, so each reference field of
 * the copy is the result of that field's own clone().
 */
public class Transform3DAnimation implements Cloneable {

    /*
     * Animation Type
     */
    public static enum AnimationType {
        NONE,
        FADE,
        ZOOM_IN,
        ZOOM_OUT,
        TO_RIGHT,
        TO_LEFT,
        TO_BOTTOM,
        TO_TOP,
        SPIN_RIGHT,
        SPIN_LEFT;

        /**
         * Maps the stored integer code to a type: 1 through 9 follow declaration order after NONE,
         * and every other value, including 0 and negatives, gives NONE.
         */
        public static AnimationType fromInt(int type) {
            if (type == 1) return FADE;
            else if (type == 2) return ZOOM_IN;
            else if (type == 3) return ZOOM_OUT;
            else if (type == 4) return TO_RIGHT;
            else if (type == 5) return TO_LEFT;
            else if (type == 6) return TO_BOTTOM;
            else if (type == 7) return TO_TOP;
            else if (type == 8) return SPIN_RIGHT;
            else if (type == 9) return SPIN_LEFT;
            else return NONE;
        }

        /**
         * Inverse of fromInt, so fromInt(t.toInt()) returns t for every constant; NONE gives 0.
         */
        public int toInt() {
            if (this == FADE) return 1;
            else if (this == ZOOM_IN) return 2;
            else if (this == ZOOM_OUT) return 3;
            else if (this == TO_RIGHT) return 4;
            else if (this == TO_LEFT) return 5;
            else if (this == TO_BOTTOM) return 6;
            else if (this == TO_TOP) return 7;
            else if (this == SPIN_RIGHT) return 8;
            else if (this == SPIN_LEFT) return 9;
            else return 0;
        }
    }

    /*
     * animation In Out type
     */
    public static enum InOutType {
        IN,
        OUT;

        /**
         * Code 0 is IN and any other integer is OUT, so a toInt then fromInt round trip returns
         * the same constant for both.
         */
        public static InOutType fromInt(int type) {
            if (type == 0) return IN;
            else return OUT;
        }

        public int toInt() {
            if (this == IN) return 0;
            else return 1;
        }
    }

    /**
     * Used by the OptionMap constructor when the options do not name both curves.
     */
    public AGBezierRatio.CurveType defaultTransformCurveType() {
        return AGBezierRatio.CurveType.EASE_0;
    };
    /**
     * IN gets QUAD_OUT; anything else, including a null type, gets QUAD_IN.
     */
    public AGBezierRatio.CurveType defaultOpacityCurveType(InOutType inOutType) {
        return (inOutType == InOutType.IN) ? AGBezierRatio.CurveType.QUAD_OUT : AGBezierRatio.CurveType.QUAD_IN;
    };

    /*
     * 시작 시간과 지속 시간
     */
    protected TimeRange mTimeRange;

    /**
     * Read from the "identifier" option and written out by both description methods; no
     * calculation in this class uses it.
     */
    protected int mIdentifier;

    /**
     * Left null if the options lack "animation-type"; the copy constructor and parsableDescription
     * call toInt on it, so they need it set.
     */
    protected AnimationType mType;
    protected InOutType mInOutType;
    protected AGBezierRatio mTransformCurve;
    protected AGBezierRatio mOpacityCurve;

    /**
     * Start values for the blend, used by the one-argument evaluation methods; the two-argument
     * forms take another start in its place.
     */
    protected Transform3D mTransform3D;
    /**
     * Target of every blend: each interpolation reaches these values at weight 1.
     */
    protected Transform3D mDestTransform3D;
    protected double mOpacity;
    protected double mDestOpacity;
    /**
     * Stored, copied and written out by the description methods, but opacityTime does not read it.
     */
    protected double mOriginOpacity;

    /**
     * Options are read in a fixed order: inout-type must be parsed before the curves, because the
     * default opacity curve depends on mInOutType. Numeric options are expected as Strings and go
     * through Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    public Transform3DAnimation(OptionMap optionMap) {
        if (optionMap.containsKey("identifier")) {
            mIdentifier = Integer.parseInt((String)optionMap.get("identifier"));
        }

        // A missing timeRange option, or one that is neither a TimeRange nor a String, leaves this
        // zero range in place.
        mTimeRange = TimeRange.zero();
        if (optionMap.containsKey("timeRange")) {
            Object obj = optionMap.get("timeRange");

            if (obj instanceof TimeRange) {
                mTimeRange = (TimeRange)obj;
            }
            else if (obj instanceof String) {
                mTimeRange = new TimeRange((String)obj);
            }
        }

        if (optionMap.containsKey("animation-type")) {
            mType = AnimationType.fromInt(Integer.parseInt((String)optionMap.get("animation-type")));;
        }

        if (optionMap.containsKey("inout-type")) {
            mInOutType = InOutType.fromInt(Integer.parseInt((String)optionMap.get("inout-type")));;
        }

        // curve type 을 직접 지정한 경우
        if (optionMap.containsKey("transform-curve") && optionMap.containsKey("opacity-curve")) {
            // Both keys must be present; if only one is given, the defaults are used for both
            // curves.
            int transformCurveIndex = Integer.parseInt((String)optionMap.get("transform-curve"));
            int opacityCurveIndex = Integer.parseInt((String)optionMap.get("opacity-curve"));
            setCurveType(AGBezierRatio.CurveType.fromInt(transformCurveIndex), AGBezierRatio.CurveType.fromInt(opacityCurveIndex));
        }
        else {
            setCurveType(defaultTransformCurveType(), defaultOpacityCurveType(mInOutType));
        }
    }

    /**
     * origin must have every reference field set, since each one is cloned or converted through
     * its int code; the enum round trip yields the same constant.
     */
    public Transform3DAnimation(Transform3DAnimation origin) throws CloneNotSupportedException {
        mIdentifier = origin.mIdentifier;
        mType = AnimationType.fromInt(origin.mType.toInt());
        mInOutType = InOutType.fromInt(origin.mInOutType.toInt());

        mTransformCurve = origin.mTransformCurve.clone();
        mOpacityCurve = origin.mOpacityCurve.clone();;
        mTransform3D = origin.mTransform3D.clone();
        mDestTransform3D = origin.mDestTransform3D.clone();
        mOpacity = origin.mOpacity;
        mDestOpacity = origin.mDestOpacity;
        mOriginOpacity = origin.mOriginOpacity;
        mTimeRange = origin.mTimeRange.clone();
    }

    @Override
    public Transform3DAnimation clone() throws CloneNotSupportedException {
        // Because this builds a new Transform3DAnimation directly, a subclass calling
        // super.clone() gets a plain Transform3DAnimation, not its own type.
        return new Transform3DAnimation(this);
    }

    /*
     * Curve type 적용
     */
    public void setCurveType(AGBezierRatio.CurveType transformCurveType, AGBezierRatio.CurveType opacityCurveType) {
        // Replaces both curves together; the constructor calls it, and it can be called later to
        // change the easing.
        mTransformCurve = AGBezierRatio.curve(transformCurveType);
        mOpacityCurve = AGBezierRatio.curve(opacityCurveType);
    }

    /*
     * animation transform value 설정
     */
    public void setTransform3D(Transform3D transform3D, Transform3D destTransform3D) {
        // Both objects are stored by reference, so later changes to them change what the animation
        // computes.
        mTransform3D = transform3D;
        mDestTransform3D = destTransform3D;
    }

    /*
     * animation opacity value 설정
     */
    public void setOpacity(double opacity, double destOpacity) {
        mOpacity = opacity;
        mDestOpacity = destOpacity;
    }

    /*
     * animation origin opacity value 설정
     */
    public void setOriginOpacity(double originOpacity) {
        mOriginOpacity = originOpacity;
    }

    /*
     * 매개변수는 0.0 <= x <= 1.0
     */
    public double calculateTimeRatioCurve(double ratio) {
        // The opacity blend goes through the opacity curve. getTransform3D uses the transform curve.
        return mOpacityCurve.getRatioValue(ratio);
    }

    /*
     * transform 계산.
     *--------------------------------------------*/
    public Transform3D getTransform3D(Time time) {
        // Blends from the stored start transform mTransform3D.
        return getTransform3D(time, mTransform3D);
    }

    public Transform3D getTransform3D(Time time, Transform3D transform3D) {
        double timeRatioCurve;
        // Example: start 2 s, duration 4 s, time 3 s gives (3-2)/4 = 0.25. The next two lines
        // clamp to 0 and 1, so times outside the range hold the start or destination values.
        double timeRatio = time.subtract(mTimeRange.getStart()).getSeconds()/mTimeRange.getDuration().getSeconds();

        timeRatio = (timeRatio < 0.0)? 0.0 : timeRatio;
        timeRatio = (timeRatio > 1.0)? 1.0 : timeRatio;

        // The transform curve shapes the motion, and its value is the single blend weight for
        // translate, scale and angle.
        timeRatioCurve = mTransformCurve.getRatioValue(timeRatio);

        Transform3D.Translate interpTranslate = translateTimeRatioCurve(timeRatioCurve, transform3D);
        Transform3D.Scale interpScale = scaleTimeRatioCurve(timeRatioCurve, transform3D);
        Transform3D.Angle interpAngle = angleTimeRatioCurve(timeRatioCurve, transform3D);
        // A fresh Transform3D is built on each call; neither input transform is modified.
        Transform3D interpTransform = new Transform3D();
        interpTransform.translate = interpTranslate;
        interpTransform.scale = interpScale;
        interpTransform.angle = interpAngle;

        return interpTransform;
    }

    public Transform3D.Translate translateTimeRatioCurve(double timeRatioCurve) {
        return translateTimeRatioCurve(timeRatioCurve, mTransform3D);
    }

    /**
     * Linear blend from transform3D toward mDestTransform3D: weight 0 gives the start and 1 gives
     * the destination. For x from 0 to 100 at weight 0.5, x = 0*0.5 + 100*0.5 = 50. Nothing here
     * clamps the weight, so values outside 0..1 extrapolate.
     */
    public Transform3D.Translate translateTimeRatioCurve(double timeRatioCurve, Transform3D transform3D) {
        Transform3D.Translate resultTranslate = Transform3D.Translate.identity();
        Transform3D.Translate from = transform3D.translate;
        Transform3D.Translate to = mDestTransform3D.translate;

        resultTranslate.x = from.x * (1 - timeRatioCurve) + to.x * timeRatioCurve;
        resultTranslate.y = from.y * (1 - timeRatioCurve) + to.y * timeRatioCurve;
        resultTranslate.z = from.z * (1 - timeRatioCurve) + to.z * timeRatioCurve;

        return resultTranslate;
    }

    public Transform3D.Scale scaleTimeRatioCurve(double timeRatioCurve) {
        return scaleTimeRatioCurve(timeRatioCurve, mTransform3D);
    }

    /**
     * Same per-axis blend as translation, applied to sx, sy and sz.
     */
    public Transform3D.Scale scaleTimeRatioCurve(double timeRatioCurve, Transform3D transform3D) {
        Transform3D.Scale resultScale = Transform3D.Scale.identity();
        Transform3D.Scale from = transform3D.scale;
        Transform3D.Scale to = mDestTransform3D.scale;

        resultScale.sx = from.sx * (1 - timeRatioCurve) + to.sx * timeRatioCurve;
        resultScale.sy = from.sy * (1 - timeRatioCurve) + to.sy * timeRatioCurve;
        resultScale.sz = from.sz * (1 - timeRatioCurve) + to.sz * timeRatioCurve;

        return resultScale;
    }

    public Transform3D.Angle angleTimeRatioCurve(double timeRatioCurve) {
        return angleTimeRatioCurve(timeRatioCurve, mTransform3D);
    }

    /**
     * Blends a, x, y and z independently as plain numbers; the axis is not normalised and the
     * angle is not wrapped.
     */
    public Transform3D.Angle angleTimeRatioCurve(double timeRatioCurve, Transform3D transform3D) {
        Transform3D.Angle resultAngle = Transform3D.Angle.identity();
        Transform3D.Angle from = transform3D.angle;
        Transform3D.Angle to = mDestTransform3D.angle;

        resultAngle.a = from.a * (1 - timeRatioCurve) + to.a * timeRatioCurve;
        resultAngle.x = from.x * (1 - timeRatioCurve) + to.x * timeRatioCurve;
        resultAngle.y = from.y * (1 - timeRatioCurve) + to.y * timeRatioCurve;
        resultAngle.z = from.z * (1 - timeRatioCurve) + to.z * timeRatioCurve;

        return resultAngle;
    }

    /**
     * animation opacity 적용.
     */
    public double opacityTime(Time time) {
        // Uses the animation's own range, with mOpacity as the start opacity.
        return opacityTime(time, mTimeRange, mOpacity);
    }

    /**
     * range and opacity stand in for the stored range and start opacity, but the target is always
     * mDestOpacity and the curve is always the opacity curve.
     */
    public double opacityTime(Time time, TimeRange range, double opacity) {
        // 현재 ratio 값을 구한 후, 보정하고 값을 반환받음
        double ratio = (Time.secondsFrom(time.subtract(range.getStart()).getValue()))/Time.secondsFrom(range.getDuration().getValue());

        // 값 보정
        ratio = (ratio < 0.0)? 0.0 : ratio;

        // 맨 마지막 순간에는, 보간 효과 없어도 그 자체 destOpacity 반환
        if (ratio >= 1.0) {
            return mDestOpacity;
        }

        // ratio 가 1 에 가까워질 수록, destOpacity 값에 더 가까운 opacity 반환한다.
        double timeRatioCurve = calculateTimeRatioCurve(ratio);
        // Example: opacity 0, mDestOpacity 1, and a ratio whose curve value is c gives 0*(1-c) +
        // 1*c = c.
        return opacity * (1 - timeRatioCurve) + mDestOpacity * timeRatioCurve;
    }

    public TimeRange getTimeRange() {
        return mTimeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        mTimeRange = timeRange;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public int getIdentifier() {
        return mIdentifier;
    }



    /*
     * IN 이면 range 의 시작부터, OUT 이면 range 의 끝에서 transitionTime 만큼 앞선 시점부터의 구간을 만든다.
     */
    public static TimeRange getTransformAnimationTimeRange(TimeRange range, Time transitionTime, Transform3DAnimation.InOutType inOutType) {
        Time.zero();
        // Example: for a range of 0–10 s and transitionTime 2 s, IN gives a range starting at 0
        // and OUT one starting at 10-2 = 8; both last transitionTime.
        Time start = (inOutType == Transform3DAnimation.InOutType.IN)? range.getStart() : range.getEnd().subtract(transitionTime);
        return new TimeRange(start, transitionTime);
    }

    public AnimationType getAnimationType() {
        return mType;
    }

    public InOutType getInOutType() {
        return mInOutType;
    }

    /**
     * Builds space-separated key='value' pairs, writing the enums as their int codes; mType and
     * mInOutType must be non-null.
     */
    public String parsableDescription() {
        String description = "";
        description += "animation-type='" + mType.toInt() + "' ";
        description += "inout-type='" + mInOutType.toInt() + "' ";
        description += "timeRange='" + mTimeRange.toParsableString() + "' ";
        description += "identifier='" + mIdentifier + "' ";
        description += "origin-opacity='" + mOriginOpacity + "' ";
        return description;
    }

    /**
     * Unlike parsableDescription, this stores the enum constants, the TimeRange object and a boxed
     * int rather than strings.
     */
    public OptionMap descriptionOptionMap() {
        OptionMap definition = new OptionMap();
        definition.put("animation-type", mType);
        definition.put("inout-type", mInOutType);
        definition.put("timeRange", mTimeRange);
        definition.put("identifier", mIdentifier);
        definition.put("origin-opacity", mOriginOpacity);

        return definition;
    }



    /**
     * Returns the given transform unchanged; inOutType is not read here.
     */
    public Transform3D getAnimationTransform(Transform3D originalTransform3D, Transform3DAnimation.InOutType inOutType) {
        return originalTransform3D;
    }
}
