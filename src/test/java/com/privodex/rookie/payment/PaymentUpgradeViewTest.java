package com.privodex.rookie.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.AppKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The "upgrade" payment view as CapturePremiumService presents it, after the app's own payment
 * registrations (Application.initPayment): a buy goes through GlobalPayment to the store and
 * ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentUpgradeViewTest {

    @Test
    public void buyEndsUnpaidWithTheRegisteredErrorAndNothingOwned() {
        // the store connects once the main looper runs
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalControl.setCurrentActivity(activity);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        PaymentView view = PaymentView.newView("upgrade", activity);
        assertNotNull(view);
        view.present(root, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        view.purchase(AppKey.PREMIUM_NORMAL);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GlobalResource.getString("iap_error_message"), shadowOf(dialog).getMessage().toString());
        assertFalse(GlobalPayment.ownedAtLeastOne());
    }
}
