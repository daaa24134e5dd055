package com.privodex.av.edit.commander;

import com.privodex.R;
import com.privodex.av.edit.Commander;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.ui.timeline.layout.MainLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerEdgeView;

/**
 * Sets the shared timeline for single-clip selection, turns the transition button on or off, and
 * picks a trimmer handle type. Destroy sets the handle back to HANDLE. It uses the clip
 * commander's layout and the title "Clip".
 */
public class TrackCommander extends Commander
        implements SubscriptionLayout.OnSubscriptionEventListener {


    @Override
    public Integer defaultLayoutId() { return R.layout.av_clip_commander; }


    // 전용 변수 ///////////////////////////////////////////////////////////

    protected SubscriptionLayout mSubscriptionLayout;

    // 트랜지션 버튼 활성화 여부
    private boolean mTransitionButtonEnabled = false;

    /**
     * Subclasses can override this to choose a different trimmer handle; initChildBack applies it.
     */
    public TrimmerEdgeView.HandleType defaultHandleType() {
        return TrimmerEdgeView.HandleType.HANDLE;
    }

    // 초기화 메소드 및 초기화 컨트롤 /////////////////////////////////////////////////////////////

    @Override
    public void initChildBack() {
        super.initChildBack();

        mTimelineLayout.changeMainLayoutSelectedType(MainLayout.SelectedType.SINGLE);
        // Applies the stored flag, false unless setTransitionButtonEnabled was called first;
        // mTimelineLayout is not null-checked here.
        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(mTransitionButtonEnabled);
        mTimelineLayout.getTimelineContent().getMainLayout().setClipLayoutTrimmerHandleType(defaultHandleType());
    }

    public void setTransitionButtonEnabled(boolean enabled) {
        // Stored so that a later initChildBack applies the same value, and pushed to the main
        // layout at once.
        mTransitionButtonEnabled = enabled;
        mTimelineLayout.getTimelineContent().getMainLayout().setTransitionButtonEnabled(mTransitionButtonEnabled);
    }


    @Override
    public void destroy() {
        // 핸들 디폴트 값으로 설정함.
        mTimelineLayout.getTimelineContent().getMainLayout().setClipLayoutTrimmerHandleType(TrimmerEdgeView.HandleType.HANDLE);

        // The handle goes back to HANDLE before super.destroy, whatever defaultHandleType
        // returned.
        super.destroy();
    }

    // 기본 값 //////////////////////////

    @Override
    public String defaultTitle() {
        return "Clip";
    }

}
