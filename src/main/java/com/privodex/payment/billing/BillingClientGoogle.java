/*
 * Connects to the Google Play Billing library and maps its results onto the BillingClient
 * listeners and BillingEvent callbacks. startConnection builds the library client with this object
 * as both the connection listener and the purchase-update listener. When setup finishes, owned
 * in-app and subscription purchases are queried in parallel and reconciled into GlobalPayment, and
 * the purchase listener hears once both sides are done. loadProducts caches product details by id,
 * and purchase needs those cached details to launch the store flow. Results of that flow arrive in
 * onPurchasesUpdated and reach the caller's event listener on the main thread.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privodex.GlobalPayment;
import com.privodex.GlobalThread;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingClientGoogle extends BillingClient implements PurchasesUpdatedListener, BillingClientStateListener {

    private com.android.billingclient.api.BillingClient mClient;

    /**
     * loadProducts fills this, and purchase and onPurchasesUpdated read it. A product whose
     * details were never loaded cannot be bought through purchase.
     */
    private Map<String, ProductDetails> mDetailsMap = new LinkedHashMap<>();

    /**
     * These hold the product key and listener of the latest purchase that launched a flow.
     * Cancellation and failure events from onPurchasesUpdated are tagged with them.
     */
    private String mEventKey;
    private BillingEvent.OnEventListener mEventListener;

    /**
     * Events are posted to the main thread, so listeners may touch views. With no listener set,
     * the event is dropped.
     */
    private void performOnEventOnMain(BillingEvent billingEvent) {
        if (mEventListener != null) {
            GlobalThread.runAsyncOnMain(new Runnable() {
                @Override
                public void run() {
                    mEventListener.onEvent(billingEvent);
                }
            });
        }
    }

    @Override
    public boolean isReady(Context context) {
        // This reads the client that startConnection creates, so startConnection must be called
        // first.
        return mClient.isReady();
    }

    @Override
    public void startConnection(Context context) {
        // The library client is built only once; later calls reuse it and just reconnect.
        if (mClient == null) {
            mClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        mClient.startConnection(this);
    }

    @Override
    public void stopConnection(Context context) {

    }

    /**
     * Whichever query side finishes calls this. It acts only when both flags are true, so
     * completion is reported after both the in-app and the subscription sides are settled. The
     * expiry check compares premium ownership captured before reconciliation with the value after
     * it.
     */
    protected void onBillingEvented(ArrayList<String> ownedKeys, boolean inAppEventFinish, boolean subscriptionEventFinish, boolean ownedBefore) {
        if (inAppEventFinish && subscriptionEventFinish) {
            // isOwned is passed as true whatever the queries found.
            mPurchaseListener.onPurchaseCompletion(ownedKeys, ownedBefore, true);
            performExpiredList(ownedBefore, GlobalPayment.ownedPremium());
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // This is captured before any query changes ownership, so the expiry listeners can detect
        // premium lost during this reconciliation.
        final boolean ownedBefore = GlobalPayment.ownedPremium();
        final ArrayList<String> ownedKeys = new ArrayList<>();

        // The two query callbacks run independently and share these flags. Each sets its own flag
        // and reads the other to decide whether everything is done. Holders are used because the
        // anonymous classes can capture only effectively final locals.
        final AtomicBoolean finishedInAppEvent = new AtomicBoolean(false);
        final AtomicBoolean finishedSubscriptionEvent = new AtomicBoolean(false);

        QueryPurchasesParams paramsInApp = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.INAPP)
                .build();
        // Both queries are sent whatever the setup response code is; only the connection listener
        // below depends on it being OK.
        mClient.queryPurchasesAsync(paramsInApp, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                List<String> iapKeyList = GlobalPayment.productGetInAppKeys();
                List<String> finishedKeyList = new ArrayList<>();

                // The list starts with every configured in-app key. Keys found among the purchases
                // are removed, and the remaining keys are passed to GlobalPayment.clearOwned
                // further down.
                List<String> clearKeyList = new ArrayList<>(iapKeyList);
                Runnable checkCompleteRun = new Runnable() {
                    @Override
                    public void run() {
                        // This side counts as finished when every configured key has been settled,
                        // either by a purchase or by clearing. Example: with keys [a, b] and only
                        // a purchased and acknowledged, adding a makes the check see 1 of 2. The
                        // clearing loop then adds b, the check sees 2 of 2, and onBillingEvented
                        // runs.
                        finishedInAppEvent.set(finishedKeyList.size() == iapKeyList.size());

                        if (finishedInAppEvent.get()) {
                            onBillingEvented(ownedKeys, finishedInAppEvent.get(), finishedSubscriptionEvent.get(), ownedBefore);
                        }
                    }
                };

                if (purchaseList != null && purchaseList.size() > 0) {
                    Gson gson = new GsonBuilder().create();

                    for (Purchase purchase : purchaseList) {

                        // The raw purchase JSON is parsed to read the product id and purchase
                        // time. Purchases of ids outside the configured list are ignored.
                        BillingPurchaseGoogle googlePurchase = gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);
                        if (iapKeyList.contains(googlePurchase.getProductId())) {
                            String iapKey = googlePurchase.getProductId();
                            clearKeyList.remove(iapKey);

                            if (!purchase.isAcknowledged()) {
                                // Ownership is cleared until acknowledgement succeeds. A failed
                                // acknowledgement still settles the key but does not add it to
                                // ownedKeys.
                                GlobalPayment.clearOwned(iapKey);

                                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                            GlobalPayment.changeOwned(true, iapKey, googlePurchase.getPurchaseTime());
                                            ownedKeys.add(iapKey);
                                            finishedKeyList.add(iapKey);
                                        }
                                        else {
                                            finishedKeyList.add(iapKey);
                                        }

                                        checkCompleteRun.run();
                                    }
                                });
                            }
                            else {
                                // An already acknowledged purchase is marked owned at once with
                                // its store purchase time.
                                GlobalPayment.changeOwned(true, iapKey, googlePurchase.getPurchaseTime());
                                ownedKeys.add(iapKey);
                                finishedKeyList.add(iapKey);
                                checkCompleteRun.run();
                            }
                        }
                    }
                }

                // Each key without a purchase is cleared and settled here and runs the completion
                // check. So the last key to settle, here or in an acknowledgement callback,
                // triggers the report.
                for (String clearKey : clearKeyList) {
                    GlobalPayment.clearOwned(clearKey);
                    finishedKeyList.add(clearKey);
                    checkCompleteRun.run();
                }
            }
        });

        QueryPurchasesParams paramsSubscription = QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.SUBS)
                .build();
        // Subscription keys are reconciled with their own finished list and flag, through the same
        // acknowledge, own or clear calls as the in-app side.
        mClient.queryPurchasesAsync(paramsSubscription, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                List<String> subscriptionKeyList = GlobalPayment.productGetSubscriptionKeys();
                List<String> finishedKeyList = new ArrayList<>();

                List<String> clearKeyList = new ArrayList<>(subscriptionKeyList);
                Runnable checkCompleteRun = new Runnable() {
                    @Override
                    public void run() {
                        // This side is finished when the number of settled subscription keys
                        // equals the number of configured subscription keys.
                        finishedSubscriptionEvent.set(finishedKeyList.size() == subscriptionKeyList.size());

                        if (finishedSubscriptionEvent.get()) {
                            onBillingEvented(ownedKeys, finishedInAppEvent.get(), finishedSubscriptionEvent.get(), ownedBefore);
                        }
                    }
                };

                if (purchaseList != null && purchaseList.size() > 0) {
                    Gson gson = new GsonBuilder().create();

                    for (Purchase purchase : purchaseList) {
                        for (String subscriptionKey : subscriptionKeyList) {
                            BillingPurchaseGoogle googlePurchase = gson.fromJson(purchase.getOriginalJson(), BillingPurchaseGoogle.class);
                            if (subscriptionKeyList.contains(googlePurchase.getProductId())) {
                                clearKeyList.remove(subscriptionKey);

                                if (!purchase.isAcknowledged()) {
                                    GlobalPayment.clearOwned(subscriptionKey);

                                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                                GlobalPayment.changeOwned(true, subscriptionKey, googlePurchase.getPurchaseTime());
                                                ownedKeys.add(subscriptionKey);
                                                finishedKeyList.add(subscriptionKey);
                                            }
                                            else {
                                                finishedKeyList.add(subscriptionKey);
                                            }

                                            checkCompleteRun.run();
                                        }
                                    });
                                }
                                else {
                                    GlobalPayment.changeOwned(true, subscriptionKey, googlePurchase.getPurchaseTime());
                                    ownedKeys.add(subscriptionKey);
                                    finishedKeyList.add(subscriptionKey);
                                    checkCompleteRun.run();
                                }
                            }
                        }

                    }
                }

                // Subscription keys that no purchase removed are cleared and settled here, each
                // running the completion check.
                for (String clearKey : clearKeyList) {
                    GlobalPayment.clearOwned(clearKey);
                    finishedKeyList.add(clearKey);
                    checkCompleteRun.run();
                }
            }
        });

        // Only a successful setup notifies the connection listener; a failed setup produces no
        // connection callback from this method.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (mConnectionListener != null) {
                mConnectionListener.onConnectionFinished();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        if (mConnectionListener != null) {
            mConnectionListener.onConnectionDisconnected();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The library result is wrapped in an option map so failure events carry it.
        OptionMap responseMap = OptionMap.getMap("result", billingResult);

        // Each product of each purchase is handled with its cached details, which choose between
        // the in-app and subscription paths.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    ProductDetails productDetails = mDetailsMap.get(productId);
                    handlePurchase(purchase, productDetails);
                }

            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // Cancellation is reported with purchase state 2. Every other result, including OK
            // with no purchase list, is reported with 1. Both use the key and number of the latest
            // purchase call.
            performOnEventOnMain(new BillingEvent(mEventKey, mPurchasingIndex, 2, responseMap));
        } else {
            performOnEventOnMain(new BillingEvent(mEventKey, mPurchasingIndex, 1, responseMap));
        }
    }

    private void handlePurchase(Purchase purchase, ProductDetails productDetails) {
        // Any product type other than INAPP takes the subscription path.
        if (productDetails.getProductType().equals(ProductType.INAPP)) {
            handlePurchaseInApp(purchase, productDetails);
        } else {
            handlePurchaseSubscription(purchase, productDetails);
        }
    }

    private void handlePurchaseInApp(Purchase purchase, ProductDetails productDetails) {
        // A purchased item is acknowledged before success is reported, with the store purchase
        // time. An acknowledgement error becomes a failure event for each product. An item that is
        // purchased and already acknowledged produces no event.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        OptionMap responseMap = OptionMap.getMap("result", billingResult);

                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            for (String productId : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.successEvent(productId, mPurchasingIndex, Time.valueMillisOf(purchase.getPurchaseTime()), responseMap));
                            }
                        } else {
                            for (String productId : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.failedEvent(productId, mPurchasingIndex, responseMap));
                            }
                        }
                    }
                });
            }
        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            // Pending purchases produce no event.
            OptionMap responseMap = OptionMap.getMap("result", purchase);
            // Any other state is reported as a failure for every product, with the purchase itself
            // wrapped as the response.
            for (String productId : purchase.getProducts()) {
                performOnEventOnMain(BillingEvent.failedEvent(productId, mPurchasingIndex, responseMap));
            }
        }
    }

    private void handlePurchaseSubscription(Purchase purchase, ProductDetails productDetails) {
        // The steps and events are the same as on the in-app path: acknowledge first, then one
        // success or failure event per product.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                mClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        OptionMap responseMap = OptionMap.getMap("result", billingResult);

                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            for (String productId : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.successEvent(productId, mPurchasingIndex, Time.valueMillisOf(purchase.getPurchaseTime()), responseMap));
                            }
                        } else {
                            for (String productId : purchase.getProducts()) {
                                performOnEventOnMain(BillingEvent.failedEvent(productId, mPurchasingIndex, responseMap));
                            }
                        }
                    }
                });
            }

        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING) {
            // Pending purchases produce no event.
            OptionMap responseMap = OptionMap.getMap("result", purchase);
            // Non-pending, non-purchased states become one failure event per product.
            for (String productId : purchase.getProducts()) {
                performOnEventOnMain(BillingEvent.failedEvent(productId, mPurchasingIndex, responseMap));
            }
        }
    }

    @Override
    public void loadProducts(List<String> keyList, BillingType billingType) {
        // Each key gets one product entry, all with the type taken from billingType, so in-app and
        // subscription keys need separate calls.
        QueryProductDetailsParams.Builder queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String key : keyList) {
            QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
            builder.setProductId(key);
            builder.setProductType(billingType.asProductType());
            productList.add(builder.build());
        }
        queryProductDetailsParamsBuilder.setProductList(productList);

        mClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build(), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // A null list leaves the cache unchanged. Each returned product replaces any
                // earlier entry with the same id and is passed to the load listener.
                if (productDetailsList != null) {
                    for (int i = 0; i < productDetailsList.size(); i++) {
                        ProductDetails productDetails = productDetailsList.get(i);
                        mDetailsMap.put(productDetails.getProductId(), productDetails);

                        if (mLoadProductListener != null) {
                            mLoadProductListener.onLoadProduct(productDetails);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int purchase(Activity activity, String key, BillingEvent.OnEventListener onEventListener) {
        // The number is raised even when the flow cannot start, so a key with no loaded details
        // gets a number but no event ever follows.
        int result = super.purchase(activity, key, onEventListener);

        ProductDetails productDetails = mDetailsMap.get(key);
        ProductDetails.SubscriptionOfferDetails offerDetails = null;
        // Subscriptions are bought with the first offer's token; in-app products launch without
        // one.
        if (productDetails != null && productDetails.getProductType().equals(ProductType.SUBS) && productDetails.getSubscriptionOfferDetails().size() > 0) {
            offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
        }
        if (productDetails != null) {
            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            paramsBuilder.setProductDetails(productDetails);
            if (offerDetails != null) {
                paramsBuilder.setOfferToken(offerDetails.getOfferToken());
            }
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            productDetailsParamsList.add(paramsBuilder.build());

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            mClient.launchBillingFlow(activity, flowParams);

            // These are stored after the flow is launched; onPurchasesUpdated uses them when it
            // reports this flow's cancellation or failure.
            mEventKey = key;
            mEventListener = onEventListener;
        }

        return result;
    }
}
