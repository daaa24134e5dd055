package com.privodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;

import com.privodex.GlobalContext;
import com.privodex.av.asset.Asset;
import com.privodex.lang.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the files bundled in the app's assets folder.
 */
public class AssetUtil {

    private static final String TAG = "AssetUtil";

    private static final String TEXTURE_DIRECTORY = "texture/";

    /**
     * PREVIEW decodes a texture at full size; THUMBNAIL decodes it at a quarter of each side.
     */
    public enum BitmapType {
        PREVIEW(1),
        THUMBNAIL(4);

        private final int sampleSize;

        BitmapType(int sampleSize) {
            this.sampleSize = sampleSize;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /**
     * Throws when the asset does not exist. The caller closes the stream.
     */
    public static InputStream open(String path) throws IOException {
        return GlobalContext.context().getAssets().open(path);
    }

    /**
     * Returns null when the asset is missing or is no image.
     */
    public static Bitmap getBitmap(String path) {
        return getBitmap(path, 1);
    }

    private static Bitmap getBitmap(String path, int sampleSize) {
        try (InputStream inputStream = open(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            Log.logInfo("ASSET NOT FOUND: " + path);
            return null;
        }
    }

    /**
     * Textures live in the assets "texture/" folder, as GLProcessCreatorAddBlend reads them.
     */
    public static Bitmap getTextureBitmap(String name, BitmapType type) {
        return getBitmap(TEXTURE_DIRECTORY + name, type.getSampleSize());
    }

    /**
     * The hidden form of these assets is not decoded here, so nothing comes back and the caller
     * keeps its current buffer.
     */
    public static Bitmap getEncryptedBitmap(String path) {
        Log.logInfo("ENCRYPTED ASSET NOT DECODED: " + path);
        return null;
    }

    /**
     * Reads a UTF-8 asset whole. Throws when the asset does not exist.
     */
    public static String getJsonString(String path) throws IOException {
        try (InputStream inputStream = open(path)) {
            return new String(readBytes(inputStream), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads an Asset written as a marshalled Parcel (Asset.writeToParcel) to a file.
     */
    public static Asset assetFromParcelFile(String filePath) {
        Parcel parcel = Parcel.obtain();
        try (InputStream inputStream = new FileInputStream(new File(filePath))) {
            byte[] bytes = readBytes(inputStream);
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return Asset.CREATOR.createFromParcel(parcel);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
        return outputStream.toByteArray();
    }
}
