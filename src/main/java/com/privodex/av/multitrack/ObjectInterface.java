package com.privodex.av.multitrack;

/**
 * Traits shared by track objects.
 */
public interface ObjectInterface {

    interface Volume {
        double getVolume();

        double getBackgroundVolume();
    }
}
