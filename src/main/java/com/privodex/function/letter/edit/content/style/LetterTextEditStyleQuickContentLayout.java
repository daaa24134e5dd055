/*
 * Base class for the style content panels. After inflation it finds the panel's FrameLayout child;
 * it also keeps the edit manager and passes option edits on to it. Subclasses override
 * refreshValue(LetterTextValue, boolean) and resetValue(), which do nothing here, to bring their
 * controls in line with the text being edited.
 */
package com.privodex.function.letter.edit.content.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.edit.LetterTextEditManager;
import com.privodex.lang.OptionMap;
import com.privodex.ui.quick.QuickContentLayout;
import com.privodex.util.UIUtil;

public class LetterTextEditStyleQuickContentLayout extends QuickContentLayout<String> {

    protected LetterTextEditManager mManager;
    protected FrameLayout mBaseLayout;

    /**
     * Constructor
     * @param context Context
     */
    public LetterTextEditStyleQuickContentLayout(Context context) {
        super(context);
    }

    /**
     * Constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public LetterTextEditStyleQuickContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr int
     */
    public LetterTextEditStyleQuickContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If more than one view passed to the callback is a FrameLayout, mBaseLayout keeps the
        // last one.
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {

            @Override
            public void enumerateView(View eachView, int eachIndex) {

                if (eachView instanceof FrameLayout) {
                    mBaseLayout = (FrameLayout) eachView;
                }

            }
        });

    }

    public void setManager(LetterTextEditManager manager) {
        mManager = manager;
    }

    /**
     * Reads the value of the manager's editing text and refreshes with isLerp set to true.
     * setManager must be called first.
     */
    public void refreshValue() {
        refreshValue(mManager.getEditingText().getValue(), true);
    }

    public void refreshValue(LetterTextValue value, boolean isLerp) {

    }

    public void resetValue() {

    }

    public void editOptionMap(OptionMap optionMap) {
        mManager.editOptionMap(optionMap);
    }

    /**
     * Packs the varargs into an OptionMap through OptionMap.getMap and hands it to the manager, so
     * this also needs setManager to have been called.
     */
    public void editOptionMap(Object... options) {
        editOptionMap(OptionMap.getMap(options));
    }

}
