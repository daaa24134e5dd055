package com.privodex.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.RectF;

import com.larvalabs.svgandroid.SVGSmartPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Checks that SVGUtil.pathWithFrame scales an SVG path from its viewBox into a given frame. The
 * SVG is served from a context whose asset manager reads one file out of a zip built in a
 * temporary folder, so the test needs no bundled asset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SVGUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anSvgPathIsFittedIntoTheFrameThroughItsViewBox() throws Exception {
        // A relative square from (1,1) to (5,5) in a 10 x 10 viewBox, fitted into a 100 x 50 frame:
        // x is scaled by 10 and y by 5, so the square lands on (10,5)-(50,25).
        Context context = contextWithAsset("deco.svg",
                "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 10 10\">"
                        + "<path d=\"m1 1 l4 0 l0 4 l-4 0 z\"/></svg>");

        ArrayList<SVGSmartPath> paths = SVGUtil.pathWithFrame(context, new RectF(0, 0, 100, 50), SVGUtil.DecoItemType.SVG, "deco.svg");

        assertEquals(1, paths.size());
        RectF bounds = new RectF();
        // computeBounds with exact set to true measures the drawn outline of the path.
        paths.get(0).createAndroidPath().computeBounds(bounds, true);
        assertEquals(new RectF(10, 5, 50, 25), bounds);
    }

    /** A context whose assets hold just one file, read from a small zip as the app's apk would be. **/
    private Context contextWithAsset(String name, String text) throws Exception {
        // Entries are stored under assets/, the folder an apk keeps its assets in.
        File zip = folder.newFile("assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The no-argument constructor and addAssetPath are hidden from the public SDK, so both are
        // reached by reflection; the zip then serves as the only asset source.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, zip.getAbsolutePath());

        // Only getAssets is overridden; all else comes from the test application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
