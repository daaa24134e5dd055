package com.privodex.lang;

/**
 * Base of an object backed by a native instance. A subclass hands the address its native create
 * returned to init, frees the native instance in destroy and then calls super.destroy().
 */
public class NativeObject {

    protected long initializedAddress = 0;

    protected void init(long address) {
        initializedAddress = address;
    }

    public void destroy() {
        initializedAddress = 0;
    }
}
