/*
 * Grid cell for one filter: a bordered thumbnail with a pressed overlay, a name label near the
 * bottom, and a progress spinner, all laid out by hand. setSize stores the cell size and replaces
 * the layout params. onMeasure and onLayout then size the image, overlay and spinner to exactly
 * that size and place the label at the bottom. The overlay shows while the view is pressed or
 * while forcePressed is set. A text change re-measures and re-places the label on its own.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.rookie.R;
import com.privodex.rookie.util.old.ProgressLayout;
import com.privodex.rookie.zlegacy.ui.JBBorderedImageView;

/**
 * 필터 목록 - 아이템 뷰
 */
public class JBFilterListItemView extends ViewGroup {
    private final static String TAG = "JBFilterListItemView";

    private final int ORANGE_COLOR = Color.rgb(0xff, 0x88, 0x23);

    public JBBorderedImageView imageView;
    public ProgressLayout progressBar;
    public View pressedView;
    public TextView textView;

    /**
     * Set only through setSize; until then they are 0, so the children measure to zero size.
     */
    private int itemWidth, itemHeight, itemPaddingBottom;

    /**
     * Forces onLayout to place the children after setSize even when the view bounds did not
     * change.
     */
    private boolean sizeChanged;

    /**
     * Keeps the dark overlay shown regardless of touch state.
     */
    private boolean forcePressed;

    /**
     * 생성자.
     */
    public JBFilterListItemView(Context context) {
        super(context);

        imageView = new JBBorderedImageView(context);
        imageView.setBorderColor(ORANGE_COLOR);
        imageView.setBorderWidth(GlobalResource.getPxInt(2.0f));

        pressedView = new View(context);
        pressedView.setVisibility(GONE);
        pressedView.setBackgroundColor(getPressedColor());

        textView = new TextView(context);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-measures and moves the label right away so new text stays bottom-aligned
                // without a full layout pass.
                JBFilterListItemView.this.onTextViewChanged();
            }
        });
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.filter_list_name_text_size));
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        textView.setShadowLayer(GlobalResource.getPx(1.0f), 0, 0, Color.argb(128, 0, 0, 0));
        
        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);

        // None of the children take focus, so the grid's item clicks reach the cell.
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);

        progressBar.setFocusable(false);
        progressBar.setFocusableInTouchMode(false);

        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);

        addView(imageView);
        addView(pressedView);
        addView(textView);
        addView(progressBar);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view's own size comes from the default measurement of the specs, usually the
        // AbsListView params set in setSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        imageView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        
        progressBar.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        
        pressedView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
        		MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

        // The label gets the full item width but only as much height as its text needs, up to the
        // item height.
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are re-laid only when the bounds change or setSize ran.
        if (changed || sizeChanged) {
            sizeChanged = false;

            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            
            progressBar.layout(0, 0, progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());
            
            pressedView.layout(0, 0, pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());

            layoutTextView();
        }
    }

    protected void onTextViewChanged() {
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));

        layoutTextView();
    }

    /**
     * 아이템 크기
     * @param width 넓이
     * @param height 높이
     * @param paddingBottom 하단 여백
     */
    public void setSize(int width, int height, int paddingBottom) {
        // Params are replaced only when missing or when the total height differs. A width change
        // with the same total height is ignored, and setSize(300, 225, 20) yields 300x245.
        if (getLayoutParams() == null ||
                getLayoutParams().height != (height + paddingBottom)) {
            itemWidth = width;
            itemHeight = height;
            itemPaddingBottom = paddingBottom;
            sizeChanged = true;

            // AbsListView params, since the cell lives in a grid.
            setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight + itemPaddingBottom));
        }
    }

    public int getPressedColor() {
        return Color.argb(128, 0, 0, 0);
    }

    public boolean isForcePressed() {
        return forcePressed;
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;

        refreshPressedDrawableState();
    }

    /**
     * 텍스트 레이아웃
     */
    private void layoutTextView() {
        int textBottomPadding = (int) getContext().getResources().getDimension(R.dimen.filter_list_name_bottom_padding);

        // Puts the label's bottom half the padding above the image's bottom edge, using integer
        // division, e.g. 225 - 16/2 - 40 = 177.
        int top = itemHeight - textBottomPadding / 2 - textView.getMeasuredHeight();

        textView.layout(0, top, textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        refreshPressedDrawableState();
    }

    protected void refreshPressedDrawableState() {
        // The overlay shows if the drawable state includes pressed or forcePressed is set.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState()) || isForcePressed()) {
            pressedView.setVisibility(VISIBLE);

        } else {
            pressedView.setVisibility(GONE);
        }
    }
}
