/*
 * Places two horizontal guidelines measured up from the bottom of the layout. The content
 * guideline sits mContentGuidelineHeight from the end, and the control guideline is stacked above
 * it at the sum of both heights. Defaults come from dimension resources in initChildBack. Each
 * setter stores its height, then re-places both lines.
 */
package com.privodex.av.edit.commander;

import com.privodex.GR;
import com.privodex.R;
import com.privodex.av.edit.Commander;

import java.util.Objects;

public class GuidelineCommander extends Commander {


    @Override
    public Integer defaultLayoutId() { return R.layout.av_guideline_commander; }


    // 선언 및 정의 /////////////////////////////////////////////////////////////////////////////

    // 가이드라인
    protected int mContentGuidelineHeight;
    /**
     * Stored even when the guideline view is absent, but the getters then return 0.
     */
    protected int mControlGuidelineHeight;


    // 초기화 메소드 및 초기화 컨트롤 /////////////////////////////////////////////////////////////

    public int defaultControlHeightId() {
        return R.dimen.av_guideline_commander_control_height;
    }

    public int defaultControlHeight() {
        // Resolves the id from defaultControlHeightId, so a subclass can change the default by
        // overriding only the id method.
        return GR.dimenInt(defaultControlHeightId(), getContext());
    }

    public int defaultContentHeightId() {
        return R.dimen.av_guideline_commander_content_height;
    }

    public int defaultContentHeight() {
        return GR.dimenInt(defaultContentHeightId(), getContext());
    }

    @Override
    public void initChildBack() {
        super.initChildBack();

        // 가이드라인 기본값 설정
        if (Objects.nonNull(mContentGuideline)) {
            // Content is set first, then control; each call refreshes both lines, so only the
            // second refresh has final values.
            changeContentGuidelineHeight(defaultContentHeight());
        }
        if (Objects.nonNull(mControlGuideline)) {
            changeControlGuidelineHeight(defaultControlHeight());
        }
    }


    // 가이드라인 //////////////////////////////////////////////////////////////////////////////

    protected void refreshGuidelineHeight() {
        if (mContentGuideline != null) {
            mContentGuideline.setGuidelineEnd(mContentGuidelineHeight);
        }
        if (mControlGuideline != null) {
            // With content 200 and control 120, the content line ends at 200 and the control line
            // at 320.
            mControlGuideline.setGuidelineEnd(mContentGuidelineHeight + mControlGuidelineHeight);
        }
    }

    /**
     * The control height comes first in the parameter list, the reverse of the field order in
     * refreshGuidelineHeight.
     */
    public void changeGuidelineHeight(int controlGuidelineHeight, int contentGuidelineHeight) {
        mControlGuidelineHeight = controlGuidelineHeight;
        mContentGuidelineHeight = contentGuidelineHeight;
        refreshGuidelineHeight();
    }

    public void changeContentGuidelineHeight(int guidelineHeight) {
        mContentGuidelineHeight = guidelineHeight;
        refreshGuidelineHeight();
    }

    public void changeControlGuidelineHeight(int guidelineHeight) {
        mControlGuidelineHeight = guidelineHeight;
        refreshGuidelineHeight();
    }

    /**
     * 장면 영역 하단 Guideline 높이값을 {@link Integer}로 리턴하는 메소드.
     *
     * @return 장면 영역 Guideline 높이
     */
    public int getContentGuidelineHeight() {
        if (mContentGuideline != null) {
            // The stored height is returned only when the guideline view exists; otherwise the
            // result is 0.
            return mContentGuidelineHeight;
        }
        return 0;
    }

    /**
     * 컨트롤 영역 하단 Guideline 높이값을 {@link Integer}로 리턴하는 메소드.
     *
     * @return 컨트롤 영역 Guideline 높이
     */
    public int getControlGuidelineHeight() {
        if (mControlGuideline != null) {
            return mControlGuidelineHeight;
        }
        return 0;
    }

}
