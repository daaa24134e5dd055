/*
 * Base for payment screens, with a static registry that maps string keys to view classes and
 * builds them by reflection through their Context constructor. Each constructed view becomes the
 * shared view through a weak reference, so sharedView returns the most recently built one until it
 * is released or collected. release clears that reference only when it still points at this view,
 * then drops the listener and runs completion.
 */
package com.privodex.payment.view;

import android.content.Context;
import android.view.ViewGroup;

import com.privodex.lang.ObjectMap;
import com.privodex.lang.OptionMap;
import com.privodex.ui.ref.RefConstraintLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;

public abstract class PaymentView extends RefConstraintLayout {

    /**
     * Created lazily by the first registration.
     */
    private static ObjectMap<Class> staticPaymentViewClassMap;
    private static WeakReference<PaymentView> staticRefSharedView;

    public static void registerPaymentViewClass(String key, Class viewClass) {

        if (staticPaymentViewClassMap == null) {
            staticPaymentViewClassMap = new ObjectMap<>();
        }

        staticPaymentViewClassMap.put(key, viewClass);

    }

    public static PaymentView newView(String key, Context context) {

        PaymentView view = null;

        try {

            // Needs a public constructor taking a single Context; reflective failures are printed
            // and give null, as does a class that is not a PaymentView.
            Object object = staticPaymentViewClassMap.get(key).getConstructor(Context.class).newInstance(context);
            if (object instanceof PaymentView) {
                view = (PaymentView) object;
            }

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return view;

    }

    /**
     * Returns null before any view is built, after release, or once the weak reference has been
     * cleared.
     */
    public static PaymentView sharedView() {

        if (staticRefSharedView != null) {
            return staticRefSharedView.get();
        }

        return null;

    }

    // MARK: - Instance Variable

    protected String mInAppKey;
    protected String mAccessPoint;

    protected OnPaymentViewListener mOnPaymentViewListener;

    public PaymentView(Context context) {
        super(context);

        // Overwrites any previous shared view, so the newest instance becomes the shared one.
        staticRefSharedView = new WeakReference<>(this);

    }

    public abstract void present(ViewGroup parent, OptionMap parameters, Runnable completion);

    public void release(Runnable completion) {

        // The identity check stops the release of an older view from clearing a newer shared view.
        if (staticRefSharedView != null && staticRefSharedView.get() == this) {
            staticRefSharedView = null;
        }

        setOnPaymentViewListener(null);

        if (completion != null) {
            completion.run();
        }

    }

    public abstract void purchase();
    public abstract void purchase(String inAppKey);

    /**
     * Always reports the back press as handled, and tells the listener, if one is set, that the
     * view closed.
     */
    public boolean onBackPressed() {

        if (mOnPaymentViewListener != null) {
            mOnPaymentViewListener.onPaymentViewClosed(this);
        }

        return true;
    }

    public void setOnPaymentViewListener(OnPaymentViewListener onPaymentViewListener) {
        this.mOnPaymentViewListener = onPaymentViewListener;
    }

    public void setAccessPoint(String point) {
        this.mAccessPoint = point;
    }

    public void setInAppKey(String inAppKey) {
        this.mInAppKey = inAppKey;
    }

    public String getInAppKey() {
        return mInAppKey;
    }

    public String getAccessPoint() {
        return mAccessPoint;
    }

    public interface OnPaymentViewListener {

        void onPaymentViewPurchased(PaymentView paymentView, String point);
        void onPaymentViewClosed(PaymentView paymentView);

    }

}
