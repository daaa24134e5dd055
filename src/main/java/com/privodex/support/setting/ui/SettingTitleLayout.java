/*
 * Title bar for the settings screen. After inflation it finds the back button and the title by id
 * and sets the title's typeface. It routes back-button clicks to an optional OnEventListener.
 * clickBackButton checks for a listener, so a click before setEventListener is simply dropped.
 * SettingActivity supplies finish as the listener.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.ui.SelectedImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SettingTitleLayout extends RefConstraintLayout{

    protected SelectedImageView mBackButton;
    protected SingleLineTextView mTitleTextView;

    public SettingTitleLayout(Context context) {
        super(context);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children are matched by id. A view whose id does not match is left untouched, and the
        // corresponding field stays null.
        UIUtil.enumerateChild(this, (child, level, order) -> {

            if (child.getId() == R.id.setting_title_back_button) {

                mBackButton = (SelectedImageView) child;

                mBackButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickBackButton();
                    }
                });

            } else if (child.getId() == R.id.setting_title_text_view) {
                mTitleTextView = (SingleLineTextView) child;

                mTitleTextView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }
        });

    }

    public OnEventListener mEventListener;

    public void setEventListener(OnEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * A single abstract method lets callers pass a method reference, as SettingActivity does with
     * this::finish.
     */
    public interface OnEventListener {

        void onClickedBackButton();
    }

    protected void clickBackButton() {
        if (mEventListener != null) {
            mEventListener.onClickedBackButton();
        }
    }
}
