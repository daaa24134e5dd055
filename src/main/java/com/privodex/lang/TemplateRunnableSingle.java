package com.privodex.lang;

/**
 * A callback that takes one value.
 */
public interface TemplateRunnableSingle<T> {

    public void run(T value);
}
