/*
 * Starts the Robolectric application once and checks what its start-up left behind. The
 * asynchronous shared loading is finished and the filter presets are stored. The global context is
 * set and the camera defaults name the app's SeekBar class. The legacy filter and texture XML
 * tables are filled, and the notification receiver is registered. The payment state is unpaid, so
 * ads stay enabled and the watermark stays on.
 */
package com.privodex.rookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.GlobalNotification;
import com.privodex.GlobalNotificationReceiver;
import com.privodex.GlobalPayment;
import com.privodex.payment.ad.AdEngine;
import com.privodex.preset.PresetStore;
import com.privodex.preset.filter.FilterPresetData;
import com.privodex.rookie.util.old.XmlParser;
import com.privodex.ui.app.AppApplication;
import com.privodex.zlegacy.glio.camera.GLIOCameraDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startRunsEveryStepAndAnswersUnpaid() throws Exception {

        // Application here is the class of this package, so this checks that Robolectric built the
        // app's own application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);

        // The shared loading (preset parsing) ends on its own thread.
        long end = System.currentTimeMillis() + 30000;
        while (!AppApplication.isSharedLoaded() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(AppApplication.isSharedLoaded());
        assertTrue(PresetStore.store().getData(FilterPresetData.KEY) instanceof FilterPresetData);

        assertNotNull(GlobalContext.context());
        // the camera engine's registration: the filter sliders' class
        assertEquals("com.privodex.ui.SeekBar", GLIOCameraDefaults.getString("defaultSeekBarClass"));

        // Legacy XMLs: at least two themes, each with filters.
        int themes = 0, filters = 0;
        // Each row is a map of attributes, and rows are counted by their "element" value.
        for (Map<String, String> row : XmlParser.getRows(XmlParser.FILTER)) {
            if ("theme".equals(row.get("element"))) themes++;
            if ("filter".equals(row.get("element"))) filters++;
        }
        assertTrue(themes >= 2);
        // At least two filters per theme on average, for example 3 themes need 6 or more filter
        // rows.
        assertTrue(filters >= 2 * themes);
        assertTrue(XmlParser.getRows(XmlParser.TEXTURE).size() >= 2);

        assertEquals(GlobalNotificationReceiver.class, GlobalNotification.sharedBroadcastReceiverClass);

        // Billing stand-in: nothing owned, so ads and the watermark stay on.
        assertFalse(GlobalPayment.ownedPremium());
        assertFalse(GlobalPayment.ownedFunctionKey(AppKey.FUNCTION_FILTER));
        assertTrue(AdEngine.isAdEnabled());
        assertFalse(GlobalFeature.getSettingWatermarkDisabled());
    }
}
