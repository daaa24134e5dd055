/*
 * A header row that holds one centred, single-line white label whose text size comes from a named
 * global dimension. Its measuring never lets the row come out shorter than the height set in its
 * layout params.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

public class JBTextureListHeaderItemView extends RelativeLayout {
    private static final String TAG = "ListHeaderItem";

    public TextView text;
    

    public JBTextureListHeaderItemView(Context context) {
        super(context);

        text = new TextView(getContext());
        // The dimension value is applied as raw pixels.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) GlobalResource
                .getDimension("filter_list_header_text_size"));

        text.setTextColor(0xFF_FF_FF_FF);
        text.setSingleLine();
        text.setGravity(Gravity.CENTER);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(layoutParams);

        addView(text);
        
        setGravity(Gravity.CENTER);
        setClipToPadding(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When the parent offers less height than the layout params ask for, the spec is rebuilt
        // with the wanted height and the parent's mode: offered 80 with params height 120, the row
        // is measured at 120. MATCH_PARENT and WRAP_CONTENT are negative, so they never trigger
        // this. Layout params must already be set, or getLayoutParams returns null here.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int wantedHeight = getLayoutParams().height;
        if (heightSize < wantedHeight) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(wantedHeight,
                    MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }


}
