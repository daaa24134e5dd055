/*
 * A frame layout that draws its children clipped to an optional path on a hardware layer.
 * setClippingPath stores the path and redraws the view, and a null path draws the children
 * unclipped.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.ui.ref.RefFrameLayout;

public class TrimmerThumbnailLayout extends RefFrameLayout {

    protected Path mClippingPath;

    public TrimmerThumbnailLayout(Context context) {
        super(context, null);
    }

    public TrimmerThumbnailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerThumbnailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);

        // An id is always generated here, while init assigns one only when none is set.
        setId(View.generateViewId());
    }

    protected void init(AttributeSet attrs) {

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (getId() == View.NO_ID) {

            setId(View.generateViewId());
        }
    }

    public void setClippingPath(Path path) {

        mClippingPath = path;

        invalidate();

    }

    public Path getClippingPath() {

        return mClippingPath;
    }

    // dispatchDraw - 하위 뷰 Draw
    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Save and restore keep the clip limited to this view's children, so later drawing on the
        // canvas is not clipped.
        canvas.save();

        // 패스 클리핑
        if (mClippingPath != null) {

            canvas.clipPath(mClippingPath);
        }

        // 하위 뷰 Draw
        super.dispatchDraw(canvas);

        canvas.restore();
    }

}
