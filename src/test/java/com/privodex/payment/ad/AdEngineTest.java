package com.privodex.payment.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.privodex.GlobalPayment;
import com.privodex.lang.time.Time;
import com.privodex.payment.ad.banner.AdAbstractBanner;
import com.privodex.payment.ad.banner.AdNativeScrollBanner;
import com.privodex.payment.ad.banner.AdNativeSmallBanner;
import com.privodex.rookie.AppKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ads as Application.initAd sets them up: on exactly while premium is not owned, and the gallery
 * banners run on the ad SDK stand-ins, which never fill.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

    private Activity activity;

    @Before
    public void setUp() {
        // ads were set up by the app's own start (Application.initAd)
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GlobalPayment.clearOwned(AppKey.PREMIUM_NORMAL);
    }

    @Test
    public void adsAreOnExactlyWhilePremiumIsNotOwned() {
        assertTrue(AdEngine.isAdEnabled());

        GlobalPayment.changeOwned(true, AppKey.PREMIUM_NORMAL, Time.now());
        assertFalse(AdEngine.isAdEnabled());

        GlobalPayment.clearOwned(AppKey.PREMIUM_NORMAL);
        assertTrue(AdEngine.isAdEnabled());
    }

    @Test
    public void galleryBannersRunOnTheStandInsAndReportNoFill() {
        List<String> results = new ArrayList<>();
        AdAbstractBanner.OnAdBannerListener listener = new AdAbstractBanner.OnAdBannerListener() {
            @Override
            public void onAdLoaded() {
                results.add("loaded");
            }

            @Override
            public void onAdError(Error error) {
                results.add(error.getMessage());
            }
        };

        List<AdId> ids = Arrays.asList(new AdId(AdType.ADMOB, "admob-unit"), new AdId(AdType.ADMOB, "admob-unit-2"));
        AdNativeSmallBanner small = new AdNativeSmallBanner(activity, ids, 300, 320, 72, 0xFF2B2B2B, new ColorDrawable(0xFF3A3A3C));
        small.setOnAdBannerListener(listener);
        small.loadAd(false);

        AdNativeScrollBanner scroll = new AdNativeScrollBanner(activity, "facebook-unit", 300, 338, 0xFFE4E4E4, 0xFFFFFFFF,
                "ad_facebook_scroll_title", "ad_facebook_scroll_title");
        scroll.setOnAdBannerListener(listener);
        scroll.loadAd(false);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, results.size());
        assertTrue(results.contains("No fill."));
        assertTrue(results.contains("No Fill"));
    }
}
