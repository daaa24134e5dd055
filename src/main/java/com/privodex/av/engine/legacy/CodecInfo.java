/*
 * Lists the device's regular codecs that handle "video/avc" and records each one's limits and
 * profile/level pairs. MediaCodecList supplies the codecs. The constructor runs that scan, so
 * codecs is filled before any other method. Two helpers take the largest size and bitrate over the
 * encoders, and toJson serializes the result with Gson. The raw capabilities object is transient,
 * so it stays out of the JSON.
 */
package com.privodex.av.engine.legacy;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import com.google.gson.GsonBuilder;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class CodecInfo {
    public Codec[] codecs;

    /**
     * profileName and levelName are null for values the lookup tables do not list.
     */
    public class Profile {
        public int    profile;
        public int    level;
        public String profileName;
        public String levelName;
    }

    public class Codec {
        public String                              codecName;
        public Profile[]                           profiles;
        public int                                 maxHeight;
        public int                                 maxWidth;
        public int                                 maxInstance;
        public int                                 maxBitrate;
        public double                              maxFps1080p;
        public double                              maxFps720p;
        public boolean                             isEncoder;
        /**
         * Kept for direct use but left out of toJson because it is transient.
         */
        public transient MediaCodecInfo.CodecCapabilities videoCodecCapabilities;
    }

    public CodecInfo() {
        checkProfileSupported("video/avc");
    }

    /**
     * Width and height are maximised separately, so they can come from different encoders. For
     * example, encoders of 4096x2304 and 2160x4096 give 4096x4096. With no encoders the result is
     * 0x0.
     */
    public AGSize findMaxSizeEncoder() {
        int maxWidth = 0;
        int maxHeight = 0;
        for (Codec codec : this.codecs) {
            if (codec.isEncoder) {
                maxWidth = Math.max(codec.maxWidth, maxWidth);
                maxHeight = Math.max(codec.maxHeight, maxHeight);
            }
        }

        return new AGSize(maxWidth, maxHeight);
    }

    /**
     * Returns 0 when no encoder is listed.
     */
    public int findMaxBitrateEncoder() {
        int maxBitrate = 0;
        for (Codec codec : this.codecs) {
            if (codec.isEncoder) {
                maxBitrate = Math.max(codec.maxBitrate, maxBitrate);
            }
        }

        return maxBitrate;
    }

    public String toJson(){
        return new GsonBuilder().create().toJson(this);
    }

    /**
     * Each call replaces codecs with a new array and always returns true. Types must match the
     * MIME string exactly, because compareTo is case-sensitive.
     */
    public boolean checkProfileSupported(String codecMime)
    {
        ArrayList<Codec> tempCodecs = new ArrayList<>();

        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();

        for (MediaCodecInfo codecInfo : codecInfos) {
            String[] types = codecInfo.getSupportedTypes();

            for (int j = 0; j < types.length; j++) {
                if (types[j].compareTo(codecMime) == 0) {
                    //use codecInfo

                    Codec tempCodec = new Codec();

                    tempCodec.codecName = codecInfo.getName();
                    tempCodec.isEncoder = codecInfo.isEncoder();

                    MediaCodecInfo.CodecCapabilities videoCodecCapabilities = codecInfo.getCapabilitiesForType(types[j]);
                    tempCodec.videoCodecCapabilities = videoCodecCapabilities;
                    // Maximums are the upper bounds of the capability ranges reported for this
                    // type.
                    tempCodec.maxBitrate = videoCodecCapabilities.getVideoCapabilities().getBitrateRange().getUpper();
                    tempCodec.maxInstance = videoCodecCapabilities.getMaxSupportedInstances();

                    Range<Integer> rangeWidth = videoCodecCapabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> rangeHeight = videoCodecCapabilities.getVideoCapabilities().getSupportedHeights();

                    tempCodec.maxWidth  = rangeWidth.getUpper();
                    tempCodec.maxHeight = rangeHeight.getUpper();

                    // getSupportedFrameRatesFor throws for a size the codec cannot handle. The
                    // exception is swallowed, so the fps field stays 0.
                    try {
                        tempCodec.maxFps1080p = videoCodecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1920, 1080).getUpper();
                    } catch (Exception e) {
                    }
                    try {
                        tempCodec.maxFps720p = videoCodecCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 720).getUpper();
                    } catch (Exception e) {
                    }

                    ArrayList<Profile> tempProfiles = new ArrayList<>();
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = videoCodecCapabilities.profileLevels;
                    for(int pIndex = 0; pIndex < profileLevels.length; ++pIndex)
                    {

                        Profile tempProfile = new Profile();

                        tempProfile.profile = profileLevels[pIndex].profile;
                        tempProfile.level   = profileLevels[pIndex].level;
                        tempProfile.profileName = getProfileString(tempProfile.profile);
                        tempProfile.levelName = getLevelString(tempProfile.level);

                            tempProfiles.add(tempProfile);
                    }
                    // One Profile is kept for every reported profile/level pair, duplicates
                    // included.
                    tempCodec.profiles = tempProfiles.toArray(new Profile[tempProfiles.size()]);

                    tempCodecs.add(tempCodec);
                }
            }
        }

        this.codecs = tempCodecs.toArray(new Codec[tempCodecs.size()]);

        return true;
    }

    /**
     * Maps AVC profile constants to their names; any other value gives null.
     */
    public static String getProfileString(int profile)
    {
        switch(profile)
        {
            case 0x01:  return "AVCProfileBaseline";
            case 0x02:  return "AVCProfileMain";
            case 0x04:  return "AVCProfileExtended";
            case 0x08:  return "AVCProfileHigh";
            case 0x10:  return "AVCProfileHigh10";
            case 0x20:  return "AVCProfileHigh422";
            case 0x40:  return "AVCProfileHigh444";
            case 0x00010000:  return "AVCProfileConstrainedBaseline";
            case 0x00080000:  return "AVCProfileConstrainedHigh";
            default:    return null;
        }
    }

    /**
     * Maps AVC level flags, one bit per level, to their names; an unlisted value or a combination
     * of bits gives null.
     */
    public static String getLevelString(int level)
    {
        switch(level)
        {
            case 0x01:  return "AVCLevel1";
            case 0x02:  return "AVCLevel1b";
            case 0x04:  return "AVCLevel11";
            case 0x08:  return "AVCLevel12";
            case 0x10:  return "AVCLevel13";
            case 0x20:  return "AVCLevel2";
            case 0x40:  return "AVCLevel21";
            case 0x80:  return "AVCLevel22";
            case 0x100: return "AVCLevel3";
            case 0x200: return "AVCLevel31";
            case 0x400: return "AVCLevel32";
            case 0x800: return "AVCLevel4";
            case 0x1000:    return "AVCLevel41";
            case 0x2000:    return "AVCLevel42";
            case 0x4000:    return "AVCLevel5";
            case 0x8000:    return "AVCLevel51";
            case 0x10000:   return "AVCLevel52";
            case 0x20000:   return "AVCLevel6";
            case 0x40000:   return "AVCLevel61";
            case 0x80000:   return "AVCLevel62";
            default:
                return null;
        }
    }
}
