package com.privodex.support.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.privodex.GlobalFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {

    @Test
    public void theWatermarkSettingIsReadUnderTheKeyItIsStoredUnder() {
        GlobalFeature.setSettingWatermarkDisabled(true);
        assertTrue(StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey()));

        GlobalFeature.setSettingWatermarkDisabled(false);
        assertFalse(StoreService.service().getBoolean(StoreService.Key.REMOVE_WATERMARK.toKey()));
        assertFalse(GlobalFeature.getSettingWatermarkDisabled());
    }

    @Test
    public void aKeyAnswersItsRegisteredOptionUntilAValueIsStored() {
        HashMap<String, Object> options = new HashMap<>();
        options.put("premium", true);
        StoreService.registerOptions(options);

        assertTrue(StoreService.service().getBoolean("premium"));
        assertFalse(StoreService.service().getBoolean("never-stored"));

        StoreService.service().setValue("premium", false);
        assertFalse(StoreService.service().getBoolean("premium"));
    }
}
