/*
 * Shows a playback position as two time labels and a bar image, all taken from the inflated
 * layout. onFinishInflate first collects the two TextViews and the ImageView by their R ids,
 * giving the labels the regular font and a soft shadow. Only then does it set the bar's drawable,
 * which needs the ImageView already found. The two setters write preformatted strings straight
 * into the labels, so they rely on inflation having completed.
 */
package com.privodex.ui.save.home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SavePlayTimeLayout extends RefConstraintLayout {

    ///////////////////////////////////////////////////////////////////
    ///   Variable
    ///////////////////////////////////////////////////////////////////
    // MARK: - Variable

    private TextView mCurrentTimeTextView;
    private TextView mTotalTimeTextView;
    private ImageView mBarImageView;

    ///////////////////////////////////////////////////////////////////
    ///   LifeCycle & Initialize
    ///////////////////////////////////////////////////////////////////
    // MARK: - LifeCycle & Initialize

    //////////////////////////////////// Default Constructor

    public SavePlayTimeLayout(@NonNull Context context) {
        this(context, null, 0);
    }

    public SavePlayTimeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Calls the superclass directly with a default style attribute of 0, reaching the same
        // three-argument superclass constructor as the other two.
        super(context, attrs, 0);
    }

    public SavePlayTimeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Enumerate
        UIUtil.enumerateChild(this, new UIUtil.UIUtilViewEnumerable() {
            @Override
            public void enumerateView(View view, int id) {
                // The shadow colour is black at alpha 63 of 255, about a quarter opaque; with
                // radius 3 and zero offsets it draws an even halo around the text rather than a
                // drop to one side.
                int shadowColor = Color.argb(63, 0, 0, 0);

                // Each branch needs both the type and the exact id, and the else chain means a
                // child matches at most one of the three.
                if (view instanceof TextView && id == R.id.ui_save_play_time_current_time_text_view) {
                    mCurrentTimeTextView = (TextView) view;
                    mCurrentTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    mCurrentTimeTextView.setShadowLayer(3F, 0F, 0F, shadowColor);
                }
                else if (view instanceof TextView && id == R.id.ui_save_play_time_total_tile_text_view) {
                    mTotalTimeTextView = (TextView) view;
                    mTotalTimeTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
                    mTotalTimeTextView.setShadowLayer(3F, 0F, 0F, shadowColor);
                }
                else if (view instanceof ImageView && id == R.id.ui_save_play_time_layout_line) {
                    mBarImageView = (ImageView) view;
                }
            }
        });

        // Called after enumeration so that mBarImageView is already set; if no matching ImageView
        // was found, the method returns without effect.
        initBarImageView();
    }

    ///////////////////////////////////////////////////////////////////
    ///   UI
    ///////////////////////////////////////////////////////////////////
    // MARK: - UI

    private void initBarImageView() {

        if (mBarImageView == null) return;
        mBarImageView.setImageDrawable(GlobalResource.getDrawable("preview_time"));
    }

    /**
     * The string is shown as given, with no formatting here; the text view must already have been
     * found in onFinishInflate.
     */
    public void setCurrentTimeString(String string) {
        mCurrentTimeTextView.setText(string);
    }

    public void setTotalTimeString(String string) {
        mTotalTimeTextView.setText(string);
    }

}
