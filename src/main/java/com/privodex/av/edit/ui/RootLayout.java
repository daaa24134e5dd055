/*
 * A root ConstraintLayout that sets its transition name to "root". It places a full-size plain
 * View as its first child to serve as the background, and colours that view from refStyle.color
 * once XML inflation finishes.
 */
package com.privodex.av.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.Constraints;

import com.privodex.ui.ref.RefConstraintLayout;

public class RootLayout extends RefConstraintLayout {

    private View mBackgroundView;

    // MARK: - Life cycle

    public RootLayout(Context context) {
        super(context, null);
        init(context);
    }
    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public RootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTransitionName(defaultTransitionName());

        // Default background
        mBackgroundView = new View(context);
        // MATCH_PARENT in both directions. It is added in the constructor, before inflation adds
        // any XML children, so it sits at index 0 and is drawn beneath them.
        mBackgroundView.setLayoutParams(new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT, Constraints.LayoutParams.MATCH_PARENT));

        addView(mBackgroundView);
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs only after XML inflation. A RootLayout built with the context-only constructor
        // never reaches this, so its background view keeps no colour.
        mBackgroundView.setBackgroundColor(refStyle.color);
    }

    public static String defaultTransitionName() {
        return "root";
    }

}
