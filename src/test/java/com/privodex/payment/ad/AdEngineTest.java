/*
 * Checks that AdEngine.isAdEnabled follows GlobalPayment's owned state for the premium key: on,
 * then off once the key is owned, then on again after it is cleared.
 */
package com.privodex.payment.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalPayment;
import com.privodex.lang.time.Time;
import com.privodex.rookie.AppKey;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads as Application.initAd sets them up: on exactly while premium is not owned.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

    @After
    public void tearDown() {
        // Clearing after each test keeps the owned state from leaking into later tests.
        GlobalPayment.clearOwned(AppKey.PREMIUM_NORMAL);
    }

    @Test
    public void adsAreOnExactlyWhilePremiumIsNotOwned() {
        assertTrue(AdEngine.isAdEnabled());

        // Marks the key owned as of now.
        GlobalPayment.changeOwned(true, AppKey.PREMIUM_NORMAL, Time.now());
        assertFalse(AdEngine.isAdEnabled());

        GlobalPayment.clearOwned(AppKey.PREMIUM_NORMAL);
        assertTrue(AdEngine.isAdEnabled());
    }
}
