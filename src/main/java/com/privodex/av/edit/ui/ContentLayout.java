package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;

import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

/**
 * 비디오 에디터의 메인 컨텐트 레이아웃을 관리하는 클래스
 *
 * ConstraintLayout을 상속받아 primary / secondary 컨테이너 레이아웃과 각각의 가이드라인,
 * 타임라인 래핑 레이아웃에 대한 참조를 제공합니다.
 */
public class ContentLayout extends RefConstraintLayout {

    private static final String TAG = "ContentLayout";

    // MARK: - Protected Properties

    /** 타임라인 래핑 레이아웃 (타임라인 뷰 관리) */
    protected TimelineWrapLayout mTimelineWrapLayout;
    
    /** 타임라인 래핑 레이아웃 사용 여부 */
    protected boolean mTimelineWrapLayoutEnabled;

    /** 주요 컨테이너 레이아웃 */
    protected ViewGroup mPrimaryLayout;
    
    /** 보조 컨테이너 레이아웃 */
    protected ViewGroup mSecondaryLayout;

    /** 주요 컨테이너용 가이드라인 */
    protected Guideline mPrimaryGuideline;
    
    /** 보조 컨테이너용 가이드라인 */
    protected Guideline mSecondaryGuideline;

    // MARK: - Init

    /**
     * 기본 생성자
     * @param context Android Context
     */
    public ContentLayout(Context context) {
        super(context, null);
    }

    /**
     * XML 레이아웃 생성자
     * @param context Android Context
     * @param attrs XML 속성 집합
     */
    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * XML 레이아웃 생성자 (스타일 적용)
     * @param context Android Context
     * @param attrs XML 속성 집합
     * @param defStyleAttr 기본 스타일 속성
     */
    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 스타일 초기화 (XML 속성 처리)
     * @param context Android Context
     * @param attrs XML 속성 집합
     */
    @Override
    protected void initStyle(Context context, AttributeSet attrs) {
        super.initStyle(context, attrs);
        // This is the only write to the flag in this class. It copies refStyle.enabled as it
        // stands after super.initStyle returns.
        mTimelineWrapLayoutEnabled = refStyle.enabled;
    }

    // MARK: - Life Cycle

    /**
     * 뷰 인플레이션 완료 후 호출되는 콜백
     * 자식 뷰들을 열거하여 주요 컴포넌트 참조를 저장합니다.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ContentLayout contentLayout = this;
        UIUtil.enumerateChild(this, (view, id, layoutParams) -> {
            if (view instanceof TimelineWrapLayout) {
                // Only the first TimelineWrapLayout the enumeration reports is kept and later ones
                // are ignored. While this stays null, every timeline method below does nothing.
                if (contentLayout.mTimelineWrapLayout == null) {
                    contentLayout.mTimelineWrapLayout = (TimelineWrapLayout)view;
                }
            }

            if (view instanceof ViewGroup) {
                // A match needs both the ViewGroup type and the id, so a view with this id that is
                // not a ViewGroup leaves the field null. Each field keeps its first match.
                if (contentLayout.mPrimaryLayout == null && id == R.id.av_primary_layout) {
                    contentLayout.mPrimaryLayout = (ViewGroup)view;
                }
                if (contentLayout.mSecondaryLayout == null && id == R.id.av_secondary_layout) {
                    contentLayout.mSecondaryLayout = (ViewGroup)view;
                }
            }

            if (view instanceof Guideline) {
                // Guidelines are matched the same way, by type and id together, and the first
                // match is kept.
                if (contentLayout.mPrimaryGuideline == null && id == R.id.av_primary_guideline) {
                    contentLayout.mPrimaryGuideline = (Guideline)view;
                }
                if (contentLayout.mSecondaryGuideline == null && id == R.id.av_secondary_guideline) {
                    contentLayout.mSecondaryGuideline = (Guideline)view;
                }
            }
        });

    }

    // MARK: - Getters

    /**
     * 타임라인 래핑 레이아웃 반환
     * @return TimelineWrapLayout 인스턴스
     */
    public TimelineWrapLayout getTimelineWrapLayout() { return mTimelineWrapLayout; }
    
    /**
     * 현재 타임라인 레이아웃 반환
     * @return TimelineLayout 인스턴스 또는 null
     */
    public TimelineLayout getTimelineLayout() {
        // Returns null when no TimelineWrapLayout was found during inflation.
        if (mTimelineWrapLayout != null)
            return mTimelineWrapLayout.getTimelineLayout();

        return null;
    }
    
    /**
     * 타임라인 래핑 레이아웃 사용 여부 반환
     * @return 사용 여부
     */
    public boolean isTimelineWrapLayoutEnabled() { return mTimelineWrapLayoutEnabled; }

    // MARK: - Timeline Action

    /**
     * 타임라인 레이아웃 설정
     * @param layout 설정할 타임라인 레이아웃
     */
    public void setTimelineLayout(TimelineLayout layout) {
        // This is ignored when the hierarchy has no TimelineWrapLayout. The same holds for cache,
        // decache and reset below.
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.setTimelineLayout(layout);
        }
    }

    /**
     * 타임라인 레이아웃 캐시
     */
    public void cacheTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.cache();
        }
    }

    /**
     * 타임라인 레이아웃 캐시 해제
     */
    public void decacheTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.decache();
        }
    }

    /**
     * 타임라인 레이아웃 리셋
     */
    public void resetTimelineLayout() {
        if (mTimelineWrapLayout != null) {
            mTimelineWrapLayout.resetTimelineLayout();
        }
    }

    /**
     * 주요 컨테이너 레이아웃 반환
     *
     * @return 주요 컨테이너 ViewGroup
     */
    public ViewGroup getPrimaryLayout() {
        // Null before onFinishInflate, or when no ViewGroup with the id av_primary_layout exists.
        return mPrimaryLayout;
    }

    /**
     * 보조 컨테이너 레이아웃 반환
     *
     * @return 보조 컨테이너 ViewGroup
     */
    public ViewGroup getSecondaryLayout() {
        // Null before onFinishInflate, or when no ViewGroup with the id av_secondary_layout
        // exists.
        return mSecondaryLayout;
    }

}
