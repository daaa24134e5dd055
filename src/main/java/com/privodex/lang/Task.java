/*
 * Base for queued tasks carrying a priority and a sequence index; the index comes from a shared
 * static counter only when a subclass calls init(), giving 0, 1, 2 in call order.
 */
package com.privodex.lang;

import java.util.Objects;

public abstract class Task {

    public static final int NO_INDEX = -1;
    public static int staticTaskIndex = 0;

    public enum Priority {
        PRIMARY, SECONDARY, NONE;

        public boolean isNone() {
            return (this == NONE);
        }
    }

    protected Priority mPriority;

    public int index;

    protected void init() {
        index = staticTaskIndex;
        staticTaskIndex++;
    }

    @Override
    public int hashCode() {
        return Objects.hash(index, mPriority);
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    public Priority getPriority() {
        return mPriority;
    }

    /**
     * A null priority counts as not NONE, and equalsPriority is false when either side is null.
     */
    public boolean isPriorityNone() {
        if (mPriority != null) {
            return mPriority.isNone();
        }
        return false;
    }

    public boolean equalsPriority(Priority priority) {
        if (mPriority != null && priority != null) {
            return mPriority.equals(priority);
        }
        return false;
    }

    /**
     * Equality is identity, so two tasks with equal index and priority are still not equal.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
