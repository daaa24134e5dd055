/*
 * Lays out one photo-grid cell: a picture view sized either to the whole cell or to the picture's
 * aspect ratio, and a translucent white overlay that setSelected shows or hides. The owner
 * supplies the bitmap's dimensions with setBitmapSize, picks fill or fit with setFill, then calls
 * refreshBaseLayout, because neither setter triggers a layout. getPictureSize is shared by
 * onMeasure and onLayout so both agree on the picture's size, and bitmapLoaded tells callers
 * whether a real bitmap was set as final.
 */
package com.privodex.support.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One cell of the photo grid: the picture, fitted into the cell (3 columns) or filling it
 * (4 columns), and a frame shown while the cell is selected.
 */
public class GalleryPhotoListItemLayout extends ViewGroup {

    public int debugTag;

    private ImageView pictureImageView;
    private View selectedView;
    /**
     * Both start at 1, and setBitmapSize never lets them drop below 1, so the fit scale never
     * divides by zero.
     */
    private int bitmapWidth = 1;
    private int bitmapHeight = 1;
    private boolean fill = true;
    private boolean bitmapLoaded = false;

    public GalleryPhotoListItemLayout(Context context) {
        super(context);

        setBackgroundColor(Color.rgb(40, 40, 40));

        pictureImageView = new ImageView(context);
        pictureImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Hidden until setBitmap or showPictureImageView, so an empty cell shows only its dark
        // grey background.
        pictureImageView.setVisibility(INVISIBLE);
        addView(pictureImageView);

        selectedView = new View(context);
        selectedView.setBackground(new ColorDrawable(Color.argb(90, 255, 255, 255)));
        selectedView.setVisibility(INVISIBLE);
        // Added after the picture so it draws on top of it.
        addView(selectedView);
    }

    public ImageView getPictureImageView() {
        return pictureImageView;
    }

    public void setBitmap(Bitmap bitmap, Boolean loaded) {
        pictureImageView.setImageBitmap(bitmap);
        pictureImageView.setVisibility(VISIBLE);
        // A null Boolean counts as false, and a null bitmap never counts as loaded even when
        // loaded is true.
        bitmapLoaded = loaded != null && loaded && bitmap != null;
    }

    public boolean isBitmapLoaded() {
        return bitmapLoaded;
    }

    public void clearBitmap() {
        pictureImageView.setImageBitmap(null);
        pictureImageView.setVisibility(INVISIBLE);
        bitmapLoaded = false;
    }

    public void showPictureImageView() {
        pictureImageView.setVisibility(VISIBLE);
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = Math.max(1, width);
        bitmapHeight = Math.max(1, height);
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void refreshBaseLayout() {
        requestLayout();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        selectedView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The spec sizes are used as-is whatever their mode, so the parent has to give the cell
        // its size.
        selectedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int[] size = getPictureSize(width, height);
        pictureImageView.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int[] size = getPictureSize(width, height);
        int x = (width - size[0]) / 2;
        int y = (height - size[1]) / 2;
        pictureImageView.layout(x, y, x + size[0], y + size[1]);
        selectedView.layout(0, 0, width, height);
    }

    // Fill: the whole cell (cropped). Fit: the picture's aspect inside the cell.
    private int[] getPictureSize(int width, int height) {
        if (fill) return new int[] {width, height};
        // Fit scales by the tighter ratio: a 4000 by 3000 bitmap in a 300 by 300 cell gives
        // min(0.075, 0.1) = 0.075 and a 300 by 225 picture, which onLayout centres at y = 37.
        float scale = Math.min((float) width / bitmapWidth, (float) height / bitmapHeight);
        return new int[] {Math.round(bitmapWidth * scale), Math.round(bitmapHeight * scale)};
    }
}
