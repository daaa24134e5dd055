/*
 * Builds one row of a blend-mode list: a RelativeLayout holding a single 12dp TextView, vertically
 * centred and inset from the left by a settable amount. The action type picks the row height and
 * the colour state list for the text. init runs only from the type constructor, so the two
 * AttributeSet constructors leave text unset.
 */
package com.privodex.rookie.zlegacy.ui.texture;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.rookie.R;
import com.privodex.rookie.root.RookieType;

public class JBBlendModeItemLayout extends RelativeLayout {
    private final static String TAG = "ModeItemLayout";

    private RookieType.ActionType type;
    public TextView text;

    private XmlResourceParser xrp;
    private int innerPaddingLeft;
    private int layoutH;

    public JBBlendModeItemLayout(Context context, RookieType.ActionType type, int layoutW) {
        super(context);

        this.type = type;

        // ADJUST_BLEND and the two FX types share one height but use different colour XML; any
        // other type gets height 0 and no XML.
        if (type.compareTo(RookieType.ActionType.ACTION_ADJUST_BLEND) == 0) {
            layoutH = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
            xrp = getResources().getXml(GlobalResource.getId("drawable","blendmode_double_color_switch"));

        } else if (type.compareTo(RookieType.ActionType.ACTION_FX_LIGHT_LEAK) == 0
                || type.compareTo(RookieType.ActionType.ACTION_FX_TEXTURE) == 0) {
            layoutH = (int) context.getResources().getDimension(R.dimen.adjust_blend_list_height);
            xrp = getResources().getXml(GlobalResource.getId("drawable","blendmode_fx_color_switch"));
        } else {
            layoutH = 0;
        }

        setLayoutParams(new LayoutParams(layoutW, layoutH));

        init(context);
    }

    public JBBlendModeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JBBlendModeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context) {
        text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER_VERTICAL);

        // If the colour XML fails to parse, the exception is ignored and the text keeps its
        // default colour.
        try {
            ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
            text.setTextColor(csl);
        } catch (Exception e) {

        }

        addView(text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int textH = text.getMeasuredHeight();
        // Centres the label: a 48 px row with a 16 px label gives top 16 and bottom 32, and the
        // label spans from innerPaddingLeft to the row's width.
        int textTop = (getMeasuredHeight() - textH) / 2;
        int textBottom = textTop + textH;

        text.layout(innerPaddingLeft, textTop, right - left, textBottom);
    }

    public void setInnerPaddingLeft(int width) {
        innerPaddingLeft = width;

        // requestLayout makes onLayout run again with the new inset.
        requestLayout();
    }

}
