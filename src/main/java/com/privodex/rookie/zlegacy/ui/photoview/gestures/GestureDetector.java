package com.privodex.rookie.zlegacy.ui.photoview.gestures;

import android.view.MotionEvent;

/**
 * 제스처 디텍터 인터페이스
 */
public interface GestureDetector {

    /**
     * 터치 이벤트를 처리합니다.
     *
     * @param ev 모션 이벤트
     * @return 이벤트 처리 여부
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 스케일링 중인지 확인합니다.
     *
     * @return 스케일링 여부
     */
    boolean isScaling();

    /**
     * 제스처 리스너를 설정합니다.
     *
     * @param gestureListener 제스처 리스너
     */
    void setOnGestureListener(OnGestureListener gestureListener);
}
