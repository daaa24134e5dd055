/*
 * Hosts text-editing content in a RelativeLayout that owns a GridGuideView sized to a view
 * rectangle, and the grid starts invisible. The grid only shows while grid use is enabled. Turning
 * it on fades it in. Turning it off fades it out and then hides it. Enabling with the grid on
 * flashes it once. The same rectangle bounds child drawing when clipping is set, and setRect keeps
 * the rectangle and the grid in step.
 */
package com.privodex.function.text.ui;

import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.ui.GridGuideView;

import java.util.List;

public class TextCanvas extends RelativeLayout {
    private static final String TAG = "JBTextCanvas";

    private GridGuideView gridView;

    private Rect viewRect;

    private boolean isClipChildren = false;
    private boolean isGridEnabled;
    private boolean isGridOn;

    public TextCanvas(Context context, Rect viewRect) {
        super(context);

        // init
        initWithRect(context, viewRect);
    }

    private void initWithRect(Context context, Rect viewRect) {
        // Copies the rectangle, so later changes to the caller's Rect do not move the clip or the
        // grid.
        this.viewRect = new Rect(viewRect);

        gridView = new GridGuideView(context, viewRect);
        ViewGroup.LayoutParams gridViewLayoutParams = new ViewGroup.LayoutParams(viewRect.width(), viewRect.height());
        gridView.setLayoutParams(gridViewLayoutParams);
        // Hidden until a grid toggle makes it visible; each fade-in first sets alpha to 0 so it
        // starts from transparent.
        gridView.setVisibility(View.INVISIBLE);
        this.addView(gridView);
    }

    public void release() {
        // Nulling viewRect makes dispatchDraw skip clipping. After removeAllViews the grid is no
        // longer a child, so getAboveCanvasViewIndex returns -1.
        this.viewRect = null;
        gridView.release();
        removeAllViews();
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        super.finalize();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clips children to viewRect only after setClipChildren(true). The flag is mirrored in
        // isClipChildren so this method can check it.
        if (isClipChildren && viewRect != null) {
            canvas.clipRect(viewRect);
        }

        super.dispatchDraw(canvas);
    }

    public void setRect(Rect viewRect) {
        // Updates the existing Rect in place, so a reference returned earlier by getViewRect sees
        // the new bounds.
        this.viewRect.set(viewRect);

        gridView.setRect(viewRect);

        // Sizes the grid to the rectangle and places it at the rectangle's origin. For example,
        // rect (10,20)-(110,220) gives a 100x200 grid at x=10, y=20.
        gridView.getLayoutParams().width = viewRect.width();
        gridView.getLayoutParams().height = viewRect.height();

        gridView.setX(viewRect.left);
        gridView.setY(viewRect.top);
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
        this.isClipChildren = clipChildren;
    }

    /**
     * Stores only the enabled flag. isGridOn here just decides whether to flash the grid once,
     * fading it in and then out and hiding it, and is not saved to the field.
     */
    public void setIsGridEnabled(boolean isGridEnabled, boolean isGridOn) {
        this.isGridEnabled = isGridEnabled;

        if (isGridEnabled) {
            // 안에서 grid 사용
            if (isGridOn) {
                gridView.setVisibility(View.VISIBLE);
                gridView.setAlpha(0f);

                showHideGridViewWithAnimate();
            }
        }
    }

    public void setIsGridOn(boolean isGridOn) {
        this.isGridOn = isGridOn;

        // The on/off state is recorded even while grid use is disabled, but no animation runs
        // then.
        if (! isGridEnabled) return;

        if (isGridOn) {
            gridView.setVisibility(View.VISIBLE);
            gridView.setAlpha(0f);

            GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                    // alpha
                    values.add(GlobalAnimator.getAlphaHolder(1f));
                }
            });
        } else {
            GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                    // alpha
                    values.add(GlobalAnimator.getAlphaHolder(0f));
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Hides the grid only after the fade-out completes, so it stays drawn during
                    // the animation.
                    gridView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The grid is added first in initWithRect, so this is 0 until a child is inserted ahead of it.
     */
    public int getAboveCanvasViewIndex() {
        return this.indexOfChild(gridView);
    }

    public boolean getIsGridEnabled() {
        return isGridEnabled;
    }

    public Rect getViewRect() {
        return viewRect;
    }

    private void showHideGridViewWithAnimate() {
        GlobalAnimator.animateView(gridView, 0.2f, new GlobalAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                // alpha
                values.add(GlobalAnimator.getAlphaHolder(1f));
            }
        }, new Runnable() {
            @Override
            public void run() {
                // out animate
                GlobalAnimator.animateView(gridView, 0.2f, 0.3f, new GlobalAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> values) {
                        // alpha
                        values.add(GlobalAnimator.getAlphaHolder(0f));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        gridView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

}
