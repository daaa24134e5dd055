package com.privodex.ag.geometry;

import com.privodex.GlobalFeature;

import java.util.ArrayList;
import java.util.List;

// 비율 (가로:세로)
public class AGRatio implements Cloneable {

    // 최대 길이
    public static final int LIMIT_LENGTH = 10000;

    // 가로, 세로
    public int horizontal;
    public int vertical;

    // 비율 (0:0) 값 생성
    // return 생성된 비율
    public static AGRatio zero() {
        return new AGRatio(0, 0);
    }

    // 비율 (기본 값 - 9:16) 생성
    // return 생성된 비율 (9:16)
    public static AGRatio defaults() {
        return new AGRatio(9, 16);
    }

    // 해당 비율에 맞는 길이 계산
    // param target 길이를 가져올 크기
    // param h 비율 가로
    // param v 비율 세로
    protected static int getStandardLength(int target, int h, int v) {

        // 나누어 떨어지지 않으면 4의 배수 중 가장 가까운 값으로 조절

        if ((target % v) == 0) {
            // An exact division returns without rounding. For example, target 1920 with 9:16 gives
            // 120 * 9 = 1080. A v of 0 throws ArithmeticException.
            return (target / v) * h;
        } else {
            double rawLength = ((double) target / (double) v) * (double) h;

            double ceilLength = Math.ceil(rawLength / 4) * 4;
            double floorLength = Math.floor(rawLength / 4) * 4;

            double ceilDistance = Math.abs(ceilLength - rawLength);
            double floorDistance = Math.abs(floorLength - rawLength);

            // The raw length is rounded to the nearest multiple of 4, and a tie goes to the floor.
            // For example, 1000 with 9:16 gives 562.5, which lies between 560 (distance 2.5) and
            // 564 (distance 1.5), so the result is 564.
            return (ceilDistance < floorDistance) ? (int) ceilLength : (int) floorLength;
        }
    }

    // 비율(H:V)에 대한 SizeF 가져오기
    // param ratio 현재 비율
    // param preferenceLength 기준 길이
    // return 비율(H:V)에 대한 SizeF
    public static AGSizeF getSizeF(AGRatio ratio, int preferenceLength) {
        // The maximum edge comes from GlobalFeature.getGlMaximumTextureLength().
        return getSizeF(ratio, preferenceLength, GlobalFeature.getGlMaximumTextureLength(), true);
    }

    // 비율(H:V)에 대한 크기를 계산
    // param ratio 현재 비율
    // param preferenceLength 기준 길이
    // return 비율(H:V)에 대한 SizeF
    public static AGSizeF getSizeF(AGRatio ratio, int preferenceLength, int maximumLength, boolean isPreffered) {
        AGSizeF sizeF = AGSizeF.zero();

        // When isPreffered is true, the longer side gets preferenceLength. When it is false, the
        // shorter side does. A square ratio takes the else branch and gets preferenceLength on
        // both edges.
        if (((ratio.vertical > ratio.horizontal) && isPreffered) || ((ratio.horizontal > ratio.vertical) && !isPreffered)) {

            sizeF.height = preferenceLength;
            sizeF.width = getStandardLength(preferenceLength, ratio.horizontal, ratio.vertical);

            // The derived edge is capped at maximumLength, and the fixed edge is then recomputed
            // from that cap. For example, 9:16 with preferenceLength 1080 and isPreffered false
            // gives 1080x1920. With a maximum of 1024, it becomes 576x1024.
            if (sizeF.width > maximumLength) {

                sizeF.width = maximumLength;
                sizeF.height = getStandardLength(maximumLength, ratio.vertical, ratio.horizontal);
            }

        } else {

            sizeF.width = preferenceLength;
            sizeF.height = getStandardLength(preferenceLength, ratio.vertical, ratio.horizontal);

            if (sizeF.height > maximumLength) {

                sizeF.height = maximumLength;
                sizeF.width = getStandardLength(maximumLength, ratio.horizontal, ratio.vertical);
            }
        }

        return sizeF;
    }

    // 적용 크기
    // param boundSize 제한 크기
    // param preferenceEdgeLength 기준 길이
    public static AGSizeF getSizeF(AGSizeF boundSize, int preferenceEdgeLength) {
        AGSizeF resultSize = AGSizeF.zero();

        if (boundSize.width < boundSize.height) {

            // This only shrinks. A bound already within preferenceEdgeLength is returned as the
            // same instance, not a copy. For example, 3000x4000 with 2000 gives 1500x2000. Equal
            // edges use the width branch.
            if ((double) boundSize.height > preferenceEdgeLength) {

                resultSize.width = Math.round(boundSize.width / boundSize.height * (float) preferenceEdgeLength);
                resultSize.height = preferenceEdgeLength;
            } else {

                return boundSize;
            }
        } else {

            if ((double) boundSize.width > preferenceEdgeLength) {

                resultSize.width = preferenceEdgeLength;
                resultSize.height = Math.round((float) preferenceEdgeLength * (boundSize.height / boundSize.width));
            } else {

                return boundSize;
            }
        }

        return resultSize;
    }

    // 이미지가 잘 배치되도록 디폴트 크기 구함
    // param boundSize 제한 크기
    // param preferenceEdgeLength 기준 길이
    // return 디폴트 크기
    public static AGSizeF getStandardSize(AGSizeF boundSize, int preferenceEdgeLength) {
        AGSizeF resultSize = AGSizeF.zero();

        // The shorter edge becomes preferenceEdgeLength and the longer edge scales with it, up or
        // down. For example, 1500x2000 with 1080 gives 1080x1440.
        if (boundSize.width < boundSize.height) {
            resultSize.width = preferenceEdgeLength;
            resultSize.height = Math.round((float) preferenceEdgeLength * (boundSize.height / boundSize.width));
        } else {
            resultSize.height = preferenceEdgeLength;
            resultSize.width = Math.round((float) preferenceEdgeLength * (boundSize.width / boundSize.height));
        }

        return resultSize;
    }

    // 영역내에 들어가도록 디폴트 크기 구함
    // param sourceSize 원본 크기
    // param boundSize 제한 크기
    // return 디폴트 크기
    public static AGSizeF getStandardSize(AGSizeF sourceSize, AGSizeF boundSize) {
        return getStandardSize(sourceSize, boundSize, LIMIT_LENGTH);
    }

    // 영역내에 들어가도록 디폴트 크기 구함 (Limit 적용)
    // param sourceSize 원본 크기
    // param boundSize 제한 크기
    // param limitLength 최대 길이
    // return 디폴트 크기
    public static AGSizeF getStandardSize(AGSizeF sourceSize, AGSizeF boundSize, int limitLength) {

        AGSizeF resultSize = AGSizeF.zero();

        if (sourceSize.width < sourceSize.height) {
            // Only the longer source edge is checked, against the matching bound edge. The other
            // bound edge is never compared. A source that already fits is returned as the same
            // instance.
            if ((double) sourceSize.height > boundSize.height) {

                resultSize.width = Math.round(boundSize.height * (sourceSize.width / sourceSize.height));
                resultSize.height = boundSize.height;

                // Limit 는 lenght 라 이렇게 처리
                if (resultSize.width > limitLength) {
                    resultSize.width = limitLength;
                    resultSize.height = Math.round(limitLength * (sourceSize.height / sourceSize.width));
                }
            } else {
                return sourceSize;
            }
        } else {
            if ((double) sourceSize.width > boundSize.width) {
                resultSize.width = boundSize.width;
                resultSize.height = Math.round(boundSize.width * (sourceSize.height / sourceSize.width));

                // Limit 는 lenght 라 이렇게 처리
                if (resultSize.height > limitLength) {
                    resultSize.height = limitLength;
                    resultSize.width = Math.round(limitLength * (sourceSize.width / sourceSize.height));
                }
            } else {
                return sourceSize;
            }
        }

        return resultSize;
    }

    // 현재 크기를 비율로 변환
    // param sizeF 변환할 크기
    public static AGRatio getStandardRatio(AGSizeF sizeF) {
        AGRatio newRatio = new AGRatio(1, 1);

        // A zero height gives Infinity or NaN, which matches no entry, so the result stays 1:1.
        double ratio = sizeF.width / sizeF.height;

        double[] hRatio = {4, 9, 16, 3, 4};
        double[] vRatio = {5, 16, 9, 4, 3};

        for (int i = 0; i < 5; i++) {
            double hr = hRatio[i];
            double vr = vRatio[i];

            double aRatio = hr / vr;

            // 오차 범위
            double low = aRatio - 0.01;
            double high = aRatio + 0.01;

            // Each candidate allows a tolerance of ±0.01, and a later match overwrites an earlier
            // one. For example, 1080x1920 gives 0.5625, which matches 9:16. No match leaves 1:1.
            if (ratio > low && ratio < high) {
                newRatio.horizontal = (int) hr;
                newRatio.vertical = (int) vr;
            }

        }

        return newRatio;
    }

    // 현재 크기를 비율로 변환
    // param sizeF 변환할 크기
    // return 변환된 비율
    public static AGRatio getRatio(AGSizeF sizeF) {
        AGRatio newRatio = new AGRatio(1, 1);
        // The GCD is taken from the truncated ints. For example, 1920x1080 has a GCD of 120,
        // giving 16:9. A 0x0 size has a GCD of 0, so both divisions give NaN, which the casts turn
        // to 0.
        int gcd = getGCD((int) sizeF.width, (int) sizeF.height);
        newRatio.horizontal = (int) (sizeF.width / (float) gcd);
        newRatio.vertical = (int) (sizeF.height / (float) gcd);
        return newRatio;
    }

    // 최대 공약수 구하기
    protected static int getGCD(int a, int b) {
        int mod;

        while (b != 0) {
            // This is Euclid's algorithm, with gcd(a, 0) = a. Because Java's % keeps the
            // dividend's sign, negative inputs can give a negative result.
            mod = a % b;
            a = b;
            b = mod;
        }

        return a;
    }

    public AGRatio() {
        this.horizontal = 0;
        this.vertical = 0;
    }

    public AGRatio(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public AGRatio(AGRatio ratio) {
        this.horizontal = ratio.horizontal;
        this.vertical = ratio.vertical;
    }

    public AGRatio(AGSizeF sizeF) {
        this.horizontal = sizeF.widthInt();
        this.vertical = sizeF.heightInt();
    }

    public AGRatio(AGSize intSize) {
        this.horizontal = intSize.width;
        this.vertical = intSize.height;
    }

    public AGRatio(String ratio) {
        // Input without ':' throws ArrayIndexOutOfBoundsException, and non-integers throw
        // NumberFormatException. Parts after the second are ignored.
        String[] rawValues = ratio.split(":");
        String horizontal = rawValues[0];
        String vertical = rawValues[1];

        this.horizontal = Integer.parseInt(horizontal);
        this.vertical = Integer.parseInt(vertical);
    }

    @Override
    public AGRatio clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, super.clone() succeeds and already copies both
        // int fields.
        AGRatio o = (AGRatio) (super.clone());

        try {
            o.horizontal = horizontal;
            o.vertical = vertical;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    // 가로, 세로 값을 List 로 반환
    public List<Integer> asValues() {

        List<Integer> array = new ArrayList<Integer>();

        array.add(horizontal);
        array.add(vertical);

        return array;
    }

    // 크기 변화
    // param ratio 변화시킬 비율
    public void set(AGRatio ratio) {
        this.horizontal = ratio.horizontal;
        this.vertical = ratio.vertical;
    }

    // (0, 0) 값과 같은지 체크
    public boolean isInValid() {
        // Only 0:0 counts as invalid, so 0:5 passes.
        return (horizontal == 0) && (vertical == 0);
    }

    // 파라미터 비율과 같은지 체크
    // param ratio 값을 체크할 비율
    // return 같으면 true, 다르면 false
    public boolean valueEquals(AGRatio ratio) {

        // A zero component in either ratio makes this return false, so two 0:0 ratios are never
        // equal.
        if (ratio.horizontal != 0 && ratio.vertical != 0 && this.horizontal != 0 && this.vertical != 0) {
            if ((this.horizontal == ratio.horizontal) && (this.vertical == ratio.vertical)) {
                return true;
            }
        }

        return false;
    }

    // 기준 길이에 대한 SizeF 가져오기
    // param preferenceLength 기준 길이
    // return 현재 비율에 대한 SizeF
    public AGSizeF getSizeF(int preferenceLength) {
        return getSizeF(this, preferenceLength);
    }

    // 기준 길이에 대한 SizeF 가져오기
    // param preferenceLength 기준 길이
    // return 현재 비율에 대한 SizeF
    public AGSizeF getSizeF(int preferenceLength, int maximumLength, boolean isPreffered) {
        return getSizeF(this, preferenceLength, maximumLength, isPreffered);
    }

    // 기준 길이에 대한 Size 가져오기
    // param preferenceLength 기준 길이
    // return 현재 비율에 대한 Size
    public AGSize getSize(int preferenceLength) {
        return getSizeF(this, preferenceLength).toIntSize();
    }

    // 기준 길이에 대한 Size 가져오기
    // param preferenceLength 기준 길이
    // return 현재 비율에 대한 Size
    public AGSize getSize(int preferenceLength, int maximumLength, boolean isPreffered) {
        return getSizeF(this, preferenceLength, maximumLength, isPreffered).toIntSize();
    }

    // 값 가져오기
    // return H:V
    public String toString() {
        return this.horizontal + ":" + this.vertical;
    }
}
