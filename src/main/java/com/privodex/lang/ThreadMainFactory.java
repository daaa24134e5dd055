/*
 * Creates threads inside a new thread group whose parent is the nearest ancestor group named main
 * of the constructing thread, naming each thread after its group with a running count.
 */
package com.privodex.lang;

import java.util.concurrent.ThreadFactory;

public class ThreadMainFactory implements ThreadFactory {

    private ThreadGroup getMainThreadGroup() {
        ThreadGroup mainGroup = null;

        ThreadGroup group = Thread.currentThread().getThreadGroup();
        // Walks parents from the current thread's group; null is returned when no group is named
        // main.
        while (group != null) {
            if (group.getName().equals("main")) {
                mainGroup = group;
                break;
            }
            group = group.getParent();
        }

        return mainGroup;
    }

    ThreadGroup mGroup;

    int mThreadCount;

    private ThreadMainFactory(ThreadGroup group) {
        mGroup = group;
    }

    public ThreadMainFactory(String name) {
        mGroup = new ThreadGroup(getMainThreadGroup(), name);
        Log.a(":: THREAD NEW | MAIN FACTORY:" + name);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(mGroup, r);
        // Names run "group #0", "group #1" and so on, one number per thread made.
        thread.setName(mGroup.getName() + " #" + mThreadCount);
        Log.a(":: THREAD NEW | MAIN:" + thread.getName());
        mThreadCount++;
        return thread;
    }

    public ThreadGroup getGroup() {
        return mGroup;
    }
}
