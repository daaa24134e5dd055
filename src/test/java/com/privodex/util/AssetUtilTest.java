/*
 * Checks AssetUtil against the bundled assets. A font list parses as a non-empty JSON object and
 * an image decodes. A missing file makes open throw and makes both bitmap loaders return null.
 */
package com.privodex.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilTest {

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
            // open must throw IOException for a missing path; reaching fail means it did not.
            AssetUtil.open("data/no-such-file.xml");
            fail();
        } catch (IOException expected) {
        }
        assertNull(AssetUtil.getBitmap("no-such-image.png"));
        assertNull(AssetUtil.getTextureBitmap("no-such-texture.png", AssetUtil.BitmapType.THUMBNAIL));
    }
}
