package com.privodex.av.multitrack.transition;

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

    @Override
    public ProcessTransition clone() {
        return new ProcessTransition(this);
    }
}
