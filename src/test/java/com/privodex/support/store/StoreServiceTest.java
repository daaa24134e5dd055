package com.privodex.support.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class StoreServiceTest {

    @Before
    public void setUp() throws Exception {
        // The store reads GlobalPreferences, which needs GlobalContext; the app's start registers
        // it, so it is set here only when no start ran.
        if (GlobalContext.context() == null) {
            Constructor<GlobalContext> constructor = GlobalContext.class.getDeclaredConstructor(Application.class);
            constructor.setAccessible(true);
            Field instance = Class.forName("com.privodex.GlobalContext$Holder").getField("SINGLETON_INSTANCE");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance(RuntimeEnvironment.getApplication()));
        }
    }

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
