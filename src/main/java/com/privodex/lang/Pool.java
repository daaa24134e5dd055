/*
 * Keeps the objects built by a subclass's newObject and hands them out by option match, moving
 * each one through PoolObject status values. EXTENDED objects are created ahead of time and return
 * to IDLE when pushed. TEMPORARY objects are made on demand when nothing else fits; they linger as
 * RELEASING until their expiry so a later poolObject can reuse them, and are then removed and
 * released. The extend, count, hold, pool and push calls all run inside run, which locks the pool
 * and first prunes expired temporaries. Holding pins an object, so a push made while it is held
 * takes effect only at the final unhold.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class Pool {

    private static final String TAG = "Pool";

    /**
     * These flags are static, so each switch applies to every pool at once.
     */
    protected static boolean staticDebugBasicEnabled = false;
    public static void registerDebugBasicEnabled(boolean enabled) {
        staticDebugBasicEnabled = enabled;
    }

    protected static boolean staticDebugDetailEnabled = false;
    public static void registerDebugDetailEnabled(boolean enabled) {
        staticDebugDetailEnabled = enabled;
    }

    /**
     * Holds both types of object; hold, unhold and push calls act only on objects found here.
     * Objects leave the list only through releaseObject, unextendObjects or destroy.
     */
    protected List<PoolObject> mTotalObjects = new ManagedList<>();

    /**
     * Sets the list to null, so any later call that touches mTotalObjects throws
     * NullPointerException; this must be the pool's last call.
     */
    public void destroy() {
        for (PoolObject object : mTotalObjects) {
            if (object != null) {
                object.destroy();
            }
        }

        mTotalObjects.clear();
        mTotalObjects = null;
    }

    public Iterator<PoolObject> getIterator(PoolObject.Type type) {
        // Iterating a snapshot lets callers remove from mTotalObjects while they walk it, as
        // releaseObject does.
        List<PoolObject> copyList = new ArrayList<>();
        for (PoolObject object : mTotalObjects) {
            if (object.getType() == type) {
                copyList.add(object);
            }
        }
        return copyList.iterator();
    }

    /**
     * Removes temporaries whose RELEASING expiry has passed, using a strict comparison. An object
     * pushed at 10000 ms with a 1000 ms delay expires at 11000 and is removed by the first run at
     * 11001 or later. Busy or held objects are skipped because their status is not RELEASING.
     */
    protected void invalidateObjects() {
        long now = System.currentTimeMillis();
        Iterator<PoolObject> softObjectIterator = getIterator(PoolObject.Type.TEMPORARY);
        while (softObjectIterator.hasNext()) {
            PoolObject object = softObjectIterator.next();
            if (object.getStatus() == PoolObject.Status.RELEASING && object.isExpiredTimeEnabled()) {
                if (object.getExpiredTimeMillis() < now) {
                    releaseObject(object);
                }
            }
        }
    }

    /*** new ***/

    abstract protected PoolObject newObject(OptionMap option);

    /**
     * Does not go through run itself; extendObjects supplies the lock.
     */
    public PoolObject newExtendedObject(OptionMap option) {
        PoolObject object = newObject(option);
        object.setTagForPool("Pool-Extended");
        object.setType(PoolObject.Type.EXTENDED);
        object.setStatus(PoolObject.Status.IDLE);
        object.setPool(this);

        mTotalObjects.add(object);

        if (staticDebugBasicEnabled) {
            Log.a("NEW EXTENDED {" + object + "} (" + mTotalObjects.size() + ")");
        }

        return object;
    }

    /**
     * poolObject, the only caller here, sets the new object to BUSY right after this.
     */
    public PoolObject newTemporaryObject(OptionMap option) {
        PoolObject object = newObject(option);
        object.setTagForPool("Pool-Temporary");
        object.setType(PoolObject.Type.TEMPORARY);
        object.setStatus(PoolObject.Status.IDLE);
        object.setPool(this);

        mTotalObjects.add(object);

        if (staticDebugBasicEnabled) {
            Log.a("NEW TEMPORARY {" + object + "} (" + mTotalObjects.size() + ")");
            Log.aTrace();
        }

        return object;
    }


    /*** extend ***/

    public void extendObjects(final OptionMap option, final int count) {
        // Creates all count objects under one lock; a count of zero or less creates none.
        run(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i < count) {
                    newExtendedObject(option);
                    i++;
                }
            }
        });
    }

    public void unextendObjects(final OptionMap option, final int count) {
        run(new Runnable() {
            @Override
            public void run() {
                List<PoolObject> removeCandidateList = new ArrayList<>();
                int unextendCount = 0;

                Iterator<PoolObject> iterator = getIterator(PoolObject.Type.EXTENDED);
                while (iterator.hasNext()) {
                    PoolObject object = iterator.next();

                    // Matching objects count toward count even when busy, but only IDLE ones are
                    // collected. With count 2 and matching objects BUSY, IDLE, IDLE in list order,
                    // only the first IDLE one is removed.
                    if (unextendCount < count && object.equalsOption(option)) {
                        if (object.getStatus() == PoolObject.Status.IDLE) {
                            removeCandidateList.add(object);
                        }
                        unextendCount++;
                    }
                }

                iterator = getIterator(PoolObject.Type.EXTENDED);
                while (iterator.hasNext()) {
                    PoolObject object = iterator.next();

                    if (unextendCount < count && object.equalsOption(option)
                            && object.getStatus() == PoolObject.Status.IDLE
                            && !removeCandidateList.contains(object)) {
                        removeCandidateList.add(object);
                        unextendCount++;
                    }
                }

                for (PoolObject object : removeCandidateList) {
                    if (staticDebugBasicEnabled) {
                        Log.a("RELEASE EXTENDED BUFFER {" + object + "} (" + mTotalObjects.size() + ")");
                    }
                    mTotalObjects.remove(object);
                    // Removed extended objects get release(), not destroy().
                    object.release();
                }
            }
        });
    }

    public int extendObjectsCount() {
        // The AtomicReference is a holder the anonymous Runnable can write to. run executes the
        // Runnable synchronously, so the count is complete before the return. Extended objects of
        // every status are counted.
        final AtomicReference<Integer> refExtendObjectsCount = new AtomicReference<Integer>(0);
        run(new Runnable() {
            @Override
            public void run() {
                Iterator<PoolObject> extendObjectIterator = getIterator(PoolObject.Type.EXTENDED);
                while (extendObjectIterator.hasNext()) {
                    extendObjectIterator.next();
                    refExtendObjectsCount.set(refExtendObjectsCount.get() + 1);
                }
            }
        });
        return refExtendObjectsCount.get();
    }


    /*** hold & unhold ***/

    public boolean holdObject(final PoolObject object) {
        final AtomicReference<Boolean> refHolding = new AtomicReference<Boolean>(false);
        run(new Runnable() {
            @Override
            public void run() {
                if (mTotalObjects.contains(object)) {
                    // Only the first hold returns true. It saves the current status for the final
                    // unhold to restore; nested holds just raise the count and return false.
                    if (object.getStatus() != PoolObject.Status.HOLDING) {
                        object.setStatusForHolding(object.getStatus());
                        object.setStatus(PoolObject.Status.HOLDING);
                        object.setHoldingCount(1);
                        refHolding.set(true);
                    } else {
                        object.setHoldingCount(object.getHoldingCount() + 1);
                    }
                }
                if (refHolding.get()) {
                    if (staticDebugDetailEnabled) {
                        Log.a("HOLD BUFFER {" + object.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                    }
                }
            }
        });
        return refHolding.get();
    }

    public boolean unholdObject(final PoolObject object) {
        final AtomicReference<Boolean> refUnholding = new AtomicReference<Boolean>(false);
        run(new Runnable() {
            @Override
            public void run() {
                if (mTotalObjects.contains(object)) {
                    // The final unhold restores the saved status, which a push made during the
                    // hold may have changed to RELEASING.
                    if (object.getHoldingCount() <= 1) {
                        object.setStatus(object.getStatusForHolding());
                        object.setStatusForHolding(PoolObject.Status.DEFAULT);
                        refUnholding.set(true);
                    } else {
                        object.setHoldingCount(object.getHoldingCount() - 1);
                    }
                }
                if (refUnholding.get()) {
                    if (staticDebugDetailEnabled) {
                        Log.a("UNHOLD BUFFER {" + object.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                    }
                    // A restored RELEASING extended object goes back to IDLE here; releaseObject
                    // ignores any other status.
                    if (object.getType() == PoolObject.Type.EXTENDED) {
                        releaseObject(object);
                    }
                    // Runs again because a temporary just restored to RELEASING may already be
                    // past its expiry.
                    invalidateObjects();
                }
            }
        });
        return refUnholding.get();
    }


    /*** pool & push ***/

    public PoolObject poolObject(final OptionMap option) {
        return poolObject(option, null);
    }

    public PoolObject poolObject(final OptionMap option, final PoolObject ignoringObject) {
        final AtomicReference<PoolObject> refResultObject = new AtomicReference<PoolObject>(null);
        run(new Runnable() {
            @Override
            public void run() {
                // Search order: an IDLE extended object matching the option, then a RELEASING
                // temporary, then a new temporary. ignoringObject is excluded from the first two
                // searches.
                Iterator<PoolObject> iterator = getIterator(PoolObject.Type.EXTENDED);
                while (iterator.hasNext()) {
                    PoolObject object = iterator.next();

                    if (object.getStatus() == PoolObject.Status.IDLE && object.equalsOption(option)
                            && (ignoringObject == null || !ignoringObject.equals(object))) {
                        refResultObject.set(object);
                        break;
                    }
                }

                if (refResultObject.get() == null) {
                    iterator = getIterator(PoolObject.Type.TEMPORARY);
                    while (iterator.hasNext()) {
                        PoolObject object = iterator.next();

                        if (object.getStatus() == PoolObject.Status.RELEASING) {
                            if (object.equalsOption(option)) {
                                if (ignoringObject == null || !ignoringObject.equals(object)) {
                                    refResultObject.set(object);
                                    break;
                                }
                            }
                        }
                    }

                    if (refResultObject.get() != null) {
                        if (staticDebugDetailEnabled) {
                            Log.a("POOL BUFFER FROM RELEASING {" + refResultObject.get().getIdentifier() + "} (" + mTotalObjects.size() + ")");
                        }
                        refResultObject.get().setStatus(PoolObject.Status.BUSY);
                        // The object is now BUSY, so invalidateObjects, which only checks
                        // RELEASING objects, leaves it alone despite the expiry of 0. The next
                        // push sets a fresh expiry.
                        refResultObject.get().setExpiredTimeMillis(0);
                    }

                } else {
                    if (staticDebugDetailEnabled) {
                        Log.a("POOL BUFFER FROM IDLE {" + refResultObject.get().getIdentifier() + "} (" + mTotalObjects.size() + ")");
                    }
                    if (staticDebugDetailEnabled) {
                        Log.a("BUSY EXTENDED BUFFER {" + refResultObject.get() + "} (" + mTotalObjects.size() + ")");
                    }
                    refResultObject.get().setStatus(PoolObject.Status.BUSY);
                }

                // Reached when neither search matched, so the result is non-null whenever the call
                // returns.
                if (refResultObject.get() == null) {
                    refResultObject.set(newTemporaryObject(option));
                    refResultObject.get().setStatus(PoolObject.Status.BUSY);
                }
            }
        });
        return refResultObject.get();
    }

    public boolean pushObjectDelayDefault(PoolObject object) {
        // Temporaries linger 1000 ms before removal.
        return pushObjectDelay(object, 1000);
    }

    public boolean pushObjectDelay(final PoolObject object, final long delay) {
        final AtomicReference<Boolean> refResult = new AtomicReference<Boolean>(false);
        run(new Runnable() {
            @Override
            public void run() {
                if (mTotalObjects.contains(object)) {
                    // Returns true for any member, even one already RELEASING, where the call
                    // changes nothing.
                    refResult.set(true);
                    if (object.getStatus() != PoolObject.Status.RELEASING) {
                        if (object.getStatus() != PoolObject.Status.HOLDING) {
                            object.setStatus(PoolObject.Status.RELEASING);

                            if (object.getType() == PoolObject.Type.TEMPORARY) {
                                if (staticDebugDetailEnabled) {
                                    Log.a("PUSH TEMPORARY BUFFER {" + object.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                                }
                                // With a delay of 1000 at time 5000 the expiry becomes 6000, and
                                // the first run after that removes the object.
                                object.setExpiredTimeMillis(System.currentTimeMillis() + delay);

                            } else if (object.getType() == PoolObject.Type.EXTENDED) {
                                if (staticDebugDetailEnabled) {
                                    Log.a("PUSH EXTENDED BUFFER {" + object.getIdentifier() + "} (" + mTotalObjects.size() + ")");
                                }
                            }

                            // Extended objects return to IDLE at once whatever the delay; a
                            // temporary with a delay of 0 or less is removed and released now.
                            if (delay <= 0 || object.getType() == PoolObject.Type.EXTENDED) {
                                releaseObject(object);
                            }

                        } else {
                            // While the object is held, only the status to restore changes, so the
                            // push takes effect at the final unhold.
                            object.setStatusForHolding(PoolObject.Status.RELEASING);
                        }
                    }
                }
            }
        });
        return refResult.get();
    }

    public boolean pushObjectImmediately(final PoolObject object) {
        final AtomicReference<Boolean> refResult = new AtomicReference<Boolean>(false);
        run(new Runnable() {
            @Override
            public void run() {
                if (mTotalObjects.contains(object)) {
                    // Ignores holding: a held object is forced to RELEASING and released, and its
                    // saved status and count are left as they were.
                    object.setStatus(PoolObject.Status.RELEASING);
                    releaseObject(object);
                    refResult.set(true);
                }
            }
        });
        return refResult.get();
    }

    protected void releaseObject(PoolObject object) {
        // Does nothing unless the status is RELEASING. Temporaries leave the pool and get
        // release(); extended ones stay and become IDLE. Callers invoke it under the pool lock.
        if (object.getStatus() == PoolObject.Status.RELEASING) {
            if (object.getType() == PoolObject.Type.TEMPORARY) {
                if (staticDebugBasicEnabled) {
                    Log.a("RELEASE TEMPORARY BUFFER {" + object + "} (" + mTotalObjects.size() + ")");
                }
                mTotalObjects.remove(object);
                object.release();
            } else if (object.getType() == PoolObject.Type.EXTENDED) {
                if (staticDebugBasicEnabled) {
                    Log.a("IDLE EXTENDED BUFFER {" + object + "} (" + mTotalObjects.size() + ")");
                }
                object.setStatus(PoolObject.Status.IDLE);
            }
        }
    }


    protected void run(Runnable runnable) {
        // Locks on the pool instance, and Java monitors are reentrant. Pruning first means no
        // operation sees or hands out a temporary that is due for removal.
        synchronized (this) {
            invalidateObjects();
            runnable.run();
        }
    }

}
