/*
 * Collects static media defaults and helpers: a timeline that maps times to integer indexes at 30
 * steps per 1,000,000 units, the default seek mode, MediaStore values for saving a video, and two
 * device or codec checks. Status and Accuracy are small enums holding state and precision flags.
 */
package com.privodex.av;

import android.content.ContentValues;
import android.location.Location;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.privodex.GlobalCodec;
import com.privodex.GlobalFeature;
import com.privodex.lang.time.Time;

public class AVFeature {

    public static long defaultStandardValue() {
        return 1000000L;
    }

    public static long defaultFineAccuracyValue() {
        return 16666L;
    }

    public static double defaultStandardLength() {
        return 1080d;
    }

    public static double defaultIndexCount() {
        return 30d;
    }

    public static Accuracy defaultAccuracy() {
        return Accuracy.FINE;
    }

    public static final long MIN_FRAME = 28_000L;

    // static feature

    public static double defaultDivisorValue() {
        // 1,000,000 / 30 ≈ 33,333.33 per index.
        return (double) AVFeature.defaultStandardValue() / AVFeature.defaultIndexCount();
    }

    public static int getTimeIndex(Time time) {
        // The cast truncates, so any time falling inside one step maps to that step's index.
        return (int) time.divideBy(defaultDivisorValue());
    }

    public static Time getTime(int index) {
        // Truncates too: index 3 gives (long) 99,999.99… = 99,999.
        return Time.valueOf((long) (index * AVFeature.defaultDivisorValue()));
    }

    public static Time getImageClipMaximumDuration() {
        return new Time(10d);
    }

    public static int defaultSeekMode() {
        // defaultAccuracy() returns FINE, so this yields SEEK_TO_PREVIOUS_SYNC.
        return defaultAccuracy() == Accuracy.FINE ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_CLOSEST_SYNC;
    }

    public static ContentValues getVideoValues(
            String title, String fileName, String mimeType, String dirPath, Location newLocation) {

        ContentValues values = new ContentValues();
        // Drops only the last extension: "a.b.mp4" becomes "a.b"; a title with no dot is kept
        // whole.
        int dot = title.lastIndexOf(".");
        if (dot != -1) {
            title = title.substring(0, dot);
        }
        long dateInMillis = System.currentTimeMillis();

        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN below stays in
        // milliseconds.
        values.put(MediaStore.Video.Media.DATE_ADDED, dateInMillis / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, dateInMillis / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateInMillis);

        if (newLocation != null) {
            values.put(MediaStore.Video.Media.LATITUDE, newLocation.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, newLocation.getLongitude());
        }

        // From Android Q the row is placed under Movies/dirPath; earlier versions store the file
        // path in DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + dirPath);
        } else {
            values.put(MediaStore.Video.Media.DATA, fileName);
        }

        return values;
    }


    // enum define

    public enum Status {
        DEFAULT,
        LOADING,
        COMPLETED,
        FAILED,
        CANCELLED;

        /**
         * Values do not follow declaration order; DEFAULT falls through to -1.
         */
        public int asValue() {
            switch (this) {
                case LOADING:
                    return 0;
                case COMPLETED:
                    return 1;
                case CANCELLED:
                    return 2;
                case FAILED:
                    return 3;
            }
            return -1;
        }

        public boolean isEnded() {
            // True for COMPLETED, CANCELLED and FAILED; false for DEFAULT and LOADING.
            return asValue() >= 1;
        }
    }

    public enum Accuracy {
        MEDIUM,
        FINE;

        public boolean isFine() {
            return this == FINE;
        }
    }

    public static class Codec {

        /**
         * True for an Exynos C2 codec type or for one specific device model, compared in lowercase
         * as written; a null codec gives false.
         */
        public static boolean isWrongInputBuffer(AVCodec codec) {
            if (codec != null) {
                if (codec.getType() == AVCodec.Type.C2_EXYNOS
                        || GlobalFeature.getSystemModelName().equals("sm-g998n")) {
                    return true;
                }
            }
            return false;
        }

        public static boolean isWrongBitrate(MediaCodec codec) {

            if (codec != null) {
                try {
                    // Reads the level of the codec's first listed profile and flags it when it is
                    // at least 2^17 = 131,072.
                    double level = GlobalCodec.getCodecItem(codec.getName()).profiles[0].level;
                    double levelValue = Math.pow(2, 17);
                    return (level >= levelValue);
                } catch (MediaCodec.CodecException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    }
}
