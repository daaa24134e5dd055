/*
 * Header cell for a filter group: a single-line white label centered in a RelativeLayout, whose
 * measured height never falls below its layout params height.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;

/**
 * 필터 목록 - 그룹명 헤더 뷰
 */
public class JBFilterListHeaderItemView extends RelativeLayout {
	private final static String TAG = "ListHeaderItem";

    public TextView text;

    public JBFilterListHeaderItemView(Context context) {
        super(context);
        
        // 텍스트 레이아웃
        text = new TextView(getContext());
        // The text size is read in pixels from a named global dimension.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)GlobalResource.getDimension("filter_list_header_text_size"));
        text.setTextColor(0xffffffff);
        text.setSingleLine();
        text.setGravity(Gravity.CENTER);
        
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(params);
        
        addView(text);
        
        // 정렬
        setGravity(Gravity.CENTER);
        setClipToPadding(false);
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    	
    	// If the parent offers less than the requested height, the spec is raised to that height
    	// and its mode kept, e.g. 40 offered with 60 requested measures at 60. MATCH_PARENT or
    	// WRAP_CONTENT heights are negative, so they never trigger this.
    	if (heightSize < getLayoutParams().height) {
    		heightMeasureSpec = MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.getMode(heightMeasureSpec));
    	}
    	
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
