/*
 * Abstract base for a text tab menu page: a vertical, centered LinearLayout that fills its parent
 * and reports events to a TabEventListener as option maps. Subclasses build their content in
 * initMenuLayout, and the other hooks are empty defaults to override.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;

import java.util.HashMap;

public abstract class TextTabMenuLayout extends LinearLayout {

    protected TabEventListener eventListener;
    /**
     * Stays -1 until a caller assigns a page index.
     */
    public int page = -1;

    public interface TabEventListener {
        void onTabEvent(HashMap<String, Object> options);
    }

    public TextTabMenuLayout(Context context) {
        super(context);

        // initMenuLayout runs inside this constructor, before any subclass field initializers.
        // Subclass fields given values in their declarations are still unset there.
        initView();
        initMenuLayout();
    }

    private void initView() {
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        this.setClipChildren(false);
        this.setGravity(Gravity.CENTER);
    }

    public void setOnTextMenuListener(TabEventListener listener) {
        this.eventListener = listener;
    }

    public void setSpoidIndicatorView(View view) {
    }

    public void refreshSubviewsForInApp() {
    }

    public void refreshLayoutValues() {
    }

    public int getLineHeight() {
        // One unit converted to whole pixels by GlobalResource.getPxInt.
        return GlobalResource.getPxInt(1.0f);
    }

    public abstract void initMenuLayout();
    public abstract void refreshMenuLayout();

    // Options
    public void setTextOptions(HashMap<String, Object> options) {
    }

    public void release() {
    }

}
