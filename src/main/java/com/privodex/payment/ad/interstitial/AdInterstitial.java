/*
 * Loads and shows one AdMob interstitial at a time for an activity, using only the first id of the
 * given list. Three counters gate loadAd, so a new request starts only when nothing is in flight
 * and the previous ad was shown or failed. A lifecycle callback registered on the application
 * calls destroy when the held activity is destroyed. showAndLoadAd arms a flag that makes the
 * dismissal callback of a loaded ad request the next one.
 */
package com.privodex.payment.ad.interstitial;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;
import com.privodex.payment.ad.AdType;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdInterstitial {

    private final String TAG = "AdInterstitial";

    /**
     * These count requests started, requests answered (loaded or failed) and ads shown, and loadAd
     * runs only while all three are equal. Example: from 0,0,0, loadAd gives 1,0,0, onAdLoaded
     * gives 1,1,0 and showAd gives 1,1,1, so loading is allowed again.
     */
    private int loadingAdTotalCount = 0;
    private int loadedAdTotalCount = 0;
    private int shownAdTotalCount = 0;

    private InterstitialAd admobInterstitalAd;

    /**
     * The activity is held weakly, so this object does not keep it alive after it is gone.
     */
    private final WeakReference<Activity> activityRef;

    private final AdId primaryAdId;

    /**
     * showAndLoadAd sets this, and the dismissal callback clears it after starting the next load.
     */
    private boolean afterAutoLoad = false;
    private boolean showing = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    public AdInterstitial(Activity activity, List<AdId> adIds) {
        this(activity, adIds, false);
    }

    public AdInterstitial(Activity activity, List<AdId> adIds, boolean isAutoLoad) {

        // 액티비티 저장.
        this.activityRef = new WeakReference<>(activity);

        // 1 순위 아이디 저장.
        if (adIds.size() > 0) primaryAdId = adIds.get(0);
        else primaryAdId = null;

        // 액티비티 생명주기 리스너.
        // 액티비티 소멸 시 기능 제거.
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The check is by identity, so other activities of the application being destroyed
                // leave this instance working.
                if (activity == activityRef.get()) destroy();
            }
        };

        // 액티비티 생명주기 리스너 등록.
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // 자동 로드 상태일 경우.
        if (isAutoLoad) loadAd();
    }

    // 메모리 정리.
    public void destroy() {
        admobInterstitalAd = null;
        activityRef.get().getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    // 광고 로드.
    public void loadAd() {
        // Ids whose type is not ADMOB are also skipped here.
        if (loadingAdTotalCount == loadedAdTotalCount && loadedAdTotalCount == shownAdTotalCount && primaryAdId != null && (primaryAdId.type == AdType.ADMOB)) {
            AdEngine.loadAdmobInterstitialAd(activityRef.get(), primaryAdId, new InterstitialAdLoadCallback() {

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    admobInterstitalAd = interstitialAd;
                    admobInterstitalAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // 광고 닫기 시,
                            // 자동 로드 플레이 상태일 경우, 광고 로드.
                            if (afterAutoLoad) {
                                // showAd has already raised shownAdTotalCount by now, so the
                                // counters match and this reload passes the gate.
                                loadAd();
                                showing = false;
                                afterAutoLoad = false;
                            }
                        }
                    });

                    loadedAdTotalCount += 1;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    loadedAdTotalCount += 1;
                    // A failed load counts as shown, so the counters become equal again and the
                    // next loadAd can retry. Example: 1,0,0 becomes 1,1,1.
                    shownAdTotalCount = loadedAdTotalCount;
                }
            });

            loadingAdTotalCount += 1;
        }
    }

    public void showAd() {
        if (primaryAdId != null && primaryAdId.type == AdType.ADMOB) {
            if (AdEngine.isTestLogKeyEnabled()) {
                Log.logInfo("!AD SHOW #" + primaryAdId.id);
            }

            if (admobInterstitalAd != null) {
                admobInterstitalAd.show(activityRef.get());
                // The reference is cleared after showing so the same ad is never shown twice, and
                // showAd does nothing until a new load succeeds.
                admobInterstitalAd = null;

                showing = true;

                shownAdTotalCount += 1;
            }
        }
    }

    public void showAndLoadAd() {
        showAd();

        // This is set after showAd, so it acts only when a shown ad is dismissed. If no ad was
        // ready, the flag stays set for the next ad this instance shows.
        this.afterAutoLoad = true;
    }
}
