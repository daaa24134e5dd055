package com.privodex.function.clipping;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.privodex.lang.Log;
import com.privodex.rookie.MainActivity;
import com.privodex.zlegacy.control.ControlIntent;
import com.privodex.zlegacy.control.app.ControlActivity;

import java.util.HashMap;

/**
 * The clipping screen the gallery hands a photo to (sticker clipping, clipping): it takes the
 * photo of the intent (data, "Orientation" and "requestCode" extras) and shows it upright. The
 * clipping tool itself is not in this code base.
 */
public class ClippingActivity extends ControlActivity {

    private static final String TAG = "ClippingActivity";

    /**
     * Request codes of this screen by name: the app registers none and the screen reads none.
     */
    public static void registerRequestCodes(HashMap<String, Integer> codes) {
    }

    private ImageView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoView = new ImageView(this);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setBackgroundColor(0xFF000000);
        setContentView(photoView);

        receivePhoto(getIntent());
    }

    /**
     * The gallery brings an open clipping screen to the front with the picked photo.
     */
    @Override
    protected boolean onDoNewIntent(Intent intent) {
        setIntent(intent);
        return receivePhoto(intent);
    }

    private boolean receivePhoto(Intent intent) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) {
            return false;
        }
        // turned upright by the gallery's "Orientation" extra, as the photo editor does
        Bitmap bitmap = MainActivity.decodePhoto(this, intent, Integer.MAX_VALUE);
        if (bitmap == null) {
            return false;
        }
        photoView.setImageBitmap(bitmap);
        Log.logInfo(TAG + " photo " + uri + " request " + ControlIntent.Util.getRequestCode(intent));
        return true;
    }
}
