/*
 * Builds a letter render animator from a class name by reflection and supplies the default speed
 * bounds: base 0, range -1 to 1.
 */
package com.privodex.function.letter;

import com.privodex.gl.GLContext;
import com.privodex.gl.render.letter.GLRenderLetterAnimator;

import java.lang.reflect.Constructor;

public class LetterTextAnimator {

    public static GLRenderLetterAnimator getAnimator(String animatorName, GLContext glContext) {

        if(animatorName == null) {
            return null;
        }

        GLRenderLetterAnimator animator = null;

        try {
            // The name must be a fully qualified class name with a public constructor taking a
            // GLContext.
            Class<?> animatorClass = Class.forName(animatorName);

            Class[] argTypes = {GLContext.class};
            Constructor constructor = animatorClass.getConstructor(argTypes);
            // A missing class, missing constructor, failing constructor or a class that is not a
            // GLRenderLetterAnimator all end in the empty catch, so the method returns null, just
            // as it does for a null name.
            animator = (GLRenderLetterAnimator) constructor.newInstance(glContext);
        }
        catch(Exception e) {

        }

        return animator;
    }

    // MARK: - Default Animator

    public static float defaultAnimatorSpeedBase() {
        return 0f;
    }

    public static float defaultAnimatorSpeedMinimum() {
        return -1f;
    }

    public static float defaultAnimatorSpeedMaximum() {
        return 1f;
    }

}
