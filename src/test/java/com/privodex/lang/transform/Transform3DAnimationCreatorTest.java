/*
 * Checks how Transform3DAnimationCreator builds animations from descriptions. The object form
 * (enum values, an int identifier, a double opacity) and the string form give the same animation.
 * A "0" animation type gives null. A pan preset over a 1x1 canvas keeps its zoom while it crosses
 * from one margin to the other. Transform and opacity each follow their own curve.
 */
package com.privodex.lang.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.animation.Transform3DTranslateAnimation;
import com.privodex.preset.animation.AnimationPresetItem;
import com.privodex.preset.animation.AnimationPresetValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class Transform3DAnimationCreatorTest {

    @Test
    public void aTransformParsesFromAParsableMapOfItsStrings() {
        // The parenthesised, comma-separated string gives x 0.25 and y -0.5 once wrapped by
        // ParsableMap.getMap.
        Transform3D transform = new Transform3D(ParsableMap.getMap(new OptionMap("translate", "(0.25,-0.5,0)")));
        assertEquals(0.25, transform.translate.x, 1e-9);
        assertEquals(-0.5, transform.translate.y, 1e-9);
    }

    @Test
    public void descriptionsInObjectOrStringFormBuildTheSameAnimationAroundTheTransform() {
        Transform3D transform = Transform3D.identity();
        OptionMap description = new OptionMap(
                "animation-type", Transform3DAnimation.AnimationType.TO_RIGHT,
                "inout-type", Transform3DAnimation.InOutType.OUT,
                "timeRange", new TimeRange(0.0, 2.0),
                "identifier", 3,
                "origin-opacity", 0.8);

        Transform3DAnimation animation = Transform3DAnimationCreator.transform3DAnimation(transform, description);

        // TO_RIGHT gives a translate animation.
        assertTrue(animation instanceof Transform3DTranslateAnimation);
        assertEquals(3, animation.getIdentifier());
        // OUT leaves from the given transform to one canvas width to the right (the bezier curve
        // ends a hair short of 1).
        assertEquals(0.0, animation.getTransform3D(new Time(0.0)).translate.x, 1e-9);
        assertEquals(1.0, animation.getTransform3D(new Time(2.0)).translate.x, 0.01);
        // Halfway through, the opacity equals the given origin-opacity of 0.8.
        assertEquals(0.8, animation.opacityTime(new Time(1.0)), 1e-9);

        // The string form parsableDescription writes gives the same animation back.
        OptionMap strings = new OptionMap(
                "animation-type", "4", "inout-type", "1", "timeRange", new TimeRange(0.0, 2.0), "identifier", "3");
        Transform3DAnimation parsed = Transform3DAnimationCreator.transform3DAnimation(transform, strings);
        assertEquals(Transform3DAnimation.AnimationType.TO_RIGHT, parsed.getAnimationType());
        assertEquals(1.0, parsed.getTransform3D(new Time(2.0)).translate.x, 0.01);
    }

    @Test
    public void fadeInRisesToTheOriginOpacityAndNoneGivesNoAnimation() {
        // The opacity rising from 0 to the origin-opacity of 0.5 shows that this pair of codes
        // builds a fade-in.
        OptionMap description = new OptionMap(
                "animation-type", "1", "inout-type", "0", "timeRange", new TimeRange(0.0, 1.0), "origin-opacity", "0.5");
        Transform3DAnimation fade = Transform3DAnimationCreator.transform3DAnimation(Transform3D.identity(), description);
        assertEquals(0.0, fade.opacityTime(new Time(0.0)), 1e-9);
        assertEquals(0.5, fade.opacityTime(new Time(1.0)), 1e-9);

        // An animation type of "0" gives null instead of an animation, so callers must allow for
        // null.
        assertNull(Transform3DAnimationCreator.transform3DAnimation(Transform3D.identity(), new OptionMap("animation-type", "0")));
    }

    @Test
    public void aPanPresetHoldsItsZoomAndCrossesTheMarginItLeaves() {
        AnimationPresetItem right = new AnimationPresetItem(new OptionMap("name", "Right", "type", "overall", "thumb-format", "", "thumb-count", "0", "tag", ""));
        // The preset value spans 4 s over a 1x1 canvas.
        Transform3DMotion motion = Transform3DMotionCreator.transform3DMotion(AnimationPresetValue.value(right, new Time(4.0)), new AGSizeF(1.0f, 1.0f));
        // The time range is set so that times 0 and 4 are the two ends of the motion.
        motion.setTimeRange(new TimeRange(0.0, 4.0));

        Transform3D start = ((Transform3DTranslateAndScaleMotion) motion).getTransform3D(new Time(0.0));
        Transform3D end = ((Transform3DTranslateAndScaleMotion) motion).getTransform3D(new Time(4.0));
        // A 1.65 zoom overhangs the 1-wide canvas by 0.65, or 0.325 on each side, so the pan runs
        // from x -0.325 to 0.325.
        assertEquals(1.65, start.scale.sx, 1e-6);
        assertEquals(-0.325, start.translate.x, 1e-6);
        assertEquals(0.325, end.translate.x, 1e-6);
        assertEquals(0.0, end.translate.y, 1e-6);
    }

    @Test
    public void theTransformFollowsItsOwnCurveAndTheOpacityItsOwn() {
        // A linear transform curve (code 99) with a QUAD_IN opacity curve (code 3).
        Transform3DAnimation animation = new Transform3DAnimation(new OptionMap(
                "timeRange", new TimeRange(0.0, 1.0), "transform-curve", "99", "opacity-curve", "3"));
        Transform3D dest = Transform3D.identity();
        dest.translate.x = 1.0;
        // From and to transforms are set before sampling; x goes from 0 to 1.
        animation.setTransform3D(Transform3D.identity(), dest);
        animation.setOpacity(0.0, 1.0);

        // The linear curve at t 0.5 gives x 0.5, while QUAD_IN gives 0.5 squared, or 0.25, for the
        // opacity.
        assertEquals(0.5, animation.getTransform3D(new Time(0.5)).translate.x, 0.02);
        assertEquals(0.25, animation.opacityTime(new Time(0.5)), 0.02);
    }
}
