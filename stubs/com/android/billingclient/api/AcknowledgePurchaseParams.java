/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which is not served in a form
 * that has both SkuDetails and ProductDetails. Only the members the app calls. The store it stands
 * for takes no money: it holds no purchases and every purchase flow ends unpaid.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
