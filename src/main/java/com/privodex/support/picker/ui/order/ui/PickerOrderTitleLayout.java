/*
 * Draws the title strip of the picker order panel: a centred title text and a time text at the
 * left edge, both white, in the same typeface and size 11. Every constructor runs init, which
 * ensures an id, clones a ConstraintSet and builds both views. The centred text is positioned
 * through the set in refresh, while the left text is positioned by the
 * ConstraintLayout.LayoutParams set directly on it. setTitleText and setTimeText change only the
 * text.
 */
package com.privodex.support.picker.ui.order.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;

public class PickerOrderTitleLayout extends RefConstraintLayout {

    /** - 타이틀 텍스트뷰 <br> */
    private TextView mCenterTitleTextView;
    /**
     * Left-edge text, filled through setTimeText.
     */
    private TextView mLeftTimeTextView;

    private ConstraintSet mSet;

    public PickerOrderTitleLayout(Context context) {
        super(context);
        init(context);
    }
    public PickerOrderTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public PickerOrderTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // PickerOrderContentLayout constrains this view through getId(), so a view without one
        // (-1, View.NO_ID) gets a generated id here.
        if (getId() == -1) {
            setId(View.generateViewId());
        }
        mSet = new ConstraintSet();
        mSet.clone(this);

        initView(context);
    }

    public void initView(Context context) {
        initCenterTitleView(context);
        initLeftTimeView(context);
        // refresh must run after initCenterTitleView, because it reads the centre view's id and
        // then applies the set.
        refresh();
    }

    public void initCenterTitleView(Context context) {
        mCenterTitleTextView = new TextView(context);
        mCenterTitleTextView.setId(View.generateViewId());
        mCenterTitleTextView.setTypeface(getCenterTitleTextViewTypeface());
        mCenterTitleTextView.setTextColor(Color.WHITE);
        mCenterTitleTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mCenterTitleTextView.setGravity(Gravity.CENTER);
        mCenterTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCenterTitleTextSize());
        addView(mCenterTitleTextView);
    }

    public void initLeftTimeView(Context context) {
        mLeftTimeTextView = new TextView(context);
        mLeftTimeTextView.setId(View.generateViewId());
        // Shares the centre title's typeface and text size, so both texts render alike.
        mLeftTimeTextView.setTypeface(getCenterTitleTextViewTypeface());
        mLeftTimeTextView.setTextColor(Color.WHITE);
        mLeftTimeTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mLeftTimeTextView.setGravity(Gravity.LEFT);
        mLeftTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getCenterTitleTextSize());
        addView(mLeftTimeTextView);

        // With wrap_content and parent id 0 on left, top and bottom, the time text is vertically
        // centred against the left edge, 10 in from it.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = 0;
        params.topToTop = 0;
        params.bottomToBottom = 0;
        params.leftMargin = GlobalResource.getPxInt(10);
        mLeftTimeTextView.setLayoutParams(params);
    }

    public void refresh() {
        // Tying all four sides to the parent centres the title. The top margin of 2 is in raw
        // pixels, not passed through getPxInt, and it shrinks the space above by 2, so the centred
        // text sits about 1 pixel lower.
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
        mSet.connect(mCenterTitleTextView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
        mSet.setMargin(mCenterTitleTextView.getId(), ConstraintSet.TOP, 2);


        // Calling refresh again applies the same constraints a second time.
        mSet.applyTo(this);
    }

    public TextView getCenterTitleTextView(){
        return mCenterTitleTextView;
    }

    private Typeface getCenterTitleTextViewTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300);
    }

    public float getCenterTitleTextSize() {
        // Read as dip, since both text views pass it with COMPLEX_UNIT_DIP.
        return 11;
    }

    public void setTitleText(String title) {
        // When the view is missing, the call is ignored instead of throwing.
        if (mCenterTitleTextView == null) {
            return;
        }
        mCenterTitleTextView.setText(title);
    }


    public void setTimeText(String title) {
        if (mLeftTimeTextView == null) {
            return;
        }
        mLeftTimeTextView.setText(title);
    }

}
