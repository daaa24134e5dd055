/*
 * Builds a vertical, scrollable list with one row per album held by the shared
 * GalleryPictureInfoList, each row showing a thumbnail, the album name and its picture count. load
 * rebuilds every row and hands each row's thumbnail to loadThumbnail. loadThumbnail either shows a
 * cached bitmap at once or fetches one on a background thread and sets it back on the main thread.
 * A tap passes the row's album index to GalleryControlManager.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.support.gallery.manager.GalleryControlManager;
import com.privodex.support.gallery.manager.GalleryStoreManager;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;

import java.util.List;

/**
 * The album list: one row per album of GalleryPictureInfoList (its newest picture, name and
 * picture count). A tap opens the album's photo grid.
 */
public class GalleryAlbumListView extends ScrollView {

    private LinearLayout contentLayout;

    public GalleryAlbumListView(Context context) {
        super(context);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void load(Context context) {
        // Rows are rebuilt on every call, so a repeated load never doubles the list.
        contentLayout.removeAllViews();

        GalleryPictureInfoList list = GalleryPictureInfoList.getInstance();
        int rowHeight = GlobalResource.getPxInt(72, context);
        int spacing = GlobalResource.getPxInt(8, context);

        for (int i = 0; i < list.getAlbumSize(); i++) {
            // Copied into a final local so each row's click listener keeps its own index rather
            // than the loop variable.
            final int albumIndex = i;
            List<GalleryPictureInfo> pictures = list.getAlbum(i);

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(spacing, spacing / 2, spacing, spacing / 2);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalleryControlManager.getManager().onAlbumClick(albumIndex);
                }
            });

            ImageView thumbImageView = new ImageView(context);
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbImageView.setBackgroundColor(Color.DKGRAY);
            // The thumbnail is a square one spacing smaller than the row height, matching the
            // half-spacing padding above and below; if rowHeight came to 144 and spacing to 16,
            // the square is 128 with 8 + 8 padding.
            row.addView(thumbImageView, new LinearLayout.LayoutParams(rowHeight - spacing, rowHeight - spacing));

            TextView nameTextView = new TextView(context);
            nameTextView.setTextColor(Color.WHITE);
            nameTextView.setPadding(spacing * 2, 0, spacing, 0);
            nameTextView.setText(list.getAlbumName(i));
            // Zero width with weight 1 lets the name take all the space the count leaves, so the
            // count stays at the row's right end.
            row.addView(nameTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            TextView countTextView = new TextView(context);
            countTextView.setTextColor(Color.LTGRAY);
            countTextView.setText(String.valueOf(pictures.size()));
            row.addView(countTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            contentLayout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

            // Every album from GalleryPictureInfoList has at least one picture, so the first
            // picture added to that album serves as its cover.
            loadThumbnail(thumbImageView, pictures.get(0));
        }
    }

    private void loadThumbnail(final ImageView imageView, final GalleryPictureInfo pictureInfo) {
        // The cache key is the picture id with an A prefix; a cache hit sets the bitmap
        // synchronously and skips the background work.
        final String key = "A" + pictureInfo.getId();

        if (GalleryStoreManager.getManager().existsCacheBitmap(key)) {
            imageView.setImageBitmap(GalleryStoreManager.getManager().getCacheBitmap(key));
            return;
        }

        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // On API 29 and above the content resolver builds a 256 by 256 thumbnail from
                    // the picture's URI; older releases use the MediaStore mini thumbnail looked
                    // up by id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        bitmap = getContext().getContentResolver().loadThumbnail(pictureInfo.getUri(), new Size(256, 256), new CancellationSignal());
                    } else {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContext().getContentResolver(), pictureInfo.getId(), MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    // Cached before display so a later load of the same album finds it without
                    // another fetch.
                    GalleryStoreManager.getManager().saveCacheBitmap(bitmap, key);
                    final Bitmap finalBitmap = bitmap;
                    // View updates must run on the main thread, so only the finished bitmap
                    // crosses back.
                    GlobalThread.runAsyncOnMain(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(finalBitmap);
                        }
                    });
                }
            }
        }, GlobalThread.Type.BACK);
    }
}
