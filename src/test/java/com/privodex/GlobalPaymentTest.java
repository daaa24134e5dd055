/*
 * Exercises GlobalPayment, the app's static billing facade. setUp registers a purchase listener
 * that records completions and failures, then idles the main looper so the store's start and its
 * first completion are delivered. Tests then read ownership, prices and the offer count-down
 * through static calls. tearDown clears ownership of every in-app key, so one test's changeOwned
 * cannot leak into the next. A purchase reports through both its own BillingEvent callback and the
 * registered listener.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privodex.lang.time.Time;
import com.privodex.lang.OptionMap;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.rookie.AppKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing facade over the store stand-in: what the start registers, the unpaid answer, and the
 * ownership, price and count-down rules the paywalls read.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentTest {

    /**
     * Short names for the three AppKey products used below: two premium tiers and one single
     * function.
     */
    private static final String DISCOUNT = AppKey.PREMIUM_DISCOUNT;
    private static final String NORMAL = AppKey.PREMIUM_NORMAL;
    private static final String FILTER = AppKey.FUNCTION_FILTER;

    /**
     * Owned-key lists from each completion, in the order they arrive; the start alone yields
     * exactly one.
     */
    private final List<List<String>> completions = new ArrayList<>();
    /**
     * Keys of failed purchases, in the order the listener reports them.
     */
    private final List<String> failures = new ArrayList<>();

    @Before
    public void setUp() {
        // The app's start registered the keys, offline prices and listeners and started the
        // store; this listener takes the app's place to record what the store answers.
        GlobalPayment.registerOnPurchaseListener(new BillingClient.OnPurchaseListener() {
            @Override
            public void onPurchaseCompletion(ArrayList<String> keys, boolean wasOwned, boolean isOwned) {
                completions.add(keys);
            }

            @Override
            public void onPurchaseFailure(String key, int state, OptionMap response) {
                failures.add(key);
            }
        });
        // Runs the callbacks the store has posted, so the start's completion is already recorded
        // when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Walks productGetInAppKeys and clears each key, whether or not it was owned.
        for (String key : GlobalPayment.productGetInAppKeys()) {
            GlobalPayment.clearOwned(key);
        }
    }

    @Test
    public void purchaseOnTheStoreEndsUnpaid() {
        // the store holds no purchases: the start completes with nothing owned
        assertTrue(GlobalPayment.isReady());
        // One completion whose key list is empty means the store reported no purchases at start.
        assertEquals(1, completions.size());
        assertTrue(completions.get(0).isEmpty());
        assertFalse(GlobalPayment.ownedAtLeastOne());
        // With no online price, the normal tier shows its offline text, the string resource
        // iap_tier_12.
        assertEquals(GR.string("iap_tier_12"), GlobalPayment.getPrice(NORMAL).getCurrencyText());

        List<BillingEvent> events = new ArrayList<>();
        GlobalPayment.purchase(NORMAL, events::add);
        // Idles again so the store's answer to the purchase reaches both callbacks before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals(BillingEvent.FAILED, events.get(0).getCode());
        // The same failure is reported to the listener registered in setUp, under the key that was
        // bought.
        assertEquals(NORMAL, failures.get(0));
        assertFalse(GlobalPayment.ownedPremium());
        assertFalse(GlobalPayment.ownedAtLeastOne());
    }

    @Test
    public void purchaseBeforeTheStoreConnectsFailsAtOnce() {
        // register(false) restarts the facade with no connection yet. The purchase then fails
        // synchronously, so events is read without idling.
        GlobalPayment.register(false);
        List<BillingEvent> events = new ArrayList<>();
        GlobalPayment.purchase(DISCOUNT, events::add);

        assertEquals(BillingEvent.FAILED, events.get(0).getCode());
        assertFalse(GlobalPayment.ownedPremium());
    }

    @Test
    public void premiumOwnsEveryFunctionButAFunctionIsNotPremium() {
        // Owning a function key counts for that function and for "at least one", but it does not
        // make the user premium.
        GlobalPayment.changeOwned(true, FILTER, Time.now());
        assertTrue(GlobalPayment.ownedFunctionKey(FILTER));
        assertTrue(GlobalPayment.ownedAtLeastOne());
        assertFalse(GlobalPayment.ownedPremium());

        GlobalPayment.clearOwned(FILTER);
        GlobalPayment.changeOwned(true, DISCOUNT, Time.now());
        assertTrue(GlobalPayment.ownedPremium());
        // Owning a premium tier implies every function, including FILTER, which was just cleared.
        assertTrue(GlobalPayment.ownedFunctionKey(FILTER));

        // false with a null time removes ownership. With FILTER already cleared, nothing owned is
        // left.
        GlobalPayment.changeOwned(false, DISCOUNT, null);
        assertFalse(GlobalPayment.ownedAtLeastOne());
    }

    @Test
    public void pricesReadTheirNumberAndAnOnlinePriceIsNotReplacedOffline() {
        // Price reads the number from display text wherever the currency sign sits.
        assertEquals(6.99, new GlobalPayment.Price("$6.99").getValue(), 1e-9);
        // Here the comma is taken as grouping, giving 7500.
        assertEquals(7500, new GlobalPayment.Price("₩7,500").getValue(), 1e-9);
        // Here the comma is taken as the decimal mark, giving 4.99.
        assertEquals(4.99, new GlobalPayment.Price("4,99 €").getValue(), 1e-9);
        // getCurrencyText(60) keeps the "$" format but writes the given amount, without decimals:
        // "$60".
        assertEquals("$60", new GlobalPayment.Price("$4.99").getCurrencyText(60));

        GlobalPayment.productChangePriceOnline("rookie.test", new GlobalPayment.Price("$9.99"));
        GlobalPayment.productChangePriceOffline("rookie.test", "$1.00");
        // An online price is kept even when an offline price for the same key arrives afterwards.
        assertEquals("$9.99", GlobalPayment.getPrice("rookie.test").getCurrencyText());

        // An unknown key gives a Price with null text and value 0, not an exception.
        assertNull(GlobalPayment.getPrice("unknown").getCurrencyText());
        assertEquals(0, GlobalPayment.getPrice("unknown").getValue(), 0);
    }

    @Test
    public void theLimitedOfferCountsDownFromADay() {
        GlobalPayment.countDownResetTime();
        Time duration = GlobalPayment.countDownGetDuration();
        assertTrue(GlobalPayment.countDownAvailable(duration));
        // Right after the reset the remaining time is at most a day, so the hours read 23 or 24.
        assertTrue(GlobalPayment.countDownGetString(duration).matches("2[34]:[0-5]\\d:[0-5]\\d"));

        // 69 minutes is 1 hour 9 minutes; the minutes drop to the five-minute step below, giving
        // "01:05".
        assertEquals("01:05", GlobalPayment.countDownGetFiveMinuteString(Time.valueOf(69 * Time.U_MINUTE_LONG)));
        // A zero duration means the offer has run out.
        assertFalse(GlobalPayment.countDownAvailable(Time.zero()));
    }
}
