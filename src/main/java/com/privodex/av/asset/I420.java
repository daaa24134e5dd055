/*
 * Holds one video frame as planar I420 bytes in a shared AtomicReference, together with its width,
 * height, a microsecond timestamp and an index. Frames are built from a camera Image (scaled and
 * rotated by YuvEngine), from a 24-byte Header plus payload read from a file, or from raw bytes.
 * Output goes through getBitmapFromI420, which converts to RGBA and then to a Bitmap through an
 * OpenCV Mat. writeJpegToPath can stamp the index on that Bitmap and saves it as a JPEG under a
 * temp directory keyed by an identifier and a zero-padded index. Every constructor calls
 * initStatic first, so OpenCV loading and the shared debug paints are set up before any conversion
 * runs.
 */
package com.privodex.av.asset;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.Image;
import android.text.TextPaint;

import com.privodex.GlobalControl;
import com.privodex.GlobalResource;
import com.privodex.util.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class I420 {

    private static final String TAG = I420.class.getSimpleName();

    /**
     * Holds the pixel bytes; after release() both the reference and this field are null, so
     * getImageBytes, getHeader and getBitmap must not be called afterwards.
     */
    private AtomicReference<byte[]> mRefBytes;

    private int mWidth;
    private int mHeight;

    /**
     * Microseconds: the nanosecond constructors divide by 1000, while the Header constructor
     * copies the stored value unchanged.
     */
    private long mTimestamp;

    /**
     * Drives the JPEG file name and the number drawn by the debug overlay.
     */
    private int mIndex;

    /**
     * Set only once OpenCVLoader.initDebug succeeds, so a failed load is retried by the next
     * constructed frame.
     */
    private static boolean staticCVEnabled = false;
    private static boolean staticDebugDrawIndexEnabled = false;

    private static TextPaint staticTextPaint;
    private static Paint staticFillPaint;

    /**
     * Pixel size for 30 units from GlobalResource.getPx; it is both the text size and the height
     * of the overlay box.
     */
    private static float staticTextHeight;

    public static void registerDebugDrawIndexEnabled(boolean isEnabled) {
        staticDebugDrawIndexEnabled = isEnabled;
    }

    public static String getDirectoryPath() {
        return GlobalControl.getTempPath().concat("/i420");
    }

    public static String getDirectoryPath(Asset asset) {
        return getDirectoryPath(asset.hashString());
    }

    public static String getDirectoryPath(String identifier) {
        return getDirectoryPath() + "/" + identifier;
    }

    /**
     * Example: a 1920x1080 image with scale 2 gives 960x540, so imageSize is 518400 + 518400/4*2 =
     * 777600 bytes. With orientation 90 the frame becomes 540x960.
     */
    public static I420 getI420FromImage(Image image, int scale, int orientation, int index) {
        int width = image.getWidth();
        int height = image.getHeight();

        Image.Plane[] planes = image.getPlanes();

        int scaledWidth = width / scale;
        int scaledHeight = height / scale;

        // A full-size Y plane plus two quarter-size chroma planes; integer division truncates odd
        // sizes.
        int imageSize = scaledWidth * scaledHeight + scaledWidth * scaledHeight / 4 * 2;

        byte[] bytes = new byte[imageSize];

        // Plane 1's row and pixel stride are passed for both chroma planes.
        YuvEngine.yuvI420WithScale(bytes, planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(), planes[2].getBuffer(),
                planes[1].getRowStride(), planes[1].getPixelStride(), width, height, orientation, scale);

        // The swap comes after the conversion call, which still receives the unrotated width and
        // height.
        if (orientation == 90 || orientation == 270) {
            int tempWidth = scaledHeight;
            scaledHeight = scaledWidth;
            scaledWidth = tempWidth;
        }

        return new I420(scaledWidth, scaledHeight, new AtomicReference<byte[]>(bytes), image.getTimestamp(), index);
    }

    protected static Header getHeaderFromI420(I420 frame) {
        return Header.valueOf(frame);
    }

    /**
     * Expects a 24-byte Header followed by imageBytesLength I420 bytes. Returns a centred square
     * crop, or null when file is null or any step throws.
     */
    public static Bitmap getBitmapFromHeaderFile(final File file) {

        Bitmap bitmap;
        byte[] byteArr;

        if (file != null) {
            try {
                // 스트림 생성
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

                // Header 생성
                byte[] headerByte = new byte[24];
                // Fills the buffer that Header parses in the same field order toBytes writes.
                bufferedInputStream.read(headerByte);

                Header header = new Header(headerByte);

                // 전체 데이터 읽기
                byteArr = new byte[header.imageBytesLength];
                bufferedInputStream.read(byteArr);

                bufferedInputStream.close();

                bitmap = getBitmapFromI420(new I420(header, new AtomicReference<byte[]>(byteArr)));

                // Example: 960x540 gives x offset 480 - 270 = 210 and a 540x540 square. A portrait
                // frame is cropped vertically instead.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() / 2) - (bitmap.getHeight() / 2), 0, bitmap.getHeight(), bitmap.getHeight());

                } else {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() / 2) - (bitmap.getWidth() / 2), bitmap.getWidth(), bitmap.getWidth());
                }

                // The copy is made mutable, so callers can draw on the result.
                return bitmap.copy(bitmap.getConfig(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Bitmap getBitmapFromI420(I420 frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Four bytes per pixel, matching the CV_8UC4 Mat below.
        byte[] bytes = new byte[width * height * 4];

        Mat mat = new Mat(height, width, CvType.CV_8UC4);
        YuvEngine.I420ToRGBA(bytes, frame.getImageBytes(), width, width, height);
        // wrap(...).array() yields the same bytes array, so the RGBA data is put into the Mat
        // directly.
        mat.put(0, 0, ByteBuffer.wrap(bytes).array());
        Utils.matToBitmap(mat, bitmap);

        return bitmap;
    }

    /**
     * Example: index 42 gives "000000042.jpg".
     */
    public static String getFileName(int index) {
        return String.format("%09d", index).concat(".jpg");
    }

    public static String getFilePath(Asset asset, int index) {
        return getDirectoryPath(asset) + "/" + getFileName(index);
    }

    public static String getFilePath(String identifier, int index) {
        return getDirectoryPath(identifier) + "/" + getFileName(index);
    }

    /**
     * type is a format pattern that receives index, replacing the fixed .jpg name.
     */
    public static String getFilePath(String identifier, String type, int index) {
        return getDirectoryPath(identifier) + "/" + String.format(type, index);
    }

    public static String getFilePath(String directoryPath, String identifier, String type, int index) {
        return directoryPath + "/" + String.format(type, index);
    }

    // Init static environment
    private void initStatic() {
        if (!staticCVEnabled) {
            if (OpenCVLoader.initDebug()) {
                staticCVEnabled = true;
            }
        }

        // 디버그 캔버스 객체 정의
        if (staticTextPaint == null) {
            // Created once and shared by all frames, along with the fill paint below.
            staticTextHeight = GlobalResource.getPx(30.0f);

            staticTextPaint = new TextPaint();
            staticTextPaint.setColor(Color.RED);
            staticTextPaint.setStyle(Paint.Style.FILL);
            staticTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
            staticTextPaint.setTextSize(staticTextHeight);
            staticTextPaint.setLetterSpacing(0);
        }

        if (staticFillPaint == null) {
            staticFillPaint = new Paint();
            staticFillPaint.setColor(Color.WHITE);
            staticFillPaint.setStyle(Paint.Style.FILL);
        }
    }

    /**
     * Used when reloading a saved frame; refByte should hold header.imageBytesLength bytes.
     */
    public I420(Header header, AtomicReference<byte[]> refByte) {
        initStatic();

        mRefBytes = refByte;

        mWidth = header.width;
        mHeight = header.height;

        mTimestamp = header.timestamp;
        mIndex = header.index;
    }

    /**
     * Example: 5,000,000,000 ns gives timestamp 5,000,000 µs and index 5000, the frame time in
     * milliseconds.
     */
    public I420(int width, int height, AtomicReference<byte[]> refByte, long frameTimeNanos) {
        initStatic();

        mRefBytes = refByte;

        mWidth = width;
        mHeight = height;

        mTimestamp = frameTimeNanos / 1000;
        mIndex = (int)(frameTimeNanos / 1000000);
    }

    public I420(int width, int height, AtomicReference<byte[]> refByte, long frameTimeNanos, int index) {
        initStatic();

        mRefBytes = refByte;

        mWidth = width;
        mHeight = height;

        mTimestamp = frameTimeNanos / 1000;
        mIndex = index;
    }

    public long getTimeStamp() {
        return mTimestamp;
    }

    /**
     * Returns the held array itself, so writes to it change this frame.
     */
    public byte[] getImageBytes() {
        return mRefBytes.get();
    }

    public Header getHeader() {
        return getHeaderFromI420(this);
    }

    public byte[] getHeaderBytes() {
        return getHeader().toBytes();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public Bitmap getBitmap() {
        return getBitmapFromI420(this);
    }

    public String getFileName() {
        return getFileName(getIndex());
    }

    public String getFilePath(String identifier) {
        return getFilePath(identifier, getIndex());
    }

    public void release() {
        // Clearing through getAndSet also empties the reference for any other frame sharing the
        // same AtomicReference.
        mRefBytes.getAndSet(null);
        mRefBytes = null;
    }

    /**
     * The target path is the identifier's directory plus the zero-padded index name.
     */
    public String writeJpegToIdentifier(String identifier, int jpegQuality, int mode) throws Exception {

        String path = getFilePath(identifier);
        return writeJpegToPath(path, jpegQuality, mode);
    }

    public String writeJpegToPath(String path, int jpegQuality, int mode) throws Exception {
        try {
            File file = new File(path);
            // createNewFile throws IOException when the directory is missing; the outer catch logs
            // that and rethrows it.
            if (!file.exists() || mode == 1) {
                file.createNewFile();
            }

            Bitmap bitmap = getBitmap();

            // Draws a white rounded box across the left three quarters of the width, with corner
            // radius staticTextHeight/8 (90 px gives 11.25), then the index in red with its
            // baseline at staticTextHeight.
            if (staticDebugDrawIndexEnabled) {
                Canvas canvas = new Canvas(bitmap);

                canvas.drawRoundRect(0, 0, bitmap.getWidth() * 3 / 4, staticTextHeight, staticTextHeight / 8, staticTextHeight / 8, staticFillPaint);
                canvas.drawText(String.valueOf(mIndex), 0, staticTextHeight, staticTextPaint);
                // Detaches the canvas from the bitmap before the bitmap is encoded.
                canvas.setBitmap(null);
            }

            try {
                BitmapUtil.writeJpeg(bitmap, jpegQuality, path, null);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            return path;

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Fixed 24-byte big-endian layout (ByteBuffer default order): length, width, height and index
     * as 4-byte ints, then the timestamp as an 8-byte long.
     */
    private static class Header {

        public int imageBytesLength;

        public int width;
        public int height;

        public int index;
        public long timestamp;

        public static Header valueOf(I420 frame) {
            return new Header(frame);
        }
        public static Header valueOf(byte[] headerBytes) {
            return new Header(headerBytes);
        }

        /**
         * The field order here must match toBytes, or saved frames decode with swapped values.
         */
        public Header(byte[] bytes) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);

            imageBytesLength = buffer.getInt();

            width = buffer.getInt();
            height = buffer.getInt();

            index = buffer.getInt();

            timestamp = buffer.getLong();
        }

        public Header(I420 frame) {
            // Uses the current array length, so the frame must not have been released.
            imageBytesLength = frame.mRefBytes.get().length;

            width = frame.mWidth;
            height = frame.mHeight;

            index = frame.mIndex;
            timestamp = frame.mTimestamp;
        }

        public byte[] toBytes() {
            ByteBuffer buffer = ByteBuffer.allocate(24);

            buffer.putInt(imageBytesLength);

            buffer.putInt(width);
            buffer.putInt(height);

            buffer.putInt(index);

            buffer.putLong(timestamp);

            return buffer.array();
        }
    }
}
