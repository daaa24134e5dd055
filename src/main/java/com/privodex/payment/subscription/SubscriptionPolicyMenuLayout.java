/*
 * A row of two policy links that take their labels from string resources and open web pages when
 * tapped. onFinishInflate finds the terms and privacy text views by class and resource id and
 * attaches click listeners to them. It then styles each label with a shared 400-weight typeface, a
 * 9 dip size, its own color, and a width equal to its measured text. Tapping either label builds
 * an ACTION_VIEW intent for a fixed address and hands it to GlobalControl.startActivityExternal.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.SingleLineTextView;
import com.privodex.util.UIUtil;

public class SubscriptionPolicyMenuLayout extends RefConstraintLayout {

    // region Constructor
    public SubscriptionPolicyMenuLayout(Context context) {
        super(context);
    }

    public SubscriptionPolicyMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionPolicyMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Variables
    private SingleLineTextView mTermsOfUse;

    private SingleLineTextView mPrivacyPolicy;
    // endregion

    // region Method - Override
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A child is matched by class and by comparing its id argument with looked-up resource
        // ids. If a label is absent, its field stays null and its init step returns early.
        UIUtil.enumerateChild(this, (view, i) -> {
            if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_policy_terms_of_use")) {
                mTermsOfUse = (SingleLineTextView) view;

                mTermsOfUse.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTermsOfUseURL();
                    }
                });
            } else if (view instanceof SingleLineTextView && i == GlobalResource.getId("id", "subscription_policy_privacy_policy")) {
                mPrivacyPolicy = (SingleLineTextView) view;

                mPrivacyPolicy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPolicyURL();
                    }
                });
            }
        });

        initTermsOfUse();
        initPrivacyPolicy();
    }
    // endregion

    // region Init
    private void initTermsOfUse() {
        if (mTermsOfUse == null) {
            return;
        }

        String text = GlobalResource.getString("iap_terms_of_use");

        mTermsOfUse.setText(text);
        mTermsOfUse.setTypeface(getDefaultTextTypeface());
        mTermsOfUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDefaultTextSize());
        mTermsOfUse.setTextColor(GlobalResource.getColor("subscription_terms_of_use_text"));

        // Text, typeface and size are all set before the width is read, so getMeasureText runs
        // after the final label and style are in place. The layout width then matches the label's
        // measured width.
        ViewGroup.LayoutParams param = mTermsOfUse.getLayoutParams();
        param.width = (int) mTermsOfUse.getMeasureText();
        mTermsOfUse.setLayoutParams(param);
    }

    private void initPrivacyPolicy() {
        if (mPrivacyPolicy == null) {
            return;
        }

        String text = GlobalResource.getString("iap_privacy_policy");

        mPrivacyPolicy.setText(text);
        mPrivacyPolicy.setTypeface(getDefaultTextTypeface());
        mPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDefaultTextSize());
        mPrivacyPolicy.setTextColor(GlobalResource.getColor("subscription_privacy_policy_text"));

        ViewGroup.LayoutParams param = mPrivacyPolicy.getLayoutParams();
        param.width = (int) mPrivacyPolicy.getMeasureText();
        mPrivacyPolicy.setLayoutParams(param);
    }
    // endregion

    // region Common
    private Typeface getDefaultTextTypeface() {
        return GlobalFont.getTypeface(GlobalFont.Style.REGULAR_400);
    }

    /**
     * Size in dip units, since it is passed to setTextSize with COMPLEX_UNIT_DIP; both labels
     * share it.
     */
    private float getDefaultTextSize() {
        return 9f;
    }
    // endregion

    // region Method
    private void openTermsOfUseURL() {
        String termsURL = "http://www.vendor.example/policy/terms.html";

        // ACTION_VIEW with an http Uri lets the system choose an app that can display the page.
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(termsURL)));
    }

    private void openPolicyURL() {
        String policyURL = "http://www.vendor.example/policy/privacy.html";

        // Same path as the terms link, with the privacy page address.
        GlobalControl.startActivityExternal(new Intent(Intent.ACTION_VIEW, Uri.parse(policyURL)));
    }
    // endregion

}
