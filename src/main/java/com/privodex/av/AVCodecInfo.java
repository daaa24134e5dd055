/*
 * Builds a catalog of the device's regular video codecs for AVC, HEVC and VP9, and answers
 * capability questions from it. The constructor first guesses the chip manufacturer from the first
 * vendor AVC codec whose name maps to a known value. It then fills mCodecMap with one Item per
 * codec and type through checkProfileSupported. isSupportRatio picks a hardware decoder and stores
 * it in mCurrentMaxItem, which isSupportFPS then reads, so the ratio check normally runs first.
 * The catalog can be serialized to JSON and saved as codecInfo.txt in the shared Documents folder.
 */
package com.privodex.av;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Range;

import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AVCodecInfo {

    /**
     * Shared by every instance and by MediaCodecUtil; REGULAR_CODECS limits the list to codecs for
     * ordinary buffer-to-buffer decoding or encoding.
     */
    private static final MediaCodecList staticRegularMediaCodecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

    /**
     * One codec's figures for one MIME type, filled in by checkProfileSupported. It is an inner
     * class, so it can only be created through an AVCodecInfo instance.
     */
    public class Item {
        public String codecName;
        
        /**
         * Raw platform capabilities, kept for the later size and frame-rate queries; transient
         * keeps Gson from serializing it.
         */
        public transient MediaCodecInfo.CodecCapabilities videoCodecCapabilities;
        
        public Profile[] profiles;
        
        /**
         * maxBitrate holds the upper end of this range.
         */
        public Range<Integer> bitrateRange;
        
        public int maxBitrate;
        public int maxInstance;
        public int maxWidth;
        public int maxHeight;
        
        /**
         * Upper frame-rate bounds the codec reports for 1920x1080 and 1280x720; each stays 0.0
         * when the codec rejects that size.
         */
        public double maxFps1080p;
        public double maxFps720p;
        
        public boolean isEncoder;
        public boolean isHardwareAccelerated;
        public boolean isVendor;

        /**
         * True only for a hardware decoder; isSupportRatio applies the same test inline.
         */
        public boolean isDecoderAndHardwareAccelerated() {
            return isHardwareAccelerated && !isEncoder;
        }

        public void logPerformance() {
            Log.logInfo(codecName + " = vendor:" + isVendor + ", hardware:" + isHardwareAccelerated + ", instance:" + maxInstance);
        }

        @Override
        public String toString() {
            return "Item{" +
                    "codecName='" + codecName + '\'' +
                    ", profiles=" + Arrays.toString(profiles) +
                    ", maxBitrate=" + maxBitrate +
                    ", maxInstance=" + maxInstance +
                    ", maxWidth=" + maxWidth +
                    ", maxHeight=" + maxHeight +
                    ", maxFps1080p=" + maxFps1080p +
                    ", maxFps720p=" + maxFps720p +
                    ", isEncoder=" + isEncoder +
                    ", isHardwareAccelerated=" + isHardwareAccelerated +
                    ", isVendor=" + isVendor +
                    '}';
        }
    }

    /**
     * One profile/level pair reported by a codec; the names are null for any value the AVC lookup
     * tables below do not list.
     */
    public class Profile {
        public String profileName;
        public int profile;
        
        public String levelName;
        public int level;

        @Override
        public String toString() {
            return "Profile{" +
                    "profileName='" + profileName + '\'' +
                    ", profile=" + profile +
                    ", levelName='" + levelName + '\'' +
                    ", level=" + level +
                    '}';
        }
    }
    
    /**
     * Keyed by the exact MIME strings passed to checkProfileSupported; only the three types loaded
     * by the constructor are present unless checkProfileSupported is called again.
     */
    public Map<String, List<Item>> mCodecMap;

    /**
     * Hardware decoder chosen by the last isSupportRatio call, or null when that call found none.
     */
    public Item mCurrentMaxItem = null;

    public AVCodec.Manufacture mManufacture;

    public AVCodecInfo() {
        
        mCodecMap = new HashMap<>();
        
        // get manufacture
        {
            // Stays UNKNOWN when no vendor AVC codec name is recognised by valueFrom.
            AVCodec.Manufacture manufacture = AVCodec.Manufacture.UNKNOWN;

            MediaCodecInfo[] codecInfo = staticRegularMediaCodecs.getCodecInfos();
            MediaCodecInfo info;

            for (MediaCodecInfo mediaCodecInfo : codecInfo) {

                info = mediaCodecInfo;

                String types[] = info.getSupportedTypes();

                for (int j = 0; j < types.length; j++) {
                    // Exact, case-sensitive match on the MIME string, and only vendor codecs are
                    // considered; the first one whose name maps to a known manufacturer ends both
                    // loops.
                    if ((types[j].compareTo("video/avc")) == 0 && MediaCodecUtil.isVendor(info)) {

                        manufacture = AVCodec.Manufacture.valueFrom(info.getName());
                    }

                    if (manufacture != AVCodec.Manufacture.UNKNOWN) {
                        break;
                    }
                }

                if (manufacture != AVCodec.Manufacture.UNKNOWN) {
                    break;
                }
            }

            mManufacture = manufacture;
        }
        
        // init
        checkProfileSupported("video/avc");
        // Each call adds one map entry, which is an empty list when the device has no codec for
        // that type.
        checkProfileSupported("video/hevc");
        checkProfileSupported("video/x-vnd.on2.vp9");
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect the catalog; an unknown
     * type gets a new empty list instead.
     */
    public List<Item> getCodecInfo(String mimeType) {
        if (mCodecMap.containsKey(mimeType)) {
            return mCodecMap.get(mimeType);
        }
        return new ArrayList<>();
    }

    /**
     * Case-insensitive search over every type. A codec that handles several types has one Item per
     * type, and since HashMap order is unspecified either may be returned; null when nothing
     * matches.
     */
    public Item getCodecItem(String codecName) {
        for (String mimeType : mCodecMap.keySet()) {
            for (Item item : mCodecMap.get(mimeType)) {
                if (item.codecName.equalsIgnoreCase(codecName)) {
                    return item;
                }
            }
        }
        return null;
    }

    public AVCodec.Manufacture getManufacture() {
        return mManufacture;
    }

    /**
     * A maxFps of 0 skips the frame-rate test, so the result then only reflects whether a decoder
     * was available and accepted the size.
     */
    public boolean isSupportFPS(String mimeType, int width, int height, int maxFps) {

        // The ratio check runs only when no decoder has been picked; a decoder picked earlier is
        // reused whatever mimeType is given.
        if (mCurrentMaxItem == null) {
            isSupportRatio(mimeType, width, height);
        }

        try {
            // Throws IllegalArgumentException for a size the decoder does not support, and
            // NullPointerException when no decoder was picked; both end in false below.
            Range<Double> range = (Range<Double>) mCurrentMaxItem.videoCodecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(width, height);

            Log.logInfo("isSupportFPS  video:" + maxFps + " codec:" + range.getLower().intValue() + "~" + range.getUpper().intValue());

            // Range.contains is inclusive, so 60 passes a 30~60 range.
            if (maxFps != 0 && !range.contains((double) maxFps)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the widest hardware decoder for mimeType supports height at the given
     * width. Any failure, including a type with no map entry or no qualifying decoder, is caught
     * and gives false.
     */
    public boolean isSupportRatio(String mimeType, int width, int height) {

        try {
            Item maxItem = null;
            // Starting at the requested width means a decoder is chosen only if its maxWidth is at
            // least width. Example: width 1920, decoders with maxWidth 4096 then 2048: the first
            // raises maxValue to 4096 and is picked, the second leaves 4096 and is skipped; with
            // only a 1280-wide decoder, nothing is picked.
            int maxValue = width;

            // pick the hardware decoder with the largest max width
            for (Item codecInfo : mCodecMap.get(mimeType)) {
                if (codecInfo.isEncoder == false && codecInfo.isHardwareAccelerated == true) {
                    maxValue = Math.max(codecInfo.maxWidth, maxValue);
                    // Equality after max also picks a later decoder that ties the current best, so
                    // the last of equally wide decoders wins.
                    if (codecInfo.maxWidth == maxValue) {

                        maxItem = codecInfo;
                    }
                }
            }

            // Written before the height test, so isSupportFPS sees this choice even when the
            // method returns false; null if nothing qualified.
            mCurrentMaxItem = maxItem;

            // getSupportedHeightsFor throws for an unsupported width, which the catch turns into
            // false.
            if (maxItem.videoCodecCapabilities.getVideoCapabilities().getSupportedHeightsFor(width).contains(height)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Width and height are maximized separately, so they may come from different encoders; the
     * result is 0x0 when the type has no encoder. mimeType must have a map entry or the loop
     * throws.
     */
    public AGSize findMaxSizeEncoder(String mimeType) {
        
        int maxWidth = 0;
        int maxHeight = 0;
        
        for (Item codecInfo : mCodecMap.get(mimeType)) {
            if (codecInfo.isEncoder) {
                maxWidth = Math.max(codecInfo.maxWidth, maxWidth);
                maxHeight = Math.max(codecInfo.maxHeight, maxHeight);
            }
        }
        
        return new AGSize(maxWidth, maxHeight);
    }
    
    public int findMaxBitrateEncoder(String mimeType) {
        return findMaxBitrateEncoder(mimeType, false);
    }
    
    /**
     * With isDecoder false only non-encoder entries count, with true only encoder entries; the
     * one-argument overload therefore takes the highest decoder bitrate. Returns 0 when no entry
     * qualifies; an unmapped type throws.
     */
    public int findMaxBitrateEncoder(String mimeType, boolean isDecoder) {

        int maxBitrate = 0;
        
        for (Item codecInfo : mCodecMap.get(mimeType)) {
            if ((!isDecoder && !codecInfo.isEncoder) || (isDecoder && codecInfo.isEncoder)) {
                maxBitrate = Math.max(codecInfo.maxBitrate, maxBitrate);
            }
        }

        return maxBitrate;
    }

    /**
     * Classifies codecs with the platform flags on API 29 and later and with name-prefix rules
     * before that.
     */
    public static class MediaCodecUtil {
        public static boolean isHardwareAccelerated(MediaCodecInfo info) {
            if (Util.SDK_INT >= 29) {
                return isHardwareAcceleratedV29(info);
            }

            // Treat any codec that is not software-only as hardware accelerated.
            return !isSoftwareOnly(info);
        }

        public static boolean isHardwareAcceleratedV29(MediaCodecInfo info) {
            return info.isHardwareAccelerated();
        }

        /**
         * Before API 29, names are lowercased and matched against known software prefixes.
         * Example: "OMX.google.h264.decoder" is software, "OMX.qcom.video.decoder.avc" is not, and
         * a name with neither an "omx." nor a "c2." prefix counts as software unless it starts
         * with "arc.".
         */
        public static boolean isSoftwareOnly(MediaCodecInfo info) {
            if (Util.SDK_INT >= 29) {
                return isSoftwareOnlyV29(info);
            }

            // Guess from the codec name.
            String codecName = info.getName();
            codecName = codecName == null ? "" : codecName;
            codecName = codecName.toLowerCase(Locale.US);
            if (codecName.startsWith("arc.")) { // App Runtime for Chrome (ARC) codecs
                return false;
            }
            return codecName.startsWith("omx.google.")
                    || codecName.startsWith("omx.ffmpeg.")
                    || (codecName.startsWith("omx.sec.") && codecName.contains(".sw."))
                    || codecName.equals("omx.qcom.video.decoder.hevcswvdec")
                    || codecName.startsWith("c2.android.")
                    || codecName.startsWith("c2.google.")
                    || (!codecName.startsWith("omx.") && !codecName.startsWith("c2."));
        }

        public static boolean isSoftwareOnlyV29(MediaCodecInfo info) {
            return info.isSoftwareOnly();
        }

        /**
         * Example before API 29: "OMX.qcom.video.decoder.avc" counts as vendor, while
         * "c2.android.avc.decoder" does not.
         */
        public static boolean isVendor(MediaCodecInfo info) {
            if (Util.SDK_INT >= 29) {
                return isVendorV29(info);
            }

            // Assume vendor unless the name marks a platform codec.
            String codecName = info.getName();
            codecName = codecName == null ? "" : codecName;
            codecName = codecName.toLowerCase(Locale.US);
            return !(codecName.startsWith("omx.google.")
                    || (codecName.startsWith("c2.android.")
                    || codecName.startsWith("c2.google.")));
        }

        public static boolean isVendorV29(MediaCodecInfo info) {
            return info.isVendor();
        }

        public static boolean hasEncoderSupported(String mimeType) {
            return checkMimeTypeSupported(true, mimeType);
        }

        public static boolean hasDecoderSupported(String mimeType) {
            return checkMimeTypeSupported(false, mimeType);
        }

        /**
         * Matches case-insensitively against every codec of the requested direction, unlike the
         * exact comparison in checkProfileSupported.
         */
        public static boolean checkMimeTypeSupported(boolean isEncoder, String mimeType) {
            MediaCodecInfo[] infos = staticRegularMediaCodecs.getCodecInfos();
            for (MediaCodecInfo mediaCodecInfo : infos) {
                if (isEncoder != mediaCodecInfo.isEncoder()) {
                    continue;
                }
                for (String typeName : mediaCodecInfo.getSupportedTypes()) {
                    if (typeName.equalsIgnoreCase(mimeType)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
    
    /**
     * Rebuilds the entry for type from scratch, replacing any earlier list; returns true even when
     * no codec matched.
     */
    public boolean checkProfileSupported(String type) {

        MediaCodecInfo info;

        List<Item> mediaCodecInfoList = new ArrayList<>();

        MediaCodecInfo[] codecInfo = staticRegularMediaCodecs.getCodecInfos();
        for (MediaCodecInfo mediaCodecInfo : codecInfo) {

            info = mediaCodecInfo;

            String types[] = info.getSupportedTypes();

            for (int j = 0; j < types.length; j++) {
                // compareTo is case-sensitive, so "VIDEO/AVC" would match nothing.
                if ((types[j].compareTo(type)) != 0) {
                    continue;
                }
                
                Item item = new Item();
                
                // detail info
                item.codecName = info.getName();
                item.isHardwareAccelerated = MediaCodecUtil.isHardwareAccelerated(info);
                item.isVendor = MediaCodecUtil.isVendor(info);
                item.isEncoder = info.isEncoder();

                MediaCodecInfo.CodecCapabilities codecCapabilities = info.getCapabilitiesForType(types[j]);

                item.videoCodecCapabilities = codecCapabilities;

                Range<Integer> range = codecCapabilities.getVideoCapabilities().getBitrateRange();

                item.maxBitrate = range.getUpper();
                item.bitrateRange = range;

                item.maxInstance = codecCapabilities.getMaxSupportedInstances();

                Range<Integer> rangeWidth = codecCapabilities.getVideoCapabilities().getSupportedWidths();
                Range<Integer> rangeHeight = codecCapabilities.getVideoCapabilities().getSupportedHeights();

                // Upper bounds of two independent ranges; the codec need not support both at once.
                item.maxWidth = rangeWidth.getUpper();
                item.maxHeight = rangeHeight.getUpper();

                try {
                    // Throws IllegalArgumentException when 1920x1080 is unsupported; the empty
                    // catch leaves maxFps1080p at 0.0.
                    Range<Double> range1 = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080);

                    item.maxFps1080p = range1.getUpper();
                } catch (Exception e) {
                }

                try {
                    Range<Double> range2 = codecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 720);

                    item.maxFps720p = range2.getUpper();
                } catch (Exception e) {
                }
    
                ArrayList<Profile> profiles = new ArrayList<>();
                
                // One Profile per reported pair, in platform order; duplicates are kept.
                for (MediaCodecInfo.CodecProfileLevel p1 : codecCapabilities.profileLevels ) {

                    Profile profile = new Profile();

                    profile.profile = p1.profile;
                    profile.level = p1.level;

                    // Names come from the AVC tables below whatever the codec type, so values
                    // without a case there give null.
                    profile.profileName = getProfileString(profile.profile);
                    profile.levelName = getLevelString(profile.level);

                    profiles.add(profile);
                }
                
                item.profiles = profiles.toArray(new Profile[profiles.size()]);
                
                mediaCodecInfoList.add(item);
            }
        }
        
        mCodecMap.put(type, mediaCodecInfoList);

        return true;
    }
    
    /**
     * Logs one line per Item through Item.logPerformance, in map iteration order.
     */
    public void logPerformance() {
        for (String mimeType : mCodecMap.keySet()) {
            for (Item item : mCodecMap.get(mimeType)) {
                item.logPerformance();
            }
        }
    }

    /**
     * Serializes this object by reflection, including the codec map and the picked decoder. Each
     * Item's raw capabilities object is left out.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
    
    /**
     * Works only on API 29 and later; lower versions do nothing. Each call inserts a new
     * MediaStore row named codecInfo.txt under Documents and writes the JSON bytes in the platform
     * default charset.
     */
    public void writeFile(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "codecInfo.txt");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS);
                // Inserting the row creates the file entry; openOutputStream then gives the stream
                // that fills it.
                Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), contentValues);
                OutputStream outputStream = context.getContentResolver().openOutputStream(uri);

                outputStream.write(toJson().getBytes());

                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 29 and later the JSON is written only if no codecInfo.txt is found under Documents,
     * so an existing file keeps its old content; below API 29 it is written straight to external
     * storage, replacing any earlier file.
     */
    public void export(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection = MediaStore.Files.getContentUri("external");
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            // MediaStore keeps relative paths with a trailing slash, so the selection must be
            // "Documents/".
            String[] selectionArgs = new String[]{Environment.DIRECTORY_DOCUMENTS + "/"}; //상대 경로 지정
            Cursor cursor = context.getContentResolver().query(collection, null, selection, selectionArgs, null);
            if (cursor.getCount() != 0) {
                Uri uri = null;
                // Stops at the first row with the exact display name; uri stays null when none
                // matches.
                while (cursor.moveToNext()) {
                    int colDisplayName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    String name = cursor.getString(colDisplayName);

                    //Files 폴더에 해당 파일명이 있는지 체크
                    if (name.equals("codecInfo.txt")) {
                        int id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);

                        uri = ContentUris.withAppendedId(collection, cursor.getLong(id));
                        break;
                    }
                }

                if (uri == null) {
                    writeFile(context); //파일 생성
                }

            } else {
                writeFile(context); //파일 생성
            }
        } else {
            // Path to Documents on primary external storage; mkdir creates only that last
            // directory.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOCUMENTS);
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                // false opens in overwrite mode, replacing any earlier file.
                FileOutputStream fos = new FileOutputStream(file + "/codecInfo.txt", false);
                BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(fos));
                bfw.write(toJson());
                bfw.flush();
                bfw.close();
                fos.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Maps an AVC profile constant to its name; any value without a case returns null.
     */
    public static String getProfileString(int CodecProfileLevel) {

        String value = null;

        switch(CodecProfileLevel) {
            case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                value = "AVCProfileBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                value = "AVCProfileMain";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
                value = "AVCProfileExtended";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                value = "AVCProfileHigh";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
                value = "AVCProfileHigh10";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
                value = "AVCProfileHigh422";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
                value = "AVCProfileHigh444";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedBaseline:
                value = "AVCProfileConstrainedBaseline";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCProfileConstrainedHigh:
                value = "AVCProfileConstrainedHigh";
                break;
        }

        return value;
    }

    /**
     * Maps an AVC level constant to its name; any value without a case returns null.
     */
    public static String getLevelString(int CodecProfileLevel) {

        String value = null;

        switch(CodecProfileLevel) {
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
                value = "AVCLevel1";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
                value = "AVCLevel1b";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
                value = "AVCLevel11";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
                value = "AVCLevel12";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
                value = "AVCLevel13";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                value = "AVCLevel2";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
                value = "AVCLevel21";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
                value = "AVCLevel22";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
                value = "AVCLevel3";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
                value = "AVCLevel31";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
                value = "AVCLevel32";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
                value = "AVCLevel4";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
                value = "AVCLevel41";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
                value = "AVCLevel42";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
                value = "AVCLevel5";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
                value = "AVCLevel51";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel52:
                value = "AVCLevel52";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel6:
                value = "AVCLevel6";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel61:
                value = "AVCLevel61";
                break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel62:
                value = "AVCLevel62";
                break;
        }

        return value;
    }
}
