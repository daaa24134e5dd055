/*
 * Checks that StoreService answers a registered option until setValue stores a value for the key,
 * and that a key never registered answers false.
 */
package com.privodex.support.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {

    @Test
    public void aKeyAnswersItsRegisteredOptionUntilAValueIsStored() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("premium", true);
        // Registered options are the defaults read through service().
        StoreService.registerOptions(options);

        assertTrue(StoreService.service().getBoolean("premium"));
        // A key with no option and no stored value reads as false.
        assertFalse(StoreService.service().getBoolean("never-stored"));

        // A stored value overrides the registered option for the same key.
        StoreService.service().setValue("premium", false);
        assertFalse(StoreService.service().getBoolean("premium"));
    }
}
