/*
 * Checks that after a pinch started on a corner of a blur ellipse shape, a one-finger drag moves
 * both sides of the shape by the drag distance rather than reshaping it. Touch events are built by
 * hand and fed straight to onTouchEvent, and the shape's points are read before and after.
 */
package com.privodex.ui.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.aimg.engine.shape.ShapeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A shape pinched from one of its corners, then moved with one finger.
 */
@RunWith(RobolectricTestRunner.class)
public class ShapeLayoutTest {

    /**
     * Builds an event from x, y pairs, one pointer per pair with ids 0, 1 and so on; all times,
     * meta and button states, device, source and flags are 0 and both precisions are 1.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerMoveAfterAPinchMovesTheWholeShape() {
        RectF canvas = new RectF(0, 0, 1000, 1000);
        ShapeLayout shape = new ShapeLayout(RuntimeEnvironment.getApplication(), canvas);
        shape.changeShape(ShapeType.BLUR_ELLIPSE, new Object[] {new AGPointF(500, 500), 0f, new AGRectF(canvas)});
        AGPointF corner = shape.getPoints()[0];

        // the pinch starts on a corner; both fingers lift with no move between the two lifts
        shape.onTouchEvent(event(MotionEvent.ACTION_DOWN, corner.x, corner.y));
        // The pointer index 1 is shifted into the action bits, marking the second finger as the
        // one that went down.
        shape.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), corner.x, corner.y, corner.x + 100, corner.y + 100));
        shape.onTouchEvent(event(MotionEvent.ACTION_MOVE, corner.x, corner.y, corner.x + 110, corner.y + 110));
        shape.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), corner.x, corner.y, corner.x + 110, corner.y + 110));
        shape.onTouchEvent(event(MotionEvent.ACTION_UP, corner.x, corner.y));

        // one finger in the shape's middle, moved 20 px right
        AGPointF[] points = shape.getPoints();
        // Midpoint of points 0 and 2, the place the drag starts from.
        float x = (points[0].x + points[2].x) / 2, y = (points[0].y + points[2].y) / 2;
        float before0 = points[0].x, before2 = points[2].x;
        shape.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        shape.onTouchEvent(event(MotionEvent.ACTION_MOVE, x + 5, y));
        // The assertions expect a shift of 20, the distance between the two moves, not the 25 from
        // the down point.
        shape.onTouchEvent(event(MotionEvent.ACTION_MOVE, x + 25, y));

        assertEquals(before0 + 20, shape.getPoints()[0].x, 1);
        assertEquals(before2 + 20, shape.getPoints()[2].x, 1);
    }
}
