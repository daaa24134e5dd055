/*
 * Builds property holders and object animators for views and runs them on one view or on several
 * views at once, reporting the end through a callback and an optional runnable. Two static fields
 * hold the current ease and curve types, and every animator made here reads them when it is built.
 * Later changes to those fields therefore reach only animators built afterwards. The caller's
 * callback fills an empty list of holders, or of view holders and extra animators. The animator or
 * set is built from that list, given its duration and delay, and started. A listener that notes
 * any cancel then reports completion first to the callback and then to the runnable.
 */
package com.privodex;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Property-animator helper. Durations and delays are seconds when given as float and
 * milliseconds when given as long, as in GlobalThread.runAsync. Every animator made here gets
 * the current interpolator (setCurrentEaseType / setCurrentCurveType), which stays set until it
 * is changed again.
 */
public class GlobalAnimator {

    // MARK: Nested types
    public enum Property {
        /**
         * Each constant wraps the matching float property of View, so getPropertyHolder can build
         * a typed holder without naming the property as a string.
         */
        ALPHA(View.ALPHA),
        SCALE_X(View.SCALE_X),
        SCALE_Y(View.SCALE_Y),
        TRANSLATION_X(View.TRANSLATION_X),
        TRANSLATION_Y(View.TRANSLATION_Y),
        ROTATION(View.ROTATION),
        ROTATION_X(View.ROTATION_X),
        ROTATION_Y(View.ROTATION_Y);

        private final android.util.Property<View, Float> property;

        Property(android.util.Property<View, Float> property) {
            this.property = property;
        }

        public android.util.Property<View, Float> getProperty() {
            return property;
        }
    }

    /**
     * Fills the holders that animate one view. animatorCompleted gets true when the animation
     * ran to its end and false when it was cancelled.
     */
    public interface AnimatorCallback {

        /**
         * The list arrives empty, created by animateView; leaving it empty skips the animation,
         * and the end is reported at once.
         */
        void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders);

        default void animatorCompleted(boolean finished) {}
    }

    /**
     * Fills the views to animate together; animators added to the second list play along with
     * them. animatorsCompleted gets true when the set was cancelled before its end.
     */
    public interface AnimatorsCallback {

        /**
         * Both lists arrive empty. The set's duration is applied to every animator added here,
         * replacing its own, while its own interpolator is kept.
         */
        void animatorsAnimateView(List<ViewValuesHolder> viewValuesHolders, List<Animator> animators);

        default void animatorsCompleted(boolean forced) {}
    }

    /**
     * One view with the holders that animate it.
     */
    public static class ViewValuesHolder {

        public final View view;
        public final List<PropertyValuesHolder> holders;

        public ViewValuesHolder(View view, List<PropertyValuesHolder> holders) {
            this.view = view;
            this.holders = holders;
        }

        /**
         * The varargs are copied into a new ArrayList, so holders can still be added to the
         * result.
         */
        public static ViewValuesHolder get(View view, PropertyValuesHolder... holders) {
            return new ViewValuesHolder(view, new ArrayList<>(Arrays.asList(holders)));
        }

        /**
         * A new animator is made on each call with no interpolator; animateViews sets the current
         * one after calling this.
         */
        public ObjectAnimator getAnimator() {
            return ObjectAnimator.ofPropertyValuesHolder(view, holders.toArray(new PropertyValuesHolder[0]));
        }
    }

    /**
     * Animator listener that reports the end as onAnimationCompleted, whether the animator ran to
     * its end or was cancelled (a cancel is followed by onAnimationEnd).
     */
    public static abstract class AnimationListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {}

        public void onAnimationCompleted(Animator animator) {}

        @Override
        public void onAnimationEnd(Animator animator) {
            // On a cancel the platform calls onAnimationCancel before onAnimationEnd, so a
            // subclass that records the cancel already knows about it when onAnimationCompleted
            // runs.
            onAnimationCompleted(animator);
        }

        @Override
        public void onAnimationCancel(Animator animator) {}

        @Override
        public void onAnimationRepeat(Animator animator) {}
    }

    /**
     * Easing curves: EaseIn starts slow, EaseOut ends slow, EaseInOut does both, None is linear.
     */
    public static class Interpolator {

        public enum EaseType {
            None,
            EaseIn,
            EaseOut,
            EaseInOut,
        }

        public enum CurveType {
            Linear,
            Sine,
            Quad,
            Cubic,
        }

        /**
         * The two types are captured when this is called, so the returned interpolator keeps its
         * shape even if the current types change later.
         */
        public static android.view.animation.Interpolator get(final EaseType easeType, final CurveType curveType) {

            return new android.view.animation.Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    switch (easeType) {
                        case EaseIn:    return curve(curveType, t);
                        // The ease-in curve mirrored in both axes; for Quad at t = 0.5 this gives
                        // 1 - 0.25 = 0.75, ahead of linear.
                        case EaseOut:   return 1.0f - curve(curveType, 1.0f - t);
                        // Each half uses the curve squeezed into half the time and half the range.
                        // For Cubic at t = 0.25, curve(0.5) = 0.125, halved to 0.0625; at t =
                        // 0.75, 1 - 0.0625 = 0.9375; both halves meet at 0.5.
                        case EaseInOut: return (t < 0.5f) ? curve(curveType, t * 2.0f) * 0.5f : 1.0f - curve(curveType, (1.0f - t) * 2.0f) * 0.5f;
                        default:        return t;
                    }
                }
            };
        }

        // The ease-in form of each curve, 0 at 0 and 1 at 1.
        private static float curve(CurveType curveType, float t) {
            switch (curveType) {
                // A quarter cosine; at t = 0.5 it gives 1 - cos(π/4) ≈ 0.293.
                case Sine:  return (float) (1.0 - Math.cos(t * Math.PI / 2.0));
                case Quad:  return t * t;
                case Cubic: return t * t * t;
                default:    return t;
            }
        }
    }

    // MARK: Static variable
    private static Interpolator.EaseType staticEaseType = Interpolator.EaseType.EaseInOut;
    /**
     * The defaults give an EaseInOut cubic curve. These fields are read on every
     * getCurrentInterpolator call and are shared by all callers.
     */
    private static Interpolator.CurveType staticCurveType = Interpolator.CurveType.Cubic;

    // MARK: - Interpolator
    public static void setCurrentEaseType(Interpolator.EaseType easeType) {
        staticEaseType = easeType;
    }

    public static void setCurrentCurveType(Interpolator.CurveType curveType) {
        staticCurveType = curveType;
    }

    /**
     * A new interpolator is built on each call from the types current at that moment.
     */
    public static android.view.animation.Interpolator getCurrentInterpolator() {
        return Interpolator.get(staticEaseType, staticCurveType);
    }

    /**
     * Applies a curve to one animator only and leaves the static current types as they are; the
     * animator is returned for chaining.
     */
    public static <T extends Animator> T setAnimatorInterpolator(T animator, Interpolator.EaseType easeType, Interpolator.CurveType curveType) {
        animator.setInterpolator(Interpolator.get(easeType, curveType));
        return animator;
    }

    // MARK: - Holders
    public static PropertyValuesHolder getPropertyHolder(Property property, float... values) {
        // With one value the animator starts from the property's current value when it starts;
        // with several values it runs through them in order.
        return PropertyValuesHolder.ofFloat(property.getProperty(), values);
    }

    public static PropertyValuesHolder getAlphaHolder(float... values) {
        return getPropertyHolder(Property.ALPHA, values);
    }

    public static PropertyValuesHolder getScaleXHolder(float... values) {
        return getPropertyHolder(Property.SCALE_X, values);
    }

    public static PropertyValuesHolder getScaleYHolder(float... values) {
        return getPropertyHolder(Property.SCALE_Y, values);
    }

    public static PropertyValuesHolder getTranslationXHolder(float... values) {
        return getPropertyHolder(Property.TRANSLATION_X, values);
    }

    public static PropertyValuesHolder getTranslationYHolder(float... values) {
        return getPropertyHolder(Property.TRANSLATION_Y, values);
    }

    public static PropertyValuesHolder getRotationHolder(float... values) {
        return getPropertyHolder(Property.ROTATION, values);
    }

    /**
     * View.setScrollX takes an int, so the values are rounded.
     */
    public static PropertyValuesHolder getScrollXHolder(float... values) {
        // Each value is rounded to the nearest int, e.g. 10.5 becomes 11 and 10.4 becomes 10.
        int[] intValues = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            intValues[i] = Math.round(values[i]);
        }
        // The property is found by name, so the animator reaches the view through its int
        // setScrollX setter.
        return PropertyValuesHolder.ofInt("scrollX", intValues);
    }

    /**
     * Each holder has only a target, so both scales run from their current values; the list is a
     * mutable ArrayList so callers can add to it.
     */
    public static List<PropertyValuesHolder> getScaleXYHolder(float scaleX, float scaleY) {
        List<PropertyValuesHolder> holders = new ArrayList<>();
        holders.add(getScaleXHolder(scaleX));
        holders.add(getScaleYHolder(scaleY));
        return holders;
    }

    public static List<PropertyValuesHolder> getScaleXYHolder(float fromScaleX, float fromScaleY, float toScaleX, float toScaleY) {
        List<PropertyValuesHolder> holders = new ArrayList<>();
        holders.add(getScaleXHolder(fromScaleX, toScaleX));
        holders.add(getScaleYHolder(fromScaleY, toScaleY));
        return holders;
    }

    public static List<PropertyValuesHolder> getTranslationXYHolder(float translationX, float translationY) {
        List<PropertyValuesHolder> holders = new ArrayList<>();
        holders.add(getTranslationXHolder(translationX));
        holders.add(getTranslationYHolder(translationY));
        return holders;
    }

    /**
     * Rotates from fromRotate to toRotate degrees while scaling to scaleX, scaleY.
     */
    public static List<PropertyValuesHolder> getViewRotateHolder(float scaleX, float scaleY, float fromRotate, float toRotate) {
        // getScaleXYHolder returns an ArrayList, which is why the rotation holder can be appended
        // to it here.
        List<PropertyValuesHolder> holders = getScaleXYHolder(scaleX, scaleY);
        holders.add(getRotationHolder(fromRotate, toRotate));
        return holders;
    }

    public static ViewValuesHolder getVVH(View view, PropertyValuesHolder... holders) {
        return ViewValuesHolder.get(view, holders);
    }

    public static ViewValuesHolder getVVH(View view, List<PropertyValuesHolder> holders) {
        // The caller's list is copied, so later changes to it do not reach this holder.
        return new ViewValuesHolder(view, new ArrayList<>(holders));
    }

    // MARK: - Animators
    public static ObjectAnimator getObjectAnimator(View view, PropertyValuesHolder... holders) {
        // Unlike ViewValuesHolder.getAnimator, this applies the current interpolator.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holders);
        animator.setInterpolator(getCurrentInterpolator());
        return animator;
    }

    /**
     * With autoCancel, starting this animator cancels a running one on the same view and
     * properties.
     */
    public static ObjectAnimator getObjectAnimator(View view, boolean autoCancel, PropertyValuesHolder... holders) {
        ObjectAnimator animator = getObjectAnimator(view, holders);
        // Auto-cancel matches a running animator by target and by the same set of properties.
        animator.setAutoCancel(autoCancel);
        return animator;
    }

    public static ObjectAnimator getObjectAnimator(View view, List<PropertyValuesHolder> holders) {
        return getObjectAnimator(view, holders.toArray(new PropertyValuesHolder[0]));
    }

    public static ObjectAnimator getObjectAnimator(View view, Property property, float... values) {
        return getObjectAnimator(view, getPropertyHolder(property, values));
    }

    /**
     * A name-based holder, so the target needs a float setter of that name, found at run time.
     */
    public static ObjectAnimator getObjectAnimator(View view, String propertyName, float... values) {
        return getObjectAnimator(view, PropertyValuesHolder.ofFloat(propertyName, values));
    }

    public static ObjectAnimator createAlphaAnimator(View view, float fromAlpha, float toAlpha, Animator.AnimatorListener listener) {
        ObjectAnimator animator = getObjectAnimator(view, Property.ALPHA, fromAlpha, toAlpha);
        // A null listener is allowed and simply adds nothing.
        if (listener != null) animator.addListener(listener);
        return animator;
    }

    public static ObjectAnimator createScaleXYAnimator(View view, float scale) {
        // Both axes take the same single target, so the view scales evenly from its current scale.
        return getObjectAnimator(view, getScaleXYHolder(scale, scale));
    }

    // MARK: - Animate one view
    public static Animator animateView(View view, float duration, AnimatorCallback callback) {
        return animateView(view, duration, 0.0f, callback, null);
    }

    public static Animator animateView(View view, float duration, AnimatorCallback callback, Runnable completion) {
        return animateView(view, duration, 0.0f, callback, completion);
    }

    public static Animator animateView(View view, float duration, float delay, AnimatorCallback callback) {
        return animateView(view, duration, delay, callback, null);
    }

    public static Animator animateView(View view, float duration, float delay, AnimatorCallback callback, Runnable completion) {
        // Seconds are turned into milliseconds and cut to whole numbers: 0.25 s gives 250 ms, and
        // 0.0015 s gives 1 ms.
        return animateView(view, (long) (duration * 1000.0f), (long) (delay * 1000.0f), callback, completion);
    }

    /**
     * Asks the callback for the holders, starts them on the view and, at the end, calls
     * animatorCompleted and then the completion. Returns the started animator, or null when the
     * callback gave no holders (the end is then reported at once).
     */
    public static Animator animateView(View view, long durationMillis, long delayMillis, final AnimatorCallback callback, final Runnable completion) {

        List<PropertyValuesHolder> holders = new ArrayList<>();
        // The callback may call other methods of this class here, including ones that change the
        // current ease or curve, because the animator is built only afterwards.
        callback.animatorAnimateView(view, holders);

        // With no holders nothing starts. The end is reported as a finished run,
        // animatorCompleted(true), before the completion runs, and null is returned.
        if (holders.isEmpty()) {
            callback.animatorCompleted(true);
            if (completion != null) completion.run();
            return null;
        }

        ObjectAnimator animator = getObjectAnimator(view, holders);
        animator.setDuration(durationMillis);
        animator.setStartDelay(delayMillis);
        animator.addListener(new AnimationListener() {

            // Each call gets its own listener, so the flag belongs to this animator alone.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                // Because the cancel callback comes before the end, this passes false after a
                // cancel and true after a full run.
                callback.animatorCompleted(!cancelled);
                if (completion != null) completion.run();
            }
        });
        // ObjectAnimator.start needs a thread with a Looper, usually the main thread.
        animator.start();

        return animator;
    }

    // MARK: - Animate views together
    public static Animator animateViews(float duration, AnimatorsCallback callback) {
        return animateViews(duration, 0.0f, callback, null);
    }

    public static Animator animateViews(long durationMillis, AnimatorsCallback callback) {
        return animateViews(durationMillis, 0L, callback, null);
    }

    public static Animator animateViews(float duration, AnimatorsCallback callback, Runnable completion) {
        return animateViews(duration, 0.0f, callback, completion);
    }

    public static Animator animateViews(float duration, float delay, AnimatorsCallback callback, Runnable completion) {
        // The same truncation as animateView: 1.5 s and 0.1 s become 1500 ms and 100 ms.
        return animateViews((long) (duration * 1000.0f), (long) (delay * 1000.0f), callback, completion);
    }

    /**
     * Asks the callback for the views and extra animators, plays them together and, at the end,
     * calls animatorsCompleted and then the completion.
     */
    public static Animator animateViews(long durationMillis, long delayMillis, final AnimatorsCallback callback, final Runnable completion) {

        List<ViewValuesHolder> viewValuesHolders = new ArrayList<>();
        List<Animator> animators = new ArrayList<>();
        callback.animatorsAnimateView(viewValuesHolders, animators);

        List<Animator> playAnimators = new ArrayList<>();
        for (ViewValuesHolder viewValuesHolder : viewValuesHolders) {
            ObjectAnimator animator = viewValuesHolder.getAnimator();
            // The view animators take the interpolator that is current now, after the callback has
            // run.
            animator.setInterpolator(getCurrentInterpolator());
            playAnimators.add(animator);
        }
        // Extra animators follow the view animators and keep whatever interpolator they already
        // had.
        playAnimators.addAll(animators);

        // When there is nothing to play, false means not cancelled, matching how
        // animatorsCompleted reports a full run.
        if (playAnimators.isEmpty()) {
            callback.animatorsCompleted(false);
            if (completion != null) completion.run();
            return null;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(playAnimators);
        // The set's duration is pushed to every child, so any duration a child had is replaced.
        animatorSet.setDuration(durationMillis);
        // The delay applies to the set as a whole, before any child starts.
        animatorSet.setStartDelay(delayMillis);
        animatorSet.addListener(new AnimationListener() {

            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animator) {
                cancelled = true;
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                // The flag is reported as it stands, so true here means the set was cancelled;
                // this is the opposite sense from animatorCompleted for one view.
                callback.animatorsCompleted(cancelled);
                if (completion != null) completion.run();
            }
        });
        animatorSet.start();

        return animatorSet;
    }
}
