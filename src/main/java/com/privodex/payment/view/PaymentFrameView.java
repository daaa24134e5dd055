/*
 * A payment view that sizes itself as a portrait box over the content area, with the short side as
 * width and the long side as height, and presents by adding itself to the parent and then calling
 * completion at once.
 */
package com.privodex.payment.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.privodex.GlobalFeature;
import com.privodex.lang.OptionMap;

public class PaymentFrameView extends PaymentView {

    public PaymentFrameView(Context context) {
        super(context);

        // getShortLength and getLongLength give a portrait box either way; for example, a 1920 by
        // 1080 content size yields 1080 wide and 1920 tall.
        Rect paymentRect = new Rect(0, 0, GlobalFeature.getContentSize().getShortLength(), GlobalFeature.getContentSize().getLongLength());

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                paymentRect.width(),
                paymentRect.height()
        );

        // Set params
        this.setLayoutParams(layoutParams);

    }

    @Override
    public void present(ViewGroup parent, OptionMap parameters, Runnable completion) {
        // parameters is not used; completion runs synchronously right after the add.
        parent.addView(this);

        if (completion != null) {
            completion.run();
        }

    }

    @Override
    public void release(Runnable completion) {
        super.release(completion);
    }

    @Override
    public void purchase() {

    }

    @Override
    public void purchase(String productID) {

    }

}
