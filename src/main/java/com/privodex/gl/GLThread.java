/*
 * Runs GL work on one worker thread per instance, taken from a thread factory shared by all
 * instances. addAsync queues a task; addSync queues it and blocks until it finishes, or runs it
 * inline when the caller already belongs to that factory's thread group, so a worker never waits
 * on its own queue. destroy stops the worker and wakes any caller still waiting on a dropped task.
 */
package com.privodex.gl;

import com.privodex.lang.ThreadMainFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;

public class GLThread {

    // Thread group
    private static ThreadMainFactory staticThreadMainFactory;

    static {
        staticThreadMainFactory = new ThreadMainFactory(GLThread.class.getCanonicalName());
    }

    // Render thread
    ThreadFactory mThreadFactory;

    ExecutorService mThreadPoolExecutor;
    Object mRenderThreadSync;

    private static int staticRenderThreadCount = 0;

    public GLThread() {
        mThreadPoolExecutor = Executors.newSingleThreadExecutor(staticThreadMainFactory);
        mRenderThreadSync = new Object();
    }

    public void start() {

    }

    /********************************************************************************************/
    // Core GL thread pooling

    public void addAsync(Runnable runnable) {
        mThreadPoolExecutor.execute(runnable);
    }

    /**
     * The semaphore starts with no permits, so the caller blocks until the task's completion
     * releases one.
     */
    public void addSync(Runnable runnable) {
        if(!equalsThread(Thread.currentThread())) {
            final Semaphore semaphore = new Semaphore(0);
            GLThreadRunnable renderThreadRunnable = new GLThreadRunnable(runnable, () -> semaphore.release());
            mThreadPoolExecutor.execute(renderThreadRunnable);

            // The completion runs in a finally block, so an exception in the task still wakes the
            // caller.
            if(!renderThreadRunnable.mRun) {
                semaphore.acquireUninterruptibly();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Compares thread groups, so a worker of any GLThread instance counts as a GL thread.
     */
    public boolean equalsThread(Thread thread) {
        return thread != null && thread.getThreadGroup() == staticThreadMainFactory.getGroup();
    }

    /********************************************************************************************/
    // Destruction

    public void destroy() {
        // shutdownNow returns tasks that never started; running their completions releases the
        // semaphores that addSync callers are blocked on.
        for(Runnable dropped : mThreadPoolExecutor.shutdownNow()) {
            if(dropped instanceof GLThreadRunnable && ((GLThreadRunnable) dropped).mCompletion != null) {
                ((GLThreadRunnable) dropped).mCompletion.run();
            }
        }
    }

    /********************************************************************************************/
    // Internal class

    class GLThreadRunnable implements Runnable {

        private Runnable mCompletion;
        private Runnable mRunnable;

        private boolean mRun;

        public GLThreadRunnable(Runnable runnable) {
            this(runnable, null);
        }

        public GLThreadRunnable(Runnable runnable, Runnable completion) {
            mRunnable = runnable;
            mCompletion = completion;
        }

        @Override
        public void run() {
            // When mRunnable is null, neither the task nor its completion runs.
            if(mRunnable != null) {
                try {
                    mRunnable.run();
                } finally {
                    if(mCompletion != null) {
                        mCompletion.run();
                    }
                }
            }
            // Set only once the task and its completion are done, so addSync skips its wait only
            // for a task that has finished.
            mRun = true;
            mRunnable = null;
            mCompletion = null;
        }
    }

}
