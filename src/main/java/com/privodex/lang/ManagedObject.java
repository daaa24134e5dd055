package com.privodex.lang;

import java.util.HashMap;

/**
 * Manual reference counting: init sets the count to 1, retain adds 1, and release destroys at
 * exactly 0.
 */
public class ManagedObject {

    /**
     * default properties
     */

    static final String TAG = ManagedObject.class.getSimpleName();

    // object counter for debug
    static final HashMap<String, Integer> staticManagedObjectMap = new HashMap<String, Integer>();
    /**
     * Shared by all subclasses, so indices are unique across types, not per class.
     */
    static int staticManagedIndex = 0;

    /**
     * properties
     */

    protected int           mIndex;
    protected boolean       mDestroyed;
    protected int           mRetainCount;

    /**
     * init/release methods
     */

    // key of the object counter, the class name by default
    protected String defaultObjectKey() { return this.getClass().getSimpleName(); }
    /**
     * For example, "ManagedBitmap{5} ".
     */
    protected String defaultLogTitle()  { return defaultObjectKey() + "{" + mIndex + "} ";  }

    /**
     * Must run once, right after construction. A second call makes the count 2 and logs the error
     * below.
     */
    public void init() {

        Integer count = ManagedObject.staticManagedObjectMap.get(defaultObjectKey());

        if (count == null) {
            count = 1;

        } else {
            count = count + 1;
        }

        mIndex = staticManagedIndex++;

        ManagedObject.staticManagedObjectMap.put(defaultObjectKey(), count);
        this.mRetainCount++;

        if (defaultLogEnabled())
            Log.a(defaultLogTitle() + "INIT | OBJECT COUNT:" + count);

        if (mRetainCount != 1) {

            if (defaultLogEnabled())
                Log.a(defaultLogTitle() + "ERROR | INIT WRONG RETAIN COUNT:" + mRetainCount);

            // The stack trace is printed even when defaultLogEnabled is false.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (int i=1; i<elements.length; i++) {
                StackTraceElement s = elements[i];
                Log.a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
            }
        }
    }

    /**
     * Retain object which want to be use. You must release it, after finish using and retain call.
     * Don't worry about destroy call, when release retain count is zero.
     */
    public ManagedObject retain() {

        this.mRetainCount++;

        if (defaultLogEnabled())
            Log.a(defaultLogTitle() + "RETAIN | RETAIN COUNT:" + (mRetainCount));

        return this;
    }

    /**
     * Release retain. If retain count is zero after released, then destroy will call.
     */
    public void release() {

        this.mRetainCount--;

        if (this.mRetainCount == 0) {

            performDestroy();

        } else {

            if (defaultLogEnabled())
                Log.a(defaultLogTitle() + "RELEASE | RETAIN COUNT:" + mRetainCount);
        }
    }

    public void performDestroy() {

        // The flag makes destroy run only once, even when performDestroy is called directly.
        if (this.mDestroyed == false) {

            this.mDestroyed = true;
            destroy();
        }
    }

    /**
     * need to override for destroy child class when release retain count is zero.
     */
    protected void destroy() {

        // Relies on init having stored this key; otherwise the null count throws on unboxing.
        Integer count = ManagedObject.staticManagedObjectMap.get(defaultObjectKey());
        count = count - 1;
        ManagedObject.staticManagedObjectMap.put(defaultObjectKey(), count);

        if (defaultLogEnabled())
            Log.a(defaultLogTitle() + "DESTROY | OBJECT COUNT:" + count);

        // Reached when destroy runs with retains still outstanding, such as through a direct
        // performDestroy call.
        if (mRetainCount != 0) {

            Log.a(defaultLogTitle() + "ERROR | DESTROY WRONG RETAIN COUNT:" + mRetainCount);

            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            for (int i=1; i<elements.length; i++) {
                StackTraceElement s = elements[i];
                Log.a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
            }
        }
    }

    /**
     * getters/setters
     */

    public boolean isDestroyed() {

        return mDestroyed;
    }

    public int getRetainCount() {

        return mRetainCount;
    }

    protected boolean defaultLogEnabled() {

        return true;
    }
}
