package com.privodex.rookie.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privodex.GR;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.view.PaymentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The "upgrade" payment view as CapturePremiumService presents it, after the payment
 * registrations of Application.initPayment: a buy goes through GlobalPayment to the store and
 * ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUpgradeViewTest {

    private final List<String> failures = new ArrayList<>();

    @Test
    public void buyEndsUnpaidWithTheRegisteredErrorAndNothingOwned() {
        GlobalContext.register(RuntimeEnvironment.getApplication());
        GlobalFeature.registerApp("Rookie Cam", "RookieCam", GlobalFeature.PackageMode.ROOKIE_CAM,
                GlobalFeature.ServiceMode.GOOGLE, -1);
        GlobalPayment.register(false);
        GlobalPayment.changePremiumDiscountKey("rookie.full");
        GlobalPayment.changePremiumNormalKey("rookie.full2");
        GlobalPayment.productChangePriceOffline("rookie.full", GR.string("iap_tier_07"));
        GlobalPayment.productChangePriceOffline("rookie.full2", GR.string("iap_tier_12"));
        GlobalPayment.registerDefaultPurchaseErrorMessage(GlobalResource.getString("iap_error_message"));
        GlobalPayment.registerOnConnectionListener(new BillingClient.OnConnectionListener() {
            @Override
            public void onConnectionFinished() {
                GlobalPayment.productLoadAsyncAll();
            }

            @Override
            public void onConnectionFailed() {
            }

            @Override
            public void onConnectionDisconnected() {
            }
        });
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            @Override
            public void onPurchaseCompletion(ArrayList<String> keys, boolean wasOwned, boolean isOwned) {
            }

            @Override
            public void onPurchaseFailure(String key, int state, OptionMap response) {
                failures.add(key);
            }
        });
        PaymentView.registerPaymentViewClass("upgrade", PaymentUpgradeView.class);
        GlobalPayment.start();
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalControl.setCurrentActivity(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        PaymentView view = PaymentView.newView("upgrade", activity);
        assertNotNull(view);
        view.present(root, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        view.purchase("rookie.full2");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GlobalResource.getString("iap_error_message"), shadowOf(dialog).getMessage().toString());
        assertEquals("rookie.full2", failures.get(0));
        assertFalse(GlobalPayment.ownedAtLeastOne());
    }
}
