/*
 * Works out animation timing for a render target type. A Calculator gives natural front and back
 * durations for a target, scales them by a playback speed, and adds fixed end-offset and last
 * durations. Subclasses change the timing by overriding the one-argument duration getters or the
 * speed magnification. createCalculator resolves a class, calls its static no-argument
 * createClassCalculator, and falls back to a default Calculator when that fails.
 */
package com.privodex.gl.render;

import com.privodex.lang.time.Time;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GLRenderAnimatorDuration {

    public static class Calculator<T> {
        public double getNaturalSpeed(double speed) {
            // Pulls the speed toward 1 by the magnification: magnification 1 returns speed
            // unchanged, 0.5 with speed 3 gives 1 + 2 * 0.5 = 2, and 0 always gives 1.
            return 1 + (speed - 1) * getNaturalSpeedMagnification();
        }

        public Time getNaturalFrontDuration(T target, double speed) {
            // With magnification 1, getNaturalSpeed(speed) equals speed, so both branches agree;
            // either way the duration is divided by the speed, e.g. 1 s at speed 2 becomes 0.5 s.
            if (getNaturalSpeedMagnification() == 1) {

                // Slow down or speed up.
                return getNaturalFrontDuration(target).multiply(1.0 / speed);
            } else {

                // Slow down or speed up by the magnified speed.
                return getNaturalFrontDuration(target).multiply(1.0 / getNaturalSpeed(speed));
            }
        }

        public Time getNaturalFrontDuration(T target) {
            return Time.valueOf(1.0);
        }

        public Time getNaturalBackDuration(T target, double speed) {
            if (getNaturalSpeedMagnification() == 1) {

                // Slow down or speed up.
                return getNaturalBackDuration(target).multiply(1.0 / speed);
            } else {

                // Slow down or speed up by the magnified speed.
                return getNaturalBackDuration(target).multiply(1.0 / getNaturalSpeed(speed));
            }
        }

        public Time getNaturalBackDuration(T target) {
            return Time.valueOf(1.0);
        }

        public Time getEndOffsetTime() {
            return Time.valueOf(0.06666666666666667);
        }

        public Time getLastDuration() {
            return Time.valueOf(0.3);
        }

        public double getNaturalSpeedMagnification() {
            return 1;
        }
    }

    public static Calculator createCalculator(String className) {
        try {

            return createCalculator(Class.forName(className));
        } catch (ClassNotFoundException e) {

            // An unknown class name gets the default calculator, with 1-second front and back
            // durations.
            return new Calculator();
        }
    }

    public static Calculator createCalculator(Class clazz) {
        try {
            // getDeclaredMethod finds only a method declared on clazz itself, not an inherited
            // one, and invoke(null) needs it to be static with no parameters.
            Method method = clazz.getDeclaredMethod("createClassCalculator");
            Object object = method.invoke(null);

            // A null result or any non-Calculator result falls through to the default calculator.
            if (object instanceof Calculator) return (Calculator) object;
        } catch(NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
        }

        return new Calculator();
    }
}
