/*
 * Sets up the shared ImageService with a solid-colour 120 by 90 preview, loads the themes and
 * clears the adapter's static path map and the memory cache. This keeps thumbnails from earlier
 * runs from being reused. Views are then bound the way a grid binds them: position 0 into two
 * fresh views, then the first view recycled for position 1. Thumbnails arrive asynchronously, so
 * awaitThumbnail alternates looper idling with short sleeps. The final draw of the second view
 * throws if its bitmap was recycled.
 */
package com.privodex.rookie.zlegacy.ui.filter;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.GridView;

import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.util.old.MemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sticky filter grid's thumbnails, bound as the grid binds them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Adapter_FilterStickyListTest {

    /**
     * Position 0 bound into two views (as a measure pass does), then the first view reused for
     * position 1: the second view still draws its thumbnail.
     */
    @Test
    public void rebindingOneViewLeavesTheOtherViewsThumbnail() throws Exception {
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 60));
        ImageService.setSharedInstance();
        ImageService.sharedInstance().setPreviewBitmapInfo(ImageLegacyEngine.createBitmapInfoWithBitmap(photo));
        ActionFilterController.loadThemes();
        // Both caches are static, so they are emptied first; otherwise a thumbnail made in an
        // earlier test could be handed out and recycled out from under this one.
        Adapter_FilterStickyList.processedPathMap.clear();
        MemCache.memCache.recycleAll();
        Context context = RuntimeEnvironment.getApplication();
        Adapter_FilterStickyList adapter = new Adapter_FilterStickyList(context, 100, 75);
        GridView grid = new GridView(context);

        JBFilterListItemView first = (JBFilterListItemView) adapter.getView(0, null, grid);
        awaitThumbnail(first);
        // A second fresh view for the same position, as a grid's measure pass creates before real
        // binding.
        JBFilterListItemView second = (JBFilterListItemView) adapter.getView(0, null, grid);
        Bitmap shown = awaitThumbnail(second);
        // Rebinding the first view to position 1 must not recycle the bitmap the second view is
        // still showing.
        adapter.getView(1, first, grid);

        assertFalse(shown.isRecycled());
        // A raw 100 as a measure spec carries the UNSPECIFIED mode, so the view measures freely
        // before the fixed 100 by 100 layout.
        second.measure(100, 100);
        second.layout(0, 0, 100, 100);
        // Drawing a recycled bitmap through a Canvas throws, so reaching the end of the method
        // shows the thumbnail was still usable.
        second.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap awaitThumbnail(JBFilterListItemView view) throws InterruptedException {
        // At most 500 rounds of idle plus 10 ms sleep, about five seconds, giving background
        // loading time to post its result to the main looper.
        for (int i = 0; i < 500 && thumbnail(view) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Returns null if no bitmap arrived within the rounds.
        return thumbnail(view);
    }

    private static Bitmap thumbnail(JBFilterListItemView view) {
        // Yields null while the image view shows no drawable or a drawable that is not a
        // BitmapDrawable.
        return view.imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.imageView.getDrawable()).getBitmap() : null;
    }
}
