/*
 * Holds process-wide H.264 (AVC) codec state. register() reads codec capabilities, then on a
 * background thread measures how many instances of the primary decoder can run at once, sets a
 * performance level and builds a fixed pool of AVCodec decoders. poolCodec and pushCodec lend and
 * take back decoders: staticTotalCodecQueue holds every pooled instance, staticAvailableCodecQueue
 * the free ones and staticUsingCodecs the lent ones. Until that background task ends, the pool is
 * empty and staticStatus.level is null. destroy() releases the shared encoders and pooled decoders
 * so register() can run again.
 */
package com.privodex;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.AVCodec;
import com.privodex.av.AVCodecInfo;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.AssetMimeTypeLoader;
import com.privodex.av.engine.legacy.encoder.AVEncoderSync;
import com.privodex.lang.Log;
import com.privodex.support.picker.PickerFeature;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * 글로벌 코덱 (비디오/오디오)
 */
public class GlobalCodec {

    /**
     * Set to AVC by register(), and used for probing and for building the pool.
     */
    protected static String staticMimeType;

    /**
     * Null until register(); getCodecInfo, getCodecItem, containsCodecItem and getCodecManufacture
     * dereference it without a check, so they need register() first.
     */
    private static AVCodecInfo staticCodecInfo;

    /**
     * Stops a second register() from rebuilding the pool; destroy() clears it.
     */
    protected static boolean staticRegistered;
    /**
     * Whether the chosen primary decoder is software; every pooled decoder is created with this
     * flag.
     */
    protected static boolean staticSoftware;

    /**
     * Name and capabilities of the decoder that was probed; the software fallback in register()
     * replaces both.
     */
    protected static AVCodecInfo.Item staticPrimaryItem;
    protected static String staticPrimaryName;

    /**
     * Read once in register() from the codec info for the primary MIME type.
     */
    protected static AGSize staticMaxEncoderSize;
    protected static int staticMaxBitrate;

    /**
     * Null before register(); its level is filled in only at the end of the background test.
     */
    protected static Status staticStatus;

    /**
     * Result of the decoder test: a performance level plus the number of decoder instances the
     * pool may hold.
     */
    public static class Status {

        public enum Level {

            /**
             * The numbers let levels be ranked through asValue(); NONE at -1 ranks below LOW.
             */
            HIGH(3), MEDIUM(2), LOW(1), NONE(-1);
            int value;

            Level(int number) {
                value = number;
            }

            public int asValue() {
                return value;
            }

            public boolean isLow() {
                return this == LOW;
            }
        }

        /**
         * Only the count is set here; level stays null until set() or the background test assigns
         * it.
         */
        public Status(int actualLimitInstanceCount) {
            this.actualMaxInstanceCount = actualLimitInstanceCount;
        }

        public Level level;
        public int actualMaxInstanceCount;

        public void set(Level level, int instanceCount) {
            this.level = level;
            this.actualMaxInstanceCount = instanceCount;
        }

        /**
         * A count below the limit of 4, or a level not yet set, answers true. Otherwise the level
         * is compared.
         */
        public boolean isThumbnailDecoderBasedSoftwareCodec() {
            // Example: count 4 with MEDIUM (2) gives false; count 3 gives true; LOW (1) with count
            // 4 gives true because 1 < 2.
            if (actualMaxInstanceCount < defaultActualLimitInstanceCount() || this.level == null) {
                return true;
            } else if (this.level.asValue() < Level.MEDIUM.asValue()) {
                return true;
            }
            return false;
        }
    }
    ;

    /**
     * Every decoder the pool created; pushCodec checks membership here so that only pool decoders
     * go back into the free queue.
     */
    protected static final ConcurrentLinkedDeque<AVCodec> staticTotalCodecQueue = new ConcurrentLinkedDeque<>();
    /**
     * Free decoders, handed out from the head by poolCodec and returned to the tail by pushCodec.
     */
    protected static final ConcurrentLinkedDeque<AVCodec> staticAvailableCodecQueue = new ConcurrentLinkedDeque<>();
    /**
     * Decoders currently lent out, listed by logUsingList when the pool is empty.
     */
    protected static ArrayList<AVCodec> staticUsingCodecs = new ArrayList<>();

    // DEFAULT 타입
    //
    public static String defaultPrimaryMimeType() {
        return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    /**
     * Number of decoders the probe tries to start at once.
     */
    private static int defaultActualLoadInstanceCount() {
        return 5;
    }

    /**
     * Highest pool size, and the minimum count a probe needs before its level is kept.
     */
    private static int defaultActualLimitInstanceCount() {
        return 4;
    }

    /**
     * HIGH and MEDIUM give 200; LOW, NONE or a level not yet set give 100. staticStatus must
     * exist, so register() has to run first.
     */
    public static int getThumbnailLimitLength() {
        if (GlobalCodec.staticStatus.level == Status.Level.HIGH) {
            return 200;
        }
        if (GlobalCodec.staticStatus.level == Status.Level.MEDIUM) {
            return 200;
        }
        return 100;
    }


    // REGISTER / CLEAN / DESTROY
    //
    public static void register() {
        Log.logInfo("REGISTER GLOBAL CODEC");

        if (staticRegistered == false) {
            staticRegistered = true;

            // With a count of 4 and a null level, isThumbnailDecoderBasedSoftwareCodec answers
            // true until the test finishes.
            staticStatus = new Status(defaultActualLimitInstanceCount());

            staticMimeType = defaultPrimaryMimeType();

            // INFO
            staticCodecInfo = new AVCodecInfo();
            staticMaxEncoderSize = staticCodecInfo.findMaxSizeEncoder(staticMimeType);
            staticMaxBitrate = staticCodecInfo.findMaxBitrateEncoder(staticMimeType);

            // On MediaTek or HiSilicon chips, AVC decoding is registered to the platform software
            // decoder, preferring the c2 name over the OMX name when both are listed.
            AVCodec.Manufacture manufacture = getCodecManufacture();
            if (manufacture == AVCodec.Manufacture.MEDIATEK || manufacture == AVCodec.Manufacture.HISILICON) {
                if (containsCodecItem("c2.android.avc.decoder")) {
                    AssetMimeTypeLoader.registerCodecName(MediaFormat.MIMETYPE_VIDEO_AVC, "c2.android.avc.decoder");
                } else if (containsCodecItem("OMX.google.h264.decoder")) {
                    AssetMimeTypeLoader.registerCodecName(MediaFormat.MIMETYPE_VIDEO_AVC, "OMX.google.h264.decoder");
                }
            }

            // Probing runs on a background thread, so register() returns before the pool or the
            // level exist.
            GlobalThread.runAsync(() -> {
                //
                // 디코더 성능을 테스트하여 테스트 결과값에 따라 등급 설정
                //

                // 테스트전, 기본 디코더 만들어 놓기
                //
                AVCodec avcodec = new AVCodec(staticMimeType, false);
                staticSoftware = avcodec.isSoftware();
                staticPrimaryName = avcodec.getName();
                staticPrimaryItem = staticCodecInfo.getCodecItem(staticPrimaryName);
                avcodec.releaseCodec();

                MediaFormat format;
                int maxInstanceCount = 0;

                Status.Level level = Status.Level.NONE;

                Log.logInfo("-- SELECT CODEC --");

                //
                // 기기 HW 퍼포먼스 테스팅
                //

                // HDWORD SW 스펙 성능 체크
                if (staticPrimaryItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(7680, 4320, defaultActualLimitInstanceCount() * 15.0)) {
                    level = Status.Level.HIGH;
                    Log.logInfo("HIGH BASE 8192x4320 @ 60fps");
                } else if (staticPrimaryItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(1920, 1080, defaultActualLimitInstanceCount() * 30.0)) {
                    level = Status.Level.MEDIUM;
                    Log.logInfo("MEDIUM BASE 1920x1080 @ 120fps");
                } else if (staticPrimaryItem.videoCodecCapabilities.getVideoCapabilities().areSizeAndRateSupported(1280, 720, defaultActualLimitInstanceCount() * 30.0)) {
                    level = Status.Level.LOW;
                    Log.logInfo("LOW BASE 1280x720 @ 120fps");
                } else {
                    Log.logInfo("LOW BASE SOFTWARE");
                }

                //
                // 기기 EXACTLY 퍼포먼스 테스팅
                //
                if (level != Status.Level.NONE) {
                    maxInstanceCount = 0;

                    if (level.asValue() >= Status.Level.MEDIUM.asValue()) {
                        format = createVideoFormat(staticPrimaryItem, staticMimeType, new AGSize(2520, 1080), staticPrimaryItem.videoCodecCapabilities);
                        maxInstanceCount = getActualMaxInstanceCount(false, staticPrimaryName, staticMimeType, staticPrimaryItem.videoCodecCapabilities, defaultActualLoadInstanceCount(), format);
                    }

                    if (maxInstanceCount < defaultActualLimitInstanceCount()) {
                        format = createVideoFormat(staticPrimaryItem, staticMimeType, new AGSize(1680, 720), staticPrimaryItem.videoCodecCapabilities);
                        maxInstanceCount = getActualMaxInstanceCount(false, staticPrimaryName, staticMimeType, staticPrimaryItem.videoCodecCapabilities, defaultActualLoadInstanceCount(), format);
                        level = Status.Level.LOW;

                        if (maxInstanceCount >= defaultActualLimitInstanceCount()) {
                            Log.logInfo("ACTUAL LOW INSTANCE COUNT:" + maxInstanceCount);
                        } else {
                            level = Status.Level.NONE;
                            maxInstanceCount = 0;
                        }
                    } else {
                        Log.logInfo("ACTUAL MEDIUM INSTANCE COUNT :" + maxInstanceCount);
                    }
                }

                //
                // DEFAULT 소프트웨어 디코더 테스팅 (테스트를 실패했을 경우만)
                //
                if (level == Status.Level.NONE) {
                    avcodec = new AVCodec(staticMimeType, true);
                    staticSoftware = avcodec.isSoftware();
                    staticPrimaryName = avcodec.getName();
                    staticPrimaryItem = staticCodecInfo.getCodecItem(staticPrimaryName);

                    level = Status.Level.LOW;
                    format = createVideoFormat(staticPrimaryItem, staticMimeType, new AGSize(1680, 720), staticPrimaryItem.videoCodecCapabilities);
                    maxInstanceCount = getActualMaxInstanceCount(false, staticPrimaryName, staticMimeType, staticPrimaryItem.videoCodecCapabilities, defaultActualLoadInstanceCount(), format);
                    Log.logInfo("ACTUAL SOFTWARE INSTANCE COUNT:" + maxInstanceCount);
                    avcodec.releaseCodec();
                }

                // The pool never exceeds the limit: 5 started decoders give a pool of 4.
                if (maxInstanceCount > defaultActualLimitInstanceCount()) {
                    staticStatus.actualMaxInstanceCount = defaultActualLimitInstanceCount();
                } else {
                    staticStatus.actualMaxInstanceCount = maxInstanceCount;
                }

                //
                // 코덱 풀 생성
                //
                for (int i = 0; i < staticStatus.actualMaxInstanceCount; i++) {
                    AVCodec codec = new AVCodec(staticMimeType, staticSoftware);
                    staticTotalCodecQueue.add(codec);
                }

                Log.logInfo("-- RESULT CODEC --");
                Log.logInfo("NAME:" + staticPrimaryName);
                Log.logInfo("INFO:" + staticMimeType + " " + staticSoftware);
                Log.logInfo("LEVEL:" + level);
                Log.logInfo("RESULT MAX:" + maxInstanceCount + "/" + defaultActualLoadInstanceCount() + " | LIMIT:" + staticStatus.actualMaxInstanceCount + "/" + defaultActualLimitInstanceCount());

                // The level is published before the free queue is filled, so decoders become
                // lendable only after all of them were created.
                staticStatus.level = level;

                staticAvailableCodecQueue.addAll(staticTotalCodecQueue);

            }, GlobalThread.Type.BACK);

        } else {
            Log.logInfo("ALREADY REGISTERED!");
        }
    }

    /**
     * False while the level is still null; needs staticStatus, so register() must have run.
     */
    public static boolean isLowLevelDevice() {
        return staticStatus.level == Status.Level.LOW;
    }

    /**
     * Null until register() has read the codec info.
     */
    public static AGSize getMaxEncoderSize() {
        return staticMaxEncoderSize;
    }

    /**
     * A decoder outside the pool for thumbnails, in software when the test found the hardware
     * decoders too few or too slow (Status.isThumbnailDecoderBasedSoftwareCodec). Before
     * register() it is the default decoder.
     */
    public static AVCodec createThumbnailDecoder(String mimeType) {
        // The null check lets thumbnails be decoded before register(); the default decoder is then
        // used.
        boolean software = (staticStatus != null) && staticStatus.isThumbnailDecoderBasedSoftwareCodec();
        return new AVCodec(mimeType, software);
    }

    public static void clean() {

    }

    /**
     * Releases the encoders given through the setters, then resets and releases each pooled
     * decoder. Each step has its own try so that one failure does not skip the rest. staticStatus
     * and the codec info are kept.
     */
    public static void destroy() {
        Log.logInfo("DESTROY GLOBAL CODEC");

        // ENCODER 해제
        //
        if (GlobalCodec.staticVideoEncoder != null) {
            try {
                GlobalCodec.staticVideoEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GlobalCodec.staticVideoEncoder = null;
        }
        if (GlobalCodec.staticAudioEncoder != null) {
            try {
                GlobalCodec.staticAudioEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            GlobalCodec.staticAudioEncoder = null;
        }

        // 디코더 해제
        //
        for (AVCodec codec : staticTotalCodecQueue) {
            try {
                codec.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                codec.releaseCodec();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        staticTotalCodecQueue.clear();
        staticAvailableCodecQueue.clear();
        staticUsingCodecs.clear();

        staticRegistered = false;
    }


    // INFO
    //
    public static AVCodecInfo getCodecInfo() {
        return staticCodecInfo;
    }

    public static List<AVCodecInfo.Item> getCodecInfo(String mimeType) {
        return staticCodecInfo.getCodecInfo(mimeType);
    }

    public static AVCodecInfo.Item getCodecItem(String name) {
        return staticCodecInfo.getCodecItem(name);
    }

    public static AVCodec.Manufacture getCodecManufacture() {
        return staticCodecInfo.getManufacture();
    }

    public static boolean containsCodecItem(String name) {
        return staticCodecInfo.getCodecItem(name) != null;
    }


    // DECODER POOLS
    //
    public static void logUsingList() {
        String str = "GLOBAL CODEC USING > ";
        for (AVCodec codec : staticUsingCodecs) {
            str = str + codec.getId() + ", ";
        }
        Log.logInfo(str);
    }

    /**
     * Takes the oldest free decoder and records it as lent; number is used only in logs. Returns
     * null when the pool is empty, which includes the time before the background test ends. A lent
     * decoder goes back through pushCodec.
     */
    public static AVCodec poolCodec(int number) {
        AVCodec codec;

        if (staticAvailableCodecQueue.size() > 0) {
            codec = staticAvailableCodecQueue.pollFirst();
            staticUsingCodecs.add(codec);

            codec.logUnique("POOL");
            Log.logInfo("CODEC #" + number + " POOL AVAILABLE:" + staticAvailableCodecQueue.size());

        } else {
            codec = null;
            Log.logInfo("CODEC #" + number + " POOL ERROR");
            logUsingList();
        }

        return codec;
    }

    public static int getPoolSize() {
        return GlobalCodec.staticAvailableCodecQueue.size();
    }

    /**
     * A decoder that the pool did not create is only logged and never enters the free queue;
     * pooled decoders return to the tail, so lending is first in, first out.
     */
    public static void pushCodec(AVCodec codec, int number) {
        if (codec != null) {

            codec.logUnique("PUSH");

            if (staticTotalCodecQueue.contains(codec)) {
                staticUsingCodecs.remove(codec);
                staticAvailableCodecQueue.addLast(codec);

                Log.logInfo("CODEC #" + number + " PUSH AVAILABLE:" + staticAvailableCodecQueue.size());
            } else {
                Log.logInfo("CODEC #" + number + " PUSH NOT CONTAINED");
            }
        } else {
            Log.logInfo("CODEC #" + number + " PUSH ERROR");
        }
    }


    // DECODER METHOD
    //
    private static String getPrimarySoftwareDecoderName(List<MediaCodecInfo> decoderInfos) {
        // get software not vendor
        for (MediaCodecInfo info : decoderInfos) {
            if (info.softwareOnly == true && info.vendor == false) {
                return info.name;
            }
        }
        // get software vendor
        for (MediaCodecInfo info : decoderInfos) {
            if (info.softwareOnly == true && info.vendor == true) {
                return info.name;
            }
        }
        // none
        return null;
    }

    /**
     * In software mode the decoder list comes from ExoPlayer's MediaCodecUtil with secure and
     * tunneling decoders not required. If that query fails, no software decoder is found or
     * creating it throws IOException, the platform default decoder for the type is created, and
     * that call's IOException reaches the caller.
     */
    public static MediaCodec createDecoderByType(String mimeType, boolean software) throws IOException {
        String codecName = null;

        if (software == true) {
            try {
                List<MediaCodecInfo> list = MediaCodecUtil.getDecoderInfos(mimeType, false, false);
                codecName = getPrimarySoftwareDecoderName(list);
            } catch (MediaCodecUtil.DecoderQueryException e) {
                e.printStackTrace();
            }

            if (codecName != null) {
                try {
                    return MediaCodec.createByCodecName(codecName);
                } catch (IOException e) {
                    // 실패하면 기본 디코더 사용
                }
            }

        }

        return MediaCodec.createDecoderByType(mimeType);
    }


    ////////////////////////////////////////////////////////////////////////////
    // VIDEO / AUDIO ENCODER
    ////////////////////////////////////////////////////////////////////////////

    /// 1 VIDEO ENCODER
    ///
    protected static MediaCodec staticVideoEncoder;

    public static MediaCodec getVideoEncoder() {
        return staticVideoEncoder;
    }
    public static void setVideoEncoder(MediaCodec videoEncoder) {
        staticVideoEncoder = videoEncoder;
    }

    /// 2 AUDIO ENCODER
    ///
    protected static MediaCodec staticAudioEncoder;

    public static MediaCodec getAudioEncoder() {
        return staticAudioEncoder;
    }
    public static void setAudioEncoder(MediaCodec audioEncoder) {
        staticAudioEncoder = audioEncoder;
    }


    // AUDIO METHOD
    //
    public static int getAudioChannelCount() {
        return 2;
    }

    public static int getAudioSampleRate() {
        return 44100;
    }

    public static int getAudioSampleSize() {
        return 1024;
    }

    public static int getAudioLatencyTimeUs() {
        return 0;
    }

    /**
     * 1024 samples × 2 = 2048 per channel; with 2 channels getAudioDataLength(2) gives 4096.
     */
    public static int getAudioDataLength() {
        return getAudioSampleSize() * 2;
    }

    public static int getAudioDataLength(int numberOfChannel) {
        return getAudioDataLength() * numberOfChannel;
    }

    /**
     * Images, and all assets when the picker ignores unsupported ones, pass. Other assets pass
     * only as AVC video whose pixel count fits the encoder's largest size and whose ratio and
     * frame rate the codec info accepts.
     */
    public static boolean isSupportAssetSize(Asset asset) {
        if (PickerFeature.isIgnoringUnsupported()) {
            return true;
        }

        // 이미지 리턴
        //
        if (asset.type == Asset.Type.IMAGE) {
            return true;
        }

        // 해상도 이상 불가
        //
        int w = asset.width;
        int h = asset.height;
        // getFrameRate() is called when the field is 0 and its return value is ignored; the
        // frame-rate check below reads asset.frameRate.
        if (asset.frameRate == 0) {
            asset.getFrameRate();
        }
        if (asset.getMimeType().equals(MediaFormat.MIMETYPE_VIDEO_AVC) == false) {
            return false;
        }

        AGSize maxEncoderSize = GlobalCodec.getCodecInfo().findMaxSizeEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
        // The areas are compared, not each side: 3840x2160 (8,294,400) fails against 1920x1080
        // (2,073,600), while 1080x1920 passes here and is left to the ratio check.
        if (maxEncoderSize.width * maxEncoderSize.height < w * h) {
            return false;
        }

        // 비율 지원 여부
        //
        if (GlobalCodec.getCodecInfo().isSupportRatio(MediaFormat.MIMETYPE_VIDEO_AVC, w, h) == false) {
            Log.logInfo("IS NOT SUPPORTED, RATIO");
            return false;
        }

        // FPS 지원 여부
        //
        if (GlobalCodec.getCodecInfo().isSupportFPS(MediaFormat.MIMETYPE_VIDEO_AVC, w, h, asset.frameRate) == false) {
            Log.logInfo("IS NOT SUPPORTED, RATIO");
            return false;
        }

        return true;
    }


    ////////////////////////////////////////////////////////////////////////////
    // JUST A TEST
    ////////////////////////////////////////////////////////////////////////////

    private static int getActualMaxInstanceCount(boolean encoder, String codecName, String mimeType, android.media.MediaCodecInfo.CodecCapabilities caps, int exactCount, MediaFormat format) {
        // DEFAULT
        MediaCodec mc = null;

        Log.logInfo(": ACTUAL CODEC TEST START " + format + " MAX:" + exactCount);

        Vector<MediaCodec> vClearCodec = new Vector<>();
        int result = 0;

        for (int i = 0; i < exactCount; i++) {
            try {
                Log.logInfo("ACTUAL CODEC TEST CREATE " + codecName + " #" + i);
                mc = MediaCodec.createByCodecName(codecName);
                // With encoder false no flag is passed, so the codec is configured as a decoder.
                mc.configure(format, null, null, (encoder == true ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0));
                mc.start();
                vClearCodec.add(mc);
                // 성공한 코덱은 마지막에 해제
                mc = null;
            } catch (IllegalArgumentException e) {
                Log.logInfo("ACTUAL CODEC TEST IllegalArgumentException " + e.getMessage());
            } catch (IOException e) {
                Log.logInfo("ACTUAL CODEC TEST IOException " + e.getMessage());
            } catch (MediaCodec.CodecException e) {
                if (e.getErrorCode() == MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE) {
                    Log.logInfo("ACTUAL CODEC TEST MediaCodec.CodecException with ERROR_INSUFFICIENT_RESOURCE.");
                    break;
                }
                Log.logInfo("ACTUAL CODEC TEST MediaCodec.CodecException " + e.getDiagnosticInfo());
            } finally {
                if (mc != null) {
                    mc.release();
                    mc = null;
                }
            }
        }

        result = vClearCodec.size();

        for (int i = 0; i < vClearCodec.size(); i++) {
            Log.logInfo("ACTUAL CODEC TEST RELEASE #" + i);
            vClearCodec.get(i).release();
        }
        vClearCodec.clear();

        Log.logInfo("ACTUAL CODEC COUNT => " + result);

        return result;
    }


    /**
     * Builds the probe format: the given size, the codec's top bitrate, profile and level from
     * AVEncoderSync, the first listed color format, 30 fps and a key frame each second.
     * colorFormats must not be empty.
     */
    private static MediaFormat createVideoFormat(AVCodecInfo.Item item, String mimeType, AGSize size, android.media.MediaCodecInfo.CodecCapabilities codecCapabilities) {
        android.media.MediaCodecInfo.VideoCapabilities capabilities = codecCapabilities.getVideoCapabilities();

        int w = size.width;
        int h = size.height;

        int maxBitrate = capabilities.getBitrateRange().getUpper();

        MediaFormat format = MediaFormat.createVideoFormat(mimeType, w, h);
        int profile = AVEncoderSync.getProfile(item);
        format.setInteger(MediaFormat.KEY_PROFILE, profile);
        format.setInteger(MediaFormat.KEY_LEVEL, AVEncoderSync.getProfileLevel(item, profile));
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, codecCapabilities.colorFormats[0]);
        format.setInteger(MediaFormat.KEY_BIT_RATE, maxBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        return format;
    }



    /**
     * For video: the largest width, the largest height for that width, the top bitrate and the top
     * frame rate at that size, at least 1. For audio: mono, the lower bound of the first
     * sample-rate range and the lowest bitrate.
     */
    private static MediaFormat createMaxFormat(String mimeType, android.media.MediaCodecInfo.CodecCapabilities codecCapabilities) {
        MediaFormat format = null;

        if (codecCapabilities.getVideoCapabilities() != null) {
            android.media.MediaCodecInfo.VideoCapabilities capabilities = codecCapabilities.getVideoCapabilities();

            int w = capabilities.getSupportedWidths().getUpper();
            int h = capabilities.getSupportedHeightsFor(w).getUpper();
            int maxBitrate = capabilities.getBitrateRange().getUpper();
            int maxFPS = Math.max(capabilities.getSupportedFrameRatesFor(w, h).getUpper().intValue(), 1);

            format = MediaFormat.createVideoFormat(mimeType, w, h);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, codecCapabilities.colorFormats[0]);
            format.setInteger(MediaFormat.KEY_BIT_RATE, maxBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, maxFPS);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        } else {
            android.media.MediaCodecInfo.AudioCapabilities capabilities = codecCapabilities.getAudioCapabilities();

            int minSampleRate = capabilities.getSupportedSampleRateRanges()[0].getLower();
            int minBitrate = capabilities.getBitrateRange().getLower();

            format = MediaFormat.createAudioFormat(mimeType, minSampleRate, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, minBitrate);
        }

        return format;
    }
}
