/*
 * Each test opens MainActivity on a flat grey 200 x 100 photo and taps a deco action through its
 * tagged bar item. It then picks an item by its visible text, optionally moves it with touch
 * events, and presses Apply. The helpers share one pattern: act on a view, then idle the main
 * looper so posted work runs before the next step. Results are read from displayBitmap pixels and
 * from what panelView holds.
 */
package com.privodex.rookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.function.text.ui.TextTransformView;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.root.RookieType;
import com.privodex.ui.transform.TransformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gallery -> editor -> deco bar: text, sticker and shape items placed over the photo and drawn
 * into it by Apply; a premium sticker opens the shop instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoPanelTest {

    /** A grey 200 x 100 photo handed over as the gallery does. */
    private static MainActivity start() throws Exception {
        // A single grey makes any drawn sticker, shape or text show up as pixels that differ from
        // rgb(60, 60, 60).
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(60, 60, 60));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "deco_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Unlike the other editor tests, the intent has only the file as data, with no action or
        // orientation extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.setData(Uri.fromFile(file));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(MainActivity activity, RookieType.ActionType actionType) {
        // performClick skips touch dispatch; it is enough here because bar items react to clicks.
        activity.findViewById(android.R.id.content).findViewWithTag(actionType).performClick();
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. An
     * empty string therefore finds a view with no text yet, which is how the text panel's input
     * field is found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(MainActivity activity, String text) {
        find(activity.findViewById(android.R.id.content), text).performClick();
        idle();
    }

    private static void apply(MainActivity activity) {
        // The button row is the last child of panelControlLayout, and its second button, index 1,
        // is the one these tests use as Apply.
        LinearLayout buttons = (LinearLayout) activity.panelControlLayout.getChildAt(activity.panelControlLayout.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
        idle();
    }

    /** A finger moved in two steps over the view (in its coordinates). */
    private static void drag(View view, float x, float y, float dx, float dy) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two move events, at half and at full distance, give the move a path rather than a jump.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /**
     * Counts the positions whose colour differs. Both bitmaps are read over the first one's size,
     * so they must be the same size.
     */
    private static int changedPixels(Bitmap before, Bitmap after) {
        int count = 0;
        for (int x = 0; x < before.getWidth(); x++) {
            for (int y = 0; y < before.getHeight(); y++) {
                count += before.getPixel(x, y) != after.getPixel(x, y) ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void stickerMovedIsDrawnWhereItWasLeft() throws Exception {
        MainActivity activity = start();
        tap(activity, RookieType.ActionType.ACTION_DECO_STICKER);
        click(activity, "sticker_01");
        ViewGroup deco = (ViewGroup) activity.panelView;
        // The newly added sticker is the last child of the deco panel.
        TransformView sticker = (TransformView) deco.getChildAt(deco.getChildCount() - 1);

        // dragged right by its own width, off the middle of the photo
        drag(deco, sticker.getViewCenter().x, sticker.getViewCenter().y, sticker.getViewRect().width(), 0);
        apply(activity);

        assertNull(activity.panelView);
        // the yellow sticker sits right of the middle; the middle stays grey
        assertEquals(Color.rgb(255, 213, 79), activity.displayBitmap.getPixel(140, 50));
        assertEquals(Color.rgb(60, 60, 60), activity.displayBitmap.getPixel(100, 50));
    }

    @Test
    public void premiumStickerOpensTheShopUnapplied() throws Exception {
        MainActivity activity = start();
        // A copy is taken because the check compares pixel content after the tap, not object
        // identity.
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        tap(activity, RookieType.ActionType.ACTION_DECO_STICKER);
        click(activity, "sticker_02");

        // A premium sticker closes the deco panel instead of adding an item.
        assertNull(activity.panelView);
        // The shop is expected as the last child of the content view's first child, above
        // everything else.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof PaymentView);
        assertTrue(before.sameAs(activity.displayBitmap));
    }

    @Test
    public void shapeIsDrawnIntoThePhoto() throws Exception {
        MainActivity activity = start();
        tap(activity, RookieType.ActionType.ACTION_DECO_SHAPE);
        click(activity, "shape_circle");
        apply(activity);

        assertNull(activity.panelView);
        // the white circle round the middle, as tall as the photo: its outline crosses the middle
        // row at a quarter and three quarters of the width; its inside stays grey
        assertTrue(Color.red(activity.displayBitmap.getPixel(50, 50)) > 150);
        assertTrue(Color.red(activity.displayBitmap.getPixel(150, 50)) > 150);
        assertEquals(Color.rgb(60, 60, 60), activity.displayBitmap.getPixel(100, 50));
    }

    @Test
    public void textTypedIsPlacedAndApplied() throws Exception {
        MainActivity activity = start();
        tap(activity, RookieType.ActionType.ACTION_DECO_TEXT);
        ((EditText) find(activity.panelControlLayout, "")).setText("Hello");
        // The add button is found by its string resource, so the lookup follows the app's
        // language.
        click(activity, activity.getString(R.string.deco_text_add));

        ViewGroup deco = (ViewGroup) activity.panelView;
        assertTrue(deco.getChildAt(deco.getChildCount() - 1) instanceof TextTransformView);
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        apply(activity);
        assertNull(activity.panelView);
        // the white text's glyphs in the middle of the photo
        assertTrue(changedPixels(before, activity.displayBitmap) > 50);
    }
}
