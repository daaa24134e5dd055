/*
 * Collects app, screen, GPU, CPU and memory facts into static fields, and exposes them through
 * static accessors along with video quality, frame rate and watermark settings. registerApp reads
 * package data from the PackageManager. registerDevice normalizes Build fields and uses display
 * metrics to derive a portrait screen size, a navigation bar height, physical inches and a screen
 * class. registerDeviceAsync binds a throwaway 1x1 EGL pbuffer to query GL limits and strings,
 * then reads the first line of /proc/cpuinfo and /proc/meminfo; registerActivity attaches
 * decor-view listeners that fill the content size, raw offset and cutout inset once layout runs.
 * Most public getters forward unchanged to GlobalFeatureAddApp, GlobalFeatureAddDevice or
 * GlobalFeatureAddPerformance, and the nested enums map qualities, frame rates, packages,
 * manufacturers, screen classes, memory tiers and service modes to numbers and strings.
 */
package com.privodex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.privodex.ag.geometry.AGEdge;
import com.privodex.ag.geometry.AGRatio;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;
import com.privodex.support.store.StoreService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.IntBuffer;
import java.util.Locale;


/**
 * Every member is static. The register methods write the shared fields and the enums read some of
 * them back, so a value is only meaningful after the register call that fills it has run. Each
 * register method takes the Application from GlobalContext, so that context must already be set.
 */
public class GlobalFeature {

    // App information.
    protected static ServiceMode appServiceMode;
    protected static PackageMode appPackageMode;
    protected static String appName; // The name of app.
    protected static String appTagName; // The tag name of app. (Ex. rookie, videolab, ..)
    protected static String appLocaleName; // The locale display name of device.
    protected static String appPackageName; // The package name of app. (Ex. com.privodex.rookie, ...)
    protected static int appNotificationIconColor; // The notification icon color.
    protected static String appPackageVersionName; // The android package version name. (Ex. 3.2.1)
    protected static Integer appPackageVersionCode; // The android package version code. (Ex. 100)
    /**
     * True when the installed package's ApplicationInfo lacks FLAG_DEBUGGABLE; written by
     * registerApp, and left unchanged there if the lookup throws.
     */
    protected static boolean appReleaseMode;
    protected static Bundle appMetadata; // The meta-data of app.
    protected static String appLanguageCode; // The language code of app.
    /**
     * Derived in registerApp: true for every service mode except SMART_PASS.
     */
    protected static boolean appExternalMode;

    // Device to be presented at the calculation .
    protected static AGSize screenSize = new AGSize(); // The size of screen.
    protected static int screenDensityDpi;
    protected static float screenDensity;
    /**
     * Replaced with a new object in registerDevice rather than updated in place, so a reference
     * taken before registration keeps the old zero size.
     */
    protected static AGSizeF screenDipSize = new AGSizeF();
    /**
     * Filled before registerDevice swaps screenSize to portrait, so its width and height keep the
     * orientation the device was in at registration time.
     */
    protected static AGSizeF screenCMSize = new AGSizeF();
    protected static float screenInch;
    protected static int displayDefaultRotation;
    /**
     * Pixel difference between the real display height and the window height, or 0 when no
     * difference or no bar is detected.
     */
    protected static int displayNavigationBarHeight;
    /**
     * Starts as the reported xdpi/ydpi and is replaced by densityDpi when xdpi looks far too low;
     * registerDevice divides pixel sizes by it to get inches.
     */
    protected static AGSizeF displayMetricsDpi = new AGSizeF();
    /**
     * Window pixel size from the resources' DisplayMetrics; registerDevice compares its height
     * with the real display height to find the navigation bar.
     */
    protected static AGSize displaySize = new AGSize();
    protected static AGSize maximumCameraCaptureSize = new AGSize();
    /**
     * Starts as a copy of displaySize in registerDevice, and is overwritten with the content
     * view's measured size whenever the registerActivity layout listener runs.
     */
    protected static AGSize contentSize = new AGSize();
    protected static ScreenType screenType;

    // GPU capability with device.
    protected static int glMaximumTextureLength = 0;
    /**
     * Fixed at 2.0 once registerDeviceAsync has created an ES 2 context; the value is not read
     * back from the driver.
     */
    protected static float glesVersion;

    protected static boolean hasCameraApi1Supported = false;
    protected static boolean hasCameraApi2Supported = false;
    protected static boolean cameraApi1Supported;
    protected static boolean cameraApi2Supported;

    /**
     * Stays null until a registerActivity listener fires; while it or rawOffset is null, each
     * registerActivity call installs listeners again.
     */
    protected static AGEdge cutoutInset = null;
    /**
     * Global-visible-rect offset of the decor view relative to the content view, filled by the
     * registerActivity layout listener.
     */
    protected static Point rawOffset = null;

    /**
     * Only ever set to true in registerDevice, so it keeps false unless an RTL locale or layout
     * direction is found.
     */
    protected static boolean systemRTL = false;

    // System information.
    protected static String systemId; // The build id of device.
    protected static String systemDisplayName; // The build display name of device.
    protected static String systemProductName;
    protected static String systemDeviceName;
    protected static String systemBoardName;
    protected static String systemManufactureName;
    protected static ManufactureType systemManufactureType;
    protected static String systemBrandName;
    protected static String systemModelName;
    protected static String systemBootLoaderName;
    protected static String systemHardwareName;
    protected static String systemSerialName;

    protected static String systemCPUName;
    protected static String systemGPUName;
    protected static String systemGPUVersionName;
    protected static String systemMemoryName;
    /**
     * Total memory from the MemTotal line, in kB divided by 1000; stays 0 when that line has no "
     * kB" suffix.
     */
    protected static long systemMemoryMega;
    protected static Memory systemMemory;

    protected static int systemVersion; // The sdk version of device.
    protected static String systemVersionName; // The version name of android os from device.
    protected static String systemAndroidId; // Android Id which is included string not number.

    // Preferences name.
    protected static String appPreferencesName;

    public final static String WATERMARK_DISABLED_KEY = "GlobalFeature_watermark_disabled";
    /**
     * Null until initializeSettingWatermarkDisableKey or registerSettingWatermarkDisabledKey
     * assigns it; it is the StoreService key for the watermark flag.
     */
    protected static String settingWatermarkDisabledKey;


    protected static final String QUALITY_KEY = "GlobalFeature_Quality";
    protected static final String FRAME_RATE_KEY = "GlobalFeature_FrameRate";


    /**
     * Stores the caller's names, modes and icon color, then reads the version, the debuggable flag
     * and the meta-data from the PackageManager. Each lookup sits in its own try, so one that
     * fails leaves only its own fields unchanged and the rest still register. SMART_PASS turns
     * external mode off, and the language code comes from the app's own string resource.
     */
    public static void registerApp(String appName, String tagName, PackageMode packageMode, ServiceMode serviceMode, int notificationIconColor) {
        Application app = GlobalContext.context().getApplication();

        GlobalFeature.appPackageMode = packageMode;
        GlobalFeature.appServiceMode = serviceMode;
        GlobalFeature.appName = appName;
        GlobalFeature.appTagName = tagName;
        // Drops the space before an opening parenthesis, for example "English (United States)"
        // becomes "English(United States)".
        GlobalFeature.appLocaleName = Locale.getDefault().getDisplayName().replace(" (", "(");
        GlobalFeature.appPackageName = app.getPackageName();
        GlobalFeature.appNotificationIconColor = notificationIconColor;

        try {
            // Flags 0 asks for the bare PackageInfo; if the package name cannot be found, the
            // version name and code keep their earlier values (null at first).
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(GlobalFeature.appPackageName , 0);
            GlobalFeature.appPackageVersionName = packageInfo.versionName;
            // The int versionCode is autoboxed into the Integer field.
            GlobalFeature.appPackageVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Register android release mode.
        try {
            ApplicationInfo appInfo = app.getPackageManager().getApplicationInfo(GlobalFeature.appPackageName, PackageManager.GET_META_DATA);
            // The mask keeps only FLAG_DEBUGGABLE; a result of 0 means the build is not
            // debuggable, so release mode is true.
            GlobalFeature.appReleaseMode = (appInfo.flags & (android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE)) == 0;

            if (appInfo.metaData != null) {
                // Copies the meta-data into a new Bundle; when the app declares none, appMetadata
                // keeps its earlier value.
                GlobalFeature.appMetadata = new Bundle(appInfo.metaData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Register android external mode.
        GlobalFeature.appExternalMode = GlobalFeature.appServiceMode != ServiceMode.SMART_PASS;

        // Reads from the app's resources, so the value follows whichever resource qualifier the
        // current configuration selects.
        appLanguageCode = app.getResources().getString(R.string.language_code);
    }

    /**
     * Normalizes Build strings, then works out screen geometry in a fixed order. It takes the
     * window size, then the effective DPI, then the real size or the navigation bar estimate, then
     * inches and centimetres, then the screen class. After that it swaps the size to portrait and
     * derives density, dip size, rotation and RTL. The inch, centimetre and screen-class steps
     * read screenSize before the swap, so moving the swap earlier would change screenCMSize.
     */
    protected static void registerDevice() {
        Application app = GlobalContext.context().getApplication();

        // Each name is lowercased with Locale.US and has its spaces removed, for example "Ab Cd
        // 12" becomes "abcd12", so that comparisons elsewhere do not depend on the device locale.
        systemId = Build.ID.toLowerCase(Locale.US).replace(" ", "");
        systemDisplayName = Build.DISPLAY.toLowerCase(Locale.US).replace(" ", "");
        systemProductName = Build.PRODUCT.toLowerCase(Locale.US).replace(" ", "");
        systemDeviceName = Build.DEVICE.toLowerCase(Locale.US).replace(" ", "");
        systemBoardName = Build.BOARD.toLowerCase(Locale.US).replace(" ", "");
        systemManufactureName = Build.MANUFACTURER.toLowerCase(Locale.US).replace(" ", "");
        // Uses the already-normalized manufacturer name, so ManufactureType.from matches its
        // lowercase tokens exactly.
        systemManufactureType = ManufactureType.from(systemManufactureName);
        systemModelName = Build.MODEL.toLowerCase(Locale.US).replace(" ", "");
        systemBrandName = Build.BRAND.toLowerCase(Locale.US).replace(" ", "");
        systemBootLoaderName = Build.BOOTLOADER.toLowerCase(Locale.US).replace(" ", "");
        systemHardwareName = Build.HARDWARE.toLowerCase(Locale.US).replace(" ", "");
        systemSerialName = Build.SERIAL.toLowerCase(Locale.US).replace(" ", "");
        systemVersion = Build.VERSION.SDK_INT;
        systemVersionName = Build.VERSION.RELEASE.toLowerCase(Locale.US).replace(" ", "");

        // The ANDROID_ID secure setting, kept as the string the resolver returns.
        systemAndroidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);

        DisplayMetrics displayMetrics = app.getResources().getDisplayMetrics();

        Resources res = app.getResources();
        // These metrics describe the app window, which on many devices excludes the navigation
        // bar; the real-size comparison below relies on that gap.
        int windowWidth = res.getDisplayMetrics().widthPixels;
        int windowHeight = res.getDisplayMetrics().heightPixels;
        displaySize.set(windowWidth, windowHeight);

        // The xdpi and ydpi have not real DPI on android device.
        // They very differrent real DPI value on android device.
        // So calculate right DPI value are used to use densityDpi.
        displayMetricsDpi.width = displayMetrics.xdpi;
        displayMetricsDpi.height = displayMetrics.ydpi;
        // Swaps in densityDpi when it exceeds xdpi by more than 159. For example, densityDpi 480
        // with xdpi 160 gives 320 > 159, so both axes become 480. A device reporting xdpi 400 at
        // densityDpi 420 keeps 400 and its own ydpi. Only xdpi is tested, but both axes are
        // replaced.
        if (displayMetrics.densityDpi - displayMetricsDpi.width > 159f) {
            displayMetricsDpi.width = displayMetrics.densityDpi;
            displayMetricsDpi.height = displayMetrics.densityDpi;
        }

        // Seeds contentSize so it has a value before any registerActivity layout pass replaces it.
        contentSize.set(displaySize);

        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // From API 16, getRealSize gives the full panel size including system bars, so the
        // navigation bar height is the gap between real and window height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Point size = new Point();
            display.getRealSize(size);

            // Only the height is compared. For example, a real size of 1080x2340 with a window
            // height of 2214 gives a bar of 126 px and a screenSize of 1080x2340. A landscape side
            // bar that only changes the width falls into the else branch with a bar of 0.
            if (size.y != windowHeight) {
                displayNavigationBarHeight = size.y - windowHeight;
                screenSize.set(size.x, size.y);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }

        } else {
            // Before API 16 there is no real size, so the bar is assumed present only on devices
            // with neither a permanent menu key nor a hardware back key.
            boolean hasMenuKey = ViewConfiguration.get(app).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            int id = res.getIdentifier("navigation_bar_height", "dimen", "android");

            // The bar's height comes from the system dimen "navigation_bar_height" when that
            // resource exists (id > 0), and is added to the window height to give the full screen.
            if (!hasMenuKey && !hasBackKey && id > 0) {
                displayNavigationBarHeight = res.getDimensionPixelSize(id);
                screenSize.set(windowWidth, windowHeight + displayNavigationBarHeight);
            } else {
                displayNavigationBarHeight = 0;
                screenSize.set(displaySize);
            }
        }

        // Pixels divided by DPI give inches. For example, 1080x2340 at 480 dpi gives 2.25 x 4.875
        // in, a diagonal of sqrt(5.06 + 23.77), about 5.37 in, and 5.72 x 12.38 cm.
        float displayWidthInch = screenSize.width / displayMetricsDpi.width;
        float displayHeightInch = screenSize.height / displayMetricsDpi.height;
        screenInch = (float) Math.sqrt(((float) Math.pow(displayWidthInch, 2) + (float) Math.pow(displayHeightInch, 2)));
        screenCMSize.width = displayWidthInch * 2.54f;
        screenCMSize.height = displayHeightInch * 2.54f;



        // Passes the short side in dip and the diagonal in inches. For example, 1080x2340 at
        // density 3.0 has a short side of 360 dip, below 600, so the inch path gives 5.37 in,
        // which is BIG_PHONE. Using min makes this step independent of orientation.
        screenType = ScreenType.getType(Math.min((float) screenSize.width / displayMetrics.density, (float) screenSize.height / displayMetrics.density), screenInch);

        // Forces portrait so that width is always the short side and height the long side for
        // every later reader.
        if (screenSize.width > screenSize.height) {
            Integer width = screenSize.width;
            screenSize.width = screenSize.height;
            screenSize.height = width;
        }

        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
        // Uses the portrait-ordered size, for example 1080x2340 at density 3.0 gives 360x780 dip.
        screenDipSize = new AGSizeF(screenSize.width / screenDensity, screenSize.height / screenDensity);

        // Set display's rotation.
        switch (display.getRotation()) {
            // Converts the Surface rotation constant into degrees; any value not listed, including
            // ROTATION_0, maps to 0.
            case Surface.ROTATION_90:
                displayDefaultRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayDefaultRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayDefaultRotation = 270;
                break;
            default:
                displayDefaultRotation = 0;
                break;
        }



        // Register support rtl type.
        if (Build.VERSION.SDK_INT < 17) {
            // Below API 17 there is no layout direction in Configuration, so the locale is
            // classified through isRTL(Locale).
            systemRTL = isRTL(res.getConfiguration().locale);
        } else if (res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // The field is only raised to true here and never reset, so a later call on an LTR
            // configuration keeps an earlier true.
            systemRTL = true;
        }
    }

    /**
     * Creates an EGL display, an ES 2 context and a 1x1 pbuffer only to make a GL context current
     * on the calling thread. While it is current, it reads GL_MAX_TEXTURE_SIZE and the renderer
     * and version strings, and in between it reads CPU and memory lines from /proc. Any EGL setup
     * failure throws a RuntimeException before anything is read. The /proc and GL string reads
     * each catch their own exceptions, so a failure there only leaves those fields unset or empty.
     */
    public static void registerDeviceAsync(boolean verbose) {
        // EGL14 (android.opengl) rather than the khronos EGL10 binding.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);

        // Room for up to 32 matching configs; only the first one that eglChooseConfig writes is
        // used.
        int totalConfigurations = 32;
        EGLConfig[] configurations = new EGLConfig[totalConfigurations];
        int[] contextAttributes = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // Asks for at least 4 bits per color channel and ES 2 rendering; since these are minimums,
        // configs with deeper channels also match.
        int[] configurationSpec = new int[] {
                EGL14.EGL_RED_SIZE, 4,
                EGL14.EGL_GREEN_SIZE, 4,
                EGL14.EGL_BLUE_SIZE, 4,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        // The surface exists only so that eglMakeCurrent has something to bind; its pixels are
        // never drawn.
        int[] surfaceAttributes = new int[] {
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
        };

        if(display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("EGL_NO_DISPLAY");
        }

        // The major and minor version outputs go into throwaway arrays and are not kept.
        if(!EGL14.eglInitialize(display, new int[2], 0, new int[2], 1)) {
            throw new RuntimeException("eglInitialize");
        }

        // The match count is discarded. A successful call with zero matches leaves
        // configurations[0] null, which the next check turns into an exception.
        if(!EGL14.eglChooseConfig(display, configurationSpec, 0, configurations, 0, totalConfigurations, new int[1], 0)) {
            throw new RuntimeException("eglChooseConfig");
        }

        EGLConfig config = configurations[0];
        if(config == null) {
            throw new RuntimeException("chooseConfig");
        }

        // EGL_CONTEXT_CLIENT_VERSION 2 requests an OpenGL ES 2.0 context, matching the ES2 bit in
        // the config spec.
        EGLContext context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if(context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext");
        }

        glesVersion = 2.0f;

        // Created with the same first config as the context, so the two are compatible for
        // eglMakeCurrent.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configurations[0], surfaceAttributes, 0);
        if(surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface");
        }

        // The query runs only while the length is still 0, so later calls keep the first result.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        if (glMaximumTextureLength == 0) {
            IntBuffer intBuffer = IntBuffer.allocate(1);
            // GL_MAX_TEXTURE_SIZE is the largest width or height, in texels, that the driver
            // accepts for a 2D texture; the query needs the context made current just above.
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
            glMaximumTextureLength = intBuffer.get(0);

            Log.i("test", "Maximum GL texture size: " + glMaximumTextureLength);

            if (glMaximumTextureLength == 0) {
                // Fall back to a default when the query returns nothing.
                glMaximumTextureLength = 4096;
            }
        }

        try {
            // Only the first line is read. It is split at the first colon plus the whitespace
            // after it, with a limit of 2, so "name : value" yields "value", which is then
            // lowercased with its spaces removed. A line without a colon leaves the CPU name
            // unchanged.
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String cpu = br.readLine();
            br.close();
            String[] cpuInfo = cpu.split(":\\s+", 2);

            if (cpuInfo.length >= 2) {
                systemCPUName = cpuInfo[1].toLowerCase(Locale.US).replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first line of /proc/meminfo is the MemTotal entry; after the split, the value
            // part looks like "3809816 kB".
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            String memory = br.readLine();
            br.close();
            String[] memoryInfo = memory.split(":\\s+", 2);

            if (memoryInfo.length >= 2) {
                systemMemoryName = memoryInfo[1];
            }

            // Strips the unit and divides by 1000, for example 3809816 kB becomes 3809 MB, which
            // Memory.from maps to FROM_3072_TO_5120. A non-numeric value throws
            // NumberFormatException into the catch, and then systemMemory is not assigned on this
            // call.
            if (systemMemoryName.contains(" kB")) {
                systemMemoryMega = Long.parseLong(systemMemoryName.replace(" kB","")) / 1000;
            }

            systemMemory = Memory.from(systemMemoryMega);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Read while the pbuffer context is still current. If either call throws, the catch
            // sets both names to empty, so the renderer name is blanked even when only the version
            // string fails.
            systemGPUName = GLES20.glGetString(GLES20.GL_RENDERER).toLowerCase(Locale.US).replace(" ", "");
            systemGPUVersionName = GLES20.glGetString(GLES20.GL_VERSION).toLowerCase(Locale.US).replace(" ", "");
        } catch (Exception e) {
            systemGPUName = "";
            systemGPUVersionName = "";
            e.printStackTrace();
        }

        // Teardown runs in reverse order: unbind first so that the surface and context are not
        // current when they are destroyed, then terminate the display. This leaves the calling
        // thread with no current EGL context, even if one was bound before the call.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);

        // Printing comes last, so the fields printSystemInformation may read have already been
        // filled by this method.
        if (verbose) {
            printSystemInformation();
        }
    }

    /**
     * Installs listeners on the activity's decor view that record geometry once layout and insets
     * arrive. After both rawOffset and cutoutInset are non-null, later calls install nothing. Each
     * listener removes itself on its second counted callback, so a rotation after that does not
     * refresh the values.
     */
    public static void registerActivity(Activity activity) {
        // An activity shown before the first layout pass finishes will find both fields still null
        // and install a second set of listeners.
        if (GlobalFeature.cutoutInset == null || GlobalFeature.rawOffset == null) {
            final View decorView = activity.getWindow().getDecorView();

            final Boolean cutoutInsetModeEnabled;
            // From API 28, the window may lay out into the cutout area unless its mode is NEVER;
            // in that case the real window insets are used instead of the decor position.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cutoutInsetModeEnabled = activity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            } else {
                cutoutInsetModeEnabled = false;
            }

            // In both modes this listener refreshes rawOffset and contentSize. In the no-cutout
            // mode it also derives cutoutInset from the decor view's position on screen.
            final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
                private int changeCount = 0;

                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A callback that returns here because the content view is missing does not
                    // advance changeCount, so it does not count toward removal.
                    View contentView = decorView.findViewById(android.R.id.content);
                    if (contentView == null) {
                        return;
                    }

                    Rect decorRect = new Rect();
                    Rect rawRect = new Rect();

                    decorView.getGlobalVisibleRect(decorRect);
                    contentView.getGlobalVisibleRect(rawRect);

                    // Decor minus content on each axis. For example, a decor at (0,0) and a
                    // content view starting at (0,84) give (0,-84).
                    rawOffset = new Point(decorRect.left - rawRect.left, decorRect.top - rawRect.top);
                    // Uses the measured size, which is the size settled by the layout pass that
                    // triggered this callback.
                    contentSize.set(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());

                    // Without cutout mode, the decor view's on-screen left and top stand in for
                    // the insets, and right and bottom are fixed at 0.
                    if (!cutoutInsetModeEnabled) {
                        int[] locationPoint = new int[2];
                        decorView.getLocationOnScreen(locationPoint);

                        cutoutInset = new AGEdge(
                                locationPoint[0],
                                locationPoint[1],
                                0,
                                0);
                    }

                    // Stop listening after the second change.
                    if (changeCount == 1) {
                        // Removal happens on the second counted call, that is when changeCount is
                        // 1 before the increment below.
                        decorView.removeOnLayoutChangeListener(this);
                    }

                    changeCount++;
                }
            };

            if (cutoutInsetModeEnabled) {
                // Only set in cutout mode; the system window insets give all four edges, including
                // right and bottom, unlike the layout fallback.
                decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    private int changeCount = 0;

                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // Overwritten on each callback until the listener removes itself.
                        GlobalFeature.cutoutInset = new AGEdge(
                                insets.getSystemWindowInsetLeft(),
                                insets.getSystemWindowInsetTop(),
                                insets.getSystemWindowInsetRight(),
                                insets.getSystemWindowInsetBottom());

                        // Stop listening after the second change.
                        if (changeCount == 1) {
                            decorView.setOnApplyWindowInsetsListener(null);
                        }

                        changeCount++;

                        // The decor view still applies the insets with its own handling.
                        return v.onApplyWindowInsets(insets);
                    }
                });
            }

            // Added last and in both modes, so contentSize and rawOffset are filled whether or not
            // the insets listener exists.
            decorView.addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    /**
     * Forwards to GlobalFeatureAddApp.printInformation.
     */
    public static void printInformation() {
        GlobalFeatureAddApp.printInformation();
    }

    //
    // Install and upload information of another PrivoDex application.
    // According to whether or not the application is installed,
    // it is appropriately used.
    //
    public final static boolean isAppExternalMode() {
        return GlobalFeatureAddApp.isAppExternalMode();
    }

    /**
     * This and the app getters below forward unchanged to GlobalFeatureAddApp and return whatever
     * it returns.
     */
    public final static boolean isAppReleaseMode() {
        return GlobalFeatureAddApp.isAppReleaseMode();
    }

    public final static ServiceMode getAppServiceMode() {
        return GlobalFeatureAddApp.getAppServiceMode();
    }

    public final static PackageMode getAppPackageMode() {
        return GlobalFeatureAddApp.getAppPackageMode();
    }

    /**
     * The three getAppPath overloads pass no argument, a tag name or a PackageMode, unchanged.
     */
    public final static String getAppPath() {
        return GlobalFeatureAddApp.getAppPath();
    }

    public final static String getAppPath(String tagName) {
        return GlobalFeatureAddApp.getAppPath(tagName);
    }

    public final static String getAppPath(PackageMode packageMode) {
        return GlobalFeatureAddApp.getAppPath(packageMode);
    }


    /**
     * Each per-app package-name and path getter forwards its optional ServiceMode as given.
     */
    public final static String getRookieCamPackageName() {
        return GlobalFeatureAddApp.getRookieCamPackageName();
    }

    public final static String getMoldivPackageName() {
        return GlobalFeatureAddApp.getMoldivPackageName();
    }

    public final static String getPicsPlayPackageName() {
        return GlobalFeatureAddApp.getPicsPlayPackageName();
    }

    public final static String getVideoLabPackageName() {
        return GlobalFeatureAddApp.getVideoLabPackageName();
    }

    public final static String getCreatedByPrivoDexPath() {
        return GlobalFeatureAddApp.getCreatedByPrivoDexPath();
    }

    public final static String getRookieCamPath() {
        return GlobalFeatureAddApp.getRookieCamPath();
    }

    public final static String getRookieCamPath(ServiceMode serviceMode) {
        return GlobalFeatureAddApp.getRookieCamPath(serviceMode);
    }

    public final static String getMoldivPath() {
        return GlobalFeatureAddApp.getMoldivPath();
    }

    public final static String getMoldivPath(ServiceMode serviceMode) {
        return GlobalFeatureAddApp.getMoldivPath(serviceMode);
    }

    public final static String getPicsPlayPath() {
        return GlobalFeatureAddApp.getPicsPlayPath();
    }

    public final static String getPicsPlayPath(ServiceMode serviceMode) {
        return GlobalFeatureAddApp.getPicsPlayPath(serviceMode);
    }

    public final static String getVideoLabPath() {
        return GlobalFeatureAddApp.getVideoLabPath();
    }

    public final static String getVideoLabPath(ServiceMode serviceMode) {
        return GlobalFeatureAddApp.getVideoLabPath(serviceMode);
    }

    public final static String getAppName() {
        return GlobalFeatureAddApp.getAppName();
    }

    public final static String getAppTagName() {
        return GlobalFeatureAddApp.getAppTagName();
    }

    public final static String getAppLocaleName() {
        return GlobalFeatureAddApp.getAppLocaleName();
    }

    public final static String getAppPackageName() {
        return GlobalFeatureAddApp.getAppPackageName();
    }

    public final static int getAppNotificationIconColor() {
        return GlobalFeatureAddApp.getAppNotificationIconColor();
    }

    public final static String getAppPackageVersionName() {
        return GlobalFeatureAddApp.getAppPackageVersionName();
    }

    public final static Integer getAppPackageVersionCode() {
        return GlobalFeatureAddApp.getAppPackageVersionCode();
    }

    public final static Bundle getAppMetadata() {
        return GlobalFeatureAddApp.getAppMetadata();
    }

    public final static String getAppLanguageCode() {
        return GlobalFeatureAddApp.getAppLanguageCode();
    }

    /**
     * The tutorial and banner lookups take a PackageMode and pass it through unchanged.
     */
    public final static String getTutorialYoutubeId(PackageMode packageMode) {
        return GlobalFeatureAddApp.getTutorialYoutubeId(packageMode);
    }

    public final static String getTutorialYoukuId(PackageMode packageMode) {
        return GlobalFeatureAddApp.getTutorialYoukuId(packageMode);
    }

    public final static String getPromotionBannerPath(PackageMode packageMode) {
        return GlobalFeatureAddApp.getPromotionBannerPath(packageMode);
    }

    public final static Uri getTutorialYoutubeUri()
    {
        return GlobalFeatureAddApp.getTutorialYoutubeUri();
    }

    public final static Uri getTutorialYoutubeSubUri()
    {
        return GlobalFeatureAddApp.getTutorialYoutubeSubUri();
    }

    public final static Uri getTutorialYoukuUri()
    {
        return GlobalFeatureAddApp.getTutorialYoukuUri();
    }

    public final static Uri getTutorialLocalizedUri()
    {
        return GlobalFeatureAddApp.getTutorialLocalizedUri();
    }

    public final static Uri getTutorialLocalizedSubUri()
    {
        return GlobalFeatureAddApp.getTutorialLocalizedSubUri();
    }

    public final static Uri getMusicLicenseUri() {
        return GlobalFeatureAddApp.getMusicLicenseUri();
    }

    /**
     * Returns GlobalFeatureAddApp's answer for whether the given package name is installed.
     */
    public static final boolean getInstalledPackage(String packageName) {
        return GlobalFeatureAddApp.getInstalledPackage(packageName);
    }

    /**
     * Passes both URIs through; the two-argument form takes no callback or delay.
     */
    public static void openExternalUrl(Uri deepLink, Uri googlePlay) {
        GlobalFeatureAddApp.openExternalUrl(deepLink, googlePlay);
    }

    /**
     * Callback and delay are forwarded together; any timing or threading is decided in
     * GlobalFeatureAddApp.
     */
    public static void openExternalUrl(Uri deepLink, Uri googlePlay, final Runnable callback, long delay) {
        GlobalFeatureAddApp.openExternalUrl(deepLink, googlePlay, callback, delay);
    }

    //
    // Screen size and capability information of device.
    //
    public static final AGSize getScreenSize() {
        return GlobalFeatureAddDevice.getScreenSize();
    }

    /**
     * The screen size converted to dip dimensions by screen density.
     */
    public static final AGSizeF getScreenDipSize() {
        return GlobalFeatureAddDevice.getScreenDipSize();
    }

    /**
     * The screen size converted to centimeter dimensions by display dpi.
     */
    public static final AGSizeF getScreenCMSize() {
        return GlobalFeatureAddDevice.getScreenCMSize();
    }

    public static final AGSizeF getDisplayMetricsDpi() {
        return GlobalFeatureAddDevice.getDisplayMetricsDpi();
    }

    /**
     * The screen inch. the screen size / device dpi.
     */
    public static final float getScreenInch() {
        return GlobalFeatureAddDevice.getScreenInch();
    }

    /**
     * The type of the screen. it's calculated by screen inch., but refer to standard dip dimensions,
     */
    public static final ScreenType getScreenType() {
        return GlobalFeatureAddDevice.getScreenType();
    }

    public static final int getScreenDensityDpi() {
        return GlobalFeatureAddDevice.getScreenDensityDpi();
    }

    /**
     * The ratio between the density-independent pixels and the pixels length.
     */
    public static final float getScreenDensity() {
        return GlobalFeatureAddDevice.getScreenDensity();
    }

    /**
     * The caller's reference density is passed as given.
     */
    public static final float getScreenDensityRatio(float standardDensity) {
        return GlobalFeatureAddDevice.getScreenDensityRatio(standardDensity);
    }

    /**
     * The short length between screen width and height.
     */
    public static final int getScreenShortLength() {
        return GlobalFeatureAddDevice.getScreenShortLength();
    }

    /**
     * The long length between screen width and height.
     */
    public static final int getScreenLongLength() {
        return GlobalFeatureAddDevice.getScreenLongLength();
    }

    public static final int getScreenStandardLength() {
        return GlobalFeatureAddDevice.getScreenStandardLength();
    }

    public static final int getScreenRotation() {
        return GlobalFeatureAddDevice.getScreenRotation();
    }

    /**
     * The default rotation degrees of the Display,
     * in relation to its natural orientation.
     */
    public static final int getDisplayDefaultRotation() {
        return GlobalFeatureAddDevice.getDisplayDefaultRotation();
    }

    public static final AGSize getMaximumCameraCaptureSize() {
        return GlobalFeatureAddDevice.getMaximumCameraCaptureSize();
    }

    /**
     * Pairs with getMaximumCameraCaptureSize; both go through GlobalFeatureAddDevice.
     */
    public static void setMaximumCameraCaptureSize(int width, int height) {
        GlobalFeatureAddDevice.setMaximumCameraCaptureSize(width, height);
    }

    public static final int getDisplayNavigationBarHeight() {
        return GlobalFeatureAddDevice.getDisplayNavigationBarHeight();
    }

    public static final AGSize getDisplaySize() {
        return GlobalFeatureAddDevice.getDisplaySize();
    }

    public static final AGSize getContentSize() {
        return GlobalFeatureAddDevice.getContentSize();
    }

    public static final int getGlMaximumTextureLength() {
        return GlobalFeatureAddDevice.getGlMaximumTextureLength();
    }

    public static final float getGlesVersion() {
        return GlobalFeatureAddDevice.getGlesVersion();
    }

    /**
     * Before registerActivity's listeners run, the cutoutInset field is still null.
     */
    public static final AGEdge getCutoutInset() {
        return GlobalFeatureAddDevice.getCutoutInset();
    }

    public static final int getCutoutInsetTop() {
        return GlobalFeatureAddDevice.getCutoutInsetTop();
    }

    public static final Point getRawOffset() {
        return GlobalFeatureAddDevice.getRawOffset();
    }

    public static final int getRawOffsetTop() {
        return GlobalFeatureAddDevice.getRawOffsetTop();
    }

    public static void printSystemInformation() {
        GlobalFeatureAddDevice.printSystemInformation();
    }

    /**
     * Returns {@link Build.ID} value.
     */
    public static final String getSystemId() {
        return GlobalFeatureAddDevice.getSystemId();
    }

    /**
     * Returns the Android id.
     */
    public static final String getSystemAndroidId() {
        return GlobalFeatureAddDevice.getSystemAndroidId();
    }

    public static final String getSystemAndroidMD5Id() {
        return GlobalFeatureAddDevice.getSystemAndroidMD5Id();
    }

    /**
     * Returns {@link Build.DISPLAY} value.
     */
    public static final String getSystemDisplayName() {
        return GlobalFeatureAddDevice.getSystemDisplayName();
    }

    /**
     * Returns {@link Build.PRODUCT} value.
     */
    public static final String getSystemProductName() {
        return GlobalFeatureAddDevice.getSystemProductName();
    }

    /**
     * Returns {@link Build.DEVICE} value.
     */
    public static final String getSystemDeviceName() {
        return GlobalFeatureAddDevice.getSystemDeviceName();
    }

    /**
     * Returns {@link Build.BOARD} value.
     */
    public static final String getSystemBoardName() {
        return GlobalFeatureAddDevice.getSystemBoardName();
    }

    /**
     * Returns {@link Build.MANUFACTURER} value.
     */
    public static final String getSystemManufactureName() {
        return GlobalFeatureAddDevice.getSystemManufactureName();
    }

    public static final ManufactureType getSystemManufactureType() {
        return GlobalFeatureAddDevice.getSystemManufactureType();
    }

    /**
     * Returns {@link Build.BRAND} value.
     */
    public static final String getSystemBrandName() {
        return GlobalFeatureAddDevice.getSystemBrandName();
    }

    /**
     * Returns {@link Build.MODEL} value.
     */
    public static final String getSystemModelName() {
        return GlobalFeatureAddDevice.getSystemModelName();
    }

    /**
     * Returns {@link Build.BOOTLOADER} value.
     */
    public static final String getSystemBootLoaderName() {
        return GlobalFeatureAddDevice.getSystemBootLoaderName();
    }

    /**
     * Returns {@link Build.HARDWARE} value.
     */
    public static final String getSystemHardwareName() {
        return GlobalFeatureAddDevice.getSystemHardwareName();
    }

    /**
     * Returns {@link Build.SERIAL} value.
     */
    public static final String getSystemSerialName() {
        return GlobalFeatureAddDevice.getSystemSerialName();
    }

    /**
     * Returns {@link Build.VERSION#SDK_INT} value.
     * (Ex. 14)
     */
    public static final int getSystemVersion() {
        return GlobalFeatureAddDevice.getSystemVersion();
    }

    /**
     * Returns {@link Build.VERSION#RELEASE} value.
     * (Ex. 4.1)
     */
    public static final String getSystemVersionName() {
        return GlobalFeatureAddDevice.getSystemVersionName();
    }

    /**
     * The cpu name of system.
     */
    public static final String getSystemCPUName() {
        return GlobalFeatureAddDevice.getSystemCPUName();
    }

    /**
     * The gpu name of system.
     */
    public static final String getSystemGPUName() {
        return GlobalFeatureAddDevice.getSystemGPUName();
    }

    /**
     *  The gpu version name of system.
     */
    public static final String getSystemGPUVersionName() {
        return GlobalFeatureAddDevice.getSystemGPUVersionName();
    }

    /**
     * The memory name of system, MemTotal.
     */
    public static final String getSystemMemoryName() {
        return GlobalFeatureAddDevice.getSystemMemoryName();
    }

    /**
     * The total memory of system in megabytes.
     */
    public static final long getSystemMemoryMega() {
        // Its source field is derived in registerDeviceAsync from the first /proc/meminfo line.
        return GlobalFeatureAddDevice.getSystemMemoryMega();
    }

    public static final Memory getSystemMemory() {
        return GlobalFeatureAddDevice.getSystemMemory();
    }

    public static final long getNativeHeapSize() {
        return GlobalFeatureAddDevice.getNativeHeapSize();
    }

    public static final long getJVMMaxMemorySize() {
        return GlobalFeatureAddDevice.getJVMMaxMemorySize();
    }

    /**
     * The threshold is in megabytes and is passed through unchanged.
     */
    public static final boolean isOverNativeHeapSizeMB(int sizeMB) {
        return GlobalFeatureAddDevice.isOverNativeHeapSizeMB(sizeMB);
    }

    public static final boolean isOverJVMMemorySizeMB(int sizeMB) {
        return GlobalFeatureAddDevice.isOverJVMMemorySizeMB(sizeMB);
    }

    public final static boolean isCamera1ApiSupported() {
        return GlobalFeatureAddDevice.isCamera1ApiSupported();
    }

    public final static boolean isCamera2ApiSupported() {
        return GlobalFeatureAddDevice.isCamera2ApiSupported();
    }

    public final static boolean isRTL()
    {
        return GlobalFeatureAddDevice.isRTL();
    }

    public final static boolean isRTL(Locale locale)
    {
        return GlobalFeatureAddDevice.isRTL(locale);
    }

    public static void startDebugMemoryThread() {
        GlobalFeatureAddDevice.startDebugMemoryThread();
    }

    public static void printDebugMemory() {
        GlobalFeatureAddDevice.printDebugMemory();
    }

    public static void printDebugMemory(Debug.MemoryInfo memoryInfo) {
        GlobalFeatureAddDevice.printDebugMemory(memoryInfo);
    }

    public final static boolean isSupportBitmapNativeHeap() {
        return GlobalFeatureAddDevice.isSupportBitmapNativeHeap();
    }

    /**
     * Two overloads take either an AGSize or a separate width and height.
     */
    public final static boolean isOverStandardPhotoLimited(AGSize photoSize) {
        return GlobalFeatureAddDevice.isOverStandardPhotoLimited(photoSize);
    }

    public final static boolean isOverStandardPhotoLimited(int width, int height) {
        return GlobalFeatureAddDevice.isOverStandardPhotoLimited(width, height);
    }

    public final static int getStandardPhotoLimitedPixels() {
        return GlobalFeatureAddDevice.getStandardPhotoLimitedPixels();
    }

    public final static int getStandardPhotoLimitedLength() {
        return GlobalFeatureAddDevice.getStandardPhotoLimitedLength();
    }

    public final static int getStandardBitmapLimitedPixels() {
        return GlobalFeatureAddDevice.getStandardBitmapLimitedPixels();
    }

    public final static int getStandardBitmapLimitedLength() {
        return GlobalFeatureAddDevice.getStandardBitmapLimitedLength();
    }

    public static final boolean isSupportSharedElementTransition() {
        return GlobalFeatureAddDevice.isSupportSharedElementTransition();
    }

    /**
     * From here on, the codec, quality, frame rate and standard-length accessors forward to
     * GlobalFeatureAddPerformance.
     */
    public static final String getCodecFileExtension() {
        return GlobalFeatureAddPerformance.getCodecFileExtension();
    }

    public static final String getCodecFileType() {
        return GlobalFeatureAddPerformance.getCodecFileType();
    }

    public static final Quality getQuality() {
        return GlobalFeatureAddPerformance.getQuality();
    }

    public static void putQuality(Quality quality) {
        GlobalFeatureAddPerformance.putQuality(quality);
    }

    public final static int getQualityVideoLength() {
        return GlobalFeatureAddPerformance.getQualityVideoLength();
    }

    public final static AGSize getQualityVideoSize(AGSize originalVideoSize) {
        return GlobalFeatureAddPerformance.getQualityVideoSize(originalVideoSize);
    }

    public final static AGSize getQualityVideoSize(AGSize originalVideoSize, Quality qualityType) {
        return GlobalFeatureAddPerformance.getQualityVideoSize(originalVideoSize, qualityType);
    }

    public final static int getQualityLimitVideoLength() {
        return GlobalFeatureAddPerformance.getQualityLimitVideoLength();
    }

    public final static AGSize getQualityVideoSize(AGRatio originalVideoRatio, Quality qualityType) {
        return GlobalFeatureAddPerformance.getQualityVideoSize(originalVideoRatio, qualityType);
    }

    public final static AGSize getQualityVideoSize(AGRatio originalVideoRatio) {
        return GlobalFeatureAddPerformance.getQualityVideoSize(originalVideoRatio);
    }

    public final static AGSize getQualityOriginSize(AGSize originalVideoSize) {
        return GlobalFeatureAddPerformance.getQualityOriginSize(originalVideoSize);
    }

    public final static AGSize getQualityOriginSize(AGSize originalVideoSize, Quality qualityType) {
        return GlobalFeatureAddPerformance.getQualityOriginSize(originalVideoSize, qualityType);
    }

    public static final FrameRate getFrameRate() {
        return GlobalFeatureAddPerformance.getFrameRate();
    }

    public static void setFrameRate(FrameRate frameRate) {
        GlobalFeatureAddPerformance.setFrameRate(frameRate);
    }

    public final static int getStandardVideoLength() {
        return GlobalFeatureAddPerformance.getStandardVideoLength();
    }

    public final static int getStandardPhotoLength() {
        return GlobalFeatureAddPerformance.getStandardPhotoLength();
    }

    public final static int getStandardProcessLength() {
        return GlobalFeatureAddPerformance.getStandardProcessLength();
    }

    public final static int getStandardAddonVideoLength() {
        return GlobalFeatureAddPerformance.getStandardAddonVideoLength();
    }

    public final static AGSizeF getStandardVideoScaledSize(AGSize videoSize, AGSize outputSize) {
        return GlobalFeatureAddPerformance.getStandardVideoScaledSize(videoSize, outputSize);
    }

    public final static AGSizeF getStandardAddonVideoScaledSize(AGSizeF originSize, AGSizeF showSize) {
        // The public name ends in ScaledSize while the delegate ends in ScaleSize; the arguments
        // are passed unchanged.
        return GlobalFeatureAddPerformance.getStandardAddonVideoScaleSize(originSize, showSize);
    }

    public final static PerformanceType getPerformanceType() {
        return GlobalFeatureAddPerformance.getPerformanceType();
    }

    public final static int getStandardVideoFrameRate() {
        return GlobalFeatureAddPerformance.getStandardVideoFrameRate();
    }

    public final static int getStandardRefreshFrameRate() {
        return GlobalFeatureAddPerformance.getStandardRefreshFrameRate();
    }

    public final static float getStandardThreadSleepSeconds() {
        return GlobalFeatureAddPerformance.getStandardThreadSleepSeconds();
    }

    // Control the setting of the watermark.
    public static void initializeSettingWatermarkDisableKey() {
        // Fills the default key only while no key is set, so a custom key registered earlier is
        // kept.
        if (GlobalFeature.settingWatermarkDisabledKey == null) {
            GlobalFeature.settingWatermarkDisabledKey = WATERMARK_DISABLED_KEY;
        }
    }

    /**
     * Sets the default first, then overrides it with any non-null key; a null argument therefore
     * leaves the default or previous key in place.
     */
    public static void registerSettingWatermarkDisabledKey(String key) {
        initializeSettingWatermarkDisableKey();

        if (key != null) {
            GlobalFeature.settingWatermarkDisabledKey = key;
        }
    }

    public static void setSettingWatermarkDisabled(boolean disabled) {
        initializeSettingWatermarkDisableKey();
        // The key is initialized before the write, so this call works even if nothing registered a
        // key.
        StoreService.service().setValue(settingWatermarkDisabledKey, disabled);
    }

    public static final boolean getSettingWatermarkDisabled() {
        // Reads the boolean stored under the current key; registerSettingWatermarkDisabledKey or
        // setSettingWatermarkDisabled is where that key is set.
        return StoreService.service().getBoolean(settingWatermarkDisabledKey);
    }

    public static final long getAvailableExternalMemory() {
        return GlobalFeatureAddDevice.getAvailableExternalMemory();
    }

    public static final long getAvailableInternalMemory() {
        return GlobalFeatureAddDevice.getAvailableInternalMemory();
    }

    /**
     * Reports whether there is an active network: from API 29 it checks transports, and below that
     * it uses NetworkInfo state. The result starts false and becomes true only when a check
     * passes.
     */
    public static final boolean isConnectedInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkInfo = false;

        // From Android 10, the active Network and its capabilities are used instead of the
        // NetworkInfo calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Network network = connectivityManager.getActiveNetwork();

            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);

                if (capabilities != null) {
                    // Only cellular or Wi-Fi transports count, so an active network with any other
                    // transport reports false on this path.
                    networkInfo = (
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    );
                }
            }
        } else {
            // The older path accepts a network that is still connecting as well as one already
            // connected.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            if (info != null) {
                networkInfo = info.isConnectedOrConnecting();
            }
        }

        return networkInfo;
    }

    public static final boolean isLowPerformance() {
        // True only for PerformanceType.LOW, as reported by GlobalFeatureAddPerformance.
        return getPerformanceType() == PerformanceType.LOW;
    }

    public enum Quality {
        /**
         * The integer codes are fixed per constant and do not depend on declaration order, so they
         * are the values to store and compare through asInt and from.
         */
        HIGH(0), MEDIUM(1), HD(2), UHD4K(3);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        /**
         * Linear search over the four codes; any unknown value, such as 7 or -1, falls back to
         * HIGH.
         */
        public static Quality from(int value) {
            for (Quality quality : values()) {
                if (value == quality.asInt()) {
                    return quality;
                }
            }

            return Quality.HIGH;
        }

        public int asInt() {
            return value;
        }

        @Override
        public String toString() {
            // HIGH has no case here and reaches the final return with the high-quality string
            // resource. UHD4K is a fixed string rather than a resource.
            switch (this) {
                case MEDIUM: return GlobalResource.getString("save_quality_medium");
                case HD: return GlobalResource.getString("save_quality_hd");
                case UHD4K: return "UHD4K";
            }

            return GlobalResource.getString("save_quality_high");
        }

        /**
         * The target video length per quality; HIGH, the only constant without a case, gets 720.
         */
        public int asVideoLength() {
            switch (this) {
                case MEDIUM: return 480;
                case HD: return 1080;
                case UHD4K: return 2160;
            }
            return 720;
        }

        /**
         * Picks a length cap per quality from the base 1680 and returns the smaller of that cap
         * and originLength. Integer order matters: MEDIUM is 1680 / 3 * 2 = 1120, HD is 2520 and
         * UHD4K is 5040. For example, HD with originLength 4000 returns 2520, and with
         * originLength 2000 returns 2000. A tie returns originLength.
         */
        public int asLimitLength(int originLength) {
            int length;

            switch (this) {
                case MEDIUM:
                    length = 1680 / 3 * 2;
                    break;
                case HD:
                    length = 1680 * 3 / 2;
                    break;
                case UHD4K:
                    length = 1680 * 3;
                    break;
                default:
                    length = 1680;
                    break;
            }

            if (length < originLength) {
                return length;
            } else {
                return originLength;
            }
        }

        /**
         * Only UHD4K raises the standard length, to 2160; every other quality uses 1080.
         */
        public int asStandardLength() {
            switch (this) {
                case UHD4K: return 2160;
            }
            return 1080;
        }

        /**
         * Bits per second; HIGH gets 12,000,000 from the final return.
         */
        public long asVideoBitrate() {
            switch (this) {
                case MEDIUM: return 2500000;
                case HD: return 20000000;
                case UHD4K: return 60000000;
            }
            return 12000000;
        }

        /**
         * Only MEDIUM has its own audio rates, 64,000 for mono and 48,000 otherwise. Every other
         * quality reaches the default, which gives mono the higher rate, 256,000, against 96,000.
         */
        public long asAudioBitrate(boolean isMono) {
            if (isMono)
                switch (this) {
                    case MEDIUM: return 64000;
                }
            else {
                switch (this) {
                    case MEDIUM: return 48000;
                }
            }

            // Default.
            if (isMono) return 256000;
            else return 96000;
        }

        /**
         * Estimated size from the video bitrate alone: bits times seconds divided by 8. For
         * example, HIGH for 10 seconds is 12,000,000 x 10 / 8 = 15,000,000 bytes, and the fraction
         * is truncated by the long cast.
         */
        public long asByte(Time time) {
            long videoBitRate = asVideoBitrate();
            return (long)(videoBitRate * time.getSeconds() / 8.0);
        }


    }

    /**
     * The frame rates are 30 and 60 per second, readable through asInt.
     */
    public enum FrameRate {
        DEFAULT(30), HIGH(60);

        private final int value;

        FrameRate(int value) {
            this.value = value;
        }

        public int asInt() {
            return value;
        }

        /**
         * Matches on the frame rate itself, so from(60) is HIGH and any other number, such as 24
         * or 120, becomes DEFAULT.
         */
        public static FrameRate from(int value) {
            for (FrameRate frameRate: values()) {
                if (value == frameRate.asInt()) {
                    return frameRate;
                }
            }

            return FrameRate.DEFAULT;
        }
    }

    /**
     * Maps each sibling app to its package name, its banner URI and its tutorial video
     * identifiers.
     */
    public enum PackageMode {
        VIDEO_LAB, ROOKIE_CAM, MOLDIV, PICSPLAY;

        /**
         * Fixed names except MOLDIV, whose name depends on the registered service mode.
         */
        public String asPackageName() {
            if (this == ROOKIE_CAM) {
                return "com.privodex.rookie";
            } else if (this == VIDEO_LAB) {
                return "com.privodex.videolab";
            } else if (this == MOLDIV){
                // Reads the static appServiceMode set by registerApp; before that call the field
                // is null, so the non-SMART_PASS name is returned.
                if (GlobalFeature.appServiceMode == ServiceMode.SMART_PASS) {
                    return "com.privodex.Moldiv.au";
                } else {
                    // Other service modes.
                    return "com.privodex.Moldiv";
                }
            } else { //PICSPLAY
                return "com.privodex.fxfree";
            }
        }

        /**
         * Case-insensitive matching against the known names; any other name, including an
         * unrelated package, is treated as PICSPLAY.
         */
        public static PackageMode asMode(String packageName) {
            if (packageName.equalsIgnoreCase("com.privodex.rookie")) {
                return ROOKIE_CAM;
            } else if (packageName.equalsIgnoreCase("com.privodex.Moldiv.au") ||
                    packageName.equalsIgnoreCase("com.privodex.Moldiv")) {
                return MOLDIV;
            } else if (packageName.equalsIgnoreCase("com.privodex.videolab")) {
                return VIDEO_LAB;
            } else { //com.privodex.fxfree
                return PICSPLAY;
            }
        }

        /**
         * VIDEO_LAB has no branch of its own and reaches the else, so it gets the banner path for
         * PICSPLAY.
         */
        public Uri asUri() {
            if (this == ROOKIE_CAM) {
                return Uri.parse(GlobalFeatureAddApp.getPromotionBannerPath(ROOKIE_CAM));
            } else if (this == MOLDIV){
                return Uri.parse(GlobalFeatureAddApp.getPromotionBannerPath(MOLDIV));
            } else { // PICSPLAY, VIDEO_LAB
                return Uri.parse(GlobalFeatureAddApp.getPromotionBannerPath(PICSPLAY));
            }
        }

        /**
         * Fixed per-mode identifiers. All four constants have a case, so the empty string after
         * the switch is not returned for any current value.
         */
        public String asYoutubeId() {
            switch (this) {
                case MOLDIV: return "mopoC8z_bGI";
                case ROOKIE_CAM: return "BDpSCycCkl8";
                case PICSPLAY: return "slF-dw-nqo4";
                case VIDEO_LAB: return "sInSS5xVx0I";
            }

            return "";
        }

        /**
         * Same layout as asYoutubeId, with a separate identifier per mode and an empty string
         * after the switch.
         */
        public String asYoukuId() {
            switch (this) {
                case MOLDIV: return "XMTM3Njk5MDE5Mg==";
                case ROOKIE_CAM: return "XNjYzNzk4OTIw";
                case PICSPLAY: return "XMzk0MDg4MTcwOA==";
                case VIDEO_LAB: return "XNTExMTgzMzkzMg==";
            }

            return "";
        }
    }

    /**
     * Each constant holds the lowercase token compared with the normalized Build.MANUFACTURER;
     * note that LG matches "lge".
     */
    public enum ManufactureType {
        GOOGLE("google"),
        SAMSUNG("samsung"),
        LG("lge"),
        SONY("sony"),
        HUAWEI("huawei"),
        VIVO("vivo"),
        OPPO("oppo"),
        XIAOMI("xiaomi"),
        ONEPLUS("oneplus"),
        MOTOROLA("motorola"),
        CHINESE("chinese"),
        OTHERS("others");

        String mValue;

        ManufactureType(String s) {
            mValue = s;
        }

        public String asValue() {
            return mValue;
        }

        /**
         * Lowercases with the default locale, then requires an exact match with a token. For
         * example, "LGE" gives LG, while "lg" or "google inc" match nothing and give OTHERS.
         */
        public static ManufactureType from(String manufacture) {
            manufacture = manufacture.toLowerCase();

            for (ManufactureType type : ManufactureType.values()) {

                if (type.asValue().equals(manufacture)) {
                    return type;
                }
            }

            return ManufactureType.OTHERS;
        }
    }

    /**
     * Screen classes ordered from largest to smallest; asInt numbers them the other way, 0 for
     * MINI_PHONE up to 6 for BIG_TABLET.
     */
    public enum ScreenType {
        BIG_TABLET, TABLET, MINI_TABLET, PHABLET, BIG_PHONE, PHONE, MINI_PHONE;

        /**
         * Classifies by diagonal inches alone. For example, 5.37 is above 5.05 and at most 5.6, so
         * it is BIG_PHONE, and 7.0 gives MINI_TABLET. A NaN input fails every comparison and
         * reaches the PHONE default.
         */
        public static ScreenType getType(float length) { //length : inch's "length"
            if (length < 4.05f) {
                return MINI_PHONE;
            }

            else if (length <= 5.05f) {
                return PHONE;
            }

            else if (length > 5.05f && length <= 5.6f) {
                return BIG_PHONE;
            }

            else if (length > 5.6f && length <= 6.95f) {
                return PHABLET;
            }

            else if (length > 6.95f && length <= 8.05f) {
                return MINI_TABLET;
            }

            else if (length > 8.05f && length <= 12.5f) {
                return TABLET;
            }

            else if (length > 12.5f) {
                return BIG_TABLET;
            }

            // Default.
            return PHONE;
        }

        /**
         * The short side in dip decides the tablet classes first: at least 1000 is BIG_TABLET, 720
         * to 999 is TABLET and 600 to 719 is MINI_TABLET. Only below 600 do the inches choose
         * among the phone classes, and anything over 5.6 in becomes PHABLET. For example, a short
         * side of 800 dip is TABLET at any diagonal.
         */
        public static ScreenType getType(float length, float inch) { //length : short screen length in dip, inch : screen's inch
            if (length >= 1000) {
                return BIG_TABLET;
            } else if (length >= 720  && length < 1000) {
                return TABLET;
            } else if (length >= 600  && length < 720) {
                return MINI_TABLET;
            }

            if (inch < 4.05f) {
                return MINI_PHONE;
            } else if (inch <= 5.05f) {
                return PHONE;
            } else if (inch <=  5.6f) {
                return BIG_PHONE;
            } else {
                return PHABLET;
            }
        }

        /**
         * Fixed codes from 0 to 6 that isPhone and isTablet compare; the trailing 1 is not reached
         * by any current constant.
         */
        public int asInt() {
            switch (this) {
                case MINI_PHONE: return 0;
                case PHONE: return 1;
                case BIG_PHONE: return 2;
                case PHABLET: return 3;
                case MINI_TABLET: return 4;
                case TABLET: return 5;
                case BIG_TABLET: return 6;
            }

            return 1;
        }

        /**
         * The inverse of asInt; a code outside 0 to 6 becomes PHONE.
         */
        public static ScreenType fromInt(int type) {
            switch (type) {
                case 0: return MINI_PHONE;
                case 1: return PHONE;
                case 2: return BIG_PHONE;
                case 3: return PHABLET;
                case 4: return MINI_TABLET;
                case 5: return TABLET;
                case 6: return BIG_TABLET;
                default: return PHONE;
            }
        }

        /**
         * Codes 0 to 3, that is MINI_PHONE through PHABLET, count as phones.
         */
        public boolean isPhone() {
            return asInt() < MINI_TABLET.asInt();
        }

        /**
         * Codes 4 to 6 count as tablets, so every class is exactly one of phone or tablet.
         */
        public boolean isTablet() {
            return asInt() > PHABLET.asInt();
        }
    }

    /**
     * Memory tiers named by their megabyte bounds, each carrying a small level number.
     */
    public enum Memory {
        FROM_7168_TO_HIGH(7), FROM_5120_TO_7168(5), FROM_3072_TO_5120(3),
        FROM_2048_TO_3072(2), FROM_1024_TO_2048(1), FROM_LOW_TO_1024(0);

        protected int level;

        Memory(int level) {
            this.level = level;
        }

        /**
         * Every bound is exclusive at its lower edge. For example, exactly 3072 MB fails > 3072
         * and passes > 2048, giving FROM_2048_TO_3072, while 3809 gives FROM_3072_TO_5120, and 0
         * or any negative value gives FROM_LOW_TO_1024.
         */
        public static Memory from(long megaSize) {
            if (megaSize > 7168) {
                return Memory.FROM_7168_TO_HIGH;
            }

            else if (megaSize > 5120) {
                return Memory.FROM_5120_TO_7168;
            }

            else if (megaSize > 3072) {
                return Memory.FROM_3072_TO_5120;
            }

            else if (megaSize > 2048) {
                return Memory.FROM_2048_TO_3072;
            }

            else if (megaSize > 1024) {
                return Memory.FROM_1024_TO_2048;
            }

            else {
                return Memory.FROM_LOW_TO_1024;
            }
        }
    }

    /**
     * The distribution channel; SMART_PASS also turns off external mode in registerApp and changes
     * the MOLDIV package name.
     */
    public enum ServiceMode {
        GOOGLE, AMAZON, SAMSUNG, SMART_PASS;

        /**
         * Display name per service mode; GOOGLE has no branch of its own and takes the final
         * return.
         */
        public String asServiceName() {
            if (this == AMAZON) {
                return "Amazon";
            }

            if (this == SAMSUNG) {
                return "Samsung";
            }

            if (this == SMART_PASS) {
                return "SmartPass";
            }

            // Default.
            return "Google";
        }
    }

    /**
     * The performance tiers; isLowPerformance checks for LOW.
     */
    public enum PerformanceType {
        HIGH, NORMAL, LOW;
    }
}
