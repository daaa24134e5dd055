/*
 * Collects device facts once and caches them in static fields, so any code can read them later
 * without a Context. The Build strings are filled when the class loads, lowercased in Locale.US
 * with spaces removed. Everything else comes from register(Application), which must run first. It
 * measures the screen and classifies it, opens a throwaway EGL context to read GL limits and GPU
 * strings, reads the first lines of /proc/cpuinfo and /proc/meminfo, decides RTL and logs the
 * result. The camera checks compute on first call and cache the answer in paired flag/result
 * fields.
 */
package com.privodex.lib.others;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.privodex.lib.others.geometry.JBSize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Every member is static, so this state is process-wide and shared by all callers.
 */
public class JBDevice {

    private static final String TAG = "JBDevice";
    
    /**
     * Seven size classes; asInt numbers them from MINI_PHONE = 0 up to BIG_TABLET = 6, and
     * isPhone/isTablet split on that order rather than on the declaration order.
     */
    public static enum ScreenType {
        // Tablet
        BIG_TABLET,
        TABLET,
        MINI_TABLET,

        // Phone
        PHABLET,
        BIG_PHONE,
        PHONE,
        MINI_PHONE;

        /**
         * Codes outside 0..6 hit the default label, which shares case 1, so fromInt(9) or
         * fromInt(-1) yields PHONE.
         */
        public static ScreenType fromInt(int typeValue) {
            ScreenType type;
            switch(typeValue) {
                default:
                case 1: { type = PHONE; break; }

                case 0: { type = MINI_PHONE; break; }
                case 2: { type = BIG_PHONE; break; }
                case 3: { type = PHABLET; break; }
                case 4: { type = MINI_TABLET; break; }
                case 5: { type = TABLET; break; }
                case 6: { type = BIG_TABLET; break; }
            }
            return type;
        }

        /**
         * Inverse of fromInt for 0..6, so fromInt(t.asInt()) returns t for every constant.
         */
        final public int asInt () {
            int typeValue;
            switch (this) {
                case BIG_TABLET: { typeValue = 6; break; }
                case TABLET: { typeValue = 5; break; }
                case MINI_TABLET: { typeValue = 4; break; }
                case PHABLET: { typeValue = 3; break; }
                case BIG_PHONE: { typeValue = 2; break; }
                default:
                case PHONE: { typeValue = 1; break; }
                case MINI_PHONE: { typeValue = 0; break; }
            }
            return typeValue;
        }

        /**
         * True for codes 0..3 (MINI_PHONE, PHONE, BIG_PHONE, PHABLET); exactly the complement of
         * isTablet.
         */
        final public boolean isPhone() {
            return asInt() < MINI_TABLET.asInt();
        }

        /**
         * True for codes 4..6 (MINI_TABLET, TABLET, BIG_TABLET).
         */
        final public boolean isTablet() {
            return asInt() > PHABLET.asInt();
        }

        /**
         * Classifies by diagonal alone, e.g. 5.3 → BIG_PHONE, 7.0 → MINI_TABLET. A NaN input fails
         * every comparison and falls to the final else, giving PHONE.
         */
        public static ScreenType getType(float inch) {
            ScreenType type;

            if (inch < 4.05f) type = MINI_PHONE;
            else if (inch <= 5.05f) type = PHONE;
            else if (inch > 5.05f && inch <= 5.6f) type = BIG_PHONE;
            else if (inch > 5.6f && inch <= 6.95f) type = PHABLET;
            else if (inch > 6.95f && inch <= 8.05f) type = MINI_TABLET;
            else if (inch > 8.05f && inch <= 12.5f) type = TABLET;
            else if (inch > 12.5f) type = BIG_TABLET;
            else type = PHONE;

            return type;
        }

        /**
         * register passes the shorter screen side in dp as length. Tablet classes are decided by
         * that width alone, so 800 dp is TABLET whatever the diagonal. Below 600 dp the diagonal
         * picks the phone class, e.g. 411 dp at 6.4 inches → PHABLET.
         */
        public static ScreenType getType(float length, float inch) {
            ScreenType type;

            if (length >= 1000) type = BIG_TABLET;
            else if (length >= 720) type = TABLET;
            else if (length >= 600) type = MINI_TABLET;
            else {

                if (inch < 4.05f) type = MINI_PHONE;
                else if (inch <= 5.05f) type = PHONE;
                else if (inch <= 5.6f) type = BIG_PHONE;
                else type = PHABLET;
            }

            return type;
        }

    }

    /**
     * Weak so this class does not keep the Application alive. Every get() on it assumes register
     * already assigned the reference, and a cleared reference yields null.
     */
    private static WeakReference<Application> sharedApplication;
    /**
     * Full panel size in pixels including any navigation bar; register stores it with width ≤
     * height and updates it in place.
     */
    private static JBSize<Integer> screenSize = new JBSize<>();
    private static JBSize<Float> screenDipSize = new JBSize<>();
    private static float screenInch;
    private static int screenDensityDpi;
    private static float screenDensity;
    private static ScreenType screenType;
    private static int displayNavigationBarHeight;
    private static int displayDefaultRotation;
    /**
     * Usable area from DisplayMetrics, stored in the orientation current at register time and
     * never swapped.
     */
    private static JBSize<Integer> displaySize = new JBSize<>();
    /**
     * Written only by setMaximumCameraCaptureSize; register leaves it untouched.
     */
    private static JBSize<Integer> maximumCameraCaptureSize = new JBSize<>();

    private static float glesVersion;
    /**
     * 0 means not queried yet; register only asks the GL driver while it is still 0.
     */
    private static int glMaximumTextureLength = 0;

    /**
     * Evaluated at class initialisation. Lowercasing with Locale.US keeps results independent of
     * the device language, for example Turkish dotted and dotless i.
     */
    private static String systemIdName = Build.ID.toLowerCase(Locale.US).replace(" ", ""); // ID
    private static String systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", ""); // DISPLAY
    private static String systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", ""); // PRODUCT
    private static String systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", ""); // DEVICE
    private static String systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", ""); // BOARD
    private static String systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", ""); // MANUFACTURE
    private static String systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", ""); // MODEL
    private static String systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", ""); // BRAND
    private static String systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", ""); // BOOTLOADER
    private static String systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", ""); // HARDWARE
    private static String systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", ""); // SERIAL
    private static int systemVersion = Build.VERSION.SDK_INT; // VERSION SDK
    private static String systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", ""); // VERSION NAME

    /**
     * Filled by register; null until then, or if the matching read fails.
     */
    private static String systemGPUName;
    private static String systemGPUVersionName;
    private static String systemCPUName;
    private static String systemMemoryName;

    /**
     * Each has* flag records that its companion result below has already been computed, so the
     * probe runs once.
     */
    private static boolean hasCameraApi1Supported = false;
    private static boolean hasCameraApi2Supported = false;
    private static boolean cameraApi1Supported;
    private static boolean cameraApi2Supported;

    /**
     * Set by register; false before it runs.
     */
    private static boolean isRTL = false;

    /**
     * Requires register to have run; before that sharedApplication is null and this call throws
     * NullPointerException.
     */
    public static Application getDebugApplicationContext() {
        Log.e(TAG, "WARNING::");
        Log.e(TAG, "THIS FUNCTION EXECUTE ALWAYS DEBUG MODE");
        Log.e(TAG, "getDebugApplicationContext");
        return sharedApplication.get();
    }

    /**
     * Degrees (0, 90, 180 or 270) captured once during register, unlike getScreenRotation, which
     * queries live.
     */
    public static int getDisplayDefaultRotation() {
        return displayDefaultRotation;
    }

    /**
     * Pixels by which the real display height exceeds the usable height, or the system dimen on
     * pre-Jelly Bean devices; 0 when none was detected.
     */
    public static int getDisplayNavigationBarHeight() {
        return displayNavigationBarHeight;
    }

    public static JBSize<Integer> getDisplaySize() {
        return displaySize;
    }

    public static int getGlMaximumTextureLength() {
        return glMaximumTextureLength;
    }

    public static float getGlesVersion() {
        return glesVersion;
    }

    public static long getJVMMaxMemorySize() {
        return Runtime.getRuntime().maxMemory();
    }

    public static JBSize<Integer> getMaximumCameraCaptureSize() {
        return maximumCameraCaptureSize;
    }

    public static long getNativeHeapSize() {
        return Debug.getNativeHeapSize();
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    public static int getScreenDensityDpi() {
        return screenDensityDpi;
    }

    /**
     * Scales an adjustment by density bucket: density 3.0 with adjust 0.25 gives 1.5, density 2.0
     * gives 1.25, and anything below 2.0 gives 1.0.
     */
    public static float getScreenDensityRatio(float adjust) {
        float ratio = 1.0f;
        if (screenDensity >= 3.0f) {
            ratio = 1.0f + adjust * 2.0f;
        } else if (screenDensity >= 2.0f) {
            ratio = 1.0f + adjust;
        }

        return ratio;
    }

    public static JBSize<Float> getScreenDipSize() {
        return screenDipSize;
    }

    public static float getScreenInch() {
        return screenInch;
    }

    public static int getScreenLongLength() {
        return screenSize.getLongLength();
    }

    /**
     * Returns a live Surface.ROTATION_* constant (0..3), not degrees. Returns 0 when the
     * Application has been collected.
     */
    public static int getScreenRotation() {
        if (sharedApplication.get() != null) {
            return ((WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        } else {
            return 0;
        }
    }

    public static JBSize<Integer> getScreenSize() {
        return screenSize;
    }

    /**
     * Below density 1.0 returns the pixel long side. Otherwise it scales the dp long side by 1 +
     * (density − 1) / 2: 800 dp at density 2.0 → 1200, at density 3.0 → 1600.
     */
    public static int getScreenStandardLength() {
        float density = getScreenDensity();
        if (density < 1.0f) {
            return getScreenLongLength();
        } else {
            return (int) (getScreenDipSize().getLongLength() * (1.0f + (density - 1.0f) * 0.5f));
        }
    }

    public static ScreenType getScreenType() {
        return screenType;
    }

    public static String getSystemBoardName() {
        return systemBoardName;
    }

    public static String getSystemBootLoaderName() {
        return systemBootLoaderName;
    }

    public static String getSystemBrandName() {
        return systemBrandName;
    }

    public static String getSystemCPUName() {
        return systemCPUName;
    }

    public static String getSystemDeviceName() {
        return systemDeviceName;
    }

    public static String getSystemDisplayName() {
        return systemDisplayName;
    }

    public static String getSystemGPUName() {
        return systemGPUName;
    }

    public static String getSystemGPUVersionName() {
        return systemGPUVersionName;
    }

    public static String getSystemHardwareName() {
        return systemHardwareName;
    }

    public static String getSystemIdName() {
        return systemIdName;
    }

    public static String getSystemManufactureName() {
        return systemManufactureName;
    }

    public static String getSystemMemoryName() {
        return systemMemoryName;
    }

    public static String getSystemModelName() {
        return systemModelName;
    }

    public static String getSystemProductName() {
        return systemProductName;
    }

    public static String getSystemSerialName() {
        return systemSerialName;
    }

    public static int getSystemVersion() {
        return systemVersion;
    }

    public static String getSystemVersionName() {
        return systemVersionName;
    }

    /**
     * First call decides and caches the answer. Below Lollipop it reports true without probing;
     * from Lollipop on it calls Camera.getNumberOfCameras and treats any exception as unsupported.
     */
    public static boolean isCamera1ApiSupported() {

        if (!hasCameraApi1Supported) {

            if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {
                cameraApi1Supported = true;
            } else {
                try {
                    Camera.getNumberOfCameras();
                    cameraApi1Supported = true;
                } catch (Exception e) {
                    cameraApi1Supported = false;
                }
            }

            hasCameraApi1Supported = true;
        }

        return cameraApi1Supported;
    }

    /**
     * First call decides and caches the answer. Below Lollipop it is false; otherwise it needs
     * register to have set sharedApplication so the camera service can be fetched, and a
     * CameraAccessException makes it false.
     */
    @SuppressLint("NewApi")
    public static boolean isCamera2ApiSupported() {

        if (!hasCameraApi2Supported) {
            if (Build.VERSION_CODES.LOLLIPOP > systemVersion) {
                cameraApi2Supported = false;
            } else {
                cameraApi2Supported = true;

                CameraManager manager = (CameraManager) sharedApplication.get().getSystemService(Context.CAMERA_SERVICE);

                try {

                    String[] cameraList = manager.getCameraIdList();

                    for (String cameraID : cameraList) {

                        //noinspection ConstantConditions
                        final int deviceLevel = manager.getCameraCharacteristics(cameraID).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        // Every camera must report LIMITED, FULL or LEVEL_3; any other level makes the
                        // whole check false. An empty camera list leaves it true.
                        if (deviceLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED &&
                            deviceLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL &&
                            deviceLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                            cameraApi2Supported = false;
                            break;
                        }
                    }
                } catch (CameraAccessException e) {
                    cameraApi2Supported = false;
                }
            }
            hasCameraApi2Supported = true;
        }

        return cameraApi2Supported;
    }

    /**
     * Compares the JVM heap limit with sizeMB × 1048576 bytes; for example, 256 compares against
     * 268435456.
     */
    public static boolean isOverJVMMemorySizeMB(int sizeMB) {
        return getJVMMaxMemorySize() > (sizeMB * (1024 * 1024));
    }

    /**
     * Uses the current native heap size reported by Debug, compared against sizeMB × 1048576
     * bytes.
     */
    public static boolean isOverNativeHeapSizeMB(int sizeMB) {
        return getNativeHeapSize() > (sizeMB * (1024 * 1024));
    }

    public static boolean isRTL() {
        return isRTL;
    }

    /**
     * Matches only the language part against a fixed set rebuilt on every call; a null locale is
     * false. Locale.getLanguage has long returned the older codes iw and ji for Hebrew and
     * Yiddish, so both forms are listed.
     */
    public static boolean isRTL(Locale locale) {
        if (locale == null) {
            return false;
        }
        final String language = locale.getLanguage();
        Set<String> rtlLocales = new HashSet<>();
        rtlLocales.add("ar");
        rtlLocales.add("dv");
        rtlLocales.add("fa");
        rtlLocales.add("ha");
        rtlLocales.add("he");
        rtlLocales.add("iw"); // Hebrew (old code)
        rtlLocales.add("ji");
        rtlLocales.add("ps");
        rtlLocales.add("ur");
        rtlLocales.add("yi");

        return rtlLocales.contains(language);
    }

    /**
     * Allocates a fresh MemoryInfo for each call; the thread in startDebugMemoryThread reuses one
     * instead.
     */
    public static void printDebugMemory() {
        final Debug.MemoryInfo mem = new Debug.MemoryInfo();
        printDebugMemory(mem);
    }

    /**
     * Fills the passed MemoryInfo, then logs at error level. Its PSS and dirty figures are in
     * kilobytes, while the heap lines below are converted to megabytes.
     */
    public static void printDebugMemory(Debug.MemoryInfo mem) {

        Debug.getMemoryInfo(mem);

        Log.e(TAG, "=============== DEBUG MEM ===============");

        Log.e(TAG, "DALVIK : " + mem.dalvikPss + " : " + mem.dalvikPrivateDirty + " : " + mem.dalvikSharedDirty);
        Log.e(TAG, "NATIVE : " + mem.nativePss + " : " + mem.nativePrivateDirty + " : " + mem.nativeSharedDirty);

        Log.e(TAG, "NATIVE ALLOCATED : " + Debug.getNativeHeapAllocatedSize());
        // The native heap figures are converted to Double before dividing, so they keep fractions,
        // e.g. 1572864 bytes → 1.50MB.
        Double allocatedNativeHeapMegabytes = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
        Double nativeHeapMegabytes = new Double(Debug.getNativeHeapSize()) / (1024 * 1024);
        Double freeMem = new Double(Debug.getNativeHeapFreeSize()) / (1024 * 1024);

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.e(TAG, "HEAP NATIVE ALLOCATED : " + df.format(allocatedNativeHeapMegabytes) + "MB of " + df.format(nativeHeapMegabytes) + "MB (" + df.format(freeMem) + "MB free)");
        // These long values are divided as integers before conversion, so each prints as a whole
        // megabyte count followed by .00.
        Log.e(TAG, "MEMORY ALLOCATED : " + df.format(new Double(Runtime.getRuntime().totalMemory() / (1024 * 1024))) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024))) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / (1024 * 1024))) + "MB free)");

        Log.e(TAG, "=========================================");

    }

    /**
     * Logs the cached values; CPU, GPU and memory show null until register has filled them.
     */
    public static void printSystemInformation() {
        Log.i(TAG, "------------------------");
        Log.i(TAG, "-- SYSTEM INFORMATION --");
        Log.i(TAG, "------------------------");

        Log.i(TAG, "ID : " + getSystemIdName()); // ID
        Log.i(TAG, "DISPLAY : " + getSystemDisplayName()); // DISPLAY
        Log.i(TAG, "PRODUCT : " + getSystemProductName()); // PRODUCT
        Log.i(TAG, "DEVICE : " + getSystemDeviceName()); // DEVICE
        Log.i(TAG, "BOARD : " + getSystemBoardName()); // BOARD
        Log.i(TAG, "--");
        Log.i(TAG, "MANUFACTURE : " + getSystemManufactureName()); // MANUFACTURE
        Log.i(TAG, "BRAND : " + getSystemBrandName()); // BRAND
        Log.i(TAG, "MODEL : " + getSystemModelName()); // MODEL
        Log.i(TAG, "BOOT LOADER : " + getSystemBootLoaderName()); // BOOTLOADER
        Log.i(TAG, "--");
        Log.i(TAG, "HARDWARE : " + getSystemHardwareName()); // HARDWARE
        Log.i(TAG, "SERIAL : " + getSystemSerialName()); // SERIAL
        Log.i(TAG, "--");
        Log.i(TAG, "VERSION SDK : " + getSystemVersion()); // VERSION SDK
        Log.i(TAG, "VERSION NAME : " + getSystemVersionName()); // VERSION NAME
        Log.i(TAG, "--");

        Log.i(TAG, "CPU : " + getSystemCPUName());
        Log.i(TAG, "GPU : " + getSystemGPUName());
        Log.i(TAG, "GPU VERSION : " + getSystemGPUVersionName());
        Log.i(TAG, "--");

        Log.i(TAG, "SCREEN SIZE : W " + screenSize.width + " : H " + screenSize.height);
        Log.i(TAG, "SCREEN TYPE : " + screenType);
        Log.i(TAG, "SCREEN INCH : " + screenInch);
        Log.i(TAG, "SCREEN DENSITY DPI : " + screenDensityDpi);
        Log.i(TAG, "SCREEN DENSITY : " + screenDensity);
        Log.i(TAG, "--");

        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);

        Log.i(TAG, "MEMORY : " + systemMemoryName);
        Log.i(TAG, "MEMORY NATIVE HEAP : " + df.format(new Double(Debug.getNativeHeapSize() / (1024 * 1024))) + "MB");
        Log.i(TAG, "MEMORY JVM MAX : " + df.format(new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024))) + "MB");

        Double availableSpace;
        StatFs statFs;

        // Two passes: i = 0 measures the system root directory and i = 1 the external storage
        // directory. An exception in either pass skips only that line.
        for (int i = 0; i < 2; i++) {
            try {
                String label;
                if (i == 0) {
                    statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
                    label = "ROOT STORAGE FREE : ";
                } else {
                    statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    label = "EXTRA STORAGE FREE : ";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The figure is block size times block count, the filesystem's total size:
                    // 4096-byte blocks × 1048576 blocks → 4096 MB.
                    availableSpace = (double) ((statFs.getBlockSizeLong() * statFs.getBlockCountLong()) / (1024 * 1024));
                } else {
                    availableSpace = (double) ((statFs.getBlockSize() * statFs.getBlockCount()) / (1024 * 1024));
                }

                Log.i(TAG, label + df.format(new Double(availableSpace)) + "MB");
            } catch (Exception ignored) {

            }
        }

        Log.i(TAG, " ");
    }

    /**
     * Must be called before any getter that depends on measurement. It measures sizes, then runs
     * the EGL probe on the calling thread, reads /proc, sets RTL and logs. An EGL failure throws
     * RuntimeException, leaving GL, CPU, memory, GPU and RTL values unset.
     */
    @SuppressLint("NewApi")
    public static void register(Application application) {

        // Later get() calls in this method rely on the caller still holding the application during
        // the call.
        sharedApplication = new WeakReference<>(application);

        DisplayMetrics ddm = sharedApplication.get().getResources().getDisplayMetrics();

        Resources resources = sharedApplication.get().getResources();
        // DisplayMetrics pixels cover the usable area, excluding a navigation bar.
        int concreteWidth = resources.getDisplayMetrics().widthPixels;
        int concreteHeight = resources.getDisplayMetrics().heightPixels;
        displaySize.set(concreteWidth, concreteHeight);

        Display display = ((WindowManager) sharedApplication.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Only heights are compared. Real 1080x2340 against usable height 2208 gives a bar height
        // of 132. In landscape with a side bar the heights match, so the bar height becomes 0 and
        // screenSize takes the usable size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point point = new Point();
            display.getRealSize(point);
            if (point.y != concreteHeight) {
                displayNavigationBarHeight = point.y - concreteHeight;
                screenSize.set(point.x, point.y);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }
        } else {

            // Pre-Jelly Bean fallback: when the device has no permanent menu key and no hardware
            // back key, the system navigation_bar_height dimen is taken as an on-screen bar added
            // to the height.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");

            boolean hasMenuKey = ViewConfiguration.get(application).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey && id > 0) {
                displayNavigationBarHeight = resources.getDimensionPixelSize(id);
                screenSize.set(concreteWidth, (concreteHeight + displayNavigationBarHeight));
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }
        }

        // Diagonal in inches from pixels per axis: 1080x2340 at 400 dpi on both axes → √(2.7² +
        // 5.85²) ≈ 6.44.
        screenInch = (float) (Math.sqrt((float) Math.pow(screenSize.width / ddm.xdpi, 2) + (float) Math.pow(screenSize.height / ddm.ydpi, 2)));

        // Passes the shorter side in dp: 1080 / 2.625 ≈ 411 dp, below 600, so the 6.44-inch
        // diagonal selects PHABLET.
        screenType = ScreenType.getType(Math.min(screenSize.width / ddm.density, screenSize.height / ddm.density), screenInch);

        // 1차 보정
        if (screenSize.width > screenSize.height) {
            Integer temp = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = temp;
        }

        screenDensityDpi = ddm.densityDpi;
        screenDensity = ddm.density;
        // A new object replaces the field, so a size returned earlier by getScreenDipSize keeps
        // the old values, while screenSize is mutated in place.
        screenDipSize = new JBSize<>(screenSize.width / screenDensity, screenSize.height / screenDensity);

        final int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90) {
            displayDefaultRotation = 90;
        } else if (rotation == Surface.ROTATION_180) {
            displayDefaultRotation = 180;
        } else if (rotation == Surface.ROTATION_270) {
            displayDefaultRotation = 270;
        } else {
            displayDefaultRotation = 0;
        }

        // Temporary EGL setup used only to query GL; each failed step throws and aborts the rest
        // of register.
        EGL10 egl = (EGL10) EGLContext.getEGL();

        EGLDisplay display2 = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        final int[] VERSION = new int[2];

        if (display2 == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL_NO_DISPLAY");
        }

        if (!egl.eglInitialize(display2, VERSION)) {
            throw new RuntimeException("eglInitialize");
        }

        // OpenGL ES 2 config
        final EGLConfig chooseConfig[] = new EGLConfig[32];
        final int CONFIG[] = new int[]
                {
                        EGL14.EGL_RED_SIZE, 4,
                        EGL14.EGL_GREEN_SIZE, 4,
                        EGL14.EGL_BLUE_SIZE, 4,
                        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_NONE
                };

        final int CONTEXT3[] = new int[]
                {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                        EGL14.EGL_NONE
                };

        final int CONTEXT2[] = new int[]
                {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };

        // A 1x1 pbuffer lets the context be made current without any window.
        final int SURFACE[] = new int[]
                {
                        EGL14.EGL_WIDTH, 1,
                        EGL14.EGL_HEIGHT, 1,
                        EGL14.EGL_NONE
                };

        if (!egl.eglChooseConfig(display2, CONFIG, chooseConfig, chooseConfig.length, null)) {
            throw new RuntimeException("eglChooseConfig");
        }

        if (chooseConfig[0] == null) {
            throw new RuntimeException("chooseConfig");
        }

        EGLContext context = egl.eglCreateContext(display2, chooseConfig[0], EGL10.EGL_NO_CONTEXT, CONTEXT2);

        if (context == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext");
        }

        // Set to 2.0 once the ES 2 context exists; register sets no other value.
        glesVersion = 2.0f;

        EGLSurface surface = egl.eglCreatePbufferSurface(display2, chooseConfig[0], SURFACE);

        if (surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface");
        }

        // This query runs only while the field is still 0, so a second register call keeps the
        // first value. A driver answer of 0 is replaced by 4096.
        egl.eglMakeCurrent(display2, surface, surface, context);

        if (glMaximumTextureLength == 0) {

            // glGetIntegerv needs the context made current above, which is why eglMakeCurrent
            // precedes this block.
            IntBuffer maxSize = IntBuffer.allocate(1);

            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize);

            glMaximumTextureLength = maxSize.get(0);
            Log.i("test", "Maximum GL texture size: " + glMaximumTextureLength);

            if (glMaximumTextureLength == 0) {
                // set to your realistic value
                glMaximumTextureLength = 4096;
            }
        }

        // Only the first line is read and split once on a colon followed by whitespace. "Processor
        // : AArch64 Processor rev 4" gives "aarch64processorrev4". A line without that separator
        // leaves the field unchanged, and an empty file makes readLine return null, whose
        // exception is caught and printed.
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            if (array.length >= 2) {
                final String value = array[1];
                systemCPUName = value.toLowerCase(Locale.US).replace(" ", ""); // CPU
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same parsing, but the value is kept as is, e.g. "MemTotal:        3891232 kB" →
            // "3891232 kB".
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            br.close();
            String[] array = text.split(":\\s+", 2);
            if (array.length >= 2) {
                final String value = array[1];
                systemMemoryName = value; // MEMORY
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These GL strings also need the current context, so they are read before unbinding below.
        systemGPUName = GLES20.glGetString(GLES20.GL_RENDERER).toLowerCase(Locale.US).replace(" ", ""); // GPU
        systemGPUVersionName = GLES20.glGetString(GLES20.GL_VERSION).toLowerCase(Locale.US).replace(" ", ""); // GPU VERSION

        // Teardown order: unbind the context from this thread, destroy the surface and context,
        // then terminate the display.
        egl.eglMakeCurrent(display2, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display2, surface);
        egl.eglDestroyContext(display2, context);
        egl.eglTerminate(display2);

        // Older releases fall back to the language list; newer ones read the configuration's
        // layout direction.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRTL = isRTL(resources.getConfiguration().locale);
        } else {
            if (resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                isRTL = true;
            }
        }

        printSystemInformation();
    }

    /**
     * Updates the shared JBSize in place, so earlier results of getMaximumCameraCaptureSize see
     * the new values.
     */
    public static void setMaximumCameraCaptureSize(int width, int height) {
        maximumCameraCaptureSize.set(width, height);
    }

    /**
     * Starts a new thread whose loop has no exit. It reuses one MemoryInfo, logs each pass and
     * pauses through JBThread with 1.0f, running until the process ends.
     */
    public static void startDebugMemoryThread() {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                final Debug.MemoryInfo mem = new Debug.MemoryInfo();

                while (true) {
                    printDebugMemory(mem);
                    JBThread.sleepCurrentThreadUnException(1.0f);
                }
            }
        }, JBThread.Type.NEW);
    }

}
