/*
 * Wraps a single selector image icon in a RelativeLayout, and the given Size sets both the
 * container and the icon. setImageResoure and setItemPress pass their calls on to that icon.
 */
package com.privodex.rookie.root.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.rookie.R;
import com.privodex.rookie.util.old.Size;
import com.privodex.rookie.zlegacy.ui.RKMainAlphaSelectorImageView;

public class BottomAdjustItemLayout extends RelativeLayout {
	
	public RKMainAlphaSelectorImageView item;
	
	public BottomAdjustItemLayout(Context context, Size<Integer> sizeInfo) {
		super(context);

		init(context, sizeInfo);
		// The container starts at the icon's size; BottomAdjustLayout's adapter later widens it to
		// hold the margins.
		this.setLayoutParams(new RelativeLayout.LayoutParams(sizeInfo.width, sizeInfo.height));
	}
	
	/**
	 * This constructor and the next one never call init, so item stays null and the forwarding
	 * methods need the Size constructor.
	 */
	public BottomAdjustItemLayout(Context context, AttributeSet set) {
		super(context, set);
	}
	


	public BottomAdjustItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	private void init(Context context, Size<Integer> sizeInfo) {
		item = new RKMainAlphaSelectorImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeInfo.width, sizeInfo.height);
		item.setLayoutParams(params);
		item.setSelectorWithAlpha(127, 255);
		item.setBackgroundResource(R.drawable.adjust_bot_bg_switch);
		this.addView(item);
	}
	
	public void setImageResoure(int res) {
		item.setImageResource(res);
	}
	
	public void setItemPress(boolean value) {
		item.setPressed(value);
	}
	
}
