/*
 * Drives the path from the gallery to ClippingActivity. It writes a 40x30 PNG to the cache,
 * launches the activity with an intent shaped like the gallery's sticker-clipping request, and
 * checks that the image view shows the photo turned by the Orientation extra. It then delivers a
 * second intent with a 20x50 photo through newIntent and checks that the same view switches to it.
 * NATIVE graphics mode gives real bitmap encoding and decoding, so the sizes read back are those
 * of the written files.
 */
package com.privodex.function.clipping;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.privodex.support.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gallery -> clipping: the sticker-clipping request reaches ClippingActivity with the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClippingActivityTest {

    @Test
    public void stickerClippingRequestBringsThePhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "clipping_photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bitmap is written out so the activity has a real file to open through the URI
            // below.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // as GalleryActivity.onPhotoTouchEvent sends it for REQ_STICKER_CLIPPING_INTENT
        int requestCode = GalleryActivity.defaultRequestCode(GalleryActivity.REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO);
        Intent intent = new Intent(app, ClippingActivity.class);
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(file));
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("requestCode", requestCode);
        // stored turned a quarter: shown upright, 30 wide
        intent.putExtra("Orientation", 90);

        // setup runs create, start and resume, so the view exists before it is inspected.
        ActivityController<ClippingActivity> controller = Robolectric.buildActivity(ClippingActivity.class, intent).setup();
        ClippingActivity activity = controller.get();

        // The photo view is taken as the first child of the content root.
        ImageView view = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // A width of 40 would mean the 90 degree Orientation extra was ignored.
        assertEquals(30, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

        // brought to the front again with another photo (REORDER_TO_FRONT gives a new intent)
        File second = new File(app.getCacheDir(), "clipping_photo2.png");
        try (FileOutputStream out = new FileOutputStream(second)) {
            Bitmap.createBitmap(20, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A copy of the first intent that keeps Orientation 90 and requestCode and changes only
        // the data.
        Intent next = new Intent(intent).setData(Uri.fromFile(second));
        // The 20x50 photo turned by 90 shows 50 wide and 20 high, so a height of 20 shows both
        // that the new photo replaced the old one and that the turn still applied. The check reads
        // the same ImageView, so the existing view must be updated rather than replaced.
        controller.newIntent(next);
        assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }
}
