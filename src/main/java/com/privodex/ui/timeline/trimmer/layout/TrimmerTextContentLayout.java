/*
 * Shows the first line of a text addon's text in a RefTextView taken from the inflated children.
 * onFinishInflate picks the text view and sets its typeface. setItem and refresh then write the
 * first line into it, so both depend on inflation having finished first.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.util.AttributeSet;

import com.privodex.GlobalFont;
import com.privodex.ui.ref.RefTextView;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.util.UIUtil;

public class TrimmerTextContentLayout extends TrimmerContentLayout {

    private RefTextView mTextView;

    //////////////////////////////////////////////
    //
    // Create
    //
    //////////////////////////////////////////////

    public TrimmerTextContentLayout(Context context) {
        super(context);
    }

    public TrimmerTextContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerTextContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(AttributeSet attrSet) {

        super.init(attrSet);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Every RefTextView child that is found gets the typeface, and mTextView ends up as the
        // last one the enumeration visits.
        UIUtil.enumerateChild(this, (view, index) -> {
            if (view instanceof RefTextView) {
                mTextView = (RefTextView) view;
                mTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        });
    }

    //////////////////////////////////////////////
    //
    // Setter
    //
    //////////////////////////////////////////////

    public void setItem(TimelineItem titleItem) {

        if (titleItem instanceof TimelineAddonItem) {

            TimelineAddonItem timelineAddonItem = (TimelineAddonItem) titleItem;

            // The split never yields an empty array, so lines[0] always exists, even for empty
            // text. Example: "Hello\nWorld" shows "Hello", and "\nWorld" shows an empty line.
            String[] lines = timelineAddonItem.getText().split("\n", -1);

            mTextView.setText(lines[0]);
        }
    }

    @Override
    public void refresh(TimelineItem item) {

        // The base refresh runs first; items that are not addon items get only that base refresh.
        super.refresh(item);

        if (item instanceof TimelineAddonItem) {

            TimelineAddonItem timelineAddonItem = (TimelineAddonItem) item;

            String[] lines = timelineAddonItem.getText().split("\n", -1);

            mTextView.setText(lines[0]);
        }
    }
}
