/*
 * Turns a description map into a configured animation in a fixed order. It first converts the
 * values to strings, then picks the class by animation-type and applies an optional detail type.
 * Only after that does it take the off-screen transform for the in/out direction and set the start
 * and end transforms and the opacity pair.
 */
package com.privodex.lang.transform;

import com.privodex.lang.OptionMap;
import com.privodex.lang.transform.animation.Transform3DScaleAnimation;
import com.privodex.lang.transform.animation.Transform3DSpinAnimation;
import com.privodex.lang.transform.animation.Transform3DTranslateAnimation;

import java.util.Map;

/**
 * Builds the animation a description names (the keys of parsableDescription, as strings, or of
 * descriptionOptionMap, as objects) around a transform: IN runs from the animation's off-screen
 * transform to the given one, OUT from the given one to the off-screen one. FADE runs opacity
 * from 0 to origin-opacity (IN) or back (OUT); the other types keep origin-opacity.
 */
public class Transform3DAnimationCreator {

    /**
     * Used when the description has no origin-opacity key.
     */
    private static final double DEFAULT_ORIGIN_OPACITY = 1.0;

    /**
     * Returns null when the description names no animation type, or NONE.
     */
    public static Transform3DAnimation transform3DAnimation(Transform3D transform3D, OptionMap description) {

        OptionMap options = parsableOptions(description);

        // A missing type returns null before any parsing. A present value must be a numeric
        // string, or the cast or Integer.parseInt throws.
        if (!options.containsKey("animation-type")) {
            return null;
        }

        Transform3DAnimation.AnimationType type = Transform3DAnimation.AnimationType.fromInt(Integer.parseInt((String) options.get("animation-type")));

        Transform3DAnimation animation;
        switch (type) {
            case FADE:
                animation = new Transform3DAnimation(options);
                break;
            case ZOOM_IN:
            case ZOOM_OUT:
                animation = new Transform3DScaleAnimation(options);
                break;
            case TO_RIGHT:
            case TO_LEFT:
            case TO_BOTTOM:
            case TO_TOP:
                animation = new Transform3DTranslateAnimation(options);
                break;
            case SPIN_RIGHT:
            case SPIN_LEFT:
                animation = new Transform3DSpinAnimation(options);
                break;
            // NONE and any type not listed above end here and give null.
            default:
                return null;
        }

        // The detail type is set before getAnimationTransform runs below, so the off-screen
        // transform reflects it. A FADE animation is a plain Transform3DAnimation, matches none of
        // the checks, and ignores the detail type.
        if (options.containsKey("animation-detail-type")) {
            int detailType = Integer.parseInt((String) options.get("animation-detail-type"));
            if (animation instanceof Transform3DScaleAnimation) {
                ((Transform3DScaleAnimation) animation).setAnimationDetailType(detailType);
            } else if (animation instanceof Transform3DTranslateAnimation) {
                ((Transform3DTranslateAnimation) animation).setAnimationDetailType(detailType);
            } else if (animation instanceof Transform3DSpinAnimation) {
                ((Transform3DSpinAnimation) animation).setAnimationDetailType(detailType);
            }
        }

        // The direction comes from what the constructor read from the options; a null direction is
        // treated as IN.
        Transform3DAnimation.InOutType inOutType = animation.getInOutType();
        if (inOutType == null) {
            inOutType = Transform3DAnimation.InOutType.IN;
        }

        // Transform
        Transform3D animationTransform = animation.getAnimationTransform(transform3D, inOutType);
        if (inOutType == Transform3DAnimation.InOutType.IN) {
            animation.setTransform3D(animationTransform, transform3D);
        } else {
            animation.setTransform3D(transform3D, animationTransform);
        }

        // Opacity
        double originOpacity = options.containsKey("origin-opacity") ? Double.parseDouble((String) options.get("origin-opacity")) : DEFAULT_ORIGIN_OPACITY;
        // Example: with origin-opacity 0.8, FADE OUT runs opacity 0.8 to 0.0, while ZOOM_IN stays
        // at 0.8 to 0.8.
        animation.setOriginOpacity(originOpacity);
        if (type == Transform3DAnimation.AnimationType.FADE) {
            if (inOutType == Transform3DAnimation.InOutType.IN) {
                animation.setOpacity(0.0, originOpacity);
            } else {
                animation.setOpacity(originOpacity, 0.0);
            }
        } else {
            animation.setOpacity(originOpacity, originOpacity);
        }

        return animation;
    }

    /**
     * The animation constructors read numbers as strings, so enum and number values become the
     * strings parsableDescription writes. A TimeRange is kept as it is.
     */
    private static OptionMap parsableOptions(OptionMap description) {
        // The result is a new map, so the caller's description is not altered. Strings and other
        // values that are neither these enums nor Numbers pass through unchanged.
        OptionMap options = new OptionMap();

        for (Map.Entry<String, Object> entry : description.entrySet()) {
            Object value = entry.getValue();

            if (value instanceof Transform3DAnimation.AnimationType) {
                value = String.valueOf(((Transform3DAnimation.AnimationType) value).toInt());
            } else if (value instanceof Transform3DAnimation.InOutType) {
                value = String.valueOf(((Transform3DAnimation.InOutType) value).toInt());
            } else if (value instanceof Transform3DScaleAnimation.ScaleType) {
                value = String.valueOf(((Transform3DScaleAnimation.ScaleType) value).toInt());
            } else if (value instanceof Transform3DTranslateAnimation.TranslateType) {
                value = String.valueOf(((Transform3DTranslateAnimation.TranslateType) value).toInt());
            } else if (value instanceof Transform3DSpinAnimation.SpinType) {
                value = String.valueOf(((Transform3DSpinAnimation.SpinType) value).toInt());
            } else if (value instanceof Number) {
                value = String.valueOf(value);
            }

            options.put(entry.getKey(), value);
        }

        return options;
    }
}
