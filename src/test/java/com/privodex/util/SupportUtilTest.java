/*
 * Checks that SupportUtil.copyLegacy copies a file URI into the cache even after the cache's
 * legacy folder has been removed, comparing the copy's bytes with the source.
 */
package com.privodex.util;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The gallery hands the editor a copy of the picked photo under the cache's legacy folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportUtilTest {

    @Test
    public void copyLegacyMakesTheLegacyFolderWhenTheCacheWasCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Removes the folder the copy goes into, as a cleared cache would.
        new File(context.getCacheDir(), "legacy").delete();

        // Returns the copy's path as a string.
        String copy = SupportUtil.copyLegacy(context, Uri.fromFile(photo), "jpg");

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(copy).toPath()));
    }
}
