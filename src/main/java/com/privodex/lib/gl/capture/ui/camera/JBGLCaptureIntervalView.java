/*
 * Shows a capture-interval countdown as a translucent dark layer with a circular hole at its
 * centre that grows from almost nothing until it uncovers the whole view. startAnimation drives a
 * ValueAnimator whose current value is stored in animatedValue. The inner RoundDrawView reads that
 * value when it rebuilds its path. The animator's start callback attaches that overlay and its end
 * and cancel callbacks detach it, so it is only a child while the animation runs.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.util.JBDrawUtil;

/**
 * 촬영 interval 안내 용 animation 을 사용 정의 한 곳이다.
 *
 * 기본 적인 startAnimation(duration), stopAnimation() 에 대응한다.
 */
public class JBGLCaptureIntervalView extends RelativeLayout {

    private static final String TAG = "JBGLCaptureIntervalView";

    /** 애니메이션 진행 정도를 표시 할 ValueAnimator */
    private ValueAnimator animator = ValueAnimator.ofFloat(0.01f, 1);
    private RoundDrawView drawView;

    /** 애니메이션 현재 값 */
    private float animatedValue;        // 0.01 ~ 1.00

    /**
     * @param context 레이아웃 생성을 위한 컨텍스트이다.
     */
    public JBGLCaptureIntervalView(Context context) {
        super(context);

        animator.setInterpolator(JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Linear));

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // This counter belongs to the listener instance, so it is not reset between runs; the
            // every-other-update count carries over from one run to the next.
            int animationCount = 0;
            public void onAnimationUpdate(ValueAnimator animation) {

                animatedValue = (float) animation.getAnimatedValue();

                // 두 번에 한 번만 다시 그린다.
                if (animationCount % 2 == 0) {
                    // This goes through the overridden invalidate below, which also makes
                    // RoundDrawView rebuild its hole path from the new value.
                    invalidate();
                }

                animationCount++;

            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // drawView is assigned later in the constructor, but this callback only fires
                // after startAnimation, by which time it exists.
                addView(drawView);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(drawView);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                removeView(drawView);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        drawView = new RoundDrawView(context);
        drawView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void invalidate() {

        super.invalidate();
        // RoundDrawView recomputes its path inside its own invalidate, so this forwarding is what
        // makes the circle grow on screen.
        drawView.invalidate();
    }

    /**
     * parameter 값만큼 애니메이션 한다.
     *
     * @param interval 초 단위 애니메이션 시간
     */
    public void startAnimation(float interval) {

        // Converts seconds to milliseconds, e.g. 3.5 becomes 3500; any fraction of a millisecond
        // is dropped by the cast.
        animator.setDuration((long) (1000 * interval));
        animator.start();
    }

    public void stopAnimation() {

        // Cancelling fires onAnimationCancel, which detaches the overlay.
        animator.cancel();
    }

    /**
     * 화면을 반투명하게 덮고 가운데에 점점 커지는 원형 구멍을 그리는 뷰이다.
     */
    private class RoundDrawView extends View {

        /**
         * Black at alpha 100 of 255, about 39 % opaque.
         */
        private Paint drawPaint = JBDrawUtil.getFillPaint(Color.argb(100, 0, 0, 0));
        private Path drawPath;

        public RoundDrawView(Context context) {
            super(context);
        }

        /**
         * 뷰 전체 사각형에서 중심 원을 뺀 path 를 설정한다.
         */
        @Override
        public void invalidate() {

            float w = getWidth();
            float h = getHeight();

            // This is half the diagonal, so at value 1 the circle touches the corners and the hole
            // clears the whole view; for 1080 × 1920 it is about 1101 px, giving a radius of about
            // 551 px at value 0.5.
            float r = (float) Math.sqrt(w * w + h * h) / 2;

            drawPath = new Path();
            // The rectangle reaches a little past every edge so the border pixels are covered too.
            drawPath.addRect(new RectF(-1, -1, w + 2, h + 2), Path.Direction.CW);
            drawPath.addCircle(w/2, h/2, animatedValue * r, Path.Direction.CW);

            // Even-odd filling leaves the area inside both the rectangle and the circle unfilled,
            // which turns the circle into a hole.
            drawPath.setFillType(Path.FillType.EVEN_ODD);

            super.invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {

            // animatedValue stays 0 until the first update arrives, so nothing is drawn before the
            // animator has run.
            if (animatedValue != 0 && drawPath != null && drawPaint != null) {
                canvas.drawPath(drawPath, drawPaint);
            }
        }
    }
}
