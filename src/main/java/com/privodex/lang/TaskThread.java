package com.privodex.lang;

import com.privodex.GlobalThread;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Runs queued tasks one at a time on a single thread.
 */
public class TaskThread<T extends Task> extends Thread implements Taskable<T> {

    private final String TAG = "TaskThread";

    private static int staticThreadIndex = 0;

    public enum AddMode {
        ADD_LAST,
        ADD_LAST_CHECK_DUPLICATION,
        ADD_FIRST,
        ADD_FIRST_CHECK_DUPLICATION;

        public boolean isLast() {
            return (this == ADD_LAST || this == ADD_LAST_CHECK_DUPLICATION);
        }
        public boolean isFirst() {
            return (this == ADD_FIRST || this == ADD_FIRST_CHECK_DUPLICATION);
        }

        public boolean isCheckDuplication() {
            return (this == ADD_LAST_CHECK_DUPLICATION || this == ADD_FIRST_CHECK_DUPLICATION);
        }
    }

    public interface Failure<T> {
        void fail(T task);
    }

    private volatile boolean mDestroyed;
    private volatile boolean mRunning;

    private int mTaskLimitCount;

    private ConcurrentLinkedDeque<T> mTaskDeque;

    /**
     * taskLimitCount is the queue size above which rearrangeTask starts dropping tasks; 20 by
     * default.
     */
    public TaskThread(int taskLimitCount, Taskable<T> taskable) {
        mTaskLimitCount = taskLimitCount;

        mTaskable = taskable;

        init();
    }

    public TaskThread(Taskable<T> taskable) {
        this(20, taskable);
    }

    public TaskThread() {
        this(20, null);
    }

    // INITIALIZE //
    public void init() {
        Log.aInit();

        mTaskDeque = new ConcurrentLinkedDeque<>();
    }

    public void destroy() {
        mDestroyed = true;

        interrupt();

        Log.aDestroy();
    }

    public boolean getRunning() {
        return mRunning;
    }

    public int size() {
        return mTaskDeque.size();
    }

    public ConcurrentLinkedDeque<T> getTaskDeque() {
        return mTaskDeque;
    }

    private Taskable<T> mTaskable;
    @Override
    public void tasking(T task) {
        if (mTaskable != null) {
            mTaskable.tasking(task);
        }
    }

    private int mTag;

    /**
     * Sleeps until addTask or rearrangeTask interrupts it, then drains the deque while mRunning is
     * set.
     */
    @Override
    public void run() {
        setName(TAG + "-" + staticThreadIndex);
        staticThreadIndex++;

        while (!mDestroyed) {

            if (mRunning) {
                while (mTaskDeque.size() > 0) {
                    T task = mTaskDeque.pollFirst();

                    // remove existed object if there are already same object in the deque.
                    for (T originTask : mTaskDeque) {
                        if (originTask != null && task != null) {
                            if (task.equals(originTask)) {
                                mTaskDeque.remove(originTask);
                            }
                        }
                    }

                    tasking(task);
                    // Pause between tasks; defaultDelaySeconds returns 0 here.
                    GlobalThread.sleepCurrentThreadUnException(defaultDelaySeconds());
                }
                mRunning = false;

                // A task added before the flag was cleared saw it set and did not interrupt.
                if (mTaskDeque.size() > 0) {
                    mRunning = true;
                    continue;
                }
            }

            // wait until interrupted by a new task
            try {
                // A sleep of Long.MAX_VALUE is effectively forever; only an interrupt wakes the
                // loop.
                // A task or the pause between tasks may have taken destroy's interrupt.
                if (!mDestroyed) sleep(Long.MAX_VALUE);
            } catch (InterruptedException ignore) {}
        }
    }

    /**
     * Above the limit, this keeps tasks with a matching non-NONE priority, the first limit/4
     * tasks, and every even index; the rest go to failure. Example: with limit 20 and 30 tasks,
     * indices 0-4 and the even ones from 6 to 28 stay, 17 in all, plus any priority matches.
     */
    public void rearrangeTask(Task.Priority priority, Failure<T> failure) {
        if (mTaskDeque.size() > mTaskLimitCount) {
            // tasks over the limit are thinned out, keeping matching priorities.
            int index = 0;
            int removeLimitIndex = mTaskLimitCount / 4;

            for (T task : mTaskDeque) {
                if ((!task.isPriorityNone() && !priority.isNone() && task.equalsPriority(priority)) ||
                        index < removeLimitIndex || index % 2 == 0) {
                    // stays in place, as do tasks added meanwhile.

                } else {
                    // A task the worker has taken meanwhile is not failed.
                    if (mTaskDeque.remove(task) && failure != null) failure.fail(task);
                }

                index++;
            }
        }

        // Wakes the loop only if it is not already draining.
        if (!mRunning) {
            mRunning = true;
            interrupt();
        }
    }

    public void clearTask() {
        mTaskDeque.clear();
    }

    public void addTask(T task, boolean isFirst, boolean isCheckDuplication) {
        // check if exists same task
        if (isCheckDuplication && mTaskDeque.contains(task)) {

            // does nothing... it already has the task which is same with current one.

        } else {
            if (isFirst) {
                mTaskDeque.addFirst(task);
            } else {
                mTaskDeque.addLast(task);
            }
        }

        if (!mRunning) {
            mRunning = true;
            interrupt();
        }
    }

    public void addTask(T task, boolean isFirst) {
        addTask(task, isFirst, true);
    }

    public void addTask(T task, AddMode addMode) {
        addTask(task, addMode.isFirst(), addMode.isCheckDuplication());
    }

    public void addTask(T task) {
        addTask(task, AddMode.ADD_LAST);
    }

    /**
     * Returns false when no queued task has that index, which includes a task already taken for
     * running.
     */
    public boolean cancelTask(int taskIndex) {
        T resultTask = null;
        for (T task : mTaskDeque) {
            if (task.index == taskIndex) {
                resultTask = task;
                break;
            }
        }

        if (resultTask != null) {
            mTaskDeque.remove(resultTask);
            return true;

        } else {
            return false;
        }
    }

    public void setTag(int tag) { mTag = tag; }
    public int getTag() { return mTag; }

    public float defaultDelaySeconds() {
        return 0.0f;
    }

}
