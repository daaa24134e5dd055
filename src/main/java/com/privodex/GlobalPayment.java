/*
 * Keeps the app's billing state in static fields, with one BillingClient per register call. It
 * holds product keys, a price per key and the owned keys with their purchase times. Listeners can
 * be registered before or after register, because they are stored and attached to each new client.
 * register, then start, must run before purchase can reach the store; before that, purchase
 * reports a failure event at once. Purchase events go through performPurchaseEvent, which updates
 * the owned map, tells the registered listener, shows a dialog and then calls the caller's
 * listener. The offer count-down keeps its start time in preferences, so it runs across app
 * restarts.
 */
package com.privodex;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.payment.billing.BillingClient;
import com.privodex.payment.billing.BillingClientDebug;
import com.privodex.payment.billing.BillingClientGoogle;
import com.privodex.payment.billing.BillingEvent;
import com.privodex.payment.billing.BillingType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static billing facade over one payment.billing.BillingClient: product keys, prices (offline text
 * until the store sends its own), owned products, purchase with default dialogs, and the
 * limited-offer count-down. Premium keys are one-time (in-app) products except the monthly and
 * yearly keys, which are subscriptions.
 */
public final class GlobalPayment {

    /**
     * The preference key under which the count-down's start time is stored.
     */
    private static final String PREF_COUNT_DOWN_TIME = "GlobalPayment.CountDownTime";
    // 특가 카운트 다운 (24시간)
    private static final long COUNT_DOWN_LONG = Time.U_DAY_LONG;

    /**
     * Replaced on each register call; null until the first one, which is why most methods check it
     * first.
     */
    private static BillingClient staticClient;
    /**
     * Set to false by register and true by start, so isReady stays false between the two calls.
     */
    private static boolean staticStarted;

    private static BillingClient.OnConnectionListener staticConnectionListener;
    private static BillingClient.OnLoadProductListener staticLoadProductListener;
    private static BillingClient.OnPurchaseListener staticPurchaseListener;

    private static String staticPurchaseSuccessTitle;
    private static String staticPurchaseSuccessMessage;
    private static String staticPurchaseErrorMessage;

    /**
     * Defaults that changePremiumDiscountKey and changePremiumNormalKey can replace; the monthly
     * and yearly keys have no setters here.
     */
    private static String staticPremiumDiscountKey = "premium.discount";
    private static String staticPremiumNormalKey = "premium.normal";
    private static String staticPremiumMonthlyKey = "premium.monthly";
    private static String staticPremiumYearlyKey = "premium.yearly";
    private static List<String> staticFunctionKeys = new ArrayList<>();

    /**
     * Insertion-ordered maps from product key to price and from product key to purchase time.
     */
    private static Map<String, Price> staticPriceMap = new LinkedHashMap<>();
    private static Map<String, Time> staticOwnedMap = new LinkedHashMap<>();

    private GlobalPayment() {

    }

    // -------------------------------
    // Setup
    // -------------------------------

    /**
     * debugPurchase picks the test store, whose purchases always succeed; otherwise the store app.
     */
    public static void register(boolean debugPurchase) {
        // A fresh client starts unconnected, so staticStarted is reset and start must be called
        // again.
        staticClient = debugPurchase ? new BillingClientDebug() : new BillingClientGoogle();
        staticStarted = false;
        // Listeners stored by earlier register calls are attached here, so their order relative to
        // register does not matter.
        staticClient.setOnConnectionListener(staticConnectionListener);
        staticClient.setOnLoadProductListener(staticLoadProductListener);
        staticClient.setOnPurchaseListener(staticPurchaseListener);
    }

    public static void start() {
        if (staticClient != null) {
            staticStarted = true;
            staticClient.startConnection(GlobalContext.context());
        }
    }

    public static boolean isReady() {
        return staticClient != null && staticStarted && staticClient.isReady(GlobalContext.context());
    }

    public static void registerOnConnectionListener(BillingClient.OnConnectionListener l) {
        staticConnectionListener = l;
        if (staticClient != null) staticClient.setOnConnectionListener(l);
    }

    public static void registerOnLoadProductListener(BillingClient.OnLoadProductListener l) {
        staticLoadProductListener = l;
        if (staticClient != null) staticClient.setOnLoadProductListener(l);
    }

    public static void registerOnPurchaseListener(BillingClient.OnPurchaseListener l) {
        staticPurchaseListener = l;
        if (staticClient != null) staticClient.setOnPurchaseListener(l);
    }

    public static void registerDefaultPurchaseSuccessTitle(String title) {
        staticPurchaseSuccessTitle = title;
    }

    public static void registerDefaultPurchaseSuccessMessage(String message) {
        staticPurchaseSuccessMessage = message;
    }

    public static void registerDefaultPurchaseErrorMessage(String message) {
        staticPurchaseErrorMessage = message;
    }

    // -------------------------------
    // Keys
    // -------------------------------

    public static void changePremiumDiscountKey(String key) {
        staticPremiumDiscountKey = key;
    }

    public static void changePremiumNormalKey(String key) {
        staticPremiumNormalKey = key;
    }

    public static void appendFunctionKey(String key) {
        // Duplicate keys are ignored, so the list sent to the store holds each function key once.
        if (!staticFunctionKeys.contains(key)) {
            staticFunctionKeys.add(key);
        }
    }

    public static String getPremiumDiscountKey() {
        return staticPremiumDiscountKey;
    }

    public static String getPremiumNormalKey() {
        return staticPremiumNormalKey;
    }

    public static String getPremiumMonthlyKey() {
        return staticPremiumMonthlyKey;
    }

    public static String getPremiumYearlyKey() {
        return staticPremiumYearlyKey;
    }

    /**
     * The four premium keys; owning any one of them counts as premium.
     */
    private static List<String> getPremiumKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(staticPremiumDiscountKey);
        keys.add(staticPremiumNormalKey);
        keys.add(staticPremiumMonthlyKey);
        keys.add(staticPremiumYearlyKey);
        return keys;
    }

    public static List<String> productGetInAppKeys() {
        // Function keys come first, followed by the two one-time premium keys.
        List<String> keys = new ArrayList<>(staticFunctionKeys);
        keys.add(staticPremiumDiscountKey);
        keys.add(staticPremiumNormalKey);
        return keys;
    }

    public static List<String> productGetSubscriptionKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(staticPremiumMonthlyKey);
        keys.add(staticPremiumYearlyKey);
        return keys;
    }

    /**
     * Asks the store for every product; answers come through the OnLoadProductListener.
     */
    public static void productLoadAsyncAll() {
        if (staticClient != null) {
            // Two requests, one per product type, because one-time products and subscriptions are
            // loaded separately.
            staticClient.loadProducts(productGetInAppKeys(), BillingType.IN_APP);
            staticClient.loadProducts(productGetSubscriptionKeys(), BillingType.SUBSCRIPTION);
        }
    }

    // -------------------------------
    // Prices
    // -------------------------------

    /**
     * An offline price never replaces one the store sent.
     */
    public static void productChangePriceOffline(String key, String text) {
        Price price = staticPriceMap.get(key);
        // The offline text is stored only while the key has no price or only an offline price.
        if (price == null || !price.online) {
            staticPriceMap.put(key, new Price(text));
        }
    }

    public static void productChangePriceOnline(String key, Price price) {
        // The caller's Price is marked online and stored as is, so later offline changes cannot
        // replace it.
        price.online = true;
        staticPriceMap.put(key, price);
    }

    /**
     * An unknown key gives an empty price: no currency text and value 0.
     */
    public static Price getPrice(String key) {
        Price price = staticPriceMap.get(key);
        // The empty price is made per call and is not stored in the map.
        return price != null ? price : new Price((String) null);
    }

    public static class Price {
        private String currencyText;
        private double value;
        private boolean online;

        public Price(SkuDetails skuDetails) {
            currencyText = skuDetails.getPrice();
            // The store gives micro-units, so 6990000 becomes 6.99.
            value = skuDetails.getPriceAmountMicros() / 1000000.0;
        }

        /**
         * Reads the number out of a shown price, e.g. "$6.99" is 6.99 and "₩7,500" is 7500.
         */
        public Price(String text) {
            currencyText = text;
            if (text != null) {
                // Everything but digits, dots and commas is dropped, so "6,99 €" becomes "6,99".
                String number = text.replaceAll("[^0-9.,]", "");
                int comma = number.lastIndexOf(',');
                // A lone comma with exactly two digits after it and no dot is read as a decimal
                // comma: "6,99" has the comma at index 1 and length 4, so it becomes "6.99". In
                // "7,500", length 5 minus 1 is 4, so that comma is kept as a thousands mark.
                if (comma != -1 && number.indexOf('.') == -1 && number.length() - comma == 3) {
                    number = number.substring(0, comma).replace(",", "") + "." + number.substring(comma + 1);
                }
                // The remaining commas are taken as thousands marks, so "7,500" becomes 7500.
                number = number.replace(",", "");
                try {
                    value = Double.parseDouble(number);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
        }

        public String getCurrencyText() {
            return currencyText;
        }

        /**
         * Another amount in this price's currency text, e.g. "$4.99" with 60 gives "$60". Whole
         * amounts drop the decimals.
         */
        public String getCurrencyText(double otherValue) {
            // A whole amount is written without decimals, e.g. 60 gives "60"; any other amount is
            // written with two decimals in US format, e.g. 4.5 gives "4.50".
            String amount = (otherValue == Math.floor(otherValue)) ? String.valueOf((long) otherValue) : String.format(java.util.Locale.US, "%.2f", otherValue);
            if (currencyText == null) {
                return amount;
            }
            // Only the first run of digits is replaced, so "₩7,500" with 6000 gives "₩6000".
            return currencyText.replaceFirst("[0-9][0-9.,]*", amount);
        }

        public double getValue() {
            return value;
        }

        @Override
        public String toString() {
            return currencyText + " (" + value + ")";
        }
    }

    // -------------------------------
    // Owned
    // -------------------------------

    public static void changeOwned(boolean owned, String key, Time purchaseTime) {
        // Buying the same key again overwrites its stored purchase time.
        if (owned) {
            staticOwnedMap.put(key, purchaseTime);
        } else {
            staticOwnedMap.remove(key);
        }
    }

    public static void clearOwned(String key) {
        staticOwnedMap.remove(key);
    }

    public static boolean ownedPremium() {
        for (String key : getPremiumKeys()) {
            if (staticOwnedMap.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean ownedAtLeastOne() {
        return !staticOwnedMap.isEmpty();
    }

    /**
     * Premium owns every function.
     */
    public static boolean ownedFunctionKey(String key) {
        // A premium owner counts as owning every function key, whether or not that key is stored.
        return staticOwnedMap.containsKey(key) || ownedPremium();
    }

    // -------------------------------
    // Purchase
    // -------------------------------

    /**
     * Buys on the current activity. Success makes the key owned and shows the default success
     * dialog; failure shows the default error dialog; a cancel shows nothing. The listener hears
     * every outcome last.
     */
    public static void purchase(final String key, final BillingEvent.OnEventListener listener) {
        Activity activity = GlobalControl.getCurrentActivity();

        // Without a ready client or a current activity, the failure goes through the same path as
        // a store failure, so the error dialog and the listeners still run.
        if (!isReady() || activity == null) {
            performPurchaseEvent(BillingEvent.failedEvent(key, 0, null), listener);
            return;
        }

        staticClient.purchase(activity, key, new BillingEvent.OnEventListener() {
            @Override
            public void onEvent(BillingEvent event) {
                performPurchaseEvent(event, listener);
            }
        });
    }

    private static void performPurchaseEvent(BillingEvent event, BillingEvent.OnEventListener listener) {
        Log.logInfo("PURCHASE " + event.getKey() + " => " + event.getCode());

        if (event.getCode() == BillingEvent.SUCCESS) {
            // Read before the key is marked owned, so the listener can tell a first premium
            // purchase from one made while already premium.
            boolean ownedBefore = ownedPremium();
            changeOwned(true, event.getKey(), event.getTime());

            if (staticPurchaseListener != null) {
                ArrayList<String> keys = new ArrayList<>();
                keys.add(event.getKey());
                staticPurchaseListener.onPurchaseCompletion(keys, ownedBefore, ownedPremium());
            }
            // The dialog texts are the registered defaults and may be null if none were
            // registered.
            GlobalControl.showPositiveDialog(staticPurchaseSuccessTitle, staticPurchaseSuccessMessage, GlobalResource.getString("ok"), null);
        }
        else if (event.getCode() == BillingEvent.FAILED) {
            if (staticPurchaseListener != null) {
                staticPurchaseListener.onPurchaseFailure(event.getKey(), event.getCode(), event.getData());
            }
            GlobalControl.showPositiveDialog(null, staticPurchaseErrorMessage, GlobalResource.getString("ok"), null);
        }

        // Codes other than SUCCESS and FAILED, such as a cancel, skip both branches and reach only
        // this listener.
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    // -------------------------------
    // Count down
    // -------------------------------

    /**
     * Starts the limited offer the first time only; later calls keep the running count-down.
     */
    public static void countDownNewTime() {
        // Once a start time is stored it is never replaced here; only countDownResetTime starts
        // the day again.
        if (!GlobalPreferences.contains(PREF_COUNT_DOWN_TIME)) {
            countDownResetTime();
        }
    }

    public static void countDownResetTime() {
        // The time is read before the editor runs, so the stored value is the moment of this call.
        final long now = Time.now().getValue();
        GlobalPreferences.editPreferences(new GlobalPreferences.Editable() {
            @Override
            public void edit(android.content.SharedPreferences.Editor editor) {
                editor.putLong(PREF_COUNT_DOWN_TIME, now);
            }
        });
    }

    /**
     * Time left of the limited offer; zero before it starts and after it ends.
     */
    public static Time countDownGetDuration() {
        if (!GlobalPreferences.contains(PREF_COUNT_DOWN_TIME)) {
            return Time.zero();
        }
        // The time left is the stored start plus one day, minus now. A start one hour ago leaves
        // 23 hours.
        long left = GlobalPreferences.getLong(PREF_COUNT_DOWN_TIME) + COUNT_DOWN_LONG - Time.now().getValue();
        // Clamped to between zero and one day, so a clock moved back cannot make the offer longer
        // than one day.
        return Time.valueOf(Math.max(0, Math.min(left, COUNT_DOWN_LONG)));
    }

    public static boolean countDownAvailable() {
        return countDownAvailable(countDownGetDuration());
    }

    public static boolean countDownAvailable(Time duration) {
        // A null duration counts as not available.
        return duration != null && duration.getValue() > 0;
    }

    /**
     * "HH:MM:SS".
     */
    public static String countDownGetString(Time duration) {
        long seconds = duration.getValue() / Time.U_SECOND_LONG;
        // Hours are not wrapped at 24; 3725 seconds gives "01:02:05".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The time left cut down to five minutes, "HH:MM", for the event log.
     */
    public static String countDownGetFiveMinuteString(Time duration) {
        long minutes = duration.getValue() / Time.U_MINUTE_LONG;
        // Rounds down to a multiple of five; 83 minutes becomes 80 and gives "01:20".
        minutes -= minutes % 5;
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
