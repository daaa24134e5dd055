/*
 * Drives the photo editor end to end. It saves a blank 200 x 100 PNG, opens MainActivity on it,
 * and taps the sticker deco action and then a sticker. It then sends a two-finger spread to the
 * sticker's parent and checks the sticker's X scale. After each step that may post work, the main
 * looper is idled so the views are in place before they are searched.
 */
package com.privodex.ui.transform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.rookie.MainActivity;
import com.privodex.rookie.root.RookieType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A sticker placed by the photo editor's deco bar follows a two-finger pinch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformViewTest {

    /**
     * Depth-first search for the first view of the given type and, when text is not null, with
     * that exact text; a non-null text needs a TextView type, since the view is cast to one.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * All pointers share the row cy; pointer i sits dx[i] from cx and gets id i, and down time and
     * event time are both time.
     */
    private static MotionEvent event(long time, int action, float cx, float cy, float... dx) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[dx.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[dx.length];
        for (int i = 0; i < dx.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx + dx[i];
            coords[i].y = cy;
        }
        return MotionEvent.obtain(time, time, action, dx.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchScalesTheSticker() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pinch_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.fromFile(file));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View content = activity.findViewById(android.R.id.content);
        content.findViewWithTag(RookieType.ActionType.ACTION_DECO_STICKER).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(content, TextView.class, "sticker_01").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransformView sticker = (TransformView) find(content, TransformView.class, null);
        // Touches are dispatched to the sticker's parent, the same route a touch on screen takes
        // to the sticker.
        ViewGroup deco = (ViewGroup) sticker.getParent();
        float x = sticker.getViewCenter().x;
        float y = sticker.getViewCenter().y;

        // fingers 20 px apart spread to 40 px
        long time = SystemClock.uptimeMillis();
        deco.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, x, y, -10));
        // The second finger lands at x + 10, 20 px from the first.
        deco.dispatchTouchEvent(event(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, -10, 10));
        deco.dispatchTouchEvent(event(time + 100, MotionEvent.ACTION_MOVE, x, y, -20, 20));
        deco.dispatchTouchEvent(event(time + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, -20, 20));
        deco.dispatchTouchEvent(event(time + 300, MotionEvent.ACTION_UP, x, y, -20));
        // Lets any work posted while handling the gesture run before the scale is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The span grew from 20 to 40 px, so the expected scale is 40 / 20 = 2, within 0.01.
        assertEquals(2f, sticker.getScaleX(), 0.01f);
    }
}
