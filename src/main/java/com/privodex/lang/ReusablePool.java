/*
 * Keeps objects under string group names, each group mapping keys to objects in use, and recycles
 * objects dropped from a group through a shared free deque. refreshKeys reconciles a group with a
 * new key list: kept keys retain their object, dropped objects go to the deque, and new keys take
 * a pooled object or one made by the Adapter. The Callback is told of each step. invalidate
 * returns a whole group to the deque. Group reads and changes happen while holding the monitor of
 * mOperationLock.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class with reusable object pool.
 */
public class ReusablePool<T> {

    /**
     * Supplies a fresh object only when refreshKeys needs one for a new key and the free deque is
     * empty.
     */
    public interface Adapter<T> {
        T newValue();
    }

    /**
     * refreshRemove gets objects moved to the free deque, refreshNew and refreshAdd get new-key
     * objects that were created or taken from the deque, and refreshValue gets each object left in
     * use.
     */
    public interface Callback<T> {
        void refreshRemove(T object, OptionMap options);
        void refreshNew(String absoluteKey, String key, T object, OptionMap options);
        void refreshAdd(String absoluteKey, String key, T object, OptionMap options);
        void refreshValue(String absoluteKey, String key, T object, OptionMap options);
    }

    public interface Enumerable<T> {
        void enumerateValue(T value);
    }

    /**
     * Stands in for a null group in the group map, so null and this value address the same group.
     */
    private final static String NULL_KEY = "";

    protected ReentrantLock mOperationLock;

    /**
     * A queue of values that are free to be reused.
     */
    protected Deque<T> mReusableDeque;

    /**
     * A map which has values for each group.
     */
    protected Map<String, Map<String, T>> mGroupUsedMap;

    protected Adapter<T> mAdapter;
    protected Callback<T> mCallback;

    public ReusablePool(Adapter<T> adapter) {
        init(adapter, null);
    }

    public ReusablePool(Adapter<T> adapter, Callback<T> callback) {
        init(adapter, callback);
    }

    private void init(Adapter<T> adapter, Callback<T> callback) {
        mOperationLock = new ReentrantLock();

        mReusableDeque = new ConcurrentLinkedDeque<>();

        mGroupUsedMap = new ConcurrentHashMap<>();

        mAdapter = adapter;

        mCallback = callback;
    }

    private static final String TAG = "ReusablePool";

    /**
     * Empties and drops both collections, the adapter and the callback; no Callback is told about
     * the released objects.
     */
    public void destroy() {
        if (mReusableDeque != null) {
            mReusableDeque.clear();
            mReusableDeque = null;
        }
        if (mGroupUsedMap != null) {
            mGroupUsedMap.clear();
            mGroupUsedMap = null;
        }

        mAdapter = null;
        mCallback = null;
    }

    /**
     * Creates and registers an empty map when the group is absent, so even a lookup adds the group
     * and later invalidate calls visit it.
     */
    private Map<String, T> getUsedMap(String key) {
        if (key == null) {
            key = NULL_KEY;
        }

        synchronized(mOperationLock) {
            Map<String, T> usedGroupMap;
            if (mGroupUsedMap.containsKey(key)) {
                usedGroupMap = mGroupUsedMap.get(key);
            } else {
                usedGroupMap = new ConcurrentHashMap<>();
                mGroupUsedMap.put(key, usedGroupMap);
            }
            return usedGroupMap;
        }
    }

    private void putUsedMap(String key, Map<String, T> usedMap) {
        if (key == null) {
            key = NULL_KEY;
        }

        synchronized(mOperationLock) {
            mGroupUsedMap.put(key, usedMap);
        }
    }

    /**
     * Joins group and key into the string passed to Callback, e.g. group "list" and key "7" give
     * "|G:list|K:7".
     */
    private String getAbsoluteKey(String group, String key) {
        return "|G:" + group + "|K:" + key;
    }

    /**
     * An exception, such as the one raised when no callback is available, is printed instead of
     * thrown.
     */
    public void invalidateUnException(OptionMap options, Callback<T> callback) {
        try {
            invalidate(options, callback);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void invalidate(OptionMap options, Callback<T> callback) throws Exception {
        Set<String> groupKeys = mGroupUsedMap.keySet();
        for (String key : groupKeys) {
            invalidate(key, options, callback);
        }
    }

    public void invalidateUnException(String group, OptionMap options, Callback<T> callback) {
        try {
            invalidate(group, options, callback);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void invalidate(String group, OptionMap options, Callback<T> callback) throws Exception {
        // NOTE: callback can do null and it doesn't return anything.
        //       so, callback must be exist. (the other hand, it just assigns value and ignore other.)

        // validate callback
        if (callback == null) {
            // Falls back to the pool's callback; with neither, the method throws before touching
            // any group.
            callback = mCallback;
        }
        if (callback == null) {
            throw new Exception();
        }

        synchronized(mOperationLock) {
            // load values
            Map<String, T> usedGroupMap = getUsedMap(group);
            Collection<T> usedValues = usedGroupMap.values();
            // In-use objects join the free deque before refreshRemove sees them, so the callback
            // handles objects already available for reuse.
            mReusableDeque.addAll(usedValues);

            // refresh
            if (callback != null) {
                for (T object : usedValues) {
                    callback.refreshRemove(object, options);
                }
            }

            // Replaces the group map instead of clearing it, leaving the group registered but
            // empty.
            putUsedMap(group, new ConcurrentHashMap<String, T>());
        }
    }

    /**
     * Variants without a group use the null group, variants without a callback use the pool's own,
     * and UnException variants print exceptions instead of throwing.
     */
    public void refreshKeysUnException(List<String> keys, OptionMap options) {
        refreshKeysUnException(null, keys, options, null);
    }

    public void refreshKeysUnException(List<String> keys, OptionMap options, Callback<T> callback) {
        refreshKeysUnException(null, keys, options, callback);
    }

    public void refreshKeysUnException(String group, List<String> keys, OptionMap options) {
        refreshKeysUnException(group, keys, options, null);
    }

    public void refreshKeysUnException(String group, List<String> keys, OptionMap options, Callback<T> callback) {
        try {
            refreshKeys(group, keys, options, callback);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void refreshKeys(List<String> keys, OptionMap options) throws Exception {
        refreshKeys(null, keys, options, null);
    }

    public void refreshKeys(List<String> keys, OptionMap options, Callback<T> callback) throws Exception {
        refreshKeys(null, keys, options, callback);
    }

    public void refreshKeys(String group, List<String> keys, OptionMap options) throws Exception {
        refreshKeys(group, keys, options, null);
    }

    /**
     * Works in three passes: keep matching entries, release what is left, fill missing keys. For
     * {a:X, b:Y}, an empty deque and keys [b, c]: b keeps Y, X goes to the deque, then c takes X,
     * leaving {b:Y, c:X}. Keys must be non-null, as ConcurrentHashMap rejects null keys.
     */
    public void refreshKeys(String group, List<String> keys, OptionMap options, Callback<T> callback) throws Exception {
        // NOTE: callback can do null and it doesn't return anything.
        //       so, callback must be exist. (the other hand, it just assigns value and ignore other.)

        // validate callback
        if (callback == null) {
            callback = mCallback;
        }
        if (callback == null) {
            throw new Exception();
        }

        synchronized(mOperationLock) {
            Map<String, T> usedMap = getUsedMap(group);

            List<String> missingKeys = new ArrayList<>();

            // Built fresh and stored at the end, so any key absent from the list drops out of the
            // group.
            Map<String, T> newUsedMap = new ConcurrentHashMap<>();

            for (String key : keys) {
                // check each value exists
                if (usedMap.containsKey(key)) {
                    // if exists, keep it and take it out of the old map.
                    T object = usedMap.get(key);

                    // keep exists (only references, not real value)
                    newUsedMap.put(key, object);

                    // remove so that only unused values remain in the old map
                    usedMap.remove(key);

                    // refresh callback
                    if (callback != null) {
                        callback.refreshValue(getAbsoluteKey(group, key), key, object, options);
                    }

                } else {
                    // if not exists, add to refresh add.
                    missingKeys.add(key);
                }
            }

            // values left in the old map are returned for reuse
            Collection<T> usedValues = usedMap.values();
            // Released objects go to the back of the deque, so missing keys take older free
            // objects first.
            mReusableDeque.addAll(usedValues);

            if (callback != null) {
                for (T object : usedValues) {
                    callback.refreshRemove(object, options);
                }
            }

            for (String key : missingKeys) {
                T object;

                if (mReusableDeque.size() > 0) {
                    // add re-used item
                    object = mReusableDeque.pollFirst();
                    // A reused object gets refreshAdd before it enters the map, a created one gets
                    // refreshNew after; both then get refreshValue.
                    if (callback != null) callback.refreshAdd(getAbsoluteKey(group, key), key, object, options);
                    newUsedMap.put(key, object);

                } else {
                    // add new item.
                    object = mAdapter.newValue();
                    newUsedMap.put(key, object);
                    if (callback != null) callback.refreshNew(getAbsoluteKey(group, key), key, object, options);
                }

                // refresh callback
                if (callback != null) {
                    callback.refreshValue(getAbsoluteKey(group, key), key, object, options);
                }
            }

            putUsedMap(group, newUsedMap);
        }
    }

    /**
     * Does not create the group or fall back to mCallback, so callback must be given whenever the
     * group has entries.
     */
    public void refreshAll(String group, OptionMap options, Callback<T> callback) {
        synchronized(mOperationLock) {
            Map<String, T> map = mGroupUsedMap.get(group == null ? NULL_KEY : group);
            if (map != null) {
                for (String key : map.keySet()) {
                    T value = map.get(key);
                    callback.refreshValue(getAbsoluteKey(group, key), key, value, options);
                }
            }
        }
    }

    /**
     * Only objects in use are visited; free objects in the deque are not.
     */
    public void enumerateAllValues(Enumerable<T> enumerable) {
        if (enumerable != null) {
            synchronized (mOperationLock) {
                for (Map<String, T> map : mGroupUsedMap.values()) {
                    for (T object : map.values()) {
                        enumerable.enumerateValue(object);
                    }
                }
            }
        }
    }

    public T getValue(String key) {
        return getValue(NULL_KEY, key);
    }

    public T getValue(String group, String key) {
        synchronized(mOperationLock) {
            String groupKey = group == null ? NULL_KEY : group;
            // A missing group yields null without being created.
            return mGroupUsedMap.containsKey(groupKey) ? mGroupUsedMap.get(groupKey).get(key) : null;
        }
    }
}
