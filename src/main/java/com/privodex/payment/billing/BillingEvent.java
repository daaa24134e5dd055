/*
 * Carries the outcome of one billing attempt to listeners: a key, a purchasing index, a result
 * code, a timestamp and an option map, all set at construction and read through getters with no
 * setters. The static factories pick the result code. Only successEvent takes a caller-supplied
 * time; the failed and cancelled factories go through the public constructor, which stamps
 * Time.now(). OnEventListener is the callback type that receives these events.
 */
package com.privodex.payment.billing;

import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

public class BillingEvent
{
    /**
     * Values stored in mCode and returned by getCode; each factory passes exactly one of them.
     */
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CANCELED = 2;

    private String mKey;
    private int mPurchasingIndex;
    private int mCode;
    private OptionMap mData;
    private Time mTime;

    private BillingEvent(String mKey, int mPurchasingIndex, int code, Time time, OptionMap data) {
        this.mKey = mKey;
        this.mPurchasingIndex = mPurchasingIndex;
        this.mCode = code;

        this.mData = data;

        // Keeps a clone instead of the caller's instance, so a null time fails here with a
        // NullPointerException.
        this.mTime = time.clone();
    }

    public BillingEvent(String key, int purchasingIndex, int code, OptionMap data) {
        this(key, purchasingIndex, code, Time.now(), data);
    }

    public String getKey() {
        return mKey;
    }

    public int getPurchasingIndex() {
        return mPurchasingIndex;
    }

    public int getCode() {
        return mCode;
    }

    public OptionMap getData() {
        return mData;
    }

    public Time getTime() {
        return mTime;
    }

    public interface OnEventListener {

        void onEvent(final BillingEvent event);
    }


    /**
     * The time is cloned by the private constructor, so the caller may keep using its own Time
     * object afterwards.
     */
    public static BillingEvent successEvent(final String appKey, final int purchasingIndex, final Time time, final OptionMap data) {
        return new BillingEvent(appKey, purchasingIndex, SUCCESS, time, data);
    }

    public static BillingEvent failedEvent(final String appKey, final int purchasingIndex, final OptionMap data) {
        return new BillingEvent(appKey, purchasingIndex, FAILED, data);
    }

    public static BillingEvent cancelledEvent(final String appKey, final int purchasingIndex, final OptionMap data) {
        return new BillingEvent(appKey, purchasingIndex, CANCELED, data);
    }

}
