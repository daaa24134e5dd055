/*
 * Builds an editor screen inside an activity's content view: a full-size frame with a working area
 * between a top and a bottom menu bar. init must run first, since it creates the layout that the
 * bars' animators and destroy depend on. Back presses and new intents from the activity are passed
 * to the registered callback. destroy takes the layout out of the content view and drops the
 * references to the activity, the content view and the callback.
 */
package com.privodex.aimg.edit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.aimg.edit.view.EditLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The base editor a BasicActivity hosts: a working area between a top and a bottom menu bar,
 * built into the activity's content view. Back presses and new intents go to the callback.
 */
public class BasicEditor {

    public enum EventType {
        BACK
    }

    public interface OnEditorCallback {
        void onEditorEvented(BasicEditor editor, EventType type);
        void onEditorIntented(BasicEditor editor, Intent intent);
    }

    /**
     * A menu bar at the top or bottom edge; it slides in from (and out to) its edge.
     */
    public static class MenuBar extends FrameLayout {

        private final boolean top;

        public MenuBar(Context context, boolean top) {
            super(context);
            this.top = top;
            setBackgroundColor(Color.argb(230, 20, 20, 20));
        }

        /**
         * Only valid after init has added the bar, since its height is read from its layout
         * params. A top bar moves up by its height and a bottom bar moves down by its height, so
         * either ends just off its edge.
         */
        private float hiddenTranslationY() {
            return top ? -getLayoutParams().height : getLayoutParams().height;
        }

        public List<Animator> getEnterAnimators() {
            List<Animator> animators = new ArrayList<>();
            // The bar slides from its hidden offset back to 0, its laid-out place.
            animators.add(ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, hiddenTranslationY(), 0));
            return animators;
        }

        public List<Animator> getExitAnimators() {
            List<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, 0, hiddenTranslationY()));
            return animators;
        }
    }

    public MenuBar topMenuBar;
    public MenuBar bottomMenuBar;
    public EditLayout editLayout;

    protected Activity activity;
    protected ViewGroup contentView;
    // Holds the bars and the working area; the content view sizes it to itself.
    protected FrameLayout editorLayout;
    protected Intent intent;
    protected OnEditorCallback callback;

    public BasicEditor() {
    }

    public void init(Activity activity, ViewGroup contentView, Intent intent) {
        this.activity = activity;
        this.contentView = contentView;
        this.intent = intent;

        // The working area's margins below use the same two heights as the bars, so it fits
        // exactly between them.
        int topHeight = GlobalResource.getPxInt(48, activity);
        int bottomHeight = GlobalResource.getPxInt(56, activity);

        editorLayout = new FrameLayout(activity);
        contentView.addView(editorLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        editLayout = new EditLayout(activity);
        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editParams.topMargin = topHeight;
        editParams.bottomMargin = bottomHeight;
        editorLayout.addView(editLayout, editParams);

        // The bars are added after the working area, so the frame draws them on top of it.
        topMenuBar = new MenuBar(activity, true);
        editorLayout.addView(topMenuBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topHeight, Gravity.TOP));

        bottomMenuBar = new MenuBar(activity, false);
        editorLayout.addView(bottomMenuBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight, Gravity.BOTTOM));
    }

    public void setCallback(OnEditorCallback callback) {
        this.callback = callback;
    }

    public void destroy() {
        if (contentView != null) {
            // The activity then loses the whole editor view; the fields that point at the bars and
            // the working area are left as they are.
            contentView.removeView(editorLayout);
        }
        callback = null;
        activity = null;
        contentView = null;
    }

    /**
     * Reports BACK; returns false so the activity goes back as usual.
     */
    public boolean onDoBackPressed() {
        if (callback != null) {
            callback.onEditorEvented(this, EventType.BACK);
        }
        return false;
    }

    public boolean onDoNewIntent(Intent intent) {
        // The new intent is stored before the callback runs, so the callback sees it in this
        // editor as well as in its argument.
        this.intent = intent;
        if (callback != null) {
            callback.onEditorIntented(this, intent);
        }
        return true;
    }
}
