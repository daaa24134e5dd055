/*
 * Exposes device facts held in static fields of GlobalFeature through protected static accessors,
 * and derives sizing limits, density scale factors and API-support flags from them. Screen,
 * display, memory and system-name values are only read here. The maximum camera-capture size and
 * the two camera-support flags are written here. Each camera check stores its answer and a guard
 * flag in GlobalFeature on its first run, so later calls skip the probe. Rotation, storage figures
 * and memory statistics are read from the platform on each call, and the debug helpers format and
 * log them.
 */
package com.privodex;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.privodex.ag.geometry.AGEdge;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.Log;
import com.privodex.util.StringUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

class GlobalFeatureAddDevice
{
    protected static final AGSize getScreenSize() { return GlobalFeature.screenSize; }
    protected static final AGSizeF getScreenDipSize() { return GlobalFeature.screenDipSize; }
    protected static final AGSizeF getScreenCMSize() { return GlobalFeature.screenCMSize; }
    protected static final AGSizeF getDisplayMetricsDpi() { return GlobalFeature.displayMetricsDpi; }
    protected static final float getScreenInch() { return GlobalFeature.screenInch; }
    protected static final GlobalFeature.ScreenType getScreenType() { return GlobalFeature.screenType; }
    protected static final int getScreenDensityDpi() { return GlobalFeature.screenDensityDpi; }
    protected static final float getScreenDensity() { return GlobalFeature.screenDensity; }

    /**
     * Maps the screen density to a multiplier built from ratio. Density 3 or more gives 2·ratio+1,
     * density from 2 up to 3 gives ratio+1, and anything lower gives 1 whatever ratio is. For
     * example, ratio 0.5 yields 2.0 at density 3.0, 1.5 at density 2.0 and 1.0 at density 1.5.
     */
    protected static final float getScreenDensityRatio(float ratio) {
        if (GlobalFeature.screenDensity >= 3.0f) {
            return ratio * 2.0f + 1.0f;
        }
        else if (GlobalFeature.screenDensity >= 2.0f) {
            return ratio + 1.0f;
        }
        else {
            return 1.0f;
        }
    }
    protected static final int getScreenShortLength() { return GlobalFeature.screenSize.getShortLength(); }
    protected static final int getScreenLongLength() { return GlobalFeature.screenSize.getLongLength(); }
    /**
     * Below density 1, the long side in raw pixels is returned. Otherwise the long dip side is
     * multiplied by 1 plus half of the density above 1, then truncated to int. For example, a 640
     * dip long side at density 3.0 gives 640 × 2.0 = 1280, and at density 2.0 it gives 640 × 1.5 =
     * 960.
     */
    protected static final int getScreenStandardLength() {
        float density = getScreenDensity();
        if (density < 1.0f) {
            return getScreenLongLength();
        }
        else {
            return (int)(getScreenDipSize().getLongLength() * (0.5f * (density - 1.0f) + 1.0f));
        }
    }
    /**
     * A fixed cap that does not depend on the device, unlike getStandardPhotoLimitedLength, which
     * can go above 4096 on dense screens.
     */
    protected static final int getStandardBitmapLimitedLength() {
        return 4096;
    }

    /**
     * Read from the default display on every call, unlike the stored getDisplayDefaultRotation.
     * Returns 0 while GlobalContext has no context.
     */
    protected static final int getScreenRotation() {
        if (GlobalContext.context() != null) {
            return ((WindowManager)GlobalContext.context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        }
        else {
            return 0;
        }
    }
    protected static final int getDisplayDefaultRotation() { return GlobalFeature.displayDefaultRotation; }

    protected static final AGSize getMaximumCameraCaptureSize() { return GlobalFeature.maximumCameraCaptureSize; }
    /**
     * Writes through the shared object's set method instead of replacing the field, so the getter
     * above keeps returning the same instance.
     */
    protected static void setMaximumCameraCaptureSize(int width, int height) { GlobalFeature.maximumCameraCaptureSize.set(width, height); }

    protected static final int getDisplayNavigationBarHeight() { return GlobalFeature.displayNavigationBarHeight; }
    protected static final AGSize getDisplaySize() { return GlobalFeature.displaySize; }
    protected static final AGSize getContentSize() { return GlobalFeature.contentSize; }

    protected static final int getGlMaximumTextureLength() { return GlobalFeature.glMaximumTextureLength; }
    protected static final float getGlesVersion() { return GlobalFeature.glesVersion; }

    /**
     * When no cutout inset was recorded, a fresh empty edge is returned so that getCutoutInsetTop
     * never dereferences null. The fallback is a new object on each call, while a recorded inset
     * is the shared instance itself.
     */
    protected static final AGEdge getCutoutInset() {
        if (GlobalFeature.cutoutInset == null) {
            return new AGEdge();
        }
        else {
            return GlobalFeature.cutoutInset;
        }
    }
    protected static final int getCutoutInsetTop() { return getCutoutInset().top; }

    /**
     * A missing offset reads as a new Point, whose coordinates start at 0, so getRawOffsetTop
     * gives 0 in that case.
     */
    protected static final Point getRawOffset() {
        if (GlobalFeature.rawOffset == null) {
            return new Point();
        }
        else {
            return GlobalFeature.rawOffset;
        }
    }
    protected static final int getRawOffsetTop() { return getRawOffset().y; }

    /**
     * Builds and logs a multi-line summary of device fields, then logs the total size of the system and
     * external volumes.
     */
    protected static void printSystemInformation()
    {
        // All sections are joined into one string and logged in a single call, so they appear as
        // one block. The leading space and newline put the banner on its own line.
        String information = " \n";
        information += " ------------------------\n";
        information += " -- SYSTEM INFORMATION --\n";
        information += " ------------------------\n";

        information += " " + "ID" + " : " + getSystemId() + "\n";
        information += " " + "ANDROID ID" + " : " + getSystemAndroidId() + "\n";
        information += " " + "ANDROID MD5 ID" + " : " + getSystemAndroidMD5Id() + "\n";
        information += " " + "DISPLAY" + " : " + getSystemDisplayName() + "\n";
        information += " " + "PRODUCT" + " : " + getSystemProductName() + "\n";
        information += " " + "DEVICE" + " : " + getSystemDeviceName() + "\n";
        information += " " + "BOARD" + " : " + getSystemBoardName() + "\n";
        information += " --\n";

        information += " " + "MANUFACTURE" + " : " + getSystemManufactureName() + "\n";
        information += " " + "BRAND" + " : " + getSystemBrandName() + "\n";
        information += " " + "MODEL" + " : " + getSystemModelName() + "\n";
        information += " " + "BOOT LOADER" + " : " + getSystemBootLoaderName() + "\n";
        information += " --\n";

        information += " " + "HARDWARE" + " : " + getSystemHardwareName() + "\n";
        information += " " + "SERIAL" + " : " + getSystemSerialName() + "\n";
        information += " --\n";

        information += " " + "VERSION SDK" + " : " + getSystemVersion() + "\n";
        information += " " + "VERSION NAME" + " : " + getSystemVersionName() + "\n";
        information += " --\n";

        information += " " + "CPU" + " : " + getSystemCPUName() + "\n";
        information += " " + "GPU" + " : " + getSystemGPUName() + "\n";
        information += " " + "GPU VERSION" + " : " + getSystemGPUVersionName() + "\n";
        information += " " + "GPU TEXTURE" + " : " + GlobalFeature.glMaximumTextureLength + "\n";
        information += " --\n";

        information += " " + "SCREEN SIZE" + " : " + "W " + GlobalFeature.screenSize.width + " : " + "H " + GlobalFeature.screenSize.height + "\n";
        information += " " + "SCREEN TYPE" + " : " + GlobalFeature.screenType + "\n";
        information += " " + "SCREEN INCH" + " : " + GlobalFeature.screenInch + "\n";
        information += " " + "SCREEN DENSITY DPI" + " : " + GlobalFeature.screenDensityDpi + "\n";
        information += " " + "SCREEN DENSITY" + " : " + GlobalFeature.screenDensity + "\n";
        information += " --\n";

        information += " " + "DISPLAY SIZE" + " : " + "W " + GlobalFeature.displaySize.width + " : " + "H " + GlobalFeature.displaySize.height + "\n";
        information += " --\n";

        // Every megabyte figure is printed with exactly two fraction digits. For example, 2048
        // becomes 2,048.00 in an English locale, because grouping follows the default locale.
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        information += " " + "MEMORY" + " : " + GlobalFeature.systemMemoryName + "\n";
        information += " " + "MEMORY MEGA" + " : " + GlobalFeature.systemMemoryMega + "\n";
        information += " " + "MEMORY NAME" + " : " + GlobalFeature.systemMemory + "\n";
        information += " " + "MEMORY NATIVE HEAP" + " : " + decimalFormat.format(new Double(Debug.getNativeHeapSize() / (1024L * 1024L))) + "MB" + "\n";
        information += " " + "MEMORY JVM MAX" + " : " + decimalFormat.format(new Double(Runtime.getRuntime().maxMemory() / (1024L * 1024L))) + "MB" + "\n";
        // The summary is logged before the storage loop, so a failure while measuring a volume
        // cannot suppress it.
        Log.logInfo(information);
        // Pass 0 measures the root system volume and pass 1 measures the external storage
        // directory. Each pass has its own try block, so a failure on one volume still lets the
        // other be logged, and a failing pass logs nothing.
        for (int i = 0; i < 2; i++) {
            try {
                String title;
                long storageAvailable = 0;
                if (i == 0) {
                    title = "ROOT STORAGE FREE : ";

                    StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    // The long-returning StatFs getters exist from API 18 on. Older releases use
                    // the int getters, and casting them to long before multiplying keeps the
                    // product of block size and block count from overflowing int.
                    if (Build.VERSION.SDK_INT >= 18) {
                        storageAvailable = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
                    }
                    else {
                        storageAvailable = (long)statFs.getBlockSize() * (long)statFs.getBlockCount();
                    }
                }
                else {
                    title = "EXTRA STORAGE FREE : \n";

                    File path = Environment.getExternalStorageDirectory();
                    StatFs statFs = new StatFs(path.getPath());
                    if (Build.VERSION.SDK_INT >= 18) {
                        storageAvailable = statFs.getBlockSizeLong() * statFs.getBlockCountLong();
                    }
                    else {
                        storageAvailable = (long)statFs.getBlockSize() * (long)statFs.getBlockCount();
                    }
                }

                Log.logInfo(title + decimalFormat.format(new Double(storageAvailable / (1024L * 1024L))) + "MB");
            }
            catch (Exception e) {
            }
        }

        Log.logInfo(" ");
    }

    protected static final String getSystemId() { return GlobalFeature.systemId; }
    protected static final String getSystemAndroidId() { return GlobalFeature.systemAndroidId; }
    /**
     * Hashes the stored Android id with StringUtil.toMD5String on every call; the digest is not
     * kept.
     */
    protected static final String getSystemAndroidMD5Id() { return StringUtil.toMD5String(GlobalFeature.systemAndroidId); }
    protected static final String getSystemDisplayName() { return GlobalFeature.systemDisplayName; }
    protected static final String getSystemProductName() { return GlobalFeature.systemProductName; }
    protected static final String getSystemDeviceName() { return GlobalFeature.systemDeviceName; }
    protected static final String getSystemBoardName() { return GlobalFeature.systemBoardName; }

    protected static final String getSystemManufactureName() { return GlobalFeature.systemManufactureName; }
    protected static final GlobalFeature.ManufactureType getSystemManufactureType() { return GlobalFeature.systemManufactureType; }
    protected static final String getSystemBrandName() { return GlobalFeature.systemBrandName; }
    protected static final String getSystemModelName() { return GlobalFeature.systemModelName; }
    protected static final String getSystemBootLoaderName() { return GlobalFeature.systemBootLoaderName; }

    protected static final String getSystemHardwareName() { return GlobalFeature.systemHardwareName; }
    protected static final String getSystemSerialName() { return GlobalFeature.systemSerialName; }

    protected static final int getSystemVersion() { return GlobalFeature.systemVersion; }
    protected static final String getSystemVersionName() { return GlobalFeature.systemVersionName; }

    protected static final String getSystemCPUName() { return GlobalFeature.systemCPUName; }
    protected static final String getSystemGPUName() { return GlobalFeature.systemGPUName; }
    protected static final String getSystemGPUVersionName() { return GlobalFeature.systemGPUVersionName; }

    protected static final String getSystemMemoryName() { return GlobalFeature.systemMemoryName; }
    protected static final long getSystemMemoryMega() { return GlobalFeature.systemMemoryMega; }
    protected static final GlobalFeature.Memory getSystemMemory() { return GlobalFeature.systemMemory; }
    protected static final long getNativeHeapSize() { return Debug.getNativeHeapSize(); }
    protected static final long getJVMMaxMemorySize() { return Runtime.getRuntime().maxMemory(); }
    /**
     * Compares the native heap size in bytes against sizeMB megabytes. For example, 256 tests for
     * more than 268435456 bytes.
     */
    protected static final boolean isOverNativeHeapSizeMB(int sizeMB) { return getNativeHeapSize() > sizeMB * (1024 * 1024) ? true : false; }
    /**
     * Makes the same comparison against the JVM maximum heap. For example, 512 tests for more than
     * 536870912 bytes.
     */
    protected static final boolean isOverJVMMemorySizeMB(int sizeMB) { return getJVMMaxMemorySize() > sizeMB * (1024 * 1024) ? true : false; }

    /**
     * Computed once, then returned from GlobalFeature. Below API 21 (by the stored systemVersion,
     * not Build.VERSION) the API is assumed available without probing. From API 21 on,
     * Camera.getNumberOfCameras is called, and any exception marks the API unsupported.
     */
    protected static final boolean isCamera1ApiSupported() {
        if (GlobalFeature.hasCameraApi1Supported == false) {
            if (21 > GlobalFeature.systemVersion) {
                GlobalFeature.cameraApi1Supported = true;
            }
            else {
                boolean supported = true;
                try {
                    Camera.getNumberOfCameras();
                } catch (Exception e) {
                    supported = false;
                };
                GlobalFeature.cameraApi1Supported = supported;
            }
            // The guard is set only after the result is stored, so an exception thrown earlier
            // leaves the check to run again on the next call.
            GlobalFeature.hasCameraApi1Supported = true;
        }
        return GlobalFeature.cameraApi1Supported;
    }

    /**
     * Computed once per process. Below API 21 it is always false. From API 21 on, every camera
     * must report LEVEL_3, FULL or LIMITED hardware level. A single camera at any other level, such as
     * LEGACY, marks the whole API unsupported. An empty camera list leaves it supported, and an
     * access error makes it unsupported.
     */
    protected static final boolean isCamera2ApiSupported() {
        if (GlobalFeature.hasCameraApi2Supported == false) {
            if (21 > GlobalFeature.systemVersion) {
                GlobalFeature.cameraApi2Supported = false;
            }
            else {
                boolean supported = true;
                // Needs GlobalContext to hold a context before the first call on API 21 or above,
                // because the camera service comes from it.
                CameraManager manager = (CameraManager) GlobalContext.context().getSystemService(Context.CAMERA_SERVICE);
                try {
                    String[] cameraIds = manager.getCameraIdList();
                    for (String id : cameraIds) {
                        CameraCharacteristics cs = manager.getCameraCharacteristics(id);
                        // Levels are tested by equality against the three accepted constants. The
                        // first camera outside them ends the loop, because one such camera decides
                        // the result.
                        int supportedLevel = cs.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        if ((supportedLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) &&
                            (supportedLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) &&
                            (supportedLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)) {
                            supported = false;
                            break;
                        }
                    }
                }
                catch (CameraAccessException e) {
                    supported = false;
                }
                GlobalFeature.cameraApi2Supported = supported;
            }
            GlobalFeature.hasCameraApi2Supported = true;
        }
        return GlobalFeature.cameraApi2Supported;
    }

    /**
     * Returns the stored system flag and logs its value on every call.
     */
    protected static final boolean isRTL() { Log.logInfo("isRTL : " + GlobalFeature.systemRTL); return GlobalFeature.systemRTL; }
    /**
     * Checks only the language code and ignores script and region. A null locale counts as
     * left-to-right. The set holds both current and legacy codes, such as he and iw, because
     * Locale.getLanguage may return either form. The set is rebuilt on each call.
     */
    protected static final boolean isRTL(Locale locale) {
        if (locale == null) {
            return false;
        }

        final Set<String> rtlLanguages = new HashSet<>();
        rtlLanguages.add("ar"); /* Arabic */
        rtlLanguages.add("dv"); /* Divehi */
        rtlLanguages.add("fa"); /* Persian */
        rtlLanguages.add("ha"); /* Hausa */
        rtlLanguages.add("he"); /* Hebrew */
        rtlLanguages.add("iw"); /* Hebrew (old code) */
        rtlLanguages.add("ji"); /* Yiddish (old code) */
        rtlLanguages.add("ps"); /* Pashto, Pushto */
        rtlLanguages.add("ur"); /* Urdu */
        rtlLanguages.add("yi"); /* Yiddish */

        return rtlLanguages.contains(locale.getLanguage());
    }

    /**
     * True from API 26 on. The photo limits below use it to allow larger values on dense screens.
     */
    protected final static boolean isSupportBitmapNativeHeap() { return Build.VERSION.SDK_INT >= 26; }

    protected final static boolean isOverStandardPhotoLimited(AGSize size) { return isOverStandardPhotoLimited(size.width, size.height); }
    /**
     * A photo is over the limit if either side exceeds the length cap or its pixel count exceeds
     * the pixel cap. With caps of 4096 and 16000000, 4000 × 4000 gives exactly 16,000,000 and
     * passes, while 4096 × 4000 gives 16,384,000 and is over.
     */
    protected final static boolean isOverStandardPhotoLimited(int photoWidth, int photoHeight) {
        if (photoWidth > getStandardPhotoLimitedLength() || photoHeight > getStandardPhotoLimitedLength()) {
            return true;
        }
        if (photoWidth * photoHeight > getStandardPhotoLimitedPixels()) {
            return true;
        }

        return false;
    }
    /**
     * The larger cap needs both a screen denser than DENSITY_XHIGH and API 26 or above. For
     * example, an XXHIGH screen on API 25 still gets 16000000.
     */
    protected final static int getStandardPhotoLimitedPixels() {
        if (getScreenDensityDpi() > DisplayMetrics.DENSITY_XHIGH && isSupportBitmapNativeHeap()) {
            return 25000000;
        }
        else {
            return 16000000;
        }
    }

    /**
     * The GL texture limit is a hard ceiling: a limit below 4096 is returned as is. At 4096 or
     * more, dense screens on API 26 and above get the full texture length, and every other device
     * is clamped to 4096. For example, a texture limit of 8192 gives 8192 on an XXHIGH API 26
     * device and 4096 on an XHIGH one, since XHIGH is not greater than DENSITY_XHIGH.
     */
    protected final static int getStandardPhotoLimitedLength() {
        int glMaximumTextureLength = getGlMaximumTextureLength();
        if (glMaximumTextureLength < 4096) {
            return glMaximumTextureLength;
        }

        if (getScreenDensityDpi() > DisplayMetrics.DENSITY_XHIGH && isSupportBitmapNativeHeap()) {
            return getGlMaximumTextureLength();
        }
        else {
            return 4096;
        }
    }

    /**
     * Depends only on density; the API level is not checked, unlike the photo pixel limit.
     */
    protected final static int getStandardBitmapLimitedPixels() {
        if (getScreenDensityDpi() > DisplayMetrics.DENSITY_XHIGH) {
            return 10000000;
        }
        else  {
            return 5000000;
        }
    }

    /**
     * Needs API 21 or above. It is turned off whenever a recorded cutout has a nonzero top inset,
     * while a missing inset or one with top 0 allows it.
     */
    protected final static boolean isSupportSharedElementTransition() {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        else if (GlobalFeature.cutoutInset == null || GlobalFeature.cutoutInset.top == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    //returns if the external storage is available
    protected static boolean isExternalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts. Read-only mounts and every other state report the storage as
        // unavailable.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the free bytes available to the app (available blocks × block size), or 0 when
     * external storage is not mounted. It uses the long StatFs getters without the API 18 branch
     * that printSystemInformation has.
     */
    protected static long getAvailableExternalMemory() {
        if (isExternalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            return stat.getAvailableBlocksLong() * blockSize;
        }
        return 0;
    }

    /**
     * Uses the same free-space calculation for the data directory, without any mounted-state
     * check.
     */
    protected static long getAvailableInternalMemory() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        return stat.getAvailableBlocksLong() * blockSize;
    }

    /**
     * Starts a task through GlobalThread.runAsync that loops forever. Each loop logs memory, then
     * pauses through sleepCurrentThreadUnException(1.0f), and the task reuses one MemoryInfo. Each
     * call starts another such loop.
     */
    protected static void startDebugMemoryThread()
    {
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                while (true) {
                    printDebugMemory(memoryInfo);
                    GlobalThread.sleepCurrentThreadUnException(1.0f);
                }
            }
        }, GlobalThread.Type.NEW);
    }

    protected static void printDebugMemory()
    {
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

        printDebugMemory(memoryInfo);
    }

    /**
     * Refills the object it is given through Debug.getMemoryInfo, so a caller can reuse one
     * instance across calls. The PSS and dirty-page figures come from MemoryInfo in kilobytes, as
     * the platform reports them, while the heap lines below are converted from bytes to megabytes.
     */
    protected static void printDebugMemory(Debug.MemoryInfo memoryInfo) {
        Debug.getMemoryInfo(memoryInfo);

        Log.logInfo("=============== DEBUG MEM ===============");
        Log.logInfo("DALVIK : " + memoryInfo.dalvikPss + " : " + memoryInfo.dalvikPrivateDirty + " : " + memoryInfo.dalvikSharedDirty);
        Log.logInfo("NATIVE : " + memoryInfo.nativePss + " : " + memoryInfo.nativePrivateDirty + " : " + memoryInfo.nativeSharedDirty);
        Log.logInfo("NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());

        // These three values use floating-point division, so they keep fractions. For example,
        // 5,767,168 bytes prints as 5.50.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/(new Double(1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setMinimumFractionDigits(2);

        Log.logInfo("HEAP NATIVE ALLOCATED : " + decimalFormat.format(allocated) + "MB of " + decimalFormat.format(available) + "MB (" + decimalFormat.format(free) + "MB free)");
        Log.logInfo("MEMORY ALLOCATED : " + decimalFormat.format(new Double(Runtime.getRuntime().totalMemory()/(1024*1024))) + "MB of " + decimalFormat.format(new Double(Runtime.getRuntime().maxMemory()/(1024*1024))) + "MB (" + decimalFormat.format(new Double(Runtime.getRuntime().freeMemory()/(1024*1024))) + "MB free)");

        Log.logInfo("=========================================");
    }
}
