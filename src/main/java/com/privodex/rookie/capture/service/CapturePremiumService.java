/*
 * Connects the capture screen's premium hooks, inherited from the parent service, to the app's
 * shop, payment and in-app banner views. Presenting the shop builds an options map from the
 * InAppType, keeps the returned ShopView in a field and registers this object as its listener, so
 * close and purchase events come back here. Purchased product keys are then mapped to InAppType
 * values and reported through the callback. The shopView and paymentView fields are shared state:
 * the shop field is cleared when its release completes, and a payment view is created only when
 * none is held, so releaseInAppView must run before another can be presented.
 */
package com.privodex.rookie.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.GlobalPayment;
import com.privodex.GlobalThread;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.inapp.InAppBanner;
import com.privodex.rookie.shop.ShopUpgradeControl;
import com.privodex.rookie.shop.ShopView;
import com.privodex.zlegacy.GlobalInteraction;
import com.privodex.zlegacy.glio.capture.service.GLIOCapturePremiumService;

import java.util.HashMap;

public class CapturePremiumService extends GLIOCapturePremiumService implements ShopView.OnListener {

    private static final String TAG = "CapturePremiumService";

    // Views.
    private PaymentView paymentView;
    private ShopView shopView;

    public Callback callback;

    /**
     * LAYOUT maps to the layout banner; every other value, including FULL or null, maps to the
     * filter banner.
     */
    private InAppBanner.Type getInAppBannerType(InAppType inAppType) {
        if (inAppType == InAppType.LAYOUT) return InAppBanner.Type.LAYOUT;
        else return InAppBanner.Type.FILTER;
    }


    @Override
    public View getInAppBanner(Context context, InAppType inAppType) {
        return InAppBanner.getBanner(context, getInAppBannerType(inAppType));
    }

    /**
     * The view must be an InAppBanner, as returned by getInAppBanner, or the cast fails.
     */
    @Override
    public void animateInAppBanner(View bannerView) {
        ((InAppBanner) bannerView).animate(null);
    }

    @Override
    public int getInAppBannerHeight(InAppType inAppType) {
        return InAppBanner.getBannerHeight(getInAppBannerType(inAppType));
    }

    @Override
    public View presentShopView(final ViewGroup viewController, final InAppType inAppType, final Runnable completion) {

        // Create options.
        HashMap<String, String> options = new HashMap<String, String>();

        // LAYOUT and FILTER target one product key and tag their own access point. Any other type,
        // such as FULL, opens the shop from the Settings access point with no target key and with
        // ignoreBackground set.
        if(inAppType == InAppType.LAYOUT) {

            options.put("targetInAppKey", "rookie.iap004.magazine");
            options.put("accessPoint", "CameraMagazine");

        } else if(inAppType == InAppType.FILTER) {

            options.put("targetInAppKey", "rookie.iap001.filter");
            options.put("accessPoint", "CameraFilters");

        } else {

            options.put("accessPoint", "Settings");
            options.put("ignoreBackground", "true");

        }

        // Present shop view.
        shopView = ShopView.presentInAppShopView(viewController, options,
            new ShopView.Completable() {
                // Forwarded as premiumServiceShopWillAppear; the null check lets the shop open
                // even before setServiceCallback has been called.
                @Override
                public void complete(ShopView shopView) {
                    if (callback != null) {
                        callback.premiumServiceShopWillAppear(CapturePremiumService.this, shopView);
                    }
                }
            },
            new ShopView.Completable() {
                @Override
                public void complete(ShopView shopView) {
                    if (null != completion) {
                        completion.run();
                    }
                }
            });
        // Storing the host and this listener lets ShopView report back through onShopViewClosed
        // and onShopViewPurchased.
        shopView.viewController = viewController;
        shopView.setOnListener(this);

        return shopView;

    }

    @Override
    public View presentShopViewWithoutAnimation(final ViewGroup viewController, final InAppType inAppType, final Runnable initCompletion, final Runnable presentCompletion) {

        // Create options.
        final HashMap<String, String> options = new HashMap<String, String>();
        // Uses the same type-to-options mapping as presentShopView. The map is final because the
        // delayed entrance animation below reuses it.
        if(inAppType == InAppType.LAYOUT) {
            options.put("targetInAppKey", "rookie.iap004.magazine");
            options.put("accessPoint", "CameraMagazine");
        }else if(inAppType == InAppType.FILTER) {
            options.put("targetInAppKey", "rookie.iap001.filter");
            options.put("accessPoint", "CameraFilters");
        }else {
            options.put("accessPoint", "Settings");
            options.put("ignoreBackground", "true");
        }

        // Present shop view.
        shopView = ShopView.presentInAppShopViewWithoutAnimation(viewController, options,
            new ShopView.Completable() {
                @Override
                public void complete(ShopView shopView) {
                    if (callback != null) {
                        callback.premiumServiceShopWillAppear(CapturePremiumService.this, shopView);
                    }
                }
            },
            new ShopView.Completable() {
                @Override
                public void complete(ShopView shopView) {
                    if (null != presentCompletion) {
                        presentCompletion.run();
                    }
                }
            });
        shopView.viewController = viewController;
        shopView.setOnListener(this);

        // Prepare for animation.
        shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback(){
            @Override
            public void videoPrepared() {

                if(initCompletion != null) initCompletion.run();

                GlobalThread.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the shopView field rather than a local, so releaseShopView must
                        // not run before this delayed step.
                        ShopView.animateInAppShopView(CapturePremiumService.this.shopView, options, new ShopView.Completable() {
                            @Override
                            public void complete(ShopView shopView) {

                                // Clearing the video callback stops a later prepared event from
                                // replaying the animation; only after that is the
                                // GlobalInteraction event blocking ended.
                                CapturePremiumService.this.shopView.setVideoCallback(null);

                                GlobalInteraction.endIgnoringAllEvents();
                            }
                        });
                    }
                }, GlobalThread.Type.MAIN, 0.15f);
            }
        });

        // Return shop view.
        return shopView;

    }

    /**
     * Plays the entrance for a view created by presentShopViewWithoutAnimation, using the caller's
     * options; the view must be a ShopView.
     */
    @Override
    public void animateShopView(View shopView, HashMap<String, String> options, final Runnable completion) {
        ShopView.animateInAppShopView((ShopView) shopView, options, new ShopView.Completable() {
            @Override
            public void complete(ShopView shopView) {
                if (null != completion) {
                    completion.run();
                }
            }
        });
    }

    @Override
    public void releaseShopView(View shopView, final Runnable completion) {

        // The field is cleared only inside the release callback, so getShopView and onBackPressed
        // still see the view until the release finishes.
        ShopView.releaseInAppShopView((ShopView) shopView, null, new Runnable() {
            @Override
            public void run() {
                CapturePremiumService.this.shopView = null;
                if (null != completion) {
                    completion.run();
                }
            }
        });

    }

    /**
     * Returns null and presents nothing while a payment view is already held. Otherwise
     * initCompletion runs synchronously before present, and presentCompletion runs when present
     * finishes.
     */
    @Override
    public PaymentView presentInAppView(Context context, ViewGroup viewController, String accessPoint, final Runnable initCompletion, final Runnable presentCompletion) {

        if (paymentView == null) {

            // Payment view.
            paymentView = PaymentView.newView("upgrade", context);
            paymentView.setAccessPoint(accessPoint);

            // Init
            if(initCompletion != null) {
                initCompletion.run();
            }

            // Present in-app payment view.
            paymentView.present(viewController, null, new Runnable() {
                @Override
                public void run() {
                    if (null != presentCompletion) {
                        presentCompletion.run();
                    }
                }
            });

            return paymentView;

        } else {

            return null;

        }

    }

    @Override
    public void releaseInAppView(final Runnable completion) {

        // Requires a held payment view from a successful presentInAppView. The field is cleared
        // right after the release starts, not in its callback, so a new view can be presented
        // while the old one is still releasing.
        paymentView.release(new Runnable() {
            @Override
            public void run() {
                if (null != completion) {
                    completion.run();
                }
            }
        });
        paymentView = null;

    }

    public PaymentView getPaymentView() {
        return paymentView;
    }

    @Override
    public void performOwnedInApp(String[] purchasedKeyArray) {

        boolean hasFullKey = false;
        boolean hasFilterKey = false;
        boolean hasLayoutKey = false;

        // Keys other than the four recognised ones are ignored, and a null array is not accepted.
        for (String string : purchasedKeyArray) {

            if (string.equals("rookie.full") || string.equals("rookie.full2")) {
                hasFullKey = true;
            } else if (string.equals("rookie.iap004.magazine")) {
                hasLayoutKey = true;
            } else if (string.equals("rookie.iap001.filter")) {
                hasFilterKey = true;
            }

        }

        // A full key suppresses the per-feature reports. For example, {rookie.full2,
        // rookie.iap001.filter} yields one FULL report, while {rookie.iap001.filter,
        // rookie.iap004.magazine} yields FILTER and then LAYOUT.
        if(hasFullKey) {
            if(callback != null) callback.premiumServicePurchased(this, InAppType.FULL);
        }else {
            if(hasFilterKey) {
                if(callback != null) callback.premiumServicePurchased(this, InAppType.FILTER);
            }
            if(hasLayoutKey) {
                if(callback != null) callback.premiumServicePurchased(this, InAppType.LAYOUT);
            }
        }

    }

    /**
     * FULL and any other type fall back to the overall premium ownership check.
     */
    @Override
    public boolean getOwnedInApp(InAppType inAppType) {
        if(inAppType == InAppType.FILTER) {
            return GlobalPayment.ownedFunctionKey("rookie.iap001.filter");
        } else if(inAppType == InAppType.LAYOUT) {
            return GlobalPayment.ownedFunctionKey("rookie.iap004.magazine");
        } else {
            return GlobalPayment.ownedPremium();
        }
    }


    /**
     * The dialog always uses the Filter key whatever freeType is, and freeType is only passed on
     * to the callback. The callback is not null-checked here, so it must be set before a dialog
     * completes with freed true.
     */
    @Override
    public void showFreeDialog(final FreeType freeType, String screen) {
        InAppFree.showDialog(new InAppFree.OnDialogListener() {
            @Override
            public void onDialogComplete(boolean freed) {
                if (freed) {
                    callback.premiumServiceFreed(CapturePremiumService.this, freeType);
                }
            }
        }, screen, "Filter", "TellFriend_HeavyRain", true, 0);
    }

    @Override
    public boolean getFreed(FreeType freeType) {
        // FILTER reads the flag stored under the same Filter key the dialog uses; other types read
        // the general freed flag.
        if (freeType == FreeType.FILTER) {
            return InAppFree.getFreedForKey("Filter");
        } else {
            return InAppFree.getFreed();
        }
    }

    @Override
    public ShopView getShopView() {
        return shopView;
    }

    @Override
    public void setServiceCallback(Callback callback) {
        this.callback = callback;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///// ShopView Callback
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onShopViewClosed(ShopView view) {
        if (callback != null) {
            callback.premiumServiceShopWillClose(this, view);
        }
    }

    @Override
    public void onShopViewPurchased(ShopView view, String[] keys) {

        // Purchases made in the shop go through the same key-to-type mapping as restored
        // purchases.
        performOwnedInApp(keys);

    }

    // Press key.
    @Override
    public boolean onBackPressed() {

        // The shared payment view is checked first, so when it exists the shop never sees the
        // press; false means nothing consumed it.
        if(PaymentView.sharedView() != null) {
            return PaymentView.sharedView().onBackPressed();
        } else if(getShopView() != null){
            return getShopView().onBackPressed();
        } else {
            return false;
        }

    }

}
