/*
 * Walks the editor as a user would. A two-colour PNG opens MainActivity with the gallery's extras,
 * and touches are dispatched through the window's decor view at real positions. The clock advances
 * frame by frame and the window is drawn each frame, so animations, lists and panels behave as on
 * a device. Each test opens a bar action or panel, acts on it, and checks the views and panelView
 * and panelControlLayout. It also checks the activities started through Robolectric's shadow, and
 * the pixels of displayBitmap or of the drawn window. Static state read by the asserts, such as
 * ActionFilterController's selection and TextureController's list, is whatever the actions just
 * set.
 */
package com.privodex.rookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.robolectric.RuntimeEnvironment;

import com.privodex.GlobalFeature;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.zlegacy.ui.JBCropImageView;
import com.privodex.rookie.zlegacy.ui.RKScrollCategoryLayout;
import com.privodex.rookie.zlegacy.ui.blendcanvas.RKAAdjustBlendCanvas;
import com.privodex.rookie.zlegacy.ui.filter.JBFilterCategoryStickyLayout;
import com.privodex.rookie.zlegacy.ui.straighten.JBStraightenLayout;
import com.privodex.rookie.zlegacy.ui.texture.JBTextureListLayout;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.setting.SettingActivity;
import com.privodex.zlegacy.control.ControlIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Gallery -> editor: the photo shows above the bottom bars, each bar action with a panel opens it,
 * and what the panels give back changes the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Set before each test so the helpers can reach the cache directory and the content resolver.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * A 200 x 100 photo, left half red and right half blue, as GalleryActivity.onPhotoTouchEvent
     * hands it to the edit class.
     */
    private Intent galleryIntent(int orientation) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                // Columns 0 to 99 are red and 100 to 199 blue, so any rotation, flip or crop can
                // be read from where red and blue end up.
                photo.setPixel(x, y, x < 100 ? Color.rgb(200, 60, 60) : Color.rgb(60, 60, 200));
            }
        }
        // The file name is fixed; the save test deletes this same file later to make the save find
        // nothing.
        File file = new File(app.getCacheDir(), "gallery_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(app, MainActivity.class);
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Gallery");
        // The orientation extra makes the editor turn the photo; 90 makes the 200 x 100 photo 100
        // x 200.
        intent.putExtra("Orientation", orientation);
        intent.putExtra("SharedKey", "GalleryActivity:imageView");
        return intent;
    }

    private MainActivity start(int orientation) throws Exception {
        // setup() runs create, start and resume, and the looper idle after it lets posted layout
        // work finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, galleryIntent(orientation)).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets animations and posted work finish (and worker threads hand back). */
    private static void settle() throws InterruptedException {
        // 40 rounds give the looper 4 s of clock time. The real 10 ms sleeps let background
        // threads post their results, which the next idle then runs.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static LinearLayout bar(MainActivity activity, RookieType.ActionType actionType) {
        // Bar items sit directly in their bar, so the parent of any tagged item is that bar's
        // LinearLayout.
        return (LinearLayout) activity.findViewById(android.R.id.content).findViewWithTag(actionType).getParent();
    }

    /** The upgrade view is up in the editor. */
    private static boolean shopShown() {
        PaymentView shop = PaymentView.sharedView();
        // The shop counts as shown only while its shared view is attached to a parent, not merely
        // created.
        return shop != null && shop.getParent() != null;
    }

    private static void tap(MainActivity activity, RookieType.ActionType actionType) {
        View item = activity.findViewById(android.R.id.content).findViewWithTag(actionType);
        // A tap is a drag with no movement, so it takes the same window touch path as a finger.
        drag(activity, item, item.getWidth() / 2f, item.getHeight() / 2f, 0, 0);
    }

    /** 16 ms of the clock, then the window drawn once, as the device draws each frame. */
    private static void frame(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View decor = activity.getWindow().getDecorView();
        // Drawing into a fresh bitmap runs the views' draw passes, which drive animations that
        // step in onDraw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Frames for a second and a half, with time for worker threads to hand back. */
    private static void frames(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            frame(activity);
            Thread.sleep(2);
        }
    }

    /**
     * A finger put on the window at (x, y) of the view where it is drawn, moved by (dx, dy) in
     * steps of a frame and lifted.
     */
    private static void drag(MainActivity activity, View view, float x, float y, float dx, float dy) {
        // Coordinates are given in the view's space and shifted by its window position, because
        // the events go to the decor view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        frame(activity);
        // A moving gesture gets 8 moves, each 16 ms apart with one frame after it. For dx = 80,
        // the finger passes x + 10, x + 20 and so on up to x + 80. A plain tap gets no moves.
        int moves = dx != 0 || dy != 0 ? 8 : 0;
        for (int i = 1; i <= moves; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, at[0] + x + dx * i / 8, at[1] + y + dy * i / 8, 0));
            frame(activity);
        }
        // The finger lifts at 150 ms, after the last move at 128 ms, at the full offset.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, at[0] + x + dx, at[1] + y + dy, 0));
        frame(activity);
        idle();
    }

    /** The window drawn once, its pixel at (x, y) of the view. */
    private static int drawnPixel(MainActivity activity, View view, float x, float y) {
        View decor = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // View coordinates are rounded to the nearest window pixel.
        return window.getPixel(Math.round(at[0] + x), Math.round(at[1] + y));
    }

    /** A finger on the panel's control with the text. */
    private static void tapText(MainActivity activity, String text) {
        View button = buttonWithText(activity.panelControlLayout, text);
        drag(activity, button, button.getWidth() / 2f, button.getHeight() / 2f, 0, 0);
    }

    /** The texts of the buttons under group (panels' controls, history). */
    private static View buttonWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT can match more than one view; only the first
        // found is used, or null if none.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void modesShowOneBarAtATimeAndTheirActionsAct() throws Exception {
        MainActivity activity = start(0);
        View content = activity.findViewById(android.R.id.content);

        // FX first; the mode bar switches to one other bar at a time
        assertEquals(View.VISIBLE, bar(activity, RookieType.ActionType.ACTION_FX_FILTER).getVisibility());
        assertEquals(View.GONE, bar(activity, RookieType.ActionType.ACTION_DECO_TEXT).getVisibility());
        // The mode button swaps the visible bar: deco shows, while FX and load stay hidden.
        tap(activity, RookieType.ActionType.ACTION_ADJUST_DECO);
        assertEquals(View.VISIBLE, bar(activity, RookieType.ActionType.ACTION_DECO_TEXT).getVisibility());
        assertEquals(View.GONE, bar(activity, RookieType.ActionType.ACTION_FX_FILTER).getVisibility());
        assertEquals(View.GONE, bar(activity, RookieType.ActionType.ACTION_LOAD_CAMERA).getVisibility());

        // load: camera, gallery, settings
        tap(activity, RookieType.ActionType.ACTION_LOAD);
        assertEquals(View.VISIBLE, bar(activity, RookieType.ActionType.ACTION_LOAD_CAMERA).getVisibility());
        assertEquals(View.GONE, bar(activity, RookieType.ActionType.ACTION_DECO_TEXT).getVisibility());
        tap(activity, RookieType.ActionType.ACTION_LOAD_CAMERA);
        // getNextStartedActivity takes the intent off the shadow's queue, so each following check
        // sees only the activity just started.
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, RookieType.ActionType.ACTION_LOAD_PICTURE);
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, RookieType.ActionType.ACTION_LOAD_SETTING);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesTheEditedJpegAndSharesIt() throws Exception {
        MainActivity activity = start(0);
        // The crop keeps the right half and the top 60 rows, which leaves a 100 x 60 blue picture.
        activity.applyCrop(new Rect(100, 0, 200, 60));

        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The save's first insert is expected to get id 1 under this URI. The output stream
        // registered for that URI collects the JPEG the app writes.
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        resolver.registerOutputStream(saved, jpeg);
        tap(activity, RookieType.ActionType.ACTION_SAVE);

        // the cropped photo, blue, as a JPEG in the pictures collection
        Bitmap written = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        assertEquals(100, written.getWidth());
        assertEquals(60, written.getHeight());
        // JPEG is lossy, so blue is checked against a threshold rather than the exact 200.
        assertTrue(Color.blue(written.getPixel(50, 30)) > 180);
        // into the album named after the app, which the gallery lists first
        assertEquals(Environment.DIRECTORY_PICTURES + File.separator + GlobalFeature.getAppName(), resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.RELATIVE_PATH));

        // a share target sends that file; edit goes back to the editor with the crop kept
        tapShare(activity, "instagram");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        tapShare(activity, "edit");
        // After "edit" no view tagged "edit" is left, so the share screen is gone, and the photo
        // keeps its cropped width.
        assertNull(activity.findViewById(android.R.id.content).findViewWithTag("edit"));
        assertEquals(100, activity.displayBitmap.getWidth());

        // the gallery's copy gone: save writes nothing and opens nothing
        new File(app.getCacheDir(), "gallery_photo.png").delete();
        tap(activity, RookieType.ActionType.ACTION_SAVE);
        assertEquals(1, resolver.getInsertStatements().size());
        assertNull(activity.findViewById(android.R.id.content).findViewWithTag("edit"));
    }

    private static void tapShare(MainActivity activity, String tag) {
        View button = activity.findViewById(android.R.id.content).findViewWithTag(tag);
        View share = (View) button.getParent();
        // getLeft and getTop are relative to the parent, so the touch point is in the parent's
        // coordinates, the view the events are sent to.
        float x = button.getLeft() + button.getWidth() / 2f;
        float y = button.getTop() + button.getHeight() / 2f;
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void straightenAppliesWhatItsPreviewShows() throws Exception {
        MainActivity activity = start(0);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_BASIC);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_ROTATE);
        JBStraightenLayout straighten = (JBStraightenLayout) activity.panelView;
        // the controls cover the bars whole
        assertTrue(activity.panelControlLayout.getTop() <= ((View) bar(activity, RookieType.ActionType.ACTION_FX_FILTER).getParent()).getTop());

        // a finger draws the slider from the middle to three quarters: the preview turns; a double
        // tap sets it back
        com.privodex.ui.SeekBar degreeBar = (com.privodex.ui.SeekBar) activity.panelControlLayout.getChildAt(0);
        float track = degreeBar.getWidth() - degreeBar.getPaddingLeft() - degreeBar.getPaddingRight();
        // it shows its white thumb in the middle of its grey track
        assertEquals(Color.WHITE, drawnPixel(activity, degreeBar, degreeBar.getPaddingLeft() + track / 2, degreeBar.getHeight() / 2f));
        assertEquals(0xFF5A5A5A, drawnPixel(activity, degreeBar, degreeBar.getPaddingLeft() + track / 8, degreeBar.getHeight() / 2f));
        // The drag goes from the middle by a quarter of the track. With 22.5 degrees per quarter,
        // the full track spans 90 degrees, with 0 at the middle.
        drag(activity, degreeBar, degreeBar.getPaddingLeft() + track / 2, degreeBar.getHeight() / 2f, track / 4, 0);
        assertEquals(22.5f, straighten.getApplyStraightenDegree(), 1f);
        // Two taps in a row at the middle make a double tap, which must return the angle to
        // exactly 0.
        drag(activity, degreeBar, degreeBar.getWidth() / 2f, degreeBar.getHeight() / 2f, 0, 0);
        drag(activity, degreeBar, degreeBar.getWidth() / 2f, degreeBar.getHeight() / 2f, 0, 0);
        assertEquals(0f, straighten.getApplyStraightenDegree(), 0f);

        // Right, then Flip H: the preview turns the red left half to the top and mirrors it there
        tapText(activity, "Right");
        // Frames let the rotation animation finish before Flip H starts, and again before the
        // view's rotation values are read.
        frames(activity);
        tapText(activity, "Flip H");
        frames(activity);
        assertEquals(90f, straighten.getRotation(), 0f);
        assertEquals(180f, straighten.getRotationY(), 0f);
        tapText(activity, "Apply");
        // The applied result is turned to 100 x 200. The red left half now runs along the top and
        // the blue half along the bottom, as in the gallery-orientation test.
        assertEquals(100, activity.displayBitmap.getWidth());
        assertEquals(200, Color.red(activity.displayBitmap.getPixel(50, 20)));
        assertEquals(200, Color.blue(activity.displayBitmap.getPixel(50, 180)));
    }

    @Test
    public void textureOpacityAndBlendModeAct() throws Exception {
        MainActivity activity = start(0);
        // one frame a step, so that the list's closing slide is drawn frame by frame
        ShadowChoreographer.setPaused(true);
        // The unedited photo is kept to compare with the result when opacity is 0.
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        tap(activity, RookieType.ActionType.ACTION_FX_LIGHT_LEAK);
        frames(activity);
        tapTexture(activity, 0);
        assertNull(activity.panelView);
        // x = 150 is in the blue half; its red value after the screened light leak is the baseline
        // for the multiply check.
        int screened = Color.red(activity.displayBitmap.getPixel(150, 50));

        // the applied light leak's opacity to 0: the photo as it was
        tap(activity, RookieType.ActionType.ACTION_FX_LIGHT_LEAK);
        frames(activity);
        // the controls lie under the list, over the bars
        assertEquals(activity.panelView.getBottom(), activity.panelControlLayout.getTop());
        SeekBar opacity = (SeekBar) activity.panelControlLayout.getChildAt(0);
        // setProgress on the platform SeekBar notifies its listener, so the photo updates without
        // a touch.
        opacity.setProgress(0);
        // A tolerance of 2 allows for rounding in the blend.
        assertEquals(Color.red(before.getPixel(150, 50)), Color.red(activity.displayBitmap.getPixel(150, 50)), 2);
        // full again, multiplied instead of screened: darker than screened
        opacity.setProgress(100);
        // The text view labelled "Multiply" sits inside its clickable parent, which is what the
        // finger is put on.
        View multiply = (View) buttonWithText(activity.panelControlLayout, "Multiply").getParent();
        drag(activity, multiply, multiply.getWidth() / 2f, multiply.getHeight() / 2f, 0, 0);
        // Multiply darkens and screen lightens, so the red value must drop more than 40 below the
        // screened one.
        assertTrue(Color.red(activity.displayBitmap.getPixel(150, 50)) < screened - 40);
    }

    @Test
    public void cropRatiosSetTheCropRect() throws Exception {
        MainActivity activity = start(0);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_BASIC);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_CROP);
        JBCropImageView crop = (JBCropImageView) activity.panelView;
        assertTrue(activity.panelControlLayout.getTop() <= ((View) bar(activity, RookieType.ActionType.ACTION_FX_FILTER).getParent()).getTop());

        // These ratio buttons take performClick rather than a window touch.
        buttonWithText(activity.panelControlLayout, "1:1").performClick();
        Rect square = crop.getOriginalCropRect();
        // Width and height may differ by up to 2 pixels from rounding the crop rect.
        assertEquals(square.width(), square.height(), 2);
        buttonWithText(activity.panelControlLayout, "16:9").performClick();
        Rect wide = crop.getOriginalCropRect();
        assertEquals(16f / 9f, (float) wide.width() / wide.height(), 0.1f);
    }

    @Test
    public void galleryPhotoShowsAboveTheBottomBars() throws Exception {
        MainActivity activity = start(90);

        // turned by the gallery's orientation: 200 x 100 becomes 100 x 200, red on top
        Bitmap shown = activity.displayBitmap;
        assertEquals(100, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(200, Color.red(shown.getPixel(50, 20)));
        assertEquals(200, Color.blue(shown.getPixel(50, 180)));

        // The FX and deco bars each hold 3 items and the adjust bar 11; the blend item is in the
        // adjust bar, which is visible.
        assertEquals(3, bar(activity, RookieType.ActionType.ACTION_FX_FILTER).getChildCount());
        assertEquals(3, bar(activity, RookieType.ActionType.ACTION_DECO_TEXT).getChildCount());
        assertEquals(11, bar(activity, RookieType.ActionType.ACTION_ADJUST_CROP).getChildCount());
        assertEquals(View.VISIBLE, bar(activity, RookieType.ActionType.ACTION_ADJUST_BLEND).getVisibility());
    }

    @Test
    public void barActionsOpenTheirPanels() throws Exception {
        MainActivity activity = start(0);

        tap(activity, RookieType.ActionType.ACTION_FX_FILTER);
        assertTrue(activity.panelView instanceof RKScrollCategoryLayout);

        frames(activity);
        tap(activity, RookieType.ActionType.ACTION_FX_TEXTURE);
        assertTrue(activity.panelView instanceof JBTextureListLayout);
        // The texture list holds 2 items, and the first one's resource name identifies which list
        // was loaded.
        assertEquals(2, TextureController.textureList.getItemSize());
        assertEquals("texture_01.png", TextureController.textureList.getItemInfo(0).getTextureResourceName());

        frames(activity);
        tap(activity, RookieType.ActionType.ACTION_FX_LIGHT_LEAK);
        assertTrue(activity.panelView instanceof JBTextureListLayout);
        assertEquals("lightleak_01.png", TextureController.textureList.getItemInfo(0).getTextureResourceName());

        frames(activity);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_BASIC);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_CROP);
        assertTrue(activity.panelView instanceof JBCropImageView);

        // Back closes the crop panel but keeps the basic bar, so rotate can be tapped without
        // opening that bar again.
        activity.onBackPressed();
        tap(activity, RookieType.ActionType.ACTION_ADJUST_ROTATE);
        assertTrue(activity.panelView instanceof JBStraightenLayout);

        // double exposure, at the bar's end, asks the gallery for the second photo
        activity.onBackPressed();
        View adjustBar = (View) bar(activity, RookieType.ActionType.ACTION_ADJUST_BLEND).getParent();
        // The finger starts 10 px from the bar's right end and moves left by the bar's width minus
        // 20, ending 10 px from its left edge. This scrolls the blend item at the end of the bar
        // into view.
        drag(activity, adjustBar, adjustBar.getWidth() - 10, adjustBar.getHeight() / 2f, 20 - adjustBar.getWidth(), 0);
        frames(activity);
        tap(activity, RookieType.ActionType.ACTION_ADJUST_BLEND);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery is asked with the request code for picking the double-exposure photo.
        assertEquals(GalleryActivity.defaultRequestCode(GalleryActivity.REQ_DOUBLE_EXPOSURE_GALLERY_INTENT), ControlIntent.Util.getRequestCode(gallery));
    }

    @Test
    public void filterChosenInTheGridIsApplied() throws Exception {
        MainActivity activity = start(0);
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // theme BASIC (free) from the categories, then its filter BASIC01 from the grid
        tap(activity, RookieType.ActionType.ACTION_FX_FILTER);
        frames(activity);
        // The category panel's second child holds the cells; the first cell's first child is the
        // one tapped.
        ViewGroup cells = (ViewGroup) ((ViewGroup) activity.panelView).getChildAt(1);
        View basic = ((ViewGroup) cells.getChildAt(0)).getChildAt(0);
        drag(activity, basic, basic.getWidth() / 2f, basic.getHeight() / 2f, 0, 0);
        frames(activity);
        assertTrue(activity.panelView instanceof JBFilterCategoryStickyLayout);

        JBFilterCategoryStickyLayout grid = (JBFilterCategoryStickyLayout) activity.panelView;
        GridView gridView = findGrid(grid);
        // the pinned header of the top group (BASIC) shows its white text over the grid's top
        View decor = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window));
        int[] at = new int[2];
        gridView.getLocationInWindow(at);
        int white = 0;
        // Only the band as tall as the "NOBLE" header, from the grid's top, is scanned. A pixel
        // counts as white when all three channels exceed 220, and more than 20 such pixels mean
        // the header text is drawn.
        for (int y = at[1]; y < at[1] + buttonWithText(gridView, "NOBLE").getHeight(); y++) {
            for (int x = at[0]; x < at[0] + gridView.getWidth(); x++) {
                white += Color.red(window.getPixel(x, y)) > 220 && Color.green(window.getPixel(x, y)) > 220 && Color.blue(window.getPixel(x, y)) > 220 ? 1 : 0;
            }
        }
        assertTrue(white > 20);
        int position = 0;
        // The adapter position is found by item id 1 rather than assumed. It is then shifted by
        // the first visible position to get the child view at that position.
        while (gridView.getAdapter().getItemId(position) != 1) {
            position++;
        }
        View item = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        drag(activity, item, item.getWidth() / 2f, item.getHeight() / 2f, 0, 0);
        frames(activity);

        assertNull(activity.panelView);
        // Group 0 and index 1 are the selection that applying the chosen filter records.
        assertEquals(0, ActionFilterController.selectedFilterGroup);
        assertEquals(1, ActionFilterController.selectedFilterIndex);
        // BASIC01: brighter, more contrast and saturation: the red half gets redder
        Bitmap after = activity.displayBitmap;
        assertTrue(Color.red(after.getPixel(20, 50)) > Color.red(before.getPixel(20, 50)));
        // In the red half, red rises and green falls, matching higher contrast and saturation on a
        // red pixel.
        assertTrue(Color.green(after.getPixel(20, 50)) < Color.green(before.getPixel(20, 50)));
    }

    private static GridView findGrid(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Depth-first search that returns the first GridView found, or null if there is none.
            GridView found = ((ViewGroup) view).getChildAt(i) instanceof GridView ? (GridView) ((ViewGroup) view).getChildAt(i) : findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger on the item of the open texture list, under the list's header row. */
    private static void tapTexture(MainActivity activity, int index) throws InterruptedException {
        GridView grid = findGrid(activity.panelView);
        // The first two children of the grid come before the texture items, hence the offset of 2.
        // Subtracting the first visible position turns an item index into a child index.
        View item = grid.getChildAt(2 + index - grid.getFirstVisiblePosition());
        drag(activity, item, item.getWidth() / 2f, item.getHeight() / 2f, 0, 0);
        frames(activity);
    }

    @Test
    public void premiumThemeAndTextureUnpaidShowLockAndShop() throws Exception {
        MainActivity activity = start(0);

        tap(activity, RookieType.ActionType.ACTION_FX_FILTER);
        // Settling gives the category cells time to load and be laid out before their children are
        // counted.
        settle();
        RKScrollCategoryLayout categories = (RKScrollCategoryLayout) activity.panelView;
        // URBAN (index 4) is premium: its cell carries the in-app lock over image and name; VIVID
        // (index 2, free, not the chosen one) has image and name only
        ViewGroup cells = (ViewGroup) categories.getChildAt(1);
        ViewGroup premiumCell = (ViewGroup) ((ViewGroup) cells.getChildAt(2)).getChildAt(0);
        ViewGroup freeCell = (ViewGroup) ((ViewGroup) cells.getChildAt(1)).getChildAt(0);
        // The lock adds a third child to a premium cell, while a free cell has only its image and
        // name.
        assertEquals(3, premiumCell.getChildCount());
        assertEquals(2, freeCell.getChildCount());

        // The category listener is called directly with index 4, skipping the touch path.
        activity.onCategoryClickListener(4);
        idle();
        assertTrue(shopShown());
        assertNull(activity.panelView);
        // A selected index of -1 means the premium theme opened the shop without choosing a
        // filter.
        assertEquals(-1, ActionFilterController.selectedFilterIndex);

        // back closes the shop; a premium texture opens it again and is not applied
        activity.onBackPressed();
        // Back must detach the shop's shared view, so shopShown turns false.
        assertFalse(shopShown());
        frames(activity);
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);
        tap(activity, RookieType.ActionType.ACTION_FX_TEXTURE);
        frames(activity);
        // Texture 1 is premium: tapping it closes the list and opens the shop, and the photo stays
        // unchanged.
        tapTexture(activity, 1);
        assertNull(activity.panelView);
        assertTrue(shopShown());
        assertTrue(before.sameAs(activity.displayBitmap));
    }

    @Test
    public void doubleExposurePhotoFromTheGalleryIsBlendedIn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, galleryIntent(0)).setup();
        idle();
        MainActivity activity = controller.get();
        // The photo is copied before the second photo arrives, so the blend result can be compared
        // against it.
        Bitmap before = activity.displayBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // the gallery brings the editor back with the second photo (REQ_DOUBLE_EXPOSURE_GALLERY_INTENT)
        Bitmap second = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.rgb(30, 220, 30));
        File file = new File(app.getCacheDir(), "blend_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            second.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MainActivity.class);
        intent.setData(Uri.fromFile(file));
        // The request code for the selected second photo tells the running editor that this intent
        // brings the blend photo, not a new photo to edit.
        intent.putExtra(ControlIntent.EXTRA_REQUEST_CODE, GalleryActivity.defaultRequestCode(GalleryActivity.REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO));
        // newIntent delivers the intent to the running activity, as the gallery returning to it
        // would.
        controller.newIntent(intent);
        idle();
        RKAAdjustBlendCanvas canvas = (RKAAdjustBlendCanvas) activity.panelView;
        settle();

        // the alpha slider shows the blend over the photo at its alpha
        SeekBar alpha = (SeekBar) activity.panelControlLayout.getChildAt(0);
        // Start-tracking is reported first, as a finger on the slider would, before the progress
        // changes.
        shadowOf(alpha).getOnSeekBarChangeListener().onStartTrackingTouch(alpha);
        alpha.setProgress(80);
        View preview = canvas.getChildAt(2);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Progress 80 gives the preview an alpha of 0.8.
        assertEquals(0.8f, preview.getAlpha(), 0.01f);

        // the canvas lies over the shown photo; a finger on the photo moves the blend photo a
        // quarter of the shown photo to the right
        ViewGroup root = (ViewGroup) canvas.getParent();
        View photo = null;
        // The loop runs from the last child to the first and keeps overwriting, so it ends on the
        // first ImageView in child order.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            photo = root.getChildAt(i) instanceof android.widget.ImageView ? root.getChildAt(i) : photo;
        }
        assertEquals(photo.getTop(), canvas.getTop());
        assertEquals(photo.getHeight(), canvas.getHeight());
        // The 2:1 photo fits inside the view, so its shown width is the smaller of the view's
        // width and twice its height. A 400 x 300 view, for example, gives min(400, 600) = 400,
        // and the drag is 100 px.
        float shownWidth = Math.min(photo.getWidth(), photo.getHeight() * 2);
        drag(activity, photo, photo.getWidth() / 2f, photo.getHeight() / 2f, shownWidth / 4, 0);
        // Once the blend photo is moved, the alpha preview is hidden.
        assertEquals(View.INVISIBLE, preview.getVisibility());

        LinearLayout buttons = (LinearLayout) activity.panelControlLayout.getChildAt(activity.panelControlLayout.getChildCount() - 1);
        // The second button of the last control row applies the blend.
        buttons.getChildAt(1).performClick();
        assertNull(activity.panelView);
        // the green photo, moved from the middle half to the right half, screened over it
        Bitmap after = activity.displayBitmap;
        assertEquals(200, after.getWidth());
        // The 50 x 50 green photo, scaled over the middle half, ends over the right half after the
        // move. So x = 170 gains over 40 green, while x = 70 is no longer covered and keeps its
        // green within 2.
        assertTrue(Color.green(after.getPixel(170, 50)) > Color.green(before.getPixel(170, 50)) + 40);
        assertEquals(Color.green(before.getPixel(70, 50)), Color.green(after.getPixel(70, 50)), 2);
    }
}
