/*
 * Holds one Google Play purchase record that Gson fills from JSON. The SerializedName annotations
 * map JSON keys such as orderId or purchaseTime onto the m-prefixed fields, so parsing depends on
 * those strings and not on the Java field names. The no-argument constructor lets Gson create
 * instances, and the setters allow building one by hand. The purchase time is stored as a raw long
 * and turned into the library Time type only when it is read.
 */
package com.privodex.payment.billing;

import com.google.gson.annotations.SerializedName;
import com.privodex.lang.time.Time;

public class BillingPurchaseGoogle
{
    /**
     * Changing any annotation string breaks the match with the incoming JSON key, while renaming
     * the field alone does not.
     */
    @SerializedName("orderId")
    protected String mOrderId;
    @SerializedName("packageName")
    protected String mPackageName;
    @SerializedName("productId")
    protected String mProductId;
    @SerializedName("purchaseTime")
    protected long mPurchaseTime;
    /**
     * Kept as the raw integer from the JSON; nothing here interprets its values.
     */
    @SerializedName("purchaseState")
    protected int mPurchaseState;
    @SerializedName("purchaseToken")
    protected String mPurchaseToken;
    @SerializedName("autoRenewing")
    protected boolean mAutoRenewing;
    @SerializedName("acknowledged")
    protected boolean mAcknowledged;

    /**
     * Required for Gson to instantiate the class before it sets the fields.
     */
    public BillingPurchaseGoogle() {}

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(final String orderId) {
        mOrderId = orderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(final String packageName) {
        mPackageName = packageName;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(final String productId) {
        mProductId = productId;
    }

    /**
     * Builds a new Time on every call; if the JSON had no purchaseTime, Gson leaves the long at 0,
     * and that 0 is what gets converted.
     */
    public Time getPurchaseTime() {
        return Time.valueOf(mPurchaseTime);
    }

    public void setPurchaseTime(final long purchaseTime) {
        mPurchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public void setPurchaseState(final int purchaseState) {
        mPurchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public void setPurchaseToken(final String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }

    public void setAutoRenewing(final boolean autoRenewing) {
        mAutoRenewing = autoRenewing;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public void setAcknowledged(final boolean acknowledged) {
        mAcknowledged = acknowledged;
    }

    @Override
    public String toString() {
        // Includes the purchase token in full, so anything that prints this object exposes it.
        return "BillingPurchaseGoogle{" +
                "mOrderId='" + mOrderId + '\'' +
                ", mPackageName='" + mPackageName + '\'' +
                ", mProductId='" + mProductId + '\'' +
                ", mPurchaseTime=" + mPurchaseTime +
                ", mPurchaseState=" + mPurchaseState +
                ", mPurchaseToken='" + mPurchaseToken + '\'' +
                ", mAutoRenewing=" + mAutoRenewing +
                ", mAcknowledged=" + mAcknowledged +
                '}';
    }
}
