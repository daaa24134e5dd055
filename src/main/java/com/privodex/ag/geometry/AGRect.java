package com.privodex.ag.geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

// 영역 (좌표와 크기)
public class AGRect implements Cloneable {

    // 시작 좌표
    public AGPoint origin;

    // 크기
    public AGSize size;

    // 비어있는 Rect 생성
    // return 생성 Rect
    public static AGRect zero() {
        return new AGRect();
    }

    // Rect 생성 (Clone)
    // param rect 복제할 Rect
    // return 복제된 Rect
    public static AGRect rect(AGRect rect) {
        return new AGRect(rect.origin, rect.size);
    }

    // Rect 생성
    // param origin 좌표
    // param size 크기
    // return 생성된 Rect
    public static AGRect rect(AGPoint origin, AGSize size) {
        return new AGRect(origin, size);
    }

    // Rect 생성
    // param x x 좌표
    // param y y 좌표
    // param width 가로 크기
    // param height 세로 크기
    // return 생성된 Rect
    public static AGRect rect(int x, int y, int width, int height) {
        return new AGRect(x, y, width, height);
    }

    // String 으로 부터 Rect 생성
    // param str 문자 영역 (예 - "[0,0,255,255]")
    // return 생성된 Rect
    public static AGRect fromString(String str) {
        // Both braces and brackets are stripped, so "[0,0,255,255]" and "{{0,0},{255,255}}" both
        // work. Fewer than four comma-separated parts throws ArrayIndexOutOfBoundsException.
        str = str.replace("{", "");
        str = str.replace("}", "");
        str = str.replace("[", "");
        str = str.replace("]", "");

        String[] ls = str.split("\\,");

        // The x,y and width,height pairs are rejoined so the point and size parsers each get a
        // two-value string.
        String l = ls[0] + "," + ls[1];
        String s = ls[2] + "," + ls[3];

        AGPoint origin = AGPoint.fromString(l);
        AGSize size = AGSize.fromString(s);

        return new AGRect(origin, size);
    }

    public AGRect() {
        origin = new AGPoint();
        size = new AGSize();

        origin.set(0, 0);
        size.set(0, 0);
    }

    public AGRect(int x, int y, int width, int height) {
        origin = new AGPoint();
        size = new AGSize();

        origin.set(x, y);
        size.set(width, height);
    }

    public AGRect(int x, int y, AGSize size) {
        origin = new AGPoint();
        this.size = new AGSize();

        origin.set(x, y);
        this.size.set(size);
    }

    public AGRect(Rect frame) {
        origin = new AGPoint();
        size = new AGSize();

        origin.set(frame.left, frame.top);
        size.set(frame.width(), frame.height());
    }

    public AGRect(RectF frame) {
        origin = new AGPoint();
        size = new AGSize();

        // Each value is truncated on its own, so right() can differ from the RectF's right edge.
        // For example, left 0.6 and right 10.4 give origin 0 and width 9, so right() is 9.
        origin.set((int) frame.left, (int) frame.top);
        size.set((int) frame.width(), (int) frame.height());
    }

    public AGRect(View view) {
        origin = new AGPoint();
        size = new AGSize();

        // Translation is added so the rect follows the drawn position within the parent.
        // Translations are truncated toward zero.
        origin.set(view.getLeft() + (int) view.getTranslationX(), view.getTop() + (int) view.getTranslationY());
        size.set(view.getWidth(), view.getHeight());
    }

    public AGRect(AGPoint origin, int width, int height) {
        this.origin = new AGPoint();
        this.size = new AGSize();

        this.origin.set(origin);
        this.size.set(width, height);
    }

    public AGRect(AGPoint origin, AGSize size) {
        this.origin = new AGPoint();
        this.size = new AGSize();

        this.origin.set(origin);
        this.size.set(size);
    }

    public AGRect(AGRect rect) {
        this.origin = new AGPoint();
        this.size = new AGSize();

        this.origin.set(rect.origin.x, rect.origin.y);
        this.size.set(rect.size.width, rect.size.height);
    }

    public AGRect(AGRectF rect) {
        this.origin = new AGPoint();
        this.size = new AGSize();

        this.origin.set((int) rect.origin.x, (int) rect.origin.y);
        this.size.set((int) rect.size.width, (int) rect.size.height);
    }

    @Override
    public AGRect clone() {
        // New AGPoint and AGSize instances are made, so the clone does not share those objects
        // with this rect.
        return new AGRect(origin, size);
    }

    // x 좌표가 가장 작은 좌표 가져오기
    // return x 좌표가 가장 작은 좌표
    public int left() {
        return origin.x;
    }

    // x 좌표가 가장 큰 좌표 가져오기
    // return x 좌표가 가장 큰 좌표
    public int right() {
        return origin.x + size.width;
    }

    // y 좌표가 가장 작은 좌표 가져오기
    // return y 좌표가 가장 작은 좌표
    public int top() {
        return origin.y;
    }

    // y 좌표가 가장 큰 좌표 가져오기
    // return y 좌표가 가장 큰 좌표
    public int bottom() {
        return origin.y + size.height;
    }

    // x 좌표를 왼쪽에 위치 시키도록 좌표 이동
    // param left 위치시킬 x 좌표
    public void setLeft(int left) {
        origin.x = left;
    }

    // x 좌표를 오른쪽에 위치 시키도록 좌표 이동
    // param right 위치시킬 x 좌표
    public void setRight(int right) {
        // setRight and setBottom move the rect while keeping its size. They do not resize it.
        origin.x = right - size.width;
    }

    // y 좌표를 위쪽에 위치 시키도록 좌표 이동
    // param top 위치시킬 y 좌표
    public void setTop(int top) {
        origin.y = top;
    }

    // y 좌표를 아래에 위치 시키도록 좌표 이동
    // param bottom 위치시킬 y 좌표
    public void setBottom(int bottom) {
        origin.y = bottom - size.height;
    }

    public int pointX(float ratio) {
        // The result is truncated, so ratio 0 gives left() and ratio 1 gives right(). With origin
        // 0 and width 5, centerX() is 2 while centerXFloat() is 2.5.
        return (int) ((float) origin.x + (float) size.width * ratio);
    }

    public int pointY(float ratio) {
        return (int) ((float) origin.y + (float) size.height * ratio);
    }

    public AGPoint point(float ratioX, float ratioY) {
        return new AGPoint(pointX(ratioX), pointY(ratioY));
    }

    public int centerX() {
        return pointX(0.5f);
    }

    public int centerY() {
        return pointY(0.5f);
    }

    public AGPoint center() {
        return new AGPoint(centerX(), centerY());
    }

    public AGPoint leftTop() {
        return new AGPoint(left(), top());
    }

    public AGPoint rightBottom() {
        return new AGPoint(right(), bottom());
    }

    public int width() {
        return size.width;
    }

    public int height() {
        return size.height;
    }

    public float centerXFloat() {
        return ((float) origin.x + (float) size.width / 2);
    }

    public float centerYFloat() {
        return ((float) origin.y + (float) size.height / 2);
    }

    // (0,0) 으로 리셋
    public void setZero() {
        origin.setZero();
        size.setZero();
    }

    // 좌표와 크기 설정
    // param x x 좌표
    // param y y 좌표
    // param width 가로 크기
    // param height 세로 크기
    public void set(int x, int y, int width, int height) {
        origin.set(x, y);
        size.set(width, height);
    }

    // 좌표와 크기 설정
    // param point 좌표
    // param size 크기
    public void set(AGPoint point, AGSize size) {
        origin.set(point);
        this.size.set(size);
    }

    // 좌표와 크기 설정
    // param rect 값을 변화시킬 Rect
    public void set(AGRect rect) {
        origin.set(rect.origin);
        size.set(rect.size);
    }

    // Point 가 Rect 내부에 있는지 확인하는 함수 (두께 적용 X)
    // param point 파라미터 포인트
    // return 내부 포함하면 true, 아니면 false
    public boolean contains(AGPoint point) {
        return contains(point.x, point.y);
    }

    // Point 가 Rect 내부에 있는지 확인하는 함수 (두께 적용 X)
    // param x 파라미터 포인트 x좌표
    // param y 파라미터 포인트 y좌표
    // return 내부 포함하면 true, 아니면 false
    public boolean contains(int x, int y) {
        // All four edges are inclusive, so a point on right() or bottom() counts as inside.
        // Android's Rect.contains excludes those edges.
        if ((x >= left()) && (x <= right())
                && (y >= top()) && (y <= bottom())) {
            return true;
        }

        return false;
    }

    // Rect 크기 변화
    // param sizeF 변화시킬 크기(float)
    public void divide(AGSizeF sizeF) {
        origin.divide(sizeF);
        size.divide(sizeF);
    }

    public AGRect getInsetRect(int input) {
        return getInsetRect(input, input);
    }

    public AGRect getInsetRect(int x, int y) {
        // Positive values grow the rect outward and negative values shrink it. For example, x = 2
        // moves the left edge by -2 and widens the rect by 4.
        return new AGRect(origin.x - x, origin.y - y, size.width + x * 2, size.height + y * 2);
    }

    public AGRect getOffsetRect(int offset) {
        return getOffsetRect(offset, offset);
    }

    public AGRect getOffsetRect(int x, int y) {
        return new AGRect(origin.x + x, origin.y + y, size.width, size.height);
    }

    public AGRect getScaledRect(float scale) {
        return getScaledRect(scale, scale);
    }

    public AGRect getScaledRect(float x, float y) {
        AGRect rect = new AGRect();

        rect.size.set(size.getScaledSize(x, y));
        // The scaled rect keeps its center, and the offset is truncated toward zero.
        rect.origin.x = (int) ((float) origin.x + (float) (size.width - rect.size.width) / 2);
        rect.origin.y = (int) ((float) origin.y + (float) (size.height - rect.size.height) / 2);

        return rect;
    }

    // 원본에 내접하도록 파라미터 크기로 Rect 스케일 계산
    // param fitSize 원본 비율
    // return 스케일된 Rect
    public AGRect getInnerFitRect(AGSize fitSize) {
        AGSizeF fitSizeF = new AGSizeF(fitSize);
        return getInnerFitRect(fitSizeF);
    }

    // 원본에 내접하도록 파라미터 크기로 Rect 스케일 계산
    // param fitSize 원본 비율(Float)
    // return 스케일된 Rect
    public AGRect getInnerFitRect(AGSizeF fitSize) {
        AGRect newRect = new AGRect();

        boolean isAspectFit = false;
        // Comparing the width/height ratios decides which edge is kept, and the other edge is
        // centered. A zero height makes the ratio Infinity or NaN, and NaN falls to the else
        // branch.
        if (((float) size.width / (float) size.height) > (fitSize.width / fitSize.height))
            isAspectFit = true;

        // 현재 Rect 의 가로가 더 크다면
        if (isAspectFit) {
            // 새로운 Rect 는 현재와 같은 크기
            newRect.size.width = size.width;

            // 파라미터 비율에 대한 새로운 세로 길이
            newRect.size.height = (int) ((size.width * fitSize.height) / fitSize.width);

            // x 축은 그대로
            newRect.origin.x = origin.x;

            // y 축은 중앙으로 조정
            newRect.origin.y = (int) ((float) origin.y + (float) (size.height - newRect.size.height) / 2);
        }

        // 현재 Rect 의 세로가 더 크다면
        else {
            // 파라미터 비율에 대한 새로운 가로 길이
            newRect.size.width = (int) ((size.height * fitSize.width) / fitSize.height);

            // 새로운 Rect 는 현재와 같은 크기
            newRect.size.height = size.height;

            // x 축은 중앙으로 조정
            newRect.origin.x = (int) ((float) origin.x + (float) (size.width - newRect.size.width) / 2);

            // y 축은 그대로
            newRect.origin.y = origin.y;
        }

        return newRect;
    }

    // 두 Rect 가 겹치는 Rect 계산
    // param rect 비교할 Rect
    // return 겹치는 Rect
    public AGRect getIntersectionRect(AGRect rect) {
        int l = Math.max(left(), rect.left());
        int r = Math.min(right(), rect.right());
        int t = Math.max(top(), rect.top());
        int b = Math.min(bottom(), rect.bottom());

        // If the rects do not overlap, width or height come out negative. For example, (0,0,10,10)
        // with (20,0,10,10) gives a width of -10.
        return new AGRect(l, t, r - l, b - t);
    }

    // 두 Rect 가 겹치는 부분이 있는지 판독하는 함수
    // param rect 비교할 Rect
    // return 겹치는 부분이 있다면 true, 아니면 false
    public boolean intersects(AGRect rect) {
        // Android's Rect.intersects needs strict overlap, so rects that only share an edge return
        // false, even though contains counts edges.
        return Rect.intersects(new Rect(left(), top(), right(), bottom()), new Rect(rect.left(), rect.top(), rect.right(), rect.bottom()));
    }

    // 값이 비어있는지 판별하는 함수
    // return 완전 비어있으면 true, 다른 값들이 있다면 false
    public boolean isEmpty() {

        // This needs both size and origin to report empty, unlike android Rect.isEmpty, which
        // looks only at size.
        if (size.isEmpty() && origin.isEmpty())
            return true;

        return false;
    }

    // 크기가 (0, 0, 0, 0) 인지 판별하는 함수
    // return 완전 비어있으면 true, 다른 값들이 있다면 false
    public boolean isZero() {

        if (size.isZero() && origin.isZero())
            return true;

        return false;
    }

    // 정상적인 크기가 있는지 판별하는 함수
    // return 정상값이 존재하면 true, 아니면 false
    public boolean isValid() {

        // The rect counts as valid only when both size and origin report valid.
        if (size.isValid() && origin.isValid())
            return true;

        return false;
    }

    // Rect 값을 Float 객체로 변환
    // return 변환된 Rect - AGRectF 로
    public AGRectF toFloatRect() {
        return new AGRectF(origin.toFloatPoint(), size.toFloatSize());
    }

    public Rect toRect() {
        // This converts to Android's left, top, right, bottom form, with right = x + width.
        return new Rect(left(), top(), right(), bottom());
    }

    public RectF toRectF() {
        return new RectF(left(), top(), right(), bottom());
    }

    // Rect 를 String 으로 변환
    // return 변환된 String
    public final String toString() {
        return "[" + origin.toString() + "," + size.toString() + "]";
    }

}
