/*
 * Abstract banner container whose subclasses supply ad loading, reset and lifecycle handling,
 * while this base class tracks window attachment and reports load results. Outcomes reach one
 * optional listener through runnables queued with GlobalThread on the MAIN type. finalize calls
 * release, so subclasses that override release get a last cleanup when the view is collected.
 */
package com.privodex.payment.ad.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.GlobalThread;

abstract public class AdAbstractBanner extends ViewGroup
{
    /**
     * True only between onAttachedToWindow and onDetachedFromWindow; it is set before the super
     * call in both.
     */
    protected boolean attached;

    public AdAbstractBanner(Context context) {
        super(context);
    }

    abstract void loadAd(boolean isRetry);
    abstract void resetAd();

    abstract void resume();
    abstract void destroy();
    abstract void pause();

    /**
     * Empty hook that finalize calls; subclasses override it to free what they hold.
     */
    public void release() {}

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    /**
     * Left empty, so this base places no children; subclasses that add views override it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    // listener
    private AdAbstractBanner.OnAdBannerListener onAdBannerListener;
    public interface OnAdBannerListener {
        public void onAdLoaded();
        public void onAdError(Error error);
    }

    public void setOnAdBannerListener(AdAbstractBanner.OnAdBannerListener onAdBannerListener) {
        this.onAdBannerListener = onAdBannerListener;
    }

    /**
     * The listener field is read inside the runnable, so whichever listener is set when it runs is
     * the one notified, and a null listener is skipped.
     */
    protected void performAdLoaded() {
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (onAdBannerListener != null)     onAdBannerListener.onAdLoaded();
            }
        }, GlobalThread.Type.MAIN, 0.2f);
    }

    /**
     * The message is wrapped in a java.lang.Error that is only passed to onAdError, never thrown.
     */
    protected void performAdError(String errorMessage) {
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (onAdBannerListener != null)     onAdBannerListener.onAdError(new Error(errorMessage));
            }
        }, GlobalThread.Type.MAIN, 0.2f);
    }

}
