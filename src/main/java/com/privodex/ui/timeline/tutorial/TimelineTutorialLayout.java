/*
 * Shows a pinch-zoom tutorial overlay on the timeline. After inflation it picks out two round
 * views and a text container among its children by id, starts mirrored horizontal animations on
 * the round views and fills the container with the localized message. showHideLayout fades the
 * whole overlay; an animated hide also removes it from its parent. destroy stops the round views
 * and the stored animator and drops the references, so it belongs after the overlay is no longer
 * needed.
 */
package com.privodex.ui.timeline.tutorial;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.ui.tutorial.TutorialRoundView;
import com.privodex.util.UIUtil;

import java.util.List;

public class TimelineTutorialLayout extends FrameLayout {

    //region Field

    private TutorialRoundView mRoundLeftView;
    private TutorialRoundView mRoundRightView;

    /**
     * Holds the latest animated showHideLayout fade so destroy can end it.
     */
    private Animator mAnimator;

    private ConstraintLayout mTimelineTutorialDesign;

    //endregion Field

    //region Constructor

    public TimelineTutorialLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public TimelineTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineTutorialLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Lets children draw outside this layout's bounds.
        setClipChildren(false);

        initViews();
    }

    //endregion Constructor

    //region Initialize

    private void initViews() {

    }

    public void destroy() {

        if (mRoundLeftView != null) {
            mRoundLeftView.destroy();
            mRoundLeftView = null;
        }

        if (mRoundRightView != null) {
            mRoundRightView.destroy();
            mRoundRightView = null;
        }

        if (mAnimator != null) {
            mAnimator.end();
            mAnimator = null;
        }

        mTimelineTutorialDesign = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {

                // The offset is computed per enumerated view but comes out the same each time. For
                // example, with a short side of 1080 the width is 756. If getPxInt(288f) gives
                // 864, the minimum is 756 and half is 378. A round view size of 60 then gives 378
                // - 80 = 298.
                float width = GlobalFeature.getDisplaySize().getShortLength() * 0.7f;
                float diff = Math.min(GlobalResource.getPxInt(288f), width)/2f - GR.dimenInt("av_main_timeline_tutorial_background_round_view_size") * 1.333f;

                // Only the first match for each id is kept. The left view gets +diff and the right
                // view gets -diff, so the two move in mirror image.
                if (mRoundLeftView == null && id == R.id.ui_timeline_tutorial_round_left_view) {
                    mRoundLeftView = (TutorialRoundView) view;
                    mRoundLeftView.initDefaultPositionX(diff);
                    mRoundLeftView.startAnimation(diff);
                }

                if (mRoundRightView == null && id == R.id.ui_timeline_tutorial_round_right_view) {
                    mRoundRightView = (TutorialRoundView) view;
                    mRoundRightView.initDefaultPositionX(-diff);
                    mRoundRightView.startAnimation(-diff);
                }

                // There is no null guard here, so each matching view replaces the container and
                // rebuilds its text.
                if (id == R.id.ui_timeline_tutorial_text_view) {
                    mTimelineTutorialDesign = (ConstraintLayout) view;
                    String message = GlobalResource.getString("tutorial_pinch_zoom");
                    makeTimelineTutorial(message);
                }
            }
        });
    }

    private void makeTimelineTutorial(String message) {

        // Both views are looked up inside the container; the branch below makes exactly one of
        // them visible.
        SingleLineTextView singleLineText = mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_text);
        RefTextView multiLineText = mTimelineTutorialDesign.findViewById(R.id.av_rounded_tutorial_multi_line_text);

        singleLineText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        multiLineText.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));

        // if there is '\n', show multi-line text.
        if (message.contains("\n")) {
            multiLineText.setText(message);
            singleLineText.setVisibility(GONE);
            multiLineText.setVisibility(VISIBLE);
        } else {
            singleLineText.setText(message);
            singleLineText.setVisibility(VISIBLE);
            multiLineText.setVisibility(GONE);
        }
    }

    //endregion Initialize

    //region Layout

    public void showHideLayout(boolean show, boolean animate) {

        float targetAlpha = show ? 1f : 0f;
        int targetVisibility = show ? View.VISIBLE : View.GONE;

        // Skips the work only when both alpha and visibility already match the target.
        if (getAlpha() == targetAlpha && getVisibility() == targetVisibility) return;

        if (animate) {

            // The overlay is made visible before a fade-in. On an animated hide, GONE and removal
            // from the parent happen in the end callback, after the fade, and a later show does
            // not re-add the view.
            if (show) setVisibility(targetVisibility);

            mAnimator = GlobalAnimator.animateView(this,
                    0.3f,
                    new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
                            holders.add(GlobalAnimator.getAlphaHolder(targetAlpha));
                        }
                    },
                    () -> {
                        if (!show) {

                            setVisibility(targetVisibility);

                            if (getParent() != null) {
                                ((ViewGroup)  getParent()).removeView(this);
                            }
                        }
                    });

            return;
        }

        // The non-animated path applies the end state at once and leaves the view attached to its
        // parent.
        setAlpha(targetAlpha);
        setVisibility(targetVisibility);
    }

    //endregion Layout
}
