/*
 * Base FrameLayout for the timeline layouts. It makes sure the view has an id, and setRuler keeps
 * the given TimelineRuler in mRuler for subclasses to use. refreshLayout does nothing here, so
 * subclasses override it when they need to.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.ui.timeline.TimelineInterface;
import com.privodex.ui.timeline.model.TimelineRuler;

public class BaseLayout extends FrameLayout
        implements TimelineInterface.RulerInterface, TimelineInterface.RefreshLayoutInterface {

    private static final String TAG = "BaseLayout";
    private static int requestedCount = 0;

    protected TimelineRuler mRuler;

    // Constructor.

    public BaseLayout(Context context) {
        super(context);
        init(null);
    }

    // Initialize.

    protected void init(AttributeSet attrs) {
        // A generated id is assigned only when none was set, so an id given earlier is kept.
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    @Override
    public void setRuler(TimelineRuler ruler) {
        this.mRuler = ruler;
    }

    @Override
    public void refreshLayout() {

    }
}
