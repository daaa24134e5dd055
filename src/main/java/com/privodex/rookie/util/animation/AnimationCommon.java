package com.privodex.rookie.util.animation;

/**
 * Shared flag of the legacy editor panels: true while a panel opens or closes, so taps made during
 * the animation are ignored.
 */
public class AnimationCommon {

    public static boolean isAnimationWorking = false;
}
