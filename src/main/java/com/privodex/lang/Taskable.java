package com.privodex.lang;

/**
 * Runs one task taken from a TaskThread queue.
 */
public interface Taskable<T> {

    public void tasking(T task);
}
