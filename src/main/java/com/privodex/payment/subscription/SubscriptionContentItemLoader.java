/*
 * Builds animated thumbnail sequences for the subscription tiles and stores them in the
 * ConcurrentHashMap it extends, keyed by thumbnail type string. While a preload budget remains,
 * loadAsync builds a sequence synchronously on the caller's thread and starts it. Otherwise it
 * queues work on a single background thread, which inflates a sequence, stores it under its type
 * and posts delivery to the main thread. The destroyed flag is checked on the worker and again on
 * the main thread, so callbacks stop after destroy. Still frames for first display and for
 * low-performance devices come from two separate lookup methods that cache nothing.
 */
package com.privodex.payment.subscription;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extending ConcurrentHashMap makes the map's own put and get the store, written from the worker
 * thread.
 */
public class SubscriptionContentItemLoader extends ConcurrentHashMap<String, AnimationDrawable> {

    /**
     * Receives the sequence; on the background path it is called on the main thread.
     */
    public interface OnLoadListener {
        void onLoad(AnimationDrawable drawable);
    }
    /**
     * A single-thread executor runs the queued loads one at a time, in submission order; destroy
     * sets it to null.
     */
    private ExecutorService mExecutorService;
    /**
     * Atomic because the worker thread and the main thread both read it.
     */
    private AtomicBoolean mDestroyed;
    /**
     * Number of upcoming loadAsync calls served synchronously; an int field starts at 0 until
     * setPreloadCount changes it.
     */
    private int mPreloadCount;

    public SubscriptionContentItemLoader() {
        mExecutorService = Executors.newSingleThreadExecutor();
        mDestroyed = new AtomicBoolean(false);
    }

    public void destroy() {

        // The flag only goes from false to true; nothing resets it.
        if (!mDestroyed.get()) {
            mDestroyed.set(true);
        }

        // shutdown still runs tasks already queued, but they find mDestroyed set and do nothing;
        // with the field null, later calls with no preload budget left skip both branches.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public void setPreloadCount(int preloadCount) {
        mPreloadCount = preloadCount;
    }

    public void loadAsync(String thumbnailType, OnLoadListener listener) {

        // Example: with a count of 2, the next two calls inflate, deliver and start on the calling
        // thread, and the third goes to the executor; this path does not store the sequence in the
        // map.
        if (0 < mPreloadCount) {
            mPreloadCount = mPreloadCount - 1;

            AnimationDrawable thumbnailAnimationDrawable = getThumbnailAnimationDrawable(thumbnailType);
            // Delivers before starting, so the listener can attach the drawable to its view before
            // the animation runs.
            listener.onLoad(thumbnailAnimationDrawable);
            thumbnailAnimationDrawable.start();

        } else if (mExecutorService != null) {

            mExecutorService.submit(() -> {

                // Tasks that were queued before destroy do nothing.
                if (!mDestroyed.get()) {

                    if (contains(thumbnailType)) {
                        GlobalThread.runAsyncOnMain(() -> {
                            if (!mDestroyed.get()) {
                                listener.onLoad(get(thumbnailType));
                            }
                        });

                    } else {

                        // Inflation runs on the worker thread, and the entry is stored before
                        // delivery is posted.
                        AnimationDrawable thumbnailAnimationDrawable = getThumbnailAnimationDrawable(thumbnailType);
                        put(thumbnailType, thumbnailAnimationDrawable);

                        // View updates are posted to the main thread; the flag is checked again
                        // because destroy may run while the post is still pending.
                        GlobalThread.runAsyncOnMain(() -> {
                            if (!mDestroyed.get()) {
                                listener.onLoad(thumbnailAnimationDrawable);
                                thumbnailAnimationDrawable.start();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Same case-insensitive mapping as the title lookup; the cast throws ClassCastException if a
     * resource is not an AnimationDrawable.
     */
    private AnimationDrawable getThumbnailAnimationDrawable(String key) {

        if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_filter");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_text");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_transition");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_sticker");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_designasset");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_bgm");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_hd");
        }

        return (AnimationDrawable) GlobalResource.getDrawable("image_sequence_iap_noads");
    }

    /**
     * Still frame shown before the animated sequence arrives; each call looks the resource up
     * again.
     */
    public Drawable getThumbnailDrawable(String key) {

        if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getDrawable("iap_filter_00_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return GlobalResource.getDrawable("iap_text_000_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getDrawable("iap_transition_000_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getDrawable("iap_sticker_000_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getDrawable("iap_design_16_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getDrawable("iap_bgm_00_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getDrawable("iap_hd_000_t");
        }

        return GlobalResource.getDrawable("iap_noads_t");
    }
    /**
     * Still frames for low-performance devices; for TEXT, TRANSITION, STICKER and BGM it names a
     * different resource than getThumbnailDrawable does.
     */
    public Drawable getLowPerformanceThumbnailDrawable(String key) {

        if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.FILTER.toString())) {
            return GlobalResource.getDrawable("iap_filter_00_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TEXT.toString())) {
            return GlobalResource.getDrawable("iap_text_099_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.TRANSITION.toString())) {
            return GlobalResource.getDrawable("iap_transition_089_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.STICKER.toString())) {
            return GlobalResource.getDrawable("iap_sticker_048_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.DESIGN_ASSET.toString())) {
            return GlobalResource.getDrawable("iap_design_16_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.BGM.toString())) {
            return GlobalResource.getDrawable("iap_bgm_45_t");

        } else if (key.equalsIgnoreCase(SubscriptionContentScrollLayout.ThumbnailType.HD.toString())) {
            return GlobalResource.getDrawable("iap_hd_000_t");
        }

        return GlobalResource.getDrawable("iap_noads_t");
    }
}
