/*
 * Draws one ruler mark: a text key centred horizontally with a small tick rectangle at the view's
 * right edge. An owning layout sets the key and calls measureParams with a size and a centre x,
 * which writes them into the view's FrameLayout params and then measures and lays the view out
 * directly; onMeasure reports the stored size. The two paints are static, so every RulerView
 * shares them and the first instance's init fixes their settings.
 */
package com.privodex.ui.timeline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefView;

public class RulerView extends RefView {

    private static final String TAG = "RulerView";

    /**
     * Text drawn by onDraw, so it has to be set before the view is drawn.
     */
    private String mKey;

    // 고정값
    private static Paint mRulerLinePaint;
    private static Paint mTextPaint;
    /**
     * Tick size, 1 by 2 converted through GlobalResource; the text height doubles as the baseline
     * y.
     */
    private Size mRulerSize;
    private float mTextHeight;

    // Measure Values
    private int mWidth;
    private int mHeight;

    // 텍스트 세팅 최적화
    private String mKeyTextWidth;
    /**
     * Width of mKeyTextWidth in mTextPaint; onDraw recomputes it only when the key changes.
     */
    private float mTextWidth;

    public RulerView(Context context) {
        super(context);
        init(null);
    }

    protected void init(AttributeSet attrs) {

        // ID 생성
        if (getId() == View.NO_ID) {
            setId(generateViewId());
        }

        // paint 생성
        if (mRulerLinePaint == null) {
            // Created once and shared by all instances, so later instances keep these settings.
            mRulerLinePaint = new Paint();
            mRulerLinePaint.setStyle(Paint.Style.FILL);
            mRulerLinePaint.setColor(Color.WHITE);
            mRulerLinePaint.setAlpha(51);
        }
        if (mTextPaint == null) {
            mTextPaint = new Paint();

            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(GlobalResource.getPxInt(8));
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setAlpha(165);
            mTextPaint.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
        }

        // 고정값
        mRulerSize = new Size(GlobalResource.getPxInt(1), GlobalResource.getPxInt(2));
        mTextHeight = GlobalResource.getPx(9);

        // 초기 부착 프레임 설정
        setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        // Zero-size FrameLayout params are installed here so measureParams can cast and edit them.
        setMeasuredDimension(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's specs and reports the size stored by measureParams; before the
        // first call both are 0.
        setMeasuredDimension(mWidth, mHeight);
    }

    public void measureParams(int width, int height, int x) {

        // Measure Size
        if (mWidth != width || mHeight != height) {
            mWidth = width;
            mHeight = height;
        }

        // Layout
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = mWidth;
        layoutParams.height = mHeight;
        // Centres the view on x, e.g. width 40 and x 300 give left margin 280.
        layoutParams.leftMargin = x - (mWidth / 2);
        setLayoutParams(layoutParams);
        // Measures and lays out right away so the view has its bounds without waiting for the
        // parent's pass; an IllegalStateException is printed and the params change stays.
        try {

            // Re-Measure
            measure(MeasureSpec.makeMeasureSpec(layoutParams.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY));

            // Re-Layout
            layout(layoutParams.leftMargin, 0, layoutParams.leftMargin + layoutParams.width, layoutParams.height);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();

        // Text width is measured only when the key differs from the one last measured.
        if (mKeyTextWidth == null || !mKeyTextWidth.equals(mKey)) {
            mKeyTextWidth = mKey;
            mTextWidth = mTextPaint.measureText(mKey);
        }

        int rulerLineViewX = mWidth - mRulerSize.getWidth();
        // Places the tick relative to the text baseline, e.g. text height 9 and tick height 2 give
        // 9 - 3.5 = 5.5, truncated to 5, so the tick spans y 5 to 7.
        int rulerLineViewY = (int) (mTextHeight - ((mTextHeight - mRulerSize.getHeight()) / 2.0f));

        canvas.drawRect(new Rect(
                rulerLineViewX,
                rulerLineViewY,
                mWidth,
                rulerLineViewY + mRulerSize.getHeight()
                ), mRulerLinePaint);

        // Baseline sits at mTextHeight, with the text centred across the view width.
        canvas.drawText(mKey, (mWidth - mTextWidth) / 2.0f, mTextHeight, mTextPaint);

        canvas.restore();
    }
}
