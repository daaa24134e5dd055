/*
 * Declares the premium hooks the camera screen calls: in-app banners, the shop view, the upgrade
 * view, owned purchases and free unlocks. One subclass instance sits in a static slot that every
 * caller reads through getService. Events go back through a single Callback set with
 * setServiceCallback. That callback reports the shop appearing and closing, a purchase of an
 * InAppType and a free unlock of a FreeType. The class holds no state beyond the shared instance,
 * so every behaviour comes from the registered subclass.
 */
package com.privodex.zlegacy.glio.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Premium hooks of the camera screen (in-app banner, shop, upgrade view, free unlock). The app
 * registers its implementation once with registerService; the capture views reach it through
 * getService.
 */
public abstract class GLIOCapturePremiumService {

    /**
     * Static and shared by every caller. It stays null until registerService runs, so getService
     * returns null before then.
     */
    private static GLIOCapturePremiumService sharedService;

    public static GLIOCapturePremiumService getService() {
        return sharedService;
    }

    /**
     * Plain assignment: a second call replaces the first instance, and passing null clears the
     * slot.
     */
    public static void registerService(GLIOCapturePremiumService service) {
        sharedService = service;
    }

    public enum InAppType {
        FULL,
        FILTER,
        LAYOUT
    }

    public enum FreeType {
        FILTER,
        LAYOUT
    }

    /**
     * The same four events are defined for the whole service, so one listener hears shop, purchase
     * and free-unlock events alike.
     */
    public interface Callback {
        void premiumServiceShopWillAppear(GLIOCapturePremiumService service, View shopView);
        void premiumServiceShopWillClose(GLIOCapturePremiumService service, View shopView);
        void premiumServicePurchased(GLIOCapturePremiumService service, InAppType inAppType);
        void premiumServiceFreed(GLIOCapturePremiumService service, FreeType freeType);
    }

    public abstract View getInAppBanner(Context context, InAppType inAppType);

    public abstract void animateInAppBanner(View bannerView);

    public abstract int getInAppBannerHeight(InAppType inAppType);

    public abstract View presentShopView(ViewGroup viewController, InAppType inAppType, Runnable completion);

    /**
     * Unlike presentShopView, this takes two runnables, one for the end of setup and one for the
     * end of presenting; either may be handed to the subclass as null.
     */
    public abstract View presentShopViewWithoutAnimation(ViewGroup viewController, InAppType inAppType, Runnable initCompletion, Runnable presentCompletion);

    public abstract void animateShopView(View shopView, HashMap<String, String> options, Runnable completion);

    public abstract void releaseShopView(View shopView, Runnable completion);

    public abstract View presentInAppView(Context context, ViewGroup viewController, String accessPoint, Runnable initCompletion, Runnable presentCompletion);

    public abstract void releaseInAppView(Runnable completion);

    public abstract void performOwnedInApp(String[] purchasedKeyArray);

    public abstract boolean getOwnedInApp(InAppType inAppType);

    public abstract void showFreeDialog(FreeType freeType, String screen);

    public abstract boolean getFreed(FreeType freeType);

    public abstract View getShopView();

    public abstract void setServiceCallback(Callback callback);

    public abstract boolean onBackPressed();
}
