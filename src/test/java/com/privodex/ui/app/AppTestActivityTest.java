/*
 * Starts AppTestActivity and checks three start-up effects: its default storage folder exists as a
 * directory, its last permission request carries its PERMISSION code with read and write external
 * storage, and copyAsset writes an asset byte for byte under that folder. The copy needs its
 * target subfolder to exist first, so the test makes it.
 */
package com.privodex.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The test screen makes its temp folder, asks for storage permission, and copies assets there.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTestActivityTest {

    @Test
    public void makesItsTempFolderAsksForStorageAndCopiesAssets() throws Exception {
        AppTestActivity activity = Robolectric.buildActivity(AppTestActivity.class).setup().get();

        // The folder must exist right after setup, before any copy is made.
        assertTrue(new File(AppTestActivity.defaultStoragePath()).isDirectory());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is the activity's PERMISSION field, and both storage permissions are
        // asked for in this order.
        assertEquals(activity.PERMISSION, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // An asset folder the copy writes into exists under the temp folder
        new File(AppTestActivity.defaultFilePath("data")).mkdirs();
        // copyAsset returns the path it wrote, which must equal defaultFilePath for the same
        // relative name.
        String path = AppTestActivity.copyAsset("data/setting_contents.xml", activity);

        assertEquals(AppTestActivity.defaultFilePath("data/setting_contents.xml"), path);
        byte[] expected;
        // Reads the asset straight from the activity's assets so the copy can be compared byte for
        // byte.
        try (InputStream in = activity.getAssets().open("data/setting_contents.xml")) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
    }
}
