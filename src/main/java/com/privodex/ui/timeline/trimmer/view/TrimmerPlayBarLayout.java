/*
 * Adds a thin play-position bar to a trimmer layout and keeps its horizontal place as a fraction
 * of the layout's measured width. init creates the bar as a GONE child of mBaseLayout.
 * setPlayBarOffsetPercent places it between the inner sides of the left and right edge rectangles,
 * and onLayout re-places it from the stored fraction when the bounds change. Show and hide
 * requests go through showHidePlayBar, which changes nothing while mPlayBarEnabled is false. Once
 * the bar is enabled, setPlayBarOffsetX reveals it on its own.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Constraints;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;

import java.util.List;

public class TrimmerPlayBarLayout extends TrimmerLayout {

    /////////////////////////////////////////////////////////////////////////
    //
    //      Field
    //
    /////////////////////////////////////////////////////////////////////////

    protected View mPlayBar;
    /**
     * Gate for every visibility change: while false, showHidePlayBar leaves the bar as it is and
     * setPlayBarOffsetX never reveals it.
     */
    protected boolean mPlayBarEnabled;
    /**
     * Last x offset divided by the full measured width. For example, an offset of 150 on a width
     * of 600 stores 0.25, which onLayout turns back into pixels after a resize.
     */
    protected float mPercent;

    /////////////////////////////////////////////////////////////////////////
    //
    //      Constructor
    //
    /////////////////////////////////////////////////////////////////////////

    public TrimmerPlayBarLayout(Context context) {
        super(context);
    }

    public TrimmerPlayBarLayout(Context context, int i) {
        super(context, i);
    }

    public TrimmerPlayBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerPlayBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      Init
    //
    /////////////////////////////////////////////////////////////////////////

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);

        initPlayBar();

        // Reset after initPlayBar, because its call to setPlayBarOffsetPercent also writes
        // mPercent; the bar also starts out disabled.
        mPercent = 0f;
        mPlayBarEnabled = false;
    }

    protected void initPlayBar() {
        // The height of 0 is a placeholder; onMeasure measures the bar to exactly this layout's
        // measured height.
        Constraints.LayoutParams layoutParams = new Constraints.LayoutParams(getPlayBarWidth(), 0);

        mPlayBar = new View(getContext());
        mPlayBar.setId(View.generateViewId());
        // Starts hidden; only showHidePlayBar, directly or through setPlayBarOffsetX, makes it
        // visible.
        mPlayBar.setVisibility(View.GONE);
        mPlayBar.setLayoutParams(layoutParams);
        mPlayBar.setBackground(getPlayBarDrawable());
        mBaseLayout.addView(mPlayBar);

        setPlayBarOffsetPercent(0.0f);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      View
    //
    /////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            // Exact specs make the bar as wide as getPlayBarWidth and as tall as this layout. An
            // IllegalStateException is printed and swallowed so this layout's own measurement
            // still stands.
            mPlayBar.measure(View.MeasureSpec.makeMeasureSpec(getPlayBarWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only on a bounds change is x recomputed from the stored fraction. For example, 0.25 on a
        // new width of 800 gives x 200.
        if (changed) {
            float position = getMeasuredWidth() * mPercent;
            mPlayBar.setX(position);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      PlayBar
    //
    /////////////////////////////////////////////////////////////////////////

    public void setPlayBarEnabled(boolean playBarEnabled) {
        mPlayBarEnabled = playBarEnabled;
    }

    public void setPlayBarOffsetPercent(float percent){

        AGRect leftEdgeRect = getLeftEdgeRect();
        AGRect rightEdgeRect = getRightEdgeRect();

        // Maps percent onto the span between the left edge's right side and the right edge's left
        // side. With 40 and 560, a percent of 0.5 gives 40 + 520 * 0.5 = 300. The percent is not
        // clamped, so values outside 0..1 land outside that span.
        setPlayBarOffsetX(leftEdgeRect.right() + (rightEdgeRect.left() - leftEdgeRect.right()) * percent);
    }

    public void setPlayBarOffsetX(float offsetX) {

        // The stored fraction is of the whole measured width, not of the edge span, so onLayout
        // restores the same relative pixel place.
        mPercent = offsetX / getMeasuredWidth();

        mPlayBar.setX(offsetX);

        // Auto-reveal passes this layout's own isShown as the show flag, so the bar fades in only
        // while the layout itself is on screen.
        if (mPlayBarEnabled && !mPlayBar.isShown()) {

            showHidePlayBar(isShown(), true);
        }
    }

    public boolean isPlayBarShown() {

        if (mPlayBar != null) {
            return mPlayBar.isShown();
        }

        return false;
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      Gettable
    //
    /////////////////////////////////////////////////////////////////////////

    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_music_gradient_rounded_drawable");
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    public TrimmerMusicContentLayout getContentLayout() {
        // The cast expects mContentLayout to be a TrimmerMusicContentLayout, matching the content
        // layout id above; any other non-null type throws ClassCastException.
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //      Show / Hide
    //
    /////////////////////////////////////////////////////////////////////////

    public void showHidePlayBar(boolean show, boolean animate) {

        // When enabled, a request that matches the current state returns early. isShown also
        // reflects ancestor visibility, not just the bar's own.
        if (mPlayBarEnabled) {
            if(show && mPlayBar.isShown()){
                return;
            }else if(!show && !mPlayBar.isShown()){
                return;
            }
        }

        if (animate) {

            if (mPlayBarEnabled) {

                float alpha = show ? 1f : 0f;

                // The bar is made VISIBLE before fading in so the alpha animation can be seen. On
                // hide, GONE is set only in the end callback, after the fade reaches 0.
                if (show) mPlayBar.setVisibility(VISIBLE);

                GlobalAnimator.animateView(mPlayBar,
                        0.2f,
                        new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(GlobalAnimator.getAlphaHolder(alpha));
                            }
                        },
                        () -> {
                            if (!show) mPlayBar.setVisibility(GONE);
                        });
            }

        } else {

            if (show && mPlayBarEnabled) {
                // Alpha is reset because an earlier animated hide leaves it at 0.
                mPlayBar.setAlpha(1f);
                mPlayBar.setVisibility(VISIBLE);
            } else if (!show && mPlayBarEnabled) {
                mPlayBar.setVisibility(GONE);
            }
        }
    }
}
