package com.privodex.payment.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

/**
 * The video editor's paywall as Commander.presentSubscriptionWithOptions shows it: the plans with
 * their prices, continue through the unpaid store, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionLayoutTest {

    private Activity activity;
    private SubscriptionLayout layout;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // The app's start registered payment and started the store; this app sells no
        // subscription, so the plans get their prices here as the store would give them.
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumMonthlyKey(), "$4.99");
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumYearlyKey(), "$39.99");
        GlobalPayment.productChangePriceOffline(GlobalPayment.getPremiumNormalKey(), "$69.99");
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            @Override
            public void onPurchaseCompletion(ArrayList<String> keys, boolean wasOwned, boolean isOwned) {
                if (!keys.isEmpty()) events.add("purchased " + keys);
            }

            @Override
            public void onPurchaseFailure(String key, int state, OptionMap response) {
                events.add("failed " + key);
            }
        });

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalControl.setCurrentActivity(activity);

        layout = (SubscriptionLayout) LayoutInflater.from(activity).inflate(R.layout.subscription_layout, null);
        layout.eventListener = new SubscriptionLayout.OnSubscriptionEventListener() {
            @Override
            public void onBackButtonClicked() {
                events.add("back");
            }

            @Override
            public void onPurchaseSuccess() {
                events.add("success");
            }
        };
        activity.setContentView(layout);
        layout.presentWithOption(null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String priceOf(int itemId) {
        View item = layout.findViewById(itemId);
        return ((TextView) item.findViewById(R.id.subscription_select_item_price)).getText().toString();
    }

    @Test
    public void showsThePlansWithTheirPrices() {
        assertEquals("$4.99", priceOf(R.id.subscription_select_top_item));
        assertEquals("$39.99", priceOf(R.id.subscription_select_middle_item));
        assertEquals("$69.99", priceOf(R.id.subscription_select_bottom_item));
    }

    @Test
    public void continueEndsUnpaidAndBackCloses() {
        layout.onContinueClicked();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GlobalResource.getString("iap_error_message"), shadowOf(dialog).getMessage().toString());
        assertFalse(GlobalPayment.ownedPremium());
        assertEquals("failed " + GlobalPayment.getPremiumYearlyKey(), events.get(0));

        layout.findViewById(R.id.subscription_back_button).performClick();
        assertEquals(2, events.size());
        assertEquals("back", events.get(1));
    }
}
