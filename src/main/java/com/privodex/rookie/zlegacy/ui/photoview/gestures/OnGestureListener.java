package com.privodex.rookie.zlegacy.ui.photoview.gestures;

/**
 * 제스처 이벤트 리스너
 */
public interface OnGestureListener {

    /**
     * 드래그 이벤트 처리
     *
     * @param dx 가로 방향 이동 거리
     * @param dy 세로 방향 이동 거리
     */
    void onDrag(float dx, float dy);

    /**
     * 플링 이벤트 처리
     *
     * @param startX   시작 x 좌표
     * @param startY   시작 y 좌표
     * @param velocityX x축 속도
     * @param velocityY y축 속도
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * 스케일 이벤트 처리
     *
     * @param scaleFactor 스케일 배율
     * @param focusX       핀치 중심 x 좌표
     * @param focusY       핀치 중심 y 좌표
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
