/*
 * Base class for in-app purchase views built on RelativeLayout. Each constructor call stores the
 * new instance in a static slot read by getSharedInAppView, so the most recently built view is the
 * shared one. release clears that slot and detaches its listener before running the completion.
 * Subclasses implement present and both purchase methods, and they report closing or purchases
 * through OnInAppViewListener, which onBackPressed notifies.
 */
package com.privodex.payment.inapp;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;

abstract public class AbstractInAppView extends RelativeLayout
{
    private static AbstractInAppView sharedInAppView;

    private static Class staticInAppViewClass;

    public static AbstractInAppView getSharedInAppView()
    {
        return sharedInAppView;
    }

    protected String inAppKey;
    protected String accessPoint;

    public AbstractInAppView(final Context context)
    {
        super(context);

        // Replaces any earlier shared view without releasing it.
        sharedInAppView = this;
    }

    public void release(final Runnable completion)
    {
        // Detaches the listener of whichever view is currently shared, which may not be this
        // instance.
        if (sharedInAppView != null) sharedInAppView.setOnInAppViewListener(null);
        sharedInAppView = null;

        if (completion != null) completion.run();
    }

    public boolean onBackPressed()
    {
        if (inAppViewListener != null) inAppViewListener.onInAppViewClosed(this);

        // Reports the back press as handled even when no listener is set.
        return true;
    }

    abstract public void present(final ViewGroup fromView, final HashMap<String, String> params, Runnable completion);

    //
    // Purchase method available.
    //

    abstract public void purchase();

    abstract public void purchase(final String keyString);

    //
    // OnListener for popup.
    //

    protected OnInAppViewListener inAppViewListener;

    public interface OnInAppViewListener
    {
        void onInAppViewClosed(AbstractInAppView view);
        void onInAppViewPurchased(AbstractInAppView view, final String productKeyString);
    }


    public void setOnInAppViewListener(final OnInAppViewListener listener)
    {
        this.inAppViewListener = listener;
    }

    public void setAccessPoint(final String accessPoint)
    {
        this.accessPoint = accessPoint;
    }

    public void setInAppKey(final String key)
    {
        this.inAppKey = key;
    }

    public String getInAppKey()
    {
        return this.inAppKey;
    }

    public String getAccessPoint()
    {
        return this.accessPoint;
    }
}
