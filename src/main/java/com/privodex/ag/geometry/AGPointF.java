package com.privodex.ag.geometry;

import android.graphics.PointF;

// 좌표 Float 타입으로 표현
public class AGPointF implements Cloneable {

    // (x, y) 좌표(Float)
    public float x;
    public float y;

    // Point 생성 (Clone)
    // param point 복제할 Point
    // return 복제된 Point
    public static AGPointF point(AGPointF point) {
        return new AGPointF(point.x, point.y);
    }

    // 두 점 간의 각도
    public static double getDegreeBetween(AGPointF point1, AGPointF point2) {
        // angle = arctan((y2 - y1) / (x2 - x1)), 90 -> 0 -> 360
        double radian = Math.atan2(point2.y - point1.y, point2.x - point1.x); // 현재의 radian 각도
        // Math.atan2 returns (-π, π], so adding 2π moves the result into [0, 2π) radians. For
        // example, a step of (0,-1) gives 3π/2.
        if (radian < 0) radian += Math.PI * 2; // 0 -> 360 으로 변경
        return radian;
    }

    // 두 점 간의 거리
    public static double getDistanceBetween(AGPointF point1, AGPointF point2) {
        // 직선의 거리 공식
        // d = sqrt((x2 - x1)^2 + (y2 - y1)^2)
        return Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    // 한 점에서 특정 각도만큼 거리만큼 떨어진 위치의 점
    public static AGPointF getPointFrom(AGPointF pointFrom, double distance, double radian) {
        // x = cos(r) * d
        // y = sin(r) * d
        // (r = radian, d = distance)

        float x = (float) (pointFrom.x + Math.cos(radian) * distance);
        // The double result is narrowed to float, so large distances lose precision.
        float y = (float) (pointFrom.y + Math.sin(radian) * distance);

        return new AGPointF(x, y);
    }

    // 두 점 간의 Line 상에서 (시작에서 끝 방향) 특정 거리만큼 떨어진 점을 구함
    public static AGPointF getPointOnLineWithDistance(AGPointF pointFrom, AGPointF pointTo, float distance) {

        // 가로, 세로의 변화량에 대한 계산
        float signedWidth = (pointFrom.x > pointTo.x) ? -1 : 1;
        float signedHeight = (pointFrom.y > pointTo.y) ? -1 : 1;

        // 선을 그을 사각형의 가로, 세로 길이
        float pointDifferenceX = Math.abs(pointFrom.x - pointTo.x);
        float pointDifferenceY = Math.abs(pointFrom.y - pointTo.y);

        // 각각의 변화량이 0 인 가로나 세로에 대한 직선을 그리기 위한 계산
        float normalX = (pointDifferenceX == 0) ? 0 : 1;
        float normalY = (pointDifferenceY == 0) ? 0 : 1;

        // Each changing axis moves the full distance by sign only. For example, (0,0) to (3,4)
        // with distance 5 gives (5,5), while an axis with no change stays put.
        return new AGPointF(pointFrom.x + (normalX * signedWidth) * distance, pointFrom.y + (normalY * signedHeight) * distance);
    }

    // 두 점 간의 Line 상에서 (시작에서 끝 방향) 비율에 의한 점을 구함
    public static AGPointF getPointOnLine(AGPointF origin, AGPointF destination, float ratio) {

        // 가로, 세로의 변화량에 대한 계산
        float signedWidth = (origin.x > destination.x) ? -1 : 1;
        float signedHeight = (origin.y > destination.y) ? -1 : 1;

        // 선을 그을 사각형의 가로, 세로 길이
        float pointDifferenceX = Math.abs(origin.x - destination.x);
        float pointDifferenceY = Math.abs(origin.y - destination.y);

        // This is linear interpolation, because the sign times the absolute difference equals
        // destination minus origin. Ratio 0 gives the origin and 1 gives the destination. For
        // example, (0,0) to (10,-4) at 0.5 gives (5,-2).
        return new AGPointF(origin.x + (signedWidth * pointDifferenceX) * ratio, origin.y + (signedHeight * pointDifferenceY) * ratio);
    }

    // String 으로 부터 Point 생성
    // param str 좌표 String (예 - "{10,10}")
    // return 생성된 Point
    public static AGPointF fromString(String str) {
        str = str.replace("{", "");
        str = str.replace("}", "");

        String[] xy = str.split("\\,");

        // Input without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        return new AGPointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
    }

    // (0, 0) 값을 가지는 Point 생성
    // return 생성된 Point
    public static AGPointF zero() {
        return new AGPointF();
    }

    public AGPointF() {
        this.x = 0;
        this.y = 0;
    }

    public AGPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public AGPointF(AGPointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    public AGPointF(PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    @Override
    public AGPointF clone() {
        return new AGPointF(this);
    }

    // (0, 0) 값으로 설정
    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    // 좌표 값 동일
    // param point 값을 변경시킬 Point
    public void set(AGPointF point) {
        x = point.x;
        y = point.y;
    }

    // 좌표 값 설정
    // param x x 좌표
    // param y y 좌표
    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    // 좌표 전체 이동
    // param xd x 축 이동 값
    // param yd y 축 이동 값
    public void translate(float xd, float yd) {
        this.x += xd;
        this.y += yd;
    }

    // 좌표 값 나누기
    // param sizeF x, y 를 나눌 크기
    public void divide(AGSizeF sizeF) {
        // Dividing by a zero width or height gives Infinity or NaN.
        x = x / sizeF.width;
        y = y / sizeF.height;
    }

    // x, y 가 모두 0 인 잘못된 값
    public boolean isEmpty() {
        // -0.0 counts as zero here. NaN makes isEmpty and isZero false and isValid true.
        return (x == 0) && (y == 0);
    }

    // x, y 가 모두 0 인 잘못된 값
    public boolean isZero() {
        return (x == 0) && (y == 0);
    }

    // x, y 가 모두 0 이 아닌 유효한 값
    public boolean isValid() {
        return (x != 0) || (y != 0);
    }

    // Point 를 String 으로 변환 (자리수 기능 적용 안됨)
    // return 변환된 String
    public final String toString() {
        // Braces match what fromString strips, so "{1.5,2.0}" parses back to the same point.
        return "{" + x + "," + y + "}";
    }

    public final AGPoint toIntPoint() {
        // The cast truncates toward zero, so -1.7 becomes -1.
        return new AGPoint((int) x, (int) y);
    }

    public final PointF toPointF() {
        return new PointF(x, y);
    }

    /**
     * This overloads rather than overrides Object.equals, so collections ignore it.
     */
    public final boolean equals(AGPoint point) {
        return (x == point.x) && (y == point.y);
    }

}
