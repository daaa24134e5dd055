package com.privodex.ag.geometry;

import android.graphics.PointF;

// 좌표 double 타입으로 표현
public class AGPointD {

    public double x;
    public double y;

    // Point 생성 (Clone)
    // param point 복제할 Point
    // return 복제된 Point
    public static AGPointD point(AGPointD point) {
        return new AGPointD(point.x, point.y);
    }

    // 두 점 간의 각도
    public static double getDegreeBetween(AGPointD point1, AGPointD point2) {
        // angle = arctan((y2 - y1) / (x2 - x1)), 90 -> 0 -> 360
        double radian = Math.atan2(point2.y - point1.y, point2.x - point1.x); // 현재의 radian 각도
        // Math.atan2 returns values in (-π, π], so adding 2π maps the result into [0, 2π). The
        // value is in radians. For example, (0,0) to (0,-1) gives -π/2, which becomes 3π/2.
        if (radian < 0) radian += Math.PI * 2; // 0 -> 360 으로 변경
        return radian;
    }

    // 두 점 간의 거리
    public static double getDistanceBetween(AGPointD point1, AGPointD point2) {
        // 직선의 거리 공식
        // d = sqrt((x2 - x1)^2 + (y2 - y1)^2)

        return Math.sqrt(Math.pow(point2.x - point1.x, 2) + Math.pow(point2.y - point1.y, 2));
    }

    // 한 점에서 특정 각도만큼 거리만큼 떨어진 위치의 점
    public static AGPointD getPointFrom(AGPointD pointFrom, double distance, double radian) {
        // x = cos(r) * d
        // y = sin(r) * d
        // (r = radian, d = distance)

        double x = pointFrom.x + Math.cos(radian) * distance;
        double y = pointFrom.y + Math.sin(radian) * distance;

        return new AGPointD(x, y);
    }

    // 두 점 간의 Line 상에서 (시작에서 끝 방향) 특정 거리만큼 떨어진 점을 구함
    public static AGPointD getPointOnLineWithDistance(AGPointD pointFrom, AGPointD pointTo, double distance) {

        // 가로, 세로의 변화량에 대한 계산
        double signedWidth = (pointFrom.x > pointTo.x) ? -1 : 1;
        double signedHeight = (pointFrom.y > pointTo.y) ? -1 : 1;

        // 선을 그을 사각형의 가로, 세로 길이
        double pointDifferenceX = Math.abs(pointFrom.x - pointTo.x);
        double pointDifferenceY = Math.abs(pointFrom.y - pointTo.y);

        // 각각의 변화량이 0 인 가로나 세로에 대한 직선을 그리기 위한 계산
        double normalX = (pointDifferenceX == 0) ? 0 : 1;
        double normalY = (pointDifferenceY == 0) ? 0 : 1;

        // Each axis that changes moves by the full distance, using its sign only, so the step does
        // not follow the true line direction. For example, (0,0) to (3,4) with distance 5 gives
        // (5,5). An axis with no change stays where it is.
        return new AGPointD(pointFrom.x + (normalX * signedWidth) * distance, pointFrom.y + (normalY * signedHeight) * distance);
    }

    // 두 점 간의 Line 상에서 (시작에서 끝 방향) 비율에 의한 점을 구함
    public static AGPointD getPointOnLine(AGPointD origin, AGPointD destination, double ratio) {

        // 가로, 세로의 변화량에 대한 계산
        double signedWidth = (origin.x > destination.x) ? -1 : 1;
        double signedHeight = (origin.y > destination.y) ? -1 : 1;

        // 선을 그을 사각형의 가로, 세로 길이
        double pointDifferenceX = Math.abs(origin.x - destination.x);
        double pointDifferenceY = Math.abs(origin.y - destination.y);

        // The sign times the absolute difference equals destination minus origin, so this is
        // linear interpolation. Ratio 0 gives the origin, 1 gives the destination, and values
        // outside [0,1] extrapolate. For example, (0,0) to (10,-4) at 0.5 gives (5,-2).
        return new AGPointD(origin.x + (signedWidth * pointDifferenceX) * ratio, origin.y + (signedHeight * pointDifferenceY) * ratio);
    }

    // String 으로 부터 Point 생성
    // param str 좌표 String (예 - "{10,10}")
    // return 생성된 Point
    public static AGPointD fromString(String str) {
        str = str.replace("{", "");
        str = str.replace("}", "");

        String[] xy = str.split("\\,");

        // Values are parsed as float, so precision is limited to float before widening to double.
        // Input without a comma throws ArrayIndexOutOfBoundsException, and a non-number throws
        // NumberFormatException.
        return new AGPointD(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));

    }

    // (0, 0) 값을 가지는 Point 생성
    // return 생성된 Point
    public static AGPointD zero() {
        return new AGPointD();
    }

    public AGPointD() {
        this.x = 0;
        this.y = 0;
    }

    public AGPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public AGPointD(AGPointD point) {
        this.x = point.x;
        this.y = point.y;
    }

    public AGPointD(PointF point) {
        this.x = point.x;
        this.y = point.y;
    }

    @Override
    public AGPointD clone() {
        // This builds a new instance through the copy constructor and does not use Object.clone.
        return new AGPointD(this);
    }

    // (0, 0) 값으로 설정
    public void setZero() {
        this.x = 0;
        this.y = 0;
    }

    // 좌표 값 동일
    // param point 값을 변경시킬 Point
    public void set(AGPointD point) {
        x = point.x;
        y = point.y;
    }

    // 좌표 값 설정
    // param x x 좌표
    // param y y 좌표
    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    // 좌표 전체 이동
    // param xd x 축 이동 값
    // param yd y 축 이동 값
    public void translate(double xd, double yd) {
        x += xd;
        y += yd;
    }

    // 좌표 값 나누기
    // param sizeF x, y 를 나눌 크기
    public void divide(AGSizeF sizeF) {
        // Dividing by a zero width or height gives Infinity or NaN rather than an exception.
        x = x / sizeF.width;
        y = y / sizeF.height;
    }

    // x, y 가 모두 0 인 잘못된 값
    public boolean isEmpty() {
        // isEmpty and isZero are identical, and isValid is their exact negation. -0.0 counts as
        // zero, and NaN counts as valid.
        if ((x == 0) && (y == 0))
            return true;
        return false;
    }

    // x, y 가 모두 0 인 잘못된 값
    public boolean isZero() {
        if ((x == 0) && (y == 0))
            return true;
        return false;
    }

    // x, y 가 모두 0 이 아닌 유효한 값
    public boolean isValid() {
        if ((x != 0) || (y != 0))
            return true;
        return false;
    }

    // Point 를 String 으로 변환 (자리수 기능 적용 안됨)
    // return 변환된 String
    public final String toString() {
        return "[" + x + "," + y + "]";
    }

    public final AGPoint toIntPoint() {
        // The cast truncates toward zero, so 1.7 becomes 1, -1.7 becomes -1, and NaN becomes 0.
        return new AGPoint((int) x, (int) y);
    }

    public final PointF toPointF() {
        return new PointF((float) x, (float) y);
    }

    /**
     * This overloads Object.equals rather than overriding it, so collections calling
     * equals(Object) never reach it.
     */
    public final boolean equals(AGPoint point) {
        if ((x == point.x) && (y == point.y))
            return true;
        return false;
    }

}
