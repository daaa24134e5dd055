package com.privodex.lang.transform;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.preset.animation.AnimationPresetValue;

/**
 * Builds the canvas motion an animation preset names. The preset's base scale
 * (AnimationPresetItem.Type.asBaseScale) is the zoom: "Zoom In" goes from 1 to the "Zoom Out"
 * scale, "Zoom Out" back; the pans and diagonals hold their zoom and move across the margin the
 * zoom leaves, (scale - 1) / 2 of the canvas on each side. Translate y grows downward.
 */
public class Transform3DMotionCreator {

    /**
     * A null item or "None" gives the identity motion.
     */
    public static Transform3DMotion transform3DMotion(AnimationPresetValue value, AGSizeF canvasSize) {

        AnimationPresetItem item = value.getItem();

        if (item == null || item.isNone()) {
            return new Transform3DMotion(canvasSize);
        }

        String name = item.getName();
        double scale = AnimationPresetItem.Type.asBaseScale(name);
        float margin = (float) ((scale - 1.0) / 2.0);

        Transform3DTranslateAndScaleMotion.MotionValue start;
        Transform3DTranslateAndScaleMotion.MotionValue end;

        if (name.equalsIgnoreCase("Zoom In")) {
            start = new Transform3DTranslateAndScaleMotion.MotionValue(1.0);
            end = new Transform3DTranslateAndScaleMotion.MotionValue(AnimationPresetItem.Type.asBaseScale("Zoom Out"));
        } else if (name.equalsIgnoreCase("Zoom Out")) {
            start = new Transform3DTranslateAndScaleMotion.MotionValue(scale);
            end = new Transform3DTranslateAndScaleMotion.MotionValue(1.0);
        } else {
            // Direction of the move as signs of x and y.
            int dx = 0;
            int dy = 0;
            if (name.equalsIgnoreCase("Right")) { dx = 1; }
            else if (name.equalsIgnoreCase("Left")) { dx = -1; }
            else if (name.equalsIgnoreCase("Down")) { dy = 1; }
            else if (name.equalsIgnoreCase("Up")) { dy = -1; }
            else if (name.equalsIgnoreCase("Top Right") || name.equalsIgnoreCase("Diagonal C")) { dx = 1; dy = -1; }
            else if (name.equalsIgnoreCase("Bottom Left") || name.equalsIgnoreCase("Diagonal B")) { dx = -1; dy = 1; }
            else if (name.equalsIgnoreCase("Bottom Right") || name.equalsIgnoreCase("Diagonal A")) { dx = 1; dy = 1; }
            else if (name.equalsIgnoreCase("Top Left") || name.equalsIgnoreCase("Diagonal D")) { dx = -1; dy = -1; }

            start = new Transform3DTranslateAndScaleMotion.MotionValue(scale, new AGPointF(-dx * margin, -dy * margin));
            end = new Transform3DTranslateAndScaleMotion.MotionValue(scale, new AGPointF(dx * margin, dy * margin));
        }

        Transform3DMotion motion = new Transform3DTranslateAndScaleMotion(start, end, canvasSize);

        switch (item.getType()) {
            case IN:
                motion.mOperationType = Transform3DMotion.OperationType.IN;
                break;
            case OUT:
                motion.mOperationType = Transform3DMotion.OperationType.OUT;
                break;
            default:
                motion.mOperationType = Transform3DMotion.OperationType.OVER_ALL;
                break;
        }
        motion.setDuration(value.getDuration());

        return motion;
    }
}
