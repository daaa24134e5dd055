/*
 * Points the timeline layout at the editing track once the superclass child setup is done, if both
 * exist, and titles the screen "Timeline".
 */
package com.privodex.av.edit.commander;

import com.privodex.R;
import com.privodex.av.edit.Commander;

public class TimelineCommander extends Commander {


    @Override
    public Integer defaultLayoutId() { return R.layout.av_timeline_commander; }


    // 초기화 메소드 및 초기화 컨트롤 ///////////////////////////////////////////////////////////////////////

    @Override
    public void initChildBack() {
        super.initChildBack();

        if (mTimelineLayout != null && mEditingTrack != null) {
            mTimelineLayout.changeTrack(mEditingTrack);
        }
    }


    // 기본 값 //////////////////////////

    @Override
    public String defaultTitle() {
        return "Timeline";
    }

}
