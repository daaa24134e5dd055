package com.privodex.rookie.util.old;

/**
 * Completion block of the legacy editor: run once the work it was handed to is done.
 */
public interface Executor {

    void execute();
}
