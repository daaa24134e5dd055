package com.privodex.rookie.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.rookie.AppKey;

/**
 * Upgrade row at the top of the shop: the premium pack with its price and a button that opens
 * the upgrade view. videoCallback hears when its preview is ready to show.
 */
public class ShopUpgradeControl extends LinearLayout {

    public interface VideoStateCallback {
        void videoPrepared();
    }

    public TextView titleView;
    public TextView priceView;
    public Button upgradeButton;

    private VideoStateCallback videoCallback;

    public ShopUpgradeControl(Context context) {
        super(context);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(GlobalResource.getString("upgrade_pack"));
        titleView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(titleView);

        priceView = new TextView(context);
        priceView.setTextColor(Color.WHITE);
        GlobalPayment.Price price = GlobalPayment.getPrice(AppKey.PREMIUM_NORMAL);
        priceView.setText(price != null ? price.getCurrencyText() : "");
        addView(priceView);

        upgradeButton = new Button(context);
        upgradeButton.setText(GlobalResource.getString("iap_buy_now"));
        addView(upgradeButton);
    }

    public void setVideoCallback(VideoStateCallback callback) {
        this.videoCallback = callback;

        // The preview is a still here, ready once the control is laid out.
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (videoCallback != null) videoCallback.videoPrepared();
                }
            });
        }
    }
}
