/*
 * Fills the guide with one TextView centred in its whole area, in the regular 500 typeface, with
 * text and colour taken from detailOptions.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privodex.GlobalFont;

import java.util.HashMap;

/**
 * A tap-here guide that is only a text ("text" option, colour "textColor"), pulsing in and out.
 */
public class GuideTextFadeTapHereLayout extends GuideTapHereView {

    protected TextView mTextView;

    public GuideTextFadeTapHereLayout(Context context, HashMap<String, Object> options) {
        super(context, options);
    }

    @Override
    protected void initSubviews() {
        mTextView = new TextView(getContext());
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500));
        // The value is unboxed as an Integer colour int; without the key the text is white.
        mTextView.setTextColor(detailOptions.containsKey("textColor") ? (int) detailOptions.get("textColor") : Color.WHITE);
        // With no "text" key the cast of null passes, and the view shows no text.
        mTextView.setText((String) detailOptions.get("text"));
        mTextView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(mTextView);
    }
}
