package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.timeline.TimelineLayout;
import com.privodex.util.UIUtil;

import java.util.Objects;

/**
 * 에디터 메인 컨트롤(재생/정지, 전체화면)을 제공 및 관리하는 클래스
 *
 * 재생/정지, 전체화면 버튼의 클릭 이벤트를 리스너로 전달하며,
 * 타임라인 래핑 레이아웃에 대한 참조를 관리합니다.
 */
public class ControlLayout extends RefConstraintLayout {

    // MARK: - Private Properties
    
    /** 이벤트 리스너 */
    private OnEventListener mEventListener;
    
    /** 재생 버튼 활성화 상태 */
    private boolean mPlayEnabled;

    // MARK: - Protected Properties
    
    /** 버튼 래핑 레이아웃 */
    protected RefConstraintLayout mWrapLayout;
    
    /** 타임라인 래핑 레이아웃 */
    protected TimelineWrapLayout mTimelineWrapLayout;

    /** 재생/일시정지 버튼 */
    protected SelectedImageView mPlayButton;
    
    /** 전체화면 버튼 */
    protected SelectedImageView mFullScreenButton;

    /** 타임라인 래핑 레이아웃 사용 여부 */
    protected boolean mTimelineWrapLayoutEnabled;

    /** 재생 상태 (true: 재생 중, false: 일시정지) */
    protected boolean mIsPlaying;
    
    // MARK: - Init

    /**
     * 기본 생성자
     * @param context Android Context
     */
    public ControlLayout(Context context) { super(context, null); }

    /**
     * XML 레이아웃 생성자
     * @param context Android Context
     * @param attrs XML 속성 집합
     */
    public ControlLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * XML 레이아웃 생성자 (스타일 적용)
     * @param context Android Context
     * @param attrs XML 속성 집합
     * @param defStyleAttr 기본 스타일 속성
     */
    public ControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * 자식 뷰들을 열거하여 주요 컴포넌트 참조와 클릭 리스너를 설정합니다.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // 자식 뷰들을 열거하여 주요 컴포넌트 설정
        ControlLayout controlLayout = this;
        // Buttons must be assigned during this pass, because setPlayButtonEnabled(true) below sets
        // alpha only on buttons already found.
        UIUtil.enumerateChild(this, (view, id) -> {
            // 타임라인 래핑 레이아웃 식별
            if (view instanceof TimelineWrapLayout) {
                if (controlLayout.mTimelineWrapLayout == null) {
                    controlLayout.mTimelineWrapLayout = (TimelineWrapLayout)view;
                }
            }

            // 재생 버튼 설정
            if (view instanceof ImageView) {
                if (id == R.id.av_play_button) {
                    // The view with this id must be a SelectedImageView, because any other
                    // ImageView fails this cast. There is no null check here, so a later view with
                    // the same id replaces the earlier one, and each gets the click listener.
                    controlLayout.mPlayButton = (SelectedImageView)view;
                    controlLayout.mPlayButton.setOnClickListener(mButtonListener);
                }
                
                // 전체화면 버튼 설정
                if (id == R.id.av_full_screen_button) {
                    controlLayout.mFullScreenButton = (SelectedImageView)view;
                    controlLayout.mFullScreenButton.setOnClickListener(mButtonListener);
                }
            }

            // 버튼 레이아웃 배경 클릭 리스너 설정
            if (view instanceof RefConstraintLayout) {
                if (id == R.id.av_buttons_wrap_layout) {
                    controlLayout.mWrapLayout = (RefConstraintLayout)view;
                    // Taps on the wrap layout itself go to mBackgroundListener, which reports a
                    // null view.
                    controlLayout.mWrapLayout.setOnClickListener(mBackgroundListener);
                }
            }
        });

        // 초기 재생 버튼 상태 설정 (재생 가능)
        setPlayButtonEnabled(true);
    }

    /**
     * 클래스 인스턴스 소멸
     * 보유한 참조들을 해제합니다.
     */
    public void destroy() {
        // 타임라인 래핑 레이아웃 정리
        if (mTimelineWrapLayout != null) {
            // The wrap layout is destroyed before its reference is dropped. Afterwards all
            // timeline methods here do nothing and the timeline getters return null.
            mTimelineWrapLayout.destroy();
            mTimelineWrapLayout = null;
        }

        // 모든 뷰 참조 해제
        mWrapLayout = null;
        // The click listeners stay set on the views, but once mEventListener is cleared below
        // their clicks reach no one.
        mPlayButton = null;
        mFullScreenButton = null;

        // 이벤트 리스너 해제
        mEventListener = null;
    }

    // MARK: - Play Control

    /**
     * 재생/일시정지 상태 설정
     * @param isPlaying 재생 상태 (true: 재생 중, false: 일시정지)
     */
    public void setPlayPause(boolean isPlaying) {
        // The state is stored even when the button is missing, so isPlaying() stays accurate.
        mIsPlaying = isPlaying;
        if (mPlayButton != null) {
            // true maps to the preview_pause drawable and false to preview_play.
            mPlayButton.setImageResource(getPlayPauseResourceId(isPlaying));
        }
    }

    /**
     * 재생 완료 시 호출되는 메서드
     * 재생 버튼을 재생 이미지로 변경합니다.
     */
    public void performPlayerEnd() {
        // 일시정지 상태로 변경
        mIsPlaying = false;
        // 재생 버튼 이미지를 재생 이미지로 변경
        if (mPlayButton != null) {
            // This has the same effect as setPlayPause(false).
            mPlayButton.setImageResource(getPlayPauseResourceId(false));
        }
    }

    /**
     * 이벤트 리스너 설정
     * @param listener 설정할 이벤트 리스너
     */
    public void setOnEventListener(OnEventListener listener) { mEventListener = listener; }
    
    /**
     * 타임라인 래핑 레이아웃 사용 여부 반환
     * @return 사용 여부
     */
    public boolean isTimelineWrapLayoutEnabled() { return mTimelineWrapLayoutEnabled; }

    /**
     * 현재 재생 상태 반환
     * @return 재생 상태 (true: 재생 중, false: 일시정지)
     */
    public boolean isPlaying() { return mIsPlaying; }

    // MARK: - Getter

    /**
     * 타임라인 래핑 레이아웃 반환
     * @return TimelineWrapLayout 인스턴스
     */
    public TimelineWrapLayout getTimelineWrapLayout() {
        // Null when no TimelineWrapLayout was found, or after destroy().
        if (Objects.nonNull(mTimelineWrapLayout)) {
            return mTimelineWrapLayout;
        }
        return null;
    }

    /**
     * 타임라인 레이아웃 설정
     * @param layout 설정할 타임라인 레이아웃
     */
    public void setTimelineLayout(TimelineLayout layout) {
        if (Objects.nonNull(mTimelineWrapLayout)) {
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
        if (Objects.nonNull(mTimelineWrapLayout)) {
            mTimelineWrapLayout.resetTimelineLayout();
        }
    }

    /**
     * 현재 타임라인 레이아웃 반환
     * @return TimelineLayout 인스턴스 또는 null
     */
    public TimelineLayout getTimelineLayout() {
        if (Objects.nonNull(mTimelineWrapLayout)) {
            return mTimelineWrapLayout.getTimelineLayout();
        }
        return null;
    }

    /**
     * 재생 버튼 활성화 상태 설정
     * @param enabled 활성화 여부
     */
    public void setPlayButtonEnabled(boolean enabled) {
        // 비활성화 시 50%, 활성화 시 100% 불투명도 적용
        float alpha = !enabled ? 0.5f : 1.0f;
        // 재생 및 전체화면 버튼 투명도 변경
        if (mPlayButton != null) mPlayButton.setAlpha(alpha);
        // Only alpha changes here. Both buttons stay clickable and mButtonListener still forwards
        // their clicks, so mPlayEnabled is just a recorded state that callers read through
        // getPlayEnabled().
        if (mFullScreenButton != null) mFullScreenButton.setAlpha(alpha);

        // 재생 버튼 활성화 상태 업데이트
        mPlayEnabled = enabled;
    }

    /**
     * 재생 버튼 활성화 상태 반환
     * @return 활성화 여부
     */
    public boolean getPlayEnabled() { return mPlayEnabled; }

    /**
     * 재생/전체화면 버튼 클릭 리스너
     * 버튼 클릭 시 해당 이벤트를 외부로 전달합니다.
     */
    protected View.OnClickListener mButtonListener = view -> {
        if (mEventListener != null) {
            // The clicked view is passed on so the listener can tell the play button from the
            // full-screen button.
            mEventListener.onControlLayout(this, view);
        }
    };

    /**
     * 배경 클릭 리스너
     * 배경 클릭 시 null 이벤트를 전달합니다.
     */
    protected View.OnClickListener mBackgroundListener = view -> {
        if (mEventListener != null) {
            mEventListener.onControlLayout(this, null);
        }
    };

    /**
     * 이벤트 전달을 위한 리스너 인터페이스
     */
    public interface OnEventListener {
        /**
         * 컨트롤 레이아웃 이벤트 발생 시 호출
         *
         * @param layout 이벤트가 발생한 컨트롤 레이아웃
         * @param view 클릭된 뷰 (null이면 배경 클릭)
         */
        void onControlLayout(ControlLayout layout, View view);
    }

    // MARK: - Resource IDs

    /**
     * 재생/일시정지 버튼 이미지 리소스 ID 반환
     *
     * @param isPlaying 재생 상태 (true: 재생 중, false: 일시정지)
     * @return 해당 상태에 맞는 이미지 리소스 ID
     */
    public int getPlayPauseResourceId(boolean isPlaying) {
        if (isPlaying) {
            // The drawable is looked up by name through GlobalResource on every call rather than
            // through R.drawable.
            return GlobalResource.getId("drawable", "preview_pause");
        }
        else {
            return GlobalResource.getId("drawable", "preview_play");
        }
    }


}
