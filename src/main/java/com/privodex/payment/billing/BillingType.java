/*
 * Separates one-time purchases from subscriptions and maps each to two strings: a short label from
 * asString and a product type from asProductType.
 */
package com.privodex.payment.billing;

public enum BillingType {

    IN_APP(0), SUBSCRIPTION(1);

    private int value;

    BillingType(int value) {
        this.value = value;
    }

    public String asString() {
        switch(this) {
            case IN_APP: return "iap";
            case SUBSCRIPTION: return "subs";
            // Both switches fall back to the in-app form for any constant not listed.
            default: return "iap";
        }
    }

    public String asProductType() {
        switch(this) {
            case IN_APP: return "inapp";
            case SUBSCRIPTION: return "subs";
            default: return "inapp";
        }
    }

}
