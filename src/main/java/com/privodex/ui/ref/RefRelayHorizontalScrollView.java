package com.privodex.ui.ref;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.ui.relay.RelayHorizontalScrollView;

/**
 * Relay scroll view configured from the RefStyle XML attributes.
 * Subclasses override initStyle to read refStyle; it runs from every constructor, before the
 * subclass constructor body.
 */
public class RefRelayHorizontalScrollView extends RelayHorizontalScrollView {

    protected RefStyle refStyle;

    public RefRelayHorizontalScrollView(Context context) {
        super(context);
        initStyle(context, null);
    }

    public RefRelayHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle(context, attrs);
    }

    public RefRelayHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs);
    }

    protected void initStyle(Context context, AttributeSet attrs) {
        refStyle = new RefStyle(context, attrs);
    }
}
