package com.privodex.lang;

/**
 * A job that calls completion when it is done.
 */
public interface CompleteRunnable {

    public void run(Runnable completion);
}
