package com.privodex.ui.order.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.support.picker.PickerActivity;
import com.privodex.support.picker.PickerActivityTest;
import com.privodex.support.picker.PickerService;
import com.privodex.support.picker.ui.PickerGridItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's tray: two items deleted one right after the other, and an item dragged out of the
 * tray, then a tap before its fade-out ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderScrollViewTest {

    private View root;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            idle(100);
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    private void touch(int action, long down, long at, float x, float y) {
        root.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A tap at dx, dy inside the view, the clock moved 16 ms after it. */
    private void tap(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, at[0] + dx, at[1] + dy);
        touch(MotionEvent.ACTION_UP, t, t + 30, at[0] + dx, at[1] + dy);
        idle(16);
    }

    /** Opens the picker on its photos tab and picks its first count photos into the tray. */
    private List<OrderItemLayout> trayOf(int count) {
        ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(PickerActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class)).setup().get();
        settle();
        activity.getRootLayout().getTabLayout().getTabAt(2).view.performClick();
        settle();
        root = activity.getWindow().getDecorView();
        List<PickerGridItemLayout> grid = new ArrayList<>();
        collect(root, grid);
        for (int i = 0; i < count; i++) {
            grid.get(i).performClick();
            settle();
        }
        List<OrderItemLayout> tray = activity.getRootLayout().getOrderLayout().getContentLayout().getItems("asset_item_info");
        assertEquals(count, tray.size());
        return tray;
    }

    @Test
    public void secondDeleteDuringTheFirstsAnimationRemovesBoth() {
        List<OrderItemLayout> tray = trayOf(3);

        // the first is selected and its delete corner tapped; before its removal ends, the same
        // for the second
        OrderItemLayout first = tray.get(0), second = tray.get(1);
        tap(first, 30, 30);
        tap(first, 8, 8);
        tap(second, 30, 30);
        tap(second, 8, 8);
        settle();

        assertEquals(1, tray.size());
        assertEquals(1, PickerService.service().selectedItemList.size());
    }

    @Test
    public void tapWhileADroppedOutItemFadesKeepsTheTray() {
        List<OrderItemLayout> tray = trayOf(2);

        // the first is pressed and dragged up out of the tray, then dropped
        int[] from = new int[2];
        tray.get(0).getLocationInWindow(from);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, from[0] + 30, from[1] + 30);
        idle(200);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, t, t + 200 + i * 16, from[0] + 30, from[1] + 30 - i * 40);
            idle(16);
        }
        touch(MotionEvent.ACTION_UP, t, t + 400, from[0] + 30, from[1] + 30 - 400);
        idle(16);

        // the other is tapped before the dropped one's 0.25 s fade ends
        int[] at = new int[2];
        tray.get(1).getLocationInWindow(at);
        t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, at[0] + 30, at[1] + 30);
        touch(MotionEvent.ACTION_UP, t, t + 30, at[0] + 30, at[1] + 30);
        settle();

        assertEquals(1, tray.size());
        assertEquals(View.VISIBLE, tray.get(0).getVisibility());
    }

    private static void collect(View view, List<PickerGridItemLayout> out) {
        if (view instanceof PickerGridItemLayout && view.getGlobalVisibleRect(new Rect())) {
            out.add((PickerGridItemLayout) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
