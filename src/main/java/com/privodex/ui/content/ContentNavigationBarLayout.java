/*
 * Builds a top bar with a centred title and a back button in its top-start corner, and reports
 * taps to a single OnButtonClickListener. init creates the title wrapper before the title view,
 * because the title is added into it, and then the left button. The right-button hook builds
 * nothing, so only LEFT is ever reported. Colours, font size, button length and the button image
 * come from overridable default methods, which are read once while the views are built.
 */
package com.privodex.ui.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.button.Button;

public class ContentNavigationBarLayout extends FrameLayout {

    public enum ButtonPosition {
        LEFT,
        RIGHT
    }

    /**
     * Receives the tapped button and the side of the bar it sits on.
     */
    public interface OnButtonClickListener {
        void onNavigationButtonClick(View view, ButtonPosition position);
    }

    protected Button mLeftButton;
    protected Button mRightButton;

    protected FrameLayout mTitleWrapView;
    protected TextView mTitleView;

    protected OnButtonClickListener mOnButtonClickListener;

    public ContentNavigationBarLayout(Context context) {
        super(context);

        init(context);
    }

    public ContentNavigationBarLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ContentNavigationBarLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    protected void init(Context context) {

        initBackgroundImageView(context);
        initTitleWrapView(context);
        initTitleView(context);
        initLeftButton(context);
        initRightButton(context);

    }

    protected void initBackgroundImageView(Context context) {

    }

    protected void initTitleWrapView(Context context) {
        mTitleWrapView = new FrameLayout(context);

        // Wrapping width with horizontal centring keeps the title centred across the bar whatever
        // its length, while the height fills the bar.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mTitleWrapView.setLayoutParams(params);

        addView(mTitleWrapView);

    }

    protected void initTitleView(Context context) {
        mTitleView = new TextView(context);
        mTitleView.setId(generateViewId());
        mTitleView.setTextColor(defaultTitleColor());
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTitleFontSize());
        mTitleView.setTextAlignment(defaultTitleAlignment());
        // Placeholder text, shown until setTitle replaces it.
        mTitleView.setText("TITLE");
        mTitleView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        mTitleView.setLayoutParams(params);

        // measure(0, 0) gives the text's natural size before any layout pass.
        mTitleView.measure(0, 0);

        mTitleWrapView.addView(mTitleView);
    }

    protected void initLeftButton(Context context) {

        // Left button
        mLeftButton = new Button(context);

        // Left button id
        mLeftButton.setId(generateViewId());
        // Plain ViewGroup params carry no gravity, so the FrameLayout places the button at its
        // top-start corner; both sides use defaultButtonLength.
        mLeftButton.setLayoutParams(new ViewGroup.LayoutParams(defaultButtonLength(), defaultButtonLength()));

        // Resource
        mLeftButton.setBackgroundResource(defaultLeftButtonResourceId());

        mLeftButton.setClickable(true);
        mLeftButton.setEnabled(true);

        mLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Fires on ACTION_UP only when the finger is released inside the button. Returning
                // true consumes ACTION_DOWN, so UP is delivered.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() >= 0 && event.getX() < view.getWidth()
                        && event.getY() >= 0 && event.getY() < view.getHeight()) {
                    // With no listener set, taps are still consumed but nothing else happens.
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.onNavigationButtonClick(view, ButtonPosition.LEFT);
                    }
                }

                return true;
            }
        });

        // Add left button
        addView(mLeftButton);

    }

    protected void initRightButton(Context context) {

    }

    /**
     * Must be called after construction, because init creates mTitleView.
     */
    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    protected int defaultTitleColor() {
        return Color.WHITE;
    }

    protected int defaultTitleFontSize() {
        return 15;
    }

    protected int defaultTitleAlignment() {
        return View.TEXT_ALIGNMENT_CENTER;
    }

    protected int defaultButtonLength() {
        return GlobalResource.getPxInt(42);
    }

    protected int defaultLeftButtonResourceId() {
        return GlobalResource.getId("drawable", "list_view_back");
    }

    /**
     * Replaces the background that was set from defaultLeftButtonResourceId.
     */
    public void setLeftButtonDrawable(Drawable drawable) {
        mLeftButton.setBackground(drawable);
    }

    /**
     * Holds one listener; each call replaces the previous one, and null stops the reports.
     */
    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * Paints the button and the title red so their bounds are visible.
     */
    public void setTestColorEnabled(boolean enabled) {
        mLeftButton.setBackgroundColor(Color.RED);
        mTitleView.setBackgroundColor(Color.RED);
    }

}
