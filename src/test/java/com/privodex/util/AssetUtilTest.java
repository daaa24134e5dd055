package com.privodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;

import com.privodex.GlobalContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class AssetUtilTest {

    @Before
    public void setUp() throws Exception {
        // AssetUtil reads through GlobalContext; the app's start registers it, so it is set here
        // only when no start ran.
        if (GlobalContext.context() == null) {
            Constructor<GlobalContext> constructor = GlobalContext.class.getDeclaredConstructor(Application.class);
            constructor.setAccessible(true);
            Field instance = Class.forName("com.privodex.GlobalContext$Holder").getField("SINGLETON_INSTANCE");
            instance.setAccessible(true);
            instance.set(null, constructor.newInstance(RuntimeEnvironment.getApplication()));
        }
    }

    @Test
    public void readsBundledJsonAndImages() throws Exception {
        // The font list FontPresetLoader reads at start is a JSON object.
        JSONObject fonts = new JSONObject(AssetUtil.getJsonString("font/text_cache_font_list.json"));
        assertTrue(fonts.length() > 0);

        Bitmap full = AssetUtil.getBitmap("iap/iap_upgrade_01.jpg");
        assertTrue(full.getWidth() > 0);
    }

    @Test
    public void aMissingAssetThrowsOnOpenAndGivesNoBitmap() {
        try {
            AssetUtil.open("data/no-such-file.xml");
            fail();
        } catch (IOException expected) {
        }
        assertNull(AssetUtil.getBitmap("no-such-image.png"));
        assertNull(AssetUtil.getTextureBitmap("no-such-texture.png", AssetUtil.BitmapType.THUMBNAIL));
    }
}
