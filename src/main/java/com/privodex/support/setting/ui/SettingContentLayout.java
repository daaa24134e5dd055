/*
 * Displays one settings row. When inflation finishes, it locates its title text view, gives itself
 * a pressed-state background and installs a click handler. setContentData then copies the item's
 * fields and shows the localized title. A click is dispatched on the stored action. setContentData
 * has to run after inflation: it writes to mTitleTextView, which stays null until onFinishInflate
 * assigns it.
 */
package com.privodex.support.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.preset.setting.SettingPresetItem;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;
import com.privodex.zlegacy.GlobalStateList;

/**
 * One settings row, filled from a SettingPresetItem: its text from the locale key. A tap on the
 * row acts by its action.
 */
public class SettingContentLayout extends RefConstraintLayout {

    /**
     * The row keeps its own copies of the item's fields. Inside this class only mLocaleKey,
     * mAction and mValue are read; the others are exposed through the getters.
     */
    protected String mType;
    protected String mName;
    protected String mAction;
    protected String mValue;

    protected String mLocaleKey;
    protected String mDescriptionKey;
    protected String mStoreKey;

    protected SingleLineTextView mTitleTextView;


    public SettingContentLayout(Context context) {
        super(context, null);
    }

    public SettingContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setClipToOutline(true);

        // The match is by view id. If no child carries setting_content_text_view, mTitleTextView
        // stays null and the later setText in setContentData fails.
        UIUtil.enumerateChild(this, (child, level, order) -> {
            if (child.getId() == R.id.setting_content_text_view) {
                mTitleTextView = (SingleLineTextView) child;
            }
        });

        initDetail();
    }

    protected void initDetail() {

        initBackgroundDrawable();

        // The click is routed through clickedContent so a subclass can override the behaviour
        // without replacing the listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedContent();
            }
        });
    }

    protected void initBackgroundDrawable() {
        // The background is a state list with one white colour and two identical light-grey
        // colours, so the row shows visual feedback when its state changes.
        setBackground(GlobalStateList.getColorStateList(0, Color.WHITE, Color.argb(255, 229, 229, 229), Color.argb(255, 229, 229, 229)));
    }

    public void setContentData(SettingPresetItem settingPresetItem) {

        mType = settingPresetItem.getType();
        mName = settingPresetItem.getName();
        mAction = settingPresetItem.getAction();
        mValue = settingPresetItem.getValue();

        mLocaleKey = settingPresetItem.getLocaleKey();
        mDescriptionKey = settingPresetItem.getDescriptionKey();
        mStoreKey = settingPresetItem.getStoreKey();

        // The title comes only from the locale key; the description key is stored but not shown
        // here.
        mTitleTextView.setText(GlobalResource.getString(mLocaleKey));
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getAction() {
        return mAction;
    }

    public String getValue() {
        return mValue;
    }

    public String getLocalKey() {
        return  mLocaleKey;
    }

    public String getDescriptionKey() {
        return mDescriptionKey;
    }

    public String getStoreKey() {
        return  mStoreKey;
    }

    /**
     * "open" views the value as a web address.
     */
    protected void clickedContent() {

        // Calling equals on the literal means a null action does not throw. Any action other than
        // "open" leaves the click without effect.
        if ("open".equals(mAction)) {
            GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(mValue)));
        }
    }

}
