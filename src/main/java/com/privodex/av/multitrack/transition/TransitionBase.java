package com.privodex.av.multitrack.transition;

import com.privodex.av.multitrack.ObjectBase;

/**
 * Base of every transition: writes itself into the project XML like the other track objects.
 */
public class TransitionBase extends ObjectBase {

    public TransitionBase() {
        super();
    }
}
