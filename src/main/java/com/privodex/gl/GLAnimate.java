package com.privodex.gl;

import com.privodex.lang.time.Time;

/**
 * Roles of a timed renderer: the object it animates, a change driven by time (one animation) and
 * a front/back performance (an animator that plays an "in" and an "out" animation).
 */
public interface GLAnimate {

    interface Object<T> {
        T getAnimateObject();
        void setAnimateObject(T animateObject);
    }

    interface Change {
        void animateChangeReady();
        void animateChangeTo(Time time);
        void animateChangeEnd();
    }

    interface Perform {
        void animatePerformFrontReady();
        void animatePerformFrontEnd();
        void animatePerformBackReady();
        void animatePerformBackEnd();
        void animatePerformTo(Time time);
    }
}
