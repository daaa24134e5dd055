/*
 * A track view that accepts only TimelineContentParams as its layout params and can size and place
 * itself straight from content metrics. measureParams widens the view by one handle width on each
 * side and moves the left margin back by one handle, so the content keeps its x. It then measures
 * and lays out the view immediately. setTrack stores the track for use by subclasses, and both
 * relay callbacks do nothing.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.Log;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.TimelineContentParams;
import com.privodex.ui.timeline.TimelineInterface;

public class TrackLayout extends BaseLayout implements RelayHelper.Callback, TimelineInterface.TrackInterface {

    private static final String TAG = "TrackLayout";

    protected MultiTrack mTrack;

    public TrackLayout(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

    }

    @Override
    public void setTrack(MultiTrack trimTrack) {
        this.mTrack = trimTrack;
    }

    // 자신의 layout - father view layout 과 동일한 형식으로 만들 때 필요한 부분
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // Any other params type is logged and dropped, so a parent that assigns its own params
        // cannot replace the timeline params.
        if (params instanceof TimelineContentParams) {

            super.setLayoutParams(params);
        }
        else {

            Log.logInfo("IGNORING SET LAYOUT PARAMS:" + params.getClass().getName());
        }
    }

    @Override
    public TimelineContentParams getLayoutParams() {

        // Returns null when the params are not TimelineContentParams.
        ViewGroup.LayoutParams resultParam = super.getLayoutParams();

        if (resultParam instanceof TimelineContentParams) {

            return (TimelineContentParams) resultParam;
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureParams(int nLayoutWidth, int nLayoutHeight, int nLeftmargin, int nTopMargin, int nHandleWidth) {

        // measureParams writes to these params without a null check, so TimelineContentParams must
        // already be set.
        TimelineContentParams layoutParams = getLayoutParams();

        // 너비, margin 결정

        layoutParams.handleWidth = nHandleWidth;
        // For example, a width of 200 with a handle of 16 gives 232, and a left margin of 100
        // becomes 84.
        layoutParams.width = nLayoutWidth + layoutParams.handleWidth * 2;
        layoutParams.height = nLayoutHeight;
        layoutParams.leftMargin = nLeftmargin - layoutParams.handleWidth;
        layoutParams.topMargin = nTopMargin;

        setLayoutParams(layoutParams);

        // After measuring with AT_MOST bounds, the view is laid out at the full params box,
        // whatever its measured size.
        measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.AT_MOST));

        layout(layoutParams.leftMargin, layoutParams.topMargin,
                layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
    }

    // ---------------------------------------------------------------------------------------------
    // Relay Link ----------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onRelayLayoutBack(int nLeft, int nTop, int nRight, int nBottom, int nOldLeft, int nOldTop, int nOldRight, int nOldBottom) {
    }

    @Override
    public void onRelayLayoutFront(int nLeft, int nTop, int nRight, int nBottom, int nOldLeft, int nOldTop, int nOldRight, int nOldBottom) {
    }
}
