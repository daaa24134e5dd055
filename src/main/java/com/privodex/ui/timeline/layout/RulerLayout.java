/*
 * Draws the timeline ruler as a row of RulerView children, one per scale unit in the visible
 * range. onRelayLayoutFront turns the outer pixel range into a clamped range of seconds and then
 * of unit indices, and works out an x position and width for each index. It passes these in an
 * OptionMap to mPool.refreshKeysUnException, keyed by the index as a string. The pool's callbacks
 * add or remove children, then measure each one with its stored width, height and x, and label it
 * with the ruler's scale unit. The left and right relay margins both come from the ruler.
 */
package com.privodex.ui.timeline.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ReusablePool;
import com.privodex.ui.relay.RelayHelper;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;
import com.privodex.ui.timeline.view.RulerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// ReusablePool로 뷰를 재사용한다.
public class RulerLayout extends TrackLayout implements RelayHelper.CurrentMarginAdapter {

    private static final String TAG = "RulerLayout";

    public static int defaultHandleWidth() {
        return TrimmerEdgeView.defaultHandleWidth();
    }

    /**
     * Pool of RulerView children keyed by unit index, so the same index reuses its view from one
     * layout pass to the next.
     */
    protected ReusablePool<RulerView> mPool;

    // Constructor.
    // Initialize.

    public RulerLayout(Context context) {
        super(context);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        // The factory builds a new RulerView only when the pool has no view to reuse.
        mPool = new ReusablePool<>(() -> new RulerView(getContext()));
    }

    // layout.

    @Override
    public void onRelayLayoutFront(int outLeft, int outTop, int outRight, int outBottom, int inLeft, int inTop, int inRight, int inBottom) {

        // Widens the right edge to the full view width when the outer range is empty or stops at
        // the inner right edge. For example, outRight 500 equal to inRight with a view width of
        // 800 becomes 800.
        if ((outLeft == 0 && outRight == 0 && getWidth() != 0)
                || (outRight == inRight && getWidth() > outRight)) {
            outRight = getWidth();
        }

        int height = getMeasuredHeight();
        // Falls back to the current height when the view has not been measured yet.
        if (height == 0 && getHeight() != 0) height = getHeight();

        // Stays 0 without a track, so every full unit view then gets width 0.
        double pointLength = 0;
        if (mTrack != null) {
            pointLength = mRuler.getPointFromScaleUnitPoint(1.0);
        }

        double startSecond = mRuler.getSecondFromPoint(outLeft);
        double endSecond = mRuler.getSecondFromPoint(outRight);
        double totalSecond = mRuler.getTotalSecond();

        // Clamps the range to 0 through getTotalSecond so no views are made outside the content.
        if (startSecond < 0) {
            startSecond = 0;
        }

        if (endSecond > totalSecond) {
            endSecond = totalSecond;
        }

        // The x of the first view is offset by the layout params' handleWidth.
        double startPoint = mRuler.getPointFromSecond(startSecond) + getLayoutParams().handleWidth;
        double startUnit = mRuler.getScaleUnitPointFromSecond(startSecond);
        double endUnit = mRuler.getScaleUnitPointFromSecond(endSecond);

        // ceil로 반올림한 값과 실제 값과의 차이의 값
        double offsetCount = Math.ceil(startUnit) - startUnit;

        // startUnit 이하 자리수 버림.
        int startUnitFractionUp = (int) Math.floor(startUnit);
        // endUnit 이하 자리수 버림.
        int endUnitFractionUp = (int) Math.floor(endUnit);

        {
            // 시작 유닛의 소수 부분을 다음 정수 유닛까지의 위치 값으로 변환한다.
            double startOffsetPoint = mRuler.getPointFromScaleUnitPoint(offsetCount);

            List<String> oldKeySet = new ArrayList<>();
            Map<String, Integer> newXMap = new LinkedHashMap<>();
            Map<String, Integer> newWidthMap = new LinkedHashMap<>();

            // The loop includes endUnitFractionUp, so the partial last unit also gets a view. With
            // startUnit 3.25 and endUnit 7.5, keys 3 to 7 give five views.
            for (int i=startUnitFractionUp; i<=endUnitFractionUp; i++) {

                // 첫 RulerView는 잘리기 때문에, width가 다른 값이 되어야 함
                double width;
                // With startUnit 3.25, offsetCount is 0.75, so view 3 is only 0.75 units wide. An
                // integer startUnit gives 0, and the 0.001 threshold then gives the first view a
                // full width.
                if (i == startUnitFractionUp && startOffsetPoint > 0.001) {
                    width = startOffsetPoint;
                } else {
                    width = pointLength;
                }

                String oldKey = String.valueOf(i);

                oldKeySet.add(oldKey);
                // startPoint accumulates as a double and is truncated only when stored, so the
                // rounding of one view does not add up across the row.
                newXMap.put(oldKey, (int) startPoint);
                newWidthMap.put(oldKey, (int) width);

                startPoint += width;
            }

            OptionMap option = new OptionMap();
            option.put("position", newXMap);
            option.put("width", newWidthMap);

            // Copied to a variable that is never reassigned so the anonymous callback can capture
            // it, since height is reassigned above.
            int rulerHeight = height;
            mPool.refreshKeysUnException(oldKeySet, option, new ReusablePool.Callback<RulerView>() {
                @Override
                public void refreshRemove(RulerView child, OptionMap option) {
                    RulerLayout.this.removeView(child);
                }

                @Override
                public void refreshAdd(String key, String prevKey, RulerView child, OptionMap option) {
                    RulerLayout.this.addView(child);
                }

                @Override
                public void refreshNew(String key, String prevKey, RulerView child, OptionMap option) {
                    RulerLayout.this.addView(child);
                }

                @SuppressWarnings("unchecked")
                @Override
                public void refreshValue(String key, String prevKey, RulerView child, OptionMap option) {
                    // Without both maps the view is left unmeasured and unlabelled.
                    if (option == null || !option.containsKey("position") || !option.containsKey("width")) return;

                    Map<String, Integer> newX = (Map<String, Integer>) option.get("position");
                    Map<String, Integer> newWidth = (Map<String, Integer>) option.get("width");
                    child.forceLayout();
                    // The width and x are read under prevKey, and the label parses prevKey as an
                    // int. So prevKey must be one of the unit-index keys built above.
                    child.measureParams(newWidth.get(prevKey), rulerHeight, newX.get(prevKey));

                    child.setKey(mRuler.getScaleUnit(Integer.parseInt(prevKey)));
                }
            });
        }
    }

    /**
     * Both margins return the same ruler margin length.
     */
    @Override
    public int getRelayCurrentMarginLeft() {
        return mRuler.getMarginLength();
    }

    @Override
    public int getRelayCurrentMarginRight() {
        return mRuler.getMarginLength();
    }

    // Etc.

    @Override
    public void refreshLayout() {

    }
}
