/*
 * Billing back end for testing that needs no store. It reports ready at once, reports a finished
 * connection after a delay, and answers purchase with a countdown overlay followed by a success
 * event. Product loading and disconnecting do nothing.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.GlobalThread;
import com.privodex.lang.time.Time;

import java.util.List;

public class BillingClientDebug extends BillingClient {

    @Override
    public boolean isReady(Context context) {
        return true;
    }

    @Override
    public void startConnection(Context context) {
        // Without a connection listener nothing is scheduled, so no connection callback is ever
        // delivered.
        if (mConnectionListener != null) {
            GlobalThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    mConnectionListener.onConnectionFinished();
                }
            }, 1f);
        }
    }

    @Override
    public void stopConnection(Context context) {

    }

    @Override
    public void loadProducts(List<String> keyList, BillingType billingType) {

    }

    @Override
    public int purchase(Activity activity, String key, BillingEvent.OnEventListener onEventListener) {
        // The purchase number from the base class is both returned and carried in the success
        // event.
        final int result = super.purchase(activity, key, onEventListener);

        final BillingEvent.OnEventListener l = onEventListener;
        // With no listener, or when the decor view is not a ViewGroup, no overlay appears and no
        // event is sent, but the purchase number is still returned.
        if (l != null) {
            final String productKey = key;

            final View foregroundView = activity.getWindow().getDecorView();
            if (foregroundView instanceof ViewGroup) {
                final ViewGroup foregroundViewGroup = (ViewGroup) foregroundView;

                TextView textView = new TextView(foregroundView.getContext());
                textView.setMaxLines(5);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f);
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(0xFFFFFFFF);
                // The overlay starts at 3. Tasks scheduled with delays 1f and 2f rewrite it to 2
                // and 1, ahead of the success task at 3f.
                textView.setText("TEST PURCHASE MODE :: LOADING... " + 3 + "\n\n| PRODUCT ID |\n" + productKey);
                textView.setBackgroundColor(Color.argb(128, 0, 0, 0));
                foregroundViewGroup.addView(textView);
                GlobalThread.runAsync(() -> textView.setText("TEST PURCHASE MODE :: LOADING... " + 2 + "\n\n| PRODUCT ID |\n" + productKey), 1f);
                GlobalThread.runAsync(() -> textView.setText("TEST PURCHASE MODE :: LOADING... " + 1 + "\n\n| PRODUCT ID |\n" + productKey), 2f);
                GlobalThread.runAsync(() -> {
                    // Success is reported with the current time as purchase time and no response
                    // map. The overlay is removed in the same task.
                    l.onEvent(BillingEvent.successEvent(productKey, result, Time.now(), null));
                    foregroundViewGroup.removeView(textView);
                }, 3f);
            }
        }

        return result;
    }

}
