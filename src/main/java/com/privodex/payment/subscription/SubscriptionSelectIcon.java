/*
 * A selection check mark whose background image depends on whether it is selected and on a
 * subscription type. onFinishInflate keeps a child ImageView, while setType and setSelected update
 * the stored type and selection. refreshImage picks the drawable from both: an off image when
 * unselected, otherwise an image chosen by type.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.util.UIUtil;

public class SubscriptionSelectIcon extends RefConstraintLayout {

    // region Constructor
    public SubscriptionSelectIcon(Context context) {
        super(context);
    }

    public SubscriptionSelectIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionSelectIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Variables
    private SubscriptionLayout.SubscriptionType mType;

    /**
     * Kept apart from the View's own selected state so that the image is refreshed only when the
     * value changes.
     */
    private boolean mIsSelected;

    private ImageView icon;
    // endregion

    // region Method - Override
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // If several ImageView children are visited, the last one is kept.
        UIUtil.enumerateChild(this, (view, i) -> {
            if (view instanceof ImageView) {
                icon = (ImageView) view;
            }
        });
    }
    // endregion

    // region Method - Common
    public void setType(SubscriptionLayout.SubscriptionType type) {
        // refreshImage uses icon, so this call expects onFinishInflate to have found the
        // ImageView.
        mType = type;
        refreshImage();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Before the icon exists, the call returns here without recording the new value, so
        // mIsSelected keeps its previous value.
        if (icon == null) {
            return;
        }

        if (mIsSelected != selected) {
            mIsSelected = selected;
            refreshImage();
        }
    }

    public void doAnimate() {
    }
    // endregion

    // region Method
    private Drawable getSelectedImage() {
        if (mType == SubscriptionLayout.SubscriptionType.EVENT) {
            return GlobalResource.getDrawable("iap_check_onetime_event");
        } else if (mType == SubscriptionLayout.SubscriptionType.YEARLY) {
            return GlobalResource.getDrawable("iap_check_yearly");
        }

        // Any other type, including null, falls back to the default check image.
        return GlobalResource.getDrawable("iap_check");
    }

    private Drawable getNormalImage() {
        return GlobalResource.getDrawable("iap_check_off");
    }

    private void refreshImage() {
        if (mIsSelected) {
            icon.setBackground(getSelectedImage());
        } else {
            icon.setBackground(getNormalImage());
        }
    }
    // endregion

}
