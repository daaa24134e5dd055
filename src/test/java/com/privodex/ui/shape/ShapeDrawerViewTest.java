/*
 * Checks two things about ShapeDrawerView with an ellipse drawer on a 100 x 100 area. First,
 * renders queued while one is already pending must not repaint the bitmap the screen is showing.
 * Second, setting a drawer twice leaves the view with two bitmaps. The first test syncs with the
 * view's private render executor, pulled out by reflection, and records which bitmap each draw
 * hands to the canvas.
 */
package com.privodex.ui.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawerEllipse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeDrawerViewTest {

    @Test
    public void twoQueuedRendersLeaveTheBitmapOnScreenAlone() throws Exception {
        ShapeDrawerView view = new ShapeDrawerView(RuntimeEnvironment.getApplication(), new AGRectF(0, 0, 100, 100));
        ShapeDrawerEllipse drawer = new ShapeDrawerEllipse(new AGRectF(20, 20, 60, 60));
        view.setShapeDrawer(drawer);
        ExecutorService worker = ReflectionHelpers.getField(view, "drawingExecutorService");
        final Bitmap[] shown = new Bitmap[1];
        // Paints nothing; it only keeps the last bitmap the view draws, which is the bitmap the
        // screen would show.
        Canvas screen = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                shown[0] = bitmap;
            }
        };

        // two rounds of render and show, so each bitmap has been on screen once
        for (int i = 0; i < 2; i++) {
            view.draw(screen);
            // Waiting on an empty task submitted here lets every render queued before it finish
            // first, as long as the executor runs its tasks in order.
            worker.submit(() -> { }).get();
            view.draw(screen);
        }
        // A frozen copy, since the shown bitmap object itself could be repainted later.
        Bitmap before = shown[0].copy(Bitmap.Config.ARGB_8888, false);

        // the shape changes and two draws queue two renders before the first one is published
        CountDownLatch hold = new CountDownLatch(1);
        // Blocks the worker until the latch opens, so the renders from both draws below queue
        // behind it.
        worker.submit(() -> { hold.await(); return null; });
        drawer.pathColor = Color.RED;
        view.draw(screen);
        view.draw(screen);
        hold.countDown();
        worker.submit(() -> { }).get();

        assertTrue("the bitmap on screen was redrawn", before.sameAs(shown[0]));
    }

    @Test
    public void settingAnEllipseTwiceKeepsOnePairOfBitmaps() {
        ShapeDrawerView view = new ShapeDrawerView(RuntimeEnvironment.getApplication(), new AGRectF(0, 0, 100, 100));
        view.setShapeDrawer(new ShapeDrawerEllipse(new AGRectF(20, 20, 60, 60)));
        view.setShapeDrawer(new ShapeDrawerEllipse(new AGRectF(20, 20, 60, 60)));

        List<Bitmap> bitmaps = ReflectionHelpers.getField(view, "drawCanvasBitmaps");
        assertEquals(2, bitmaps.size());
    }
}
