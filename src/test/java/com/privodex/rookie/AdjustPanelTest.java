/*
 * Drives the editor through real views: a PNG written to the cache directory opens MainActivity, a
 * bar item opens an AdjustLayout, and touch events move its SeekBars. After each step the main
 * looper is idled so posted work lands before the asserts. The `carried` helper reads back, per
 * action, the filter property each slider sets. The preview ImageView, found once by bitmap
 * identity, is compared against the photo to tell Cancel from Apply.
 */
package com.privodex.rookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.gl.filter.color.GLFilterColor;
import com.privodex.gl.filter.color.GLFilterLight;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.zlegacy.ui.horizontallistview.RKSelectorHorizontalListView;
import com.privodex.ui.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gallery -> editor -> an adjust action: its sliders drive its GL filter and the preview, Cancel
 * brings the photo back, Apply makes the filter's output the working image. The host draws no
 * GL pixels, so the values the filter carries stand for what the preview shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustPanelTest {

    /**
     * The photo is a 200 x 100 bitmap of one reddish colour, saved as a lossless PNG so the pixels
     * the activity decodes match it exactly.
     */
    private MainActivity start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 60));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adjust_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent carries the file URI and an "Orientation" of 0, so the photo is shown without
        // being turned.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file), RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("Orientation", 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Setup posts work to the main looper; idling it here lets displayBitmap and the bars
        // exist before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The bar item is found by its tag, the action type itself. Its parent's parent is the
     * horizontal list, and the click goes through the list by the item's index in its row. The
     * opened panel is expected as the first child of panelControlLayout.
     */
    private static AdjustLayout open(MainActivity activity, RookieType.ActionType actionType) {
        View item = activity.findViewById(android.R.id.content).findViewWithTag(actionType);
        RKSelectorHorizontalListView list = (RKSelectorHorizontalListView) item.getParent().getParent();
        list.performItemClick(((ViewGroup) item.getParent()).indexOfChild(item));
        shadowOf(Looper.getMainLooper()).idle();
        return (AdjustLayout) activity.panelControlLayout.getChildAt(0);
    }

    /** Drags the slider's thumb to three quarters of its track. */
    private static void drag(SeekBar seekBar) {
        // The touch point is the start of the track plus three quarters of its length. For a 300
        // px bar with 20 px padding on each side: 20 + 260 * 0.75 = 215.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.75f;
        float y = seekBar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up fall at the same point with no move between them, so the seek bar takes the
        // value from the touch position alone.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapButton(MainActivity activity, int textId) {
        // The button row is the last child of panelControlLayout; buttons are matched by their
        // visible text against the string resource.
        ViewGroup buttons = (ViewGroup) activity.panelControlLayout.getChildAt(activity.panelControlLayout.getChildCount() - 1);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (((TextView) buttons.getChildAt(i)).getText().equals(activity.getString(textId))) {
                buttons.getChildAt(i).performClick();
            }
        }
        // The looper is idled even when no button matched, so callers always see posted work
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The image view that shows the photo. */
    private static ImageView findPreview(View view, Bitmap photo) {
        // Depth-first search that matches by bitmap identity, not pixels. It only finds the
        // preview while it still shows the original photo object, which is why the test calls it
        // before any edit.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable && shown((ImageView) view) == photo) {
            return (ImageView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findPreview(((ViewGroup) view).getChildAt(i), photo);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView preview) {
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    /** What the filter carries for the action's slider, as the panel's label shows it. */
    private static float carried(AdjustLayout layout, RookieType.ActionType actionType, int index) {
        // Each case returns the value on the scale the jobs table uses. Auto reads contrast minus
        // 1, so a neutral contrast of 1 reads as 0. Highlight's slider 0 is the highlight and
        // slider 1 the shadow. Actions without a case, such as exposure and sharpen, read the
        // filter's strength.
        switch (actionType) {
            case ACTION_ADJUST_AUTO: return ((GLFilterLight) layout.filter).getContrast() - 1;
            case ACTION_ADJUST_COLOR: return ((GLFilterColor) layout.filter).getSaturation();
            case ACTION_ADJUST_VIBRANCE: return ((GLFilterColor) layout.filter).getVibrance();
            case ACTION_ADJUST_WHITE_BALANCE: return ((GLFilterColor) layout.filter).getTemperature();
            case ACTION_ADJUST_FADE: return ((GLFilterLight) layout.filter).getFade();
            case ACTION_ADJUST_HIGHLIGHT: return index == 0 ? ((GLFilterLight) layout.filter).getHighlight() : ((GLFilterLight) layout.filter).getShadow();
            default: return layout.filter.getStrength();
        }
    }

    @Test
    public void eachAdjustSliderPreviewsThroughItsFilterCancelDropsApplyKeeps() throws Exception {
        MainActivity activity = start();
        Bitmap photo = activity.displayBitmap;
        // Pixel (10, 10) is taken before any edit so that the colour after Apply can be shown to
        // differ.
        int photoPixel = photo.getPixel(10, 10);
        ImageView preview = findPreview(activity.findViewById(android.R.id.content), photo);

        // the value the filter carries with the slider at three quarters: clarity, fade and sharpen
        // run 0..1, exposure -0.5..0.5, the others -1..1
        Object[][] jobs = {
                {RookieType.ActionType.ACTION_ADJUST_AUTO, 0.75f},
                {RookieType.ActionType.ACTION_ADJUST_EXPOSURE, 0.25f},
                {RookieType.ActionType.ACTION_ADJUST_COLOR, 0.5f},
                {RookieType.ActionType.ACTION_ADJUST_VIBRANCE, 0.5f},
                {RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE, 0.5f},
                {RookieType.ActionType.ACTION_ADJUST_FADE, 0.75f},
                {RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT, 0.5f},
                {RookieType.ActionType.ACTION_ADJUST_SHARPEN, 0.75f}};
        for (Object[] job : jobs) {
            RookieType.ActionType actionType = (RookieType.ActionType) job[0];
            AdjustLayout layout = open(activity, actionType);
            // Highlight is the one action with two sliders. The layout holds two children per
            // slider, and the slider is the second of each pair, at index 2 * i + 1.
            int sliders = actionType == RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT ? 2 : 1;
            assertEquals(2 * sliders, layout.getChildCount());
            for (int i = 0; i < sliders; i++) {
                // Every slider starts at 0, so the values asserted after the drag come only from
                // the touch.
                assertEquals(0f, carried(layout, actionType, i), 1e-6f);
                drag((SeekBar) layout.getChildAt(2 * i + 1));
                // The expected values follow from the ranges above at three quarters. For -1..1:
                // -1 + 0.75 * 2 = 0.5. For -0.5..0.5: 0.25. For 0..1: 0.75. The 0.02 tolerance
                // absorbs the rounding of the touch position to the bar's steps.
                assertEquals(actionType + " " + i, (float) job[1], carried(layout, actionType, i), 0.02f);
                // the preview shows the filter's output, no longer the photo
                assertNotSame(photo, shown(preview));
            }
            // Cancel must put back the very same bitmap object in both the preview and
            // displayBitmap, not a copy.
            tapButton(activity, R.string.photoed_cancel);
            assertSame(photo, shown(preview));
            assertSame(photo, activity.displayBitmap);
        }

        // After the loop, white balance is opened once more and dragged, this time to keep its
        // result.
        AdjustLayout layout = open(activity, RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE);
        drag((SeekBar) layout.getChildAt(1));
        // The filter's preview bitmap is kept so the test can check that Apply recycles it.
        Bitmap previewed = shown(preview);
        tapButton(activity, R.string.photoed_apply);
        // the working image is now what the filter drew: a new photo of the same size is shown;
        // the preview's own bitmap is let go
        assertTrue(previewed.isRecycled());
        assertNotSame(photo, activity.displayBitmap);
        assertSame(activity.displayBitmap, shown(preview));
        // The width is still 200, so the filter's output replaces the photo at its original size.
        assertEquals(200, activity.displayBitmap.getWidth());
        assertNotEquals(photoPixel, activity.displayBitmap.getPixel(10, 10));
        // Closing the panel on Apply clears panelControlLayout to null.
        assertNull(activity.panelControlLayout);

        // a finger on history: it names the step as the panel does
        View history = activity.findViewById(android.R.id.content).findViewWithTag(RookieType.ActionType.ACTION_TASK_HISTORY);
        // The history item's position is taken in window coordinates so the touch can go through
        // the decor view, like a real finger, rather than through performClick.
        int[] at = new int[2];
        history.getLocationInWindow(at);
        long time = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at[0] + history.getWidth() / 2f, at[1] + history.getHeight() / 2f, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at[0] + history.getWidth() / 2f, at[1] + history.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The step name is read from the first child of the panel that history opens.
        assertEquals("White balance", ((TextView) ((ViewGroup) activity.panelView).getChildAt(0)).getText().toString());
    }
}
