/*
 * Builds the enter and exit animation of a Visibility transition: the framework calls onAppear or
 * onDisappear for a view that changes visibility, and each call returns an AnimatorSet that plays
 * an alpha fade on that view together with the animators collected so far. The extra animators sit
 * in two lists filled by addStartAnimators and addEndAnimators, and only those added before the
 * call are included.
 */
package com.privodex.aimg.edit.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A window transition that fades the content and, with it, plays the given animators: the start
 * animators when the window appears and the end animators when it disappears.
 */
public class AnimatorFade extends Visibility {

    /**
     * Nothing removes animators from these lists, so a repeated add puts the same animators in
     * again.
     */
    private final List<Animator> startAnimators = new ArrayList<>();
    private final List<Animator> endAnimators = new ArrayList<>();

    public void addStartAnimators(List<Animator> animators) {
        if (animators != null) startAnimators.addAll(animators);
    }

    public void addEndAnimators(List<Animator> animators) {
        if (animators != null) endAnimators.addAll(animators);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return together(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f), startAnimators);
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        return together(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f), endAnimators);
    }

    /**
     * The list is copied before the fade is appended, so the stored list never gains a fade
     * animator and repeated appear or disappear calls don't pile fades up.
     */
    private Animator together(Animator fade, List<Animator> animators) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> all = new ArrayList<>(animators);
        all.add(fade);
        set.playTogether(all);
        return set;
    }
}
