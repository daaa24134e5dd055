/*
 * Overlay that shows a timeline pinch-zoom tutorial and dismisses it on the first qualifying touch
 * in a bottom strip. The constructor inflates the tutorial content, anchors it to the bottom at
 * alpha 0 and adds it, and onViewAdded then fades that content in. setType must be called before
 * touches arrive, because it sets both the key that completeTutorial stores as done and the type
 * reported to the listener. For MAIN and ADD_ON, touches left of the time-view width are ignored;
 * TRIM uses the full width.
 */
package com.privodex.ui.guide;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ui.timeline.tutorial.TimelineTutorialLayout;

import java.util.List;

public class GuidePinchZoomTutorialLayout extends GuideTutorialLayout {

    public enum Type {
        MAIN,
        TRIM,
        ADD_ON;

        /**
         * Maps an ordinal back to a type; any value other than 0 or 1, negatives included, becomes
         * ADD_ON.
         */
        public static Type fromInt(int index) {
            if (index == Type.MAIN.ordinal()) {
                return Type.MAIN;
            } else if (index == Type.TRIM.ordinal()) {
                return Type.TRIM;
            } else {
                return Type.ADD_ON;
            }
        }

        /**
         * These strings are the preference keys that completeTutorial stores and
         * needsToShowTutorial reads.
         */
        public static String toStringKey(Type type) {
            if (type == MAIN) {
                return "TIMELINE_TUTORIAL_MAIN";
            }
            else if (type == TRIM) {
                return "TIMELINE_TUTORIAL_TRIM";
            }
            else {
                return "TIMELINE_TUTORIAL_ADD_ON";
            }
        }
    }

    public interface OnEventListener {
        void onPinchZoomTutorialLayoutDismissed(Type type);
    }

    /**
     * Set only by setType, from the current type.
     */
    private String mTutorialKey;
    private OnEventListener mOnEventListener;

    private Type mType;
    private TimelineTutorialLayout mTimeLineTutorialLayout;

    public GuidePinchZoomTutorialLayout(Context context) {
        this(context, null, 0);
    }

    public GuidePinchZoomTutorialLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuidePinchZoomTutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTimeLineTutorialLayout = getMainTimeLineTutorialLayout();
        if (mTimeLineTutorialLayout != null) {

            // Full width, constrained to the overlay's bottom edge.
            ConstraintLayout.LayoutParams params = new Constraints.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.bottomToBottom = Constraints.LayoutParams.PARENT_ID;
            mTimeLineTutorialLayout.setLayoutParams(params);
            // Starts transparent; adding the view below triggers onViewAdded, which fades it in.
            mTimeLineTutorialLayout.setAlpha(0);

            addView(mTimeLineTutorialLayout);
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int)event.getX();
                int y = (int)event.getY();

                // The strip starts at the layout height minus the round view size. For example,
                // 200 - 40 means any touch at y >= 160 counts.
                int height = GR.dimenInt("av_main_timeline_tutorial_layout_height") - GR.dimenInt("av_main_timeline_tutorial_background_round_view_size");
                if (y >= height) {

                    if (mType == Type.MAIN || mType == Type.ADD_ON) {
                        if (x >= GR.dimen("av_timeline_time_view_width")) {

                           // DOWN, UP and MOVE each dismiss; other actions such as CANCEL are
                           // ignored. The overlay is hidden without animation, marked done, and
                           // the listener is told which type closed.
                           if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                                   || event.getActionMasked() == MotionEvent.ACTION_UP
                                   || event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                                showHideLayout(false, false);

                                completeTutorial(mTutorialKey);

                                if (mOnEventListener != null) {
                                    mOnEventListener.onPinchZoomTutorialLayoutDismissed(mType);
                                }
                            }
                        }
                    }
                    else {

                        // TRIM has no left-column check, so any x in the strip dismisses.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                                || event.getActionMasked() == MotionEvent.ACTION_UP
                                || event.getActionMasked() == MotionEvent.ACTION_MOVE) {

                            showHideLayout(false, false);

                            completeTutorial(mTutorialKey);

                            if (mOnEventListener != null) {
                                mOnEventListener.onPinchZoomTutorialLayoutDismissed(mType);
                            }
                        }
                    }
                }

                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public void destroy() {
        // The base destroy ends any running fade before the child content is destroyed.
        super.destroy();

        if (mTimeLineTutorialLayout != null) {
            mTimeLineTutorialLayout.destroy();
            mTimeLineTutorialLayout = null;
        }

        mOnEventListener = null;
    }

    public void setOnEventListener(OnEventListener aOnEventListener) {
        mOnEventListener = aOnEventListener;
    }

    // type
    public void setType(GuidePinchZoomTutorialLayout.Type aType) {

        mType = aType;

        // The key is recomputed from the type on every call.
        mTutorialKey = Type.toStringKey(mType);
    }

    public GuidePinchZoomTutorialLayout.Type getType() {
        return mType;
    }

    public int getTutorialLayoutId() {
        return GlobalResource.getId("layout", "av_timeline_tutorial_layout");
    }

    public TimelineTutorialLayout getMainTimeLineTutorialLayout() {
        // Inflated without a parent; the constructor supplies the layout params.
        return (TimelineTutorialLayout) LayoutInflater.from(getContext()).inflate(getTutorialLayoutId(), null);
    }

    @Override
    public void onViewAdded(View aView) {
        super.onViewAdded(aView);

        // Every TimelineTutorialLayout child gets an animated show when it is added.
        if (aView instanceof TimelineTutorialLayout) {

            TimelineTutorialLayout tutorialLayout = (TimelineTutorialLayout) aView;

            tutorialLayout.showHideLayout(true, true);
        }
    }

    // showHideLayout
    public void showHideLayout(boolean aShow, boolean aAnimated, boolean aRemoveWhenHidden) {

        // Replaces the base three-argument version with a fixed duration of 1. Calls to the base
        // two-argument version, including those in the touch listener, dispatch here.
        int finalVisibility;
        float finalAlpha;

        if (aShow) {

            // For an animated call, alpha first jumps to the opposite end, 0 before showing and 1
            // before hiding, so the fade always covers the full range and the equality check below
            // never matches.
            if (aAnimated) {
                setAlpha(0f);
            }

            finalVisibility = View.VISIBLE;
            finalAlpha = 1f;
        } else {

            if (aAnimated) {
                setAlpha(1f);
            }

            finalVisibility = View.GONE;
            finalAlpha = 0f;
        }

        // Only non-animated calls can reach this branch. It removes the overlay if asked to,
        // without changing its state.
        if ((getAlpha() == finalAlpha) && (getVisibility() == finalVisibility)) {
            if (aRemoveWhenHidden && (getParent() != null)) {
                ((ViewGroup)getParent()).removeView(this);
            }
        } else {

            if (aAnimated) {

                // Showing becomes visible first so the fade-in can be seen; hiding sets GONE only
                // once the fade has finished.
                if (aShow) {
                    setVisibility(finalVisibility);
                }

                // Kept in mAnimator so that destroy can end it.
                mAnimator = GlobalAnimator.animateView(this, 1f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(finalAlpha));
                            }
                        }, () -> {

                            if (!aShow) {
                                setVisibility(finalVisibility);

                                if (aRemoveWhenHidden && (getParent() != null)) {
                                    ((ViewGroup) getParent()).removeView(GuidePinchZoomTutorialLayout.this);
                                }
                            }
                        }
                    );
            } else {

                // A non-animated call applies the final alpha and visibility at once.
                setAlpha(finalAlpha);
                setVisibility(finalVisibility);

                if (aRemoveWhenHidden && (getParent() != null)) {
                    ((ViewGroup)getParent()).removeView(GuidePinchZoomTutorialLayout.this);
                }
            }
        }
    }
}
