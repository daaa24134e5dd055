/*
 * Process-wide registry that maps an order key to class names for five order UI parts (overall
 * layout, content layout, scroll view, scroll layout, item layout) and builds those parts by
 * reflection. Callers register names per key. Each get method then looks up the name, falls back
 * to a built-in default when the key is null or unregistered, loads the class and calls its
 * (Context, String) constructor with the key. Registering a key therefore lets a caller substitute
 * its own subclass for any part.
 */
package com.privodex.ui.order;

import android.content.Context;

import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollLayout;
import com.privodex.ui.order.ui.OrderScrollView;

import java.util.HashMap;
import java.util.Map;

public class OrderFeature {

    /**
     * Holder idiom: the JVM initialises the nested class on the first call to feature(), which
     * gives one lazily created instance with no explicit locking.
     */
    private static class Holder {
        public static final OrderFeature SINGLETON_INSTANCE = new OrderFeature();
    }

    public static OrderFeature feature() {
        return Holder.SINGLETON_INSTANCE;
    }

    /// ===========================================
    /// Member Variables
    /// ===========================================

    private Map<String, String> mOrderLayoutClassNameMap = new HashMap<>();
    /**
     * Each map pairs an order key with a fully qualified class name for one part. The five maps
     * are filled independently, so a key may override some parts and keep defaults for the rest.
     */
    private Map<String, String> mOrderContentLayoutClassNameMap = new HashMap<>();
    private Map<String, String> mOrderScrollViewClassNameMap = new HashMap<>();
    private Map<String, String> mOrderScrollLayoutClassNameMap = new HashMap<>();
    private Map<String, String> mOrderItemLayoutClassNameMap = new HashMap<>();

    public void register(String orderKey, String orderLayoutClassName, String orderContentLayoutClassName,
                         String orderScrollViewClassName, String orderScrollLayoutClassName, String orderItemLayoutClassName) {

        // Each setter ignores a null name, so passing null for a part leaves any earlier
        // registration for that key, or else the default, in effect.
        setOrderLayoutClassName(orderKey, orderLayoutClassName);
        setOrderContentLayoutClassName(orderKey, orderContentLayoutClassName);
        setOrderScrollViewClassName(orderKey, orderScrollViewClassName);
        setOrderScrollLayoutClassName(orderKey, orderScrollLayoutClassName);
        setOrderItemLayoutClassName(orderKey, orderItemLayoutClassName);
    }

    public void setOrderLayoutClassName(String orderKey, String orderLayoutClassName) {
        // Null names are skipped rather than stored, and a repeated key replaces the earlier name.
        if (orderLayoutClassName != null) {
            mOrderLayoutClassNameMap.put(orderKey, orderLayoutClassName);
        }
    }

    public void setOrderContentLayoutClassName(String orderKey, String orderContentLayoutClassName) {
        if (orderContentLayoutClassName != null) {
            mOrderContentLayoutClassNameMap.put(orderKey, orderContentLayoutClassName);
        }
    }

    public void setOrderScrollViewClassName(String orderKey, String orderScrollViewClassName) {
        if (orderScrollViewClassName != null) {
            mOrderScrollViewClassNameMap.put(orderKey, orderScrollViewClassName);
        }
    }

    public void setOrderScrollLayoutClassName(String orderKey, String orderScrollLayoutClassName) {
        if (orderScrollLayoutClassName != null) {
            mOrderScrollLayoutClassNameMap.put(orderKey, orderScrollLayoutClassName);
        }
    }

    public void setOrderItemLayoutClassName(String orderKey, String orderItemLayoutClassName) {
        if (orderItemLayoutClassName != null) {
            mOrderItemLayoutClassNameMap.put(orderKey, orderItemLayoutClassName);
        }
    }

    public String getOrderLayoutClassName(String orderKey) {
        // A null key, or a key with no entry in this part's map, yields the default name. For
        // example, getOrderLayoutClassName("x") returns the default OrderLayout name when "x" was
        // registered only for a content layout.
        if (orderKey != null && mOrderLayoutClassNameMap.containsKey(orderKey)) {
            return mOrderLayoutClassNameMap.get(orderKey);
        }

        return getDefaultOrderLayoutClassName();
    }

    public String getOrderContentLayoutClassName(String orderKey) {
        if (orderKey != null && mOrderContentLayoutClassNameMap.containsKey(orderKey)) {
            return mOrderContentLayoutClassNameMap.get(orderKey);
        }

        return getDefaultOrderContentLayoutClassName();
    }

    public String getOrderScrollViewClassName(String orderKey) {
        if (orderKey != null && mOrderScrollViewClassNameMap.containsKey(orderKey)) {
            return mOrderScrollViewClassNameMap.get(orderKey);
        }

        return getDefaultOrderScrollViewClassName();
    }

    public String getOrderScrollLayoutClassName(String orderKey) {
        if (orderKey != null && mOrderScrollLayoutClassNameMap.containsKey(orderKey)) {
            return mOrderScrollLayoutClassNameMap.get(orderKey);
        }

        return getDefaultOrderScrollLayoutClassName();
    }

    public String getOrderItemLayoutClassName(String orderKey) {
        if (orderKey != null && mOrderItemLayoutClassNameMap.containsKey(orderKey)) {
            return mOrderItemLayoutClassNameMap.get(orderKey);
        }

        return getDefaultOrderItemLayoutClassName();
    }

    /// ===========================================
    /// Class Object Methods
    /// ===========================================

    private Class getOrderClass(String className) {
        // Returns null when the class cannot be loaded; the exception is only printed.
        Class layoutClass = null;

        try {
            layoutClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return layoutClass;
    }

    private Object getOrderClassObject(Context context, String orderKey, String className) {
        Object object = null;
        Class layoutClass = OrderFeature.feature().getOrderClass(className);

        try {
            // The class must declare a (Context, String) constructor, and the key is passed as the
            // String. Any failure is caught and yields null, including a null class from
            // getOrderClass, a missing constructor or a constructor that throws.
            object = layoutClass.getDeclaredConstructor(Context.class, String.class).newInstance(context, orderKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    public OrderLayout getOrderLayout(Context context, String orderKey) {
        // The cast is checked only at run time, so a registered class that is not an OrderLayout
        // throws ClassCastException here, while a failed construction returns null.
        return (OrderLayout) getOrderClassObject(context, orderKey, getOrderLayoutClassName(orderKey));
    }

    public OrderContentLayout getOrderContentLayout(Context context, String orderKey) {
        return (OrderContentLayout) getOrderClassObject(context, orderKey, getOrderContentLayoutClassName(orderKey));
    }

    public OrderScrollView getOrderScrollView(Context context, String orderKey) {
        return (OrderScrollView) getOrderClassObject(context, orderKey, getOrderScrollViewClassName(orderKey));
    }

    public OrderScrollLayout getOrderScrollLayout(Context context, String orderKey) {
        return (OrderScrollLayout) getOrderClassObject(context, orderKey, getOrderScrollLayoutClassName(orderKey));
    }

    public OrderItemLayout getOrderItemLayout(Context context, String orderKey) {
        return (OrderItemLayout) getOrderClassObject(context, orderKey, getOrderItemLayoutClassName(orderKey));
    }

    /// ===========================================
    /// Default Methods
    /// ===========================================

    private String getDefaultOrderContentLayoutClassName() {
        // Four defaults live in the ui subpackage, but the overall layout default is OrderLayout
        // in this package.
        return "com.privodex.ui.order.ui.OrderContentLayout";
    }

    private String getDefaultOrderItemLayoutClassName() {
        return "com.privodex.ui.order.ui.OrderItemLayout";
    }

    private String getDefaultOrderLayoutClassName() {
        return "com.privodex.ui.order.OrderLayout";
    }

    private String getDefaultOrderScrollLayoutClassName() {
        return "com.privodex.ui.order.ui.OrderScrollLayout";
    }

    private String getDefaultOrderScrollViewClassName() {
        return "com.privodex.ui.order.ui.OrderScrollView";
    }

}
