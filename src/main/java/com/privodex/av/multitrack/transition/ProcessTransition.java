package com.privodex.av.multitrack.transition;

import com.privodex.lang.OptionMap;

/**
 * A transition drawn by a GL transition filter, named by its class name.
 */
public class ProcessTransition extends Transition {

    public ProcessTransition() {
        super();
        mTransitionType = TransitionType.PROCESS;
    }

    public ProcessTransition(ProcessTransition transition) {
        super(transition);
        mTransitionType = TransitionType.PROCESS;
    }

    /**
     * The transition filter as one GL process info.
     */
    @Override
    public OptionMap processInfo() {
        OptionMap info = new OptionMap();
        info.put("category", "Transition");
        info.put("class", getClassName());
        info.put("name", getName());
        return info;
    }

    @Override
    public ProcessTransition clone() {
        return new ProcessTransition(this);
    }
}
