package com.privodex.rookie.service;

import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.rookie.util.old.Size;

/**
 * Holds the preview image of the legacy editor, which the filter and texture lists draw their
 * thumbnails from. The editor sets it when a photo opens.
 */
public class ImageService {

    private static ImageService sharedInstance;

    private BitmapInfo previewBitmapInfo;
    private Size<Integer> previewSize = new Size<Integer>(0, 0);

    public static void setSharedInstance() {
        sharedInstance = new ImageService();
    }

    public static ImageService sharedInstance() {
        return sharedInstance;
    }

    public void setPreviewBitmapInfo(BitmapInfo bitmapInfo) {
        previewBitmapInfo = bitmapInfo;
        previewSize = (bitmapInfo != null)
                ? new Size<Integer>(bitmapInfo.getWidth(), bitmapInfo.getHeight())
                : new Size<Integer>(0, 0);
    }

    public BitmapInfo getPreviewBitmapInfo() {
        return previewBitmapInfo;
    }

    public Size<Integer> getPreviewSize() {
        return previewSize;
    }

    /**
     * Fits width x height into maxLength on its longer side, keeping the ratio; a size already
     * inside is returned as is. For example 800 x 600 into 400 gives 400 x 300.
     */
    public Size<Integer> getScaledSize(int maxLength, int width, int height) {

        int longLength = Math.max(width, height);
        if (longLength <= maxLength || longLength == 0) {
            return new Size<Integer>(width, height);
        }

        float scale = (float) maxLength / longLength;
        return new Size<Integer>(Math.round(width * scale), Math.round(height * scale));
    }
}
