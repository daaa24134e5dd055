/*
 * Loads one AdMob native ad by trying each AdId in the list in turn. currentAdIdIndex holds the
 * position reached. A fresh loadAd starts at the first id, and each failure advances the index and
 * calls loadAd(true). Both SDK callbacks are posted to the main thread before they touch the
 * stored ad or the index, or notify the base class. A placeholder image is measured at adWidth by
 * the dip height and centred in a row of containerWidth.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.lang.Log;
import com.privodex.payment.ad.AdEngine;
import com.privodex.payment.ad.AdId;

import java.util.List;

/**
 * Gallery photo-list ad: an AdMob native ad of width x heightDip inside a containerWidth row, with
 * the placeholder drawable shown until one loads. The ids are tried in order; when the last fails
 * the listener hears the error.
 */
public class AdNativeSmallBanner extends AdAbstractBanner {

    private static final String TAG = "AdNativeSmallBanner";

    private List<AdId> adIds;
    /**
     * Index into adIds of the id now being tried; a fresh loadAd and resetAd set it to 0, and only
     * the failure handler moves it forward.
     */
    private int currentAdIdIndex;
    private int adWidth;
    private int containerWidth;
    private int adHeightDip;

    private NativeAd nativeAd;
    private ImageView placeholderView;

    public AdNativeSmallBanner(Context context, List<AdId> adIds, int adWidth, int containerWidth, int adHeightDip, int backgroundColor, Drawable placeholder) {
        super(context);

        this.adIds = adIds;
        this.adWidth = adWidth;
        this.containerWidth = containerWidth;
        this.adHeightDip = adHeightDip;

        setBackgroundColor(backgroundColor);

        placeholderView = new ImageView(context);
        placeholderView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        placeholderView.setImageDrawable(placeholder);
        addView(placeholderView);
    }

    @Override
    public void loadAd(boolean isRetry) {
        // A null or empty id list is handled like ads being off: the listener hears "ad disabled"
        // and no request is made.
        if (!AdEngine.isAdEnabled() || adIds == null || adIds.isEmpty()) {
            performAdError("ad disabled");
            return;
        }
        // Only a fresh call restarts from the first id; retries from the failure handler keep the
        // advanced index.
        if (!isRetry) {
            currentAdIdIndex = 0;
        }

        AdId adId = adIds.get(currentAdIdIndex);
        // Each call builds a new AdLoader for the current id, with the builder and the request
        // both supplied by AdEngine.
        AdEngine.getAdmobLoaderBuilder(getContext(), adId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd ad) {
                        // Posting to the main thread keeps the field write and performAdLoaded off
                        // the SDK's callback thread.
                        GlobalThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The loaded ad is kept so that resetAd can destroy it.
                                nativeAd = ad;
                                performAdLoaded();
                            }
                        });
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.logInfo(TAG + " onAdFailedToLoad : " + loadAdError);
                        GlobalThread.runAsyncOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // 다음 광고 아이디로 재시도
                                if (currentAdIdIndex + 1 < adIds.size()) {
                                    // Example: with three ids, failures at indexes 0 and 1 move on
                                    // to 2, and a failure at 2 goes to the else branch.
                                    currentAdIdIndex++;
                                    loadAd(true);
                                } else {
                                    // Only the last id's failure message reaches the listener;
                                    // earlier failures are just logged.
                                    performAdError(loadAdError.getMessage());
                                }
                            }
                        });
                    }
                })
                .build().loadAd(AdEngine.getAdmobRequestBuilder().build());
    }

    @Override
    public void resetAd() {
        // The next load starts again from the first id.
        currentAdIdIndex = 0;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        resetAd();
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The dip height is converted to pixels at every measure pass, and the row always takes
        // containerWidth, whatever the parent's width spec.
        int height = GlobalResource.getPxInt(adHeightDip);
        placeholderView.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(containerWidth, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the placeholder: with containerWidth 1080 and adWidth 600, left is 240 and it
        // spans 240 to 840; an odd difference rounds down by integer division.
        int left = (containerWidth - adWidth) / 2;
        // The placeholder fills the full laid-out height of this view.
        placeholderView.layout(left, 0, left + adWidth, b - t);
    }
}
