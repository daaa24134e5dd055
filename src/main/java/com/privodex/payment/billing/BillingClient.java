/*
 * Base class shared by the billing back ends. It holds the single connection, product and purchase
 * listeners set by the caller, a list of expiry listeners, and a purchase counter that subclasses
 * raise through purchase. Subclasses implement connecting, product loading and the store flow, and
 * report through these listeners.
 */
package com.privodex.payment.billing;

import android.app.Activity;
import android.content.Context;

import com.privodex.lang.OptionMap;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {

    public interface OnConnectionListener {
        void onConnectionFinished();
        void onConnectionDisconnected();
        void onConnectionFailed();
    }

    public interface OnLoadProductListener {
        void onLoadProduct(Object product);
    }

    public interface OnPurchaseListener {
        void onPurchaseCompletion(ArrayList<String> productKeys, boolean wasOwned, boolean isOwned);
        void onPurchaseFailure(String productKey, int purchaseState, OptionMap response);
    }

    public interface OnExpiredListener {
        void onExpiredListener();
    }


    protected BillingClient.OnConnectionListener mConnectionListener;
    protected BillingClient.OnLoadProductListener mLoadProductListener;
    protected BillingClient.OnPurchaseListener mPurchaseListener;
    protected List<OnExpiredListener> mExpiredListenerList;

    /**
     * Each purchase call increments this. Subclasses call super.purchase first and tag that
     * purchase's events with the returned value. Example: the first purchase returns 1 and the
     * second returns 2.
     */
    protected int mPurchasingIndex;

    public void setOnConnectionListener(OnConnectionListener l) {
        // Each setter replaces the single listener it holds, so only the last one set is called.
        mConnectionListener = l;
    }

    public void setOnLoadProductListener(OnLoadProductListener l) {
        mLoadProductListener = l;
    }

    public void setOnPurchaseListener(BillingClient.OnPurchaseListener l) {
        this.mPurchaseListener = l;
    }

    public int purchase(Activity activity, String key, BillingEvent.OnEventListener onEventListener) {
        mPurchasingIndex++;
        return mPurchasingIndex;
    }

    public void addOnExpiredListener(OnExpiredListener l) {
        // The list is created on the first registration, so remove and performExpiredList return
        // early while no listener was ever added.
        if (mExpiredListenerList == null) {
            mExpiredListenerList = new ArrayList<>();
        }
        mExpiredListenerList.add(l);
    }

    public void removeOnExpiredListener(OnExpiredListener l) {
        if (mExpiredListenerList == null) {
            return;
        }
        mExpiredListenerList.remove(l);
    }

    public void performExpiredList(boolean ownedBefore, boolean ownedAfter) {
        if (mExpiredListenerList == null) {
            return;
        }
        // Listeners fire only on the change from owned to not owned. The true/true, false/false
        // and false/true cases notify nobody.
        if (ownedBefore && !ownedAfter) {
            for (OnExpiredListener l : mExpiredListenerList) {
                l.onExpiredListener();
            }
        }
    }

    public abstract boolean isReady(Context context);
    public abstract void startConnection(Context context);
    public abstract void stopConnection(Context context);
    public abstract void loadProducts(List<String> keyList, BillingType billingType);

}
