/*
 * Looks up Android resources by name or by ID, and converts between pixels and density-independent
 * units, using the application context from GlobalContext when no Context is passed. Every name
 * lookup goes through getId, which caches each kind:name pair in a static map that only register
 * creates, so register must run before getId is first used. String lookups first try the name as a
 * resource, then an alias map set by registerLanguageKeyMap, and finally return the key text
 * itself; the numeric helpers parse those strings. Drawable helpers add density selection for
 * tablets, frame animations built from numbered names, and alpha masking of one bitmap by another.
 */
package com.privodex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 시스템 오브젝트에 접근 가능
 *
 */
public class GlobalResource {

    private static String TAG = "Resource";

    // MARK: Static
    public static int UNKNOWN_ID = -1;
    /**
     * Marks the density cache as not yet filled, so getDefaultDensityDpi reads the density lazily.
     */
    public static int NO_DENSITY = -1;

    // MARK: Static Property
    private static int defaultDensityDpi = NO_DENSITY;

    /**
     * Not read or written by any code in this class.
     */
    private static Resources defaultResources;
    /**
     * Caches resource IDs keyed as "kind:name", for example "drawable:icon". Misses are stored
     * too, as 0, so an unknown name is only searched once.
     */
    private static Map<String, Integer> staticResourceIdStore;

    /**
     * Alias table for string keys: a key that is not itself a string resource is mapped to another
     * key, which is looked up in turn.
     */
    private static Map<String, String> staticLanguageKeyMap;

    // MARK: - Register
    protected static void register() {

        // 기본 개체 저장
        defaultDensityDpi = GlobalContext.context().getApplication().getResources().getDisplayMetrics().densityDpi;

        // 리소스 아이디 저장소
        staticResourceIdStore = new HashMap<>();
        // Until registerLanguageKeyMap is called, the alias map is empty, so a string lookup falls
        // back directly to the key text.
        staticLanguageKeyMap = new LinkedHashMap<>();
    }

    public static void registerLanguageKeyMap(Map<String, String> languageKeyMap) {

        // Copies the given map, so later changes to the caller's map have no effect. Each call
        // replaces the previous alias table rather than merging into it.
        staticLanguageKeyMap = new LinkedHashMap<>(languageKeyMap);
    }

    // MARK: - Density
    public static int getDefaultDensityDpi(Context context) {
        // Filled once, either by register or by the first call here, and then kept for the life of
        // the process even if the display density later changes.
        if (defaultDensityDpi == GlobalResource.NO_DENSITY) {
            defaultDensityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        return defaultDensityDpi;
    }

    // MARK: -  Dimension
    public static float getDip(float px) {

        return getDip(px, GlobalContext.context());
    }

    public static float getDip(float px, Context context) {

        // A dpi value divided by 160 gives the scale factor. For example, at 480 dpi the factor is
        // 3, so 90 px becomes 30 dip.
        return px / (getDefaultDensityDpi(context) / 160f);
    }

    public static int getDipInt(float px) {

        // Casting to int truncates toward zero, so 30.9 becomes 30.
        return (int) getDip(px, GlobalContext.context());
    }

    public static int getDipInt(float px, Context context) {

        return (int) getDip(px, context);
    }

    public static float getDipFromString(String stringKey) {

        // The named string resource must hold a number such as "12.5"; otherwise Float.parseFloat
        // throws NumberFormatException. An unknown key is parsed as its own text.
        return Float.parseFloat(getString(stringKey));
    }

    public static int getDipIntFromString(String stringKey) {

        return (int) getDipFromString(stringKey);
    }

    // MARK: -  Pixel
    public static float getPx(float dip) {

        return getPx(dip, GlobalContext.context());
    }

    public static float getPx(float dip, Context context) {

        // Unlike getDip, this reads the density from the context's current display metrics rather
        // than from the cached dpi value.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int getPxInt(float dip) {

        return (int) getPx(dip, GlobalContext.context());
    }

    public static int getPxInt(float dip, Context context) {

        return (int) getPx(dip, context);
    }

    public static float getPxFromDipString(String stringKey) {

        return getPx(getDipFromString(stringKey), GlobalContext.context());
    }

    public static float getPxFromDipString(String stringKey, Context context) {

        return getPx(getDipFromString(stringKey), context);
    }

    public static int getPxIntFromDipString(String stringKey) {

        return (int) getPxFromDipString(stringKey, GlobalContext.context());
    }

    public static int getPxIntFromDipString(String stringKey, Context context) {

        // Parses the string as dip, scales it to pixels, then truncates. For example, "10.5" at a
        // 3x density gives 31.5, which becomes 31.
        return (int) getPxFromDipString(stringKey, context);
    }

    // MARK: -  Resource Key
    public static int getId(String resourceKind, String stringKey) {

        return getId(resourceKind, stringKey, GlobalContext.context());
    }

    public static int getId(String resourceKind, String stringKey, Context context) {

        // The resource kind is part of the cache key because the same name can exist under
        // different kinds, such as both "string" and "color".
        String storeKey = resourceKind + ":" + stringKey;

        // 리소스를 찾는다.
        int identifier = UNKNOWN_ID;

        if (staticResourceIdStore.containsKey(storeKey)) {
            identifier = staticResourceIdStore.get(storeKey);
        } else {
            // getIdentifier returns 0 when no such resource exists. The package name always comes
            // from the global context, even when another context is passed.
            identifier = context.getResources().getIdentifier(stringKey, resourceKind, GlobalContext.context().getPackageName());
            staticResourceIdStore.put(storeKey, identifier);
        }

        return identifier;
    }

    // MARK: -  Dimension
    public static float getDimension(int dimensionResId) {

        return getDimension(dimensionResId, GlobalContext.context());
    }

    public static float getDimension(int dimensionResId, Context context) {

        // An ID of 0 (an unknown name) yields 0 instead of throwing. Values come from
        // Resources.getDimension and are therefore already in pixels.
        if (dimensionResId != 0) {
            return context.getResources().getDimension(dimensionResId);
        } else {
            return 0f;
        }
    }

    public static float getDimension(String stringKey) {

        return getDimension(stringKey, GlobalContext.context());
    }

    public static float getDimension(String stringKey, Context context) {

        return getDimension(getId("dimen", stringKey, context), context);
    }

    public static int getDimensionInt(int dimensionResId) {

        return (int) getDimension(dimensionResId, GlobalContext.context());
    }

    public static int getDimensionInt(int dimensionResId, Context context) {

        return (int) getDimension(dimensionResId, context);
    }

    public static int getDimensionInt(String stringKey) {

        return (int) getDimension(stringKey, GlobalContext.context());
    }

    public static int getDimensionInt(String stringKey, Context context) {

        return (int) getDimension(stringKey, context);
    }

    // MARK: -  Drawable
    public static Drawable getDrawable(String stringKey) {

        return getDrawable(stringKey, GlobalContext.context());
    }

    public static Drawable getDrawable(String stringKey, Context context) {

        // Resolves the name to an ID, then loads it through the global context.
        return getDrawable(getId("drawable", stringKey, context));
    }

    public static Drawable getDrawable(int drawableResId) {

        return getDrawable(drawableResId, GlobalContext.context());
    }

    public static Drawable getDrawable(int drawableResId, Context context) {

        if (drawableResId != 0) {
            try {
                // From API 21 the drawable is loaded with the context's theme, so theme attributes
                // inside it resolve; earlier versions load it without a theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return context.getResources().getDrawable(drawableResId, context.getTheme());
                } else {
                    return context.getResources().getDrawable(drawableResId);
                }
            } catch (Resources.NotFoundException exception) {
                // A missing resource, or an ID of 0, gives null instead of an exception.
                return null;
            }

        } else {
            return null;
        }
    }

    public static Drawable getDrawableForTablet(String stringKey) {

        return getDrawableForTablet(stringKey, GlobalContext.context());
    }

    public static Drawable getDrawableForTablet(String stringKey, Context context) {

        // The name-only form uses 640 dpi as the minimum density.
        return getDrawableForTablet(getId("drawable", stringKey, context), 640, context);
    }

    public static Drawable getDrawableForTablet(String stringKey, int minDensityDpi) {

        return getDrawableForTablet(stringKey, minDensityDpi, GlobalContext.context());
    }

    public static Drawable getDrawableForTablet(String stringKey, int minDensityDpi, Context context) {

        return getDrawableForTablet(getId("drawable", stringKey, context), minDensityDpi, context);
    }

    public static Drawable getDrawableForTablet(int drawableResId) {

        return getDrawableForTablet(drawableResId, GlobalContext.context());
    }

    public static Drawable getDrawableForTablet(int drawableResId, Context context) {

        return getDrawableForTablet(drawableResId, 640, context);
    }


    public static Drawable getDrawableForTablet(int drawableResId, int minDensityDpi) {

        return getDrawableForTablet(drawableResId, minDensityDpi, GlobalContext.context());
    }

    public static Drawable getDrawableForTablet(int drawableResId, int minDensityDpi, Context context) {

        // On tablets the drawable is loaded at whichever is higher, the device dpi or
        // minDensityDpi. For example, at 320 dpi with a minimum of 640 it is loaded at 640; at 720
        // dpi it is loaded at 720. On other screens the normal density-matched drawable is used.
        if (GlobalFeature.getScreenType().isTablet()) {
            if (getDefaultDensityDpi(context) >= minDensityDpi) {
                return getDrawableForDensity(drawableResId, getDefaultDensityDpi(context), context);
            } else {
                return getDrawableForDensity(drawableResId, minDensityDpi, context);
            }
        } else {
            return getDrawable(drawableResId);
        }
    }

    public static Drawable getDrawableForDensity(String stringKey, int densityDpi) {

        return getDrawableForDensity(stringKey, densityDpi, GlobalContext.context());
    }

    public static Drawable getDrawableForDensity(String stringKey, int densityDpi, Context context) {

        return getDrawableForDensity(getId("drawable", stringKey, context), densityDpi, context);
    }

    public static Drawable getDrawableForDensity(int drawableResId, int densityDpi) {

        return getDrawableForDensity(drawableResId, densityDpi, GlobalContext.context());
    }

    public static Drawable getDrawableForDensity(int drawableResId, int densityDpi, Context context) {

        if (drawableResId != 0) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Loads the variant for the given density rather than the device's. Error
                    // handling is the same as in getDrawable: null for ID 0 or a missing resource.
                    return context.getResources().getDrawableForDensity(drawableResId, densityDpi, context.getTheme());
                } else {
                    return context.getResources().getDrawableForDensity(drawableResId, densityDpi);
                }
            } catch (Resources.NotFoundException exception) {
                return null;
            }

        } else {
            return null;
        }
    }

    public static AnimationDrawable getAnimationDrawable(String[] stringKeys, int duration) {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        // Each name becomes one frame, in array order, all with the same duration. A name that
        // resolves to nothing passes a null drawable to addFrame.
        for (int i=0; i<stringKeys.length; i++) {
            animationDrawable.addFrame(getDrawable(stringKeys[i]), duration);
        }

        return animationDrawable;
    }

    public static AnimationDrawable getAnimationDrawable(String sequenceStringKey, int frameCount, int duration) {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        for (int i=0; i<frameCount; i++) {
            // The key is a format pattern that receives the frame index. For example, "frame_%02d"
            // with 3 frames loads frame_00, frame_01 and frame_02.
            animationDrawable.addFrame(getDrawable(String.format(sequenceStringKey, i)), duration);
        }

        return animationDrawable;
    }

    public static AnimationDrawable getAnimationDrawable(String sequenceStringKey, int frameCount, int duration, BitmapDrawable maskDrawable) {

        AnimationDrawable animationDrawable = new AnimationDrawable();

        for (int i=0; i<frameCount; i++) {
            // The mask drawable's bitmap is used as the alpha shape for every frame, and each
            // frame is masked by getMaskedDrawable.
            animationDrawable.addFrame(getMaskedDrawable(String.format(sequenceStringKey, i), maskDrawable.getBitmap()), duration);
        }

        return animationDrawable;
    }

    public static BitmapDrawable getMaskedDrawable(String stringKey, Bitmap sourceBitmap) {

        return getMaskedDrawable(stringKey, sourceBitmap, GlobalContext.context());
    }

    public static BitmapDrawable getMaskedDrawable(String stringKey, Bitmap sourceBitmap, Context context) {

        return getMaskedDrawable(getId("drawable", stringKey, context), sourceBitmap, context);
    }

    public static BitmapDrawable getMaskedDrawable(int resourceId, Bitmap sourceBitmap) {

        return getMaskedDrawable(resourceId, sourceBitmap, GlobalContext.context());
    }

    public static BitmapDrawable getMaskedDrawable(int resourceId, Bitmap sourceBitmap, Context context) {

        // 원본 drawable Bitmap 추출
        Bitmap maskBitmap = getBitmapFromDrawable(resourceId, context);

        // The result takes the size of the bitmap decoded from the resource. The resource must
        // decode to a bitmap.
        Size sourceSize = new Size(maskBitmap.getWidth(), maskBitmap.getHeight());
        Rect sourceRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF destRect = new RectF(0, 0, sourceSize.getWidth(), sourceSize.getHeight());

        Bitmap resultBitmap = Bitmap.createBitmap(sourceSize.getWidth(), sourceSize.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draws the passed bitmap first, stretched to the resource bitmap's size, so its alpha
        // becomes the destination.
        canvas.drawBitmap(sourceBitmap, sourceRect, destRect, paint);

        // With SRC_IN, the next draw keeps only the resource bitmap's pixels where the stretched
        // bitmap is opaque, weighted by its alpha. The result shows the resource image cut to the
        // passed bitmap's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        // Detaches the result bitmap from the canvas before it is wrapped in a drawable.
        canvas.setBitmap(null);

        // 마스크 이미지는 사용을 끝냈으니 해제한다.
        maskBitmap.recycle();

        // The drawable always uses the global context's resources, whichever context was passed.
        return new BitmapDrawable(GlobalContext.context().getResources(), resultBitmap);
    }

    public static Bitmap getBitmapFromDrawable(String stringKey) {

        return getBitmapFromDrawable(stringKey, GlobalContext.context());
    }

    public static Bitmap getBitmapFromDrawable(String stringKey, Context context) {

        return getBitmapFromDrawable(getId("drawable", stringKey, context), context);
    }

    public static Bitmap getBitmapFromDrawable(int drawableResId) {

        return getBitmapFromDrawable(drawableResId, GlobalContext.context());
    }

    public static Bitmap getBitmapFromDrawable(int drawableResId, Context context) {

        try {
            // decodeResource gives null when the resource cannot be decoded as an image, and a
            // missing ID is also mapped to null here.
            return BitmapFactory.decodeResource(context.getResources(), drawableResId);
        } catch (Resources.NotFoundException exception) {
            return null;
        }
    }

    // MARK: -  String
    private static String getStringPerform(String stringKey, Context context, Resources resources) {

        // Resource IDs do not depend on locale, so the context's lookup is used, while the passed
        // Resources object decides which language the text comes from.
        int resId = getId("string", stringKey, context);
        String stringValue = stringKey;

        if (resId != 0) {
            stringValue = resources.getString(resId);

        } else if (staticLanguageKeyMap != null && staticLanguageKeyMap.containsKey(stringKey)) {
            stringValue = staticLanguageKeyMap.get(stringKey);
            resId = getId("string", stringValue, context);

            if (resId != 0) {
                stringValue = resources.getString(resId);
            }
        }

        // Never fails for an unknown key: the key text itself comes back unchanged.
        return stringValue;
    }

    public static String getString(String stringKey) {

        return getString(stringKey, GlobalContext.context());
    }

    public static String getString(String stringKey, Context context) {

        // 원래 리소스 객체를 얻어온다.
        Resources resources = context.getResources();
        String stringValue = getStringPerform(stringKey, context, resources);

        return stringValue;
    }

    public static String getString(String stringKey, Locale locale) {

        return getString(stringKey, locale, GlobalContext.context());
    }

    public static String getString(String stringKey, Locale locale, Context context) {

        Resources resources = context.getResources();
        // The original configuration is copied before the locale is changed, so it can be restored
        // afterwards.
        Configuration originConfiguration = new Configuration(resources.getConfiguration());
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration(resources.getConfiguration());

        // 변경된 로케일을 반영
        configuration.locale = locale;
        // This changes the shared Resources object in place. Until the restore below, any other
        // lookup on the same Resources also sees the temporary locale.
        resources.updateConfiguration(configuration, displayMetrics);

        String stringValue = getStringPerform(stringKey, context, resources);

        // 원래 리소스 객체를 반영
        resources.updateConfiguration(originConfiguration, displayMetrics);

        return stringValue;
    }

    public static String getLocalizedFormatName(String nameFormat, boolean isKey) {

        String stringForKey = nameFormat;
        String startTag = "{";
        String endTag = "}";

        // Replaces one {…} pair per pass, always using the first "{" and the first "}". Text
        // brought in by a replacement is scanned again on the next pass.
        while (stringForKey.indexOf(startTag) != -1 && stringForKey.indexOf(endTag) != -1) {
            int startTagIndex = stringForKey.indexOf(startTag);
            int endTagIndex = stringForKey.indexOf(endTag);
            String targetKey = stringForKey.substring(startTagIndex + 1, endTagIndex);

            if (isKey) {
                // With isKey true, only the braces are removed: "Hello {name}!" becomes "Hello
                // name!".
                stringForKey = stringForKey.substring(0, startTagIndex) + targetKey + stringForKey.substring(endTagIndex + 1);
            } else {
                // With isKey false, the braced key is replaced by its string lookup: "Hello
                // {name}!" becomes "Hello " + getString("name") + "!".
                stringForKey = stringForKey.substring(0, startTagIndex) + GlobalResource.getString(targetKey) + stringForKey.substring(endTagIndex + 1);
            }
        }

        return stringForKey;
    }

    public static String[] getStringArray(String stringKey) {

        return getStringArray(stringKey, GlobalContext.context());
    }

    public static String[] getStringArray(String stringKey, Context context) {

        // An unknown array name yields an empty array instead of null. The second getId call below
        // is answered from the cache.
        String[] stringArray = new String[0];
        if (getId("array", stringKey, context) != 0) {
            stringArray = context.getResources().getStringArray(getId("array", stringKey, context));
        }

        return stringArray;
    }

    public static int getIntFromString(String stringKey) {

        return getIntFromString(stringKey, GlobalContext.context());
    }

    public static int getIntFromString(String stringKey, Context context) {

        String value = getString(stringKey, context);

        if (value != null) {
            // The text must be a whole number, or Integer.parseInt throws. Because an unknown key
            // returns its own text, getIntFromString("12") gives 12 when no resource of that name
            // exists.
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    // MARK: -  Color
    public static int getColor(String stringKey) {

        return getColor(stringKey, GlobalContext.context());
    }

    public static int getColor(String stringKey, Context context) {

        return getColor(stringKey, null, context);
    }

    public static int getColor(String stringKey, Resources.Theme theme) {

        return getColor(stringKey, theme, GlobalContext.context());
    }

    public static int getColor(String stringKey, Resources.Theme theme, Context context) {

        int colorResId = getId("color", stringKey, context);
        if (colorResId != 0) {
            // The theme is only applied from API 23; before that the color is read without it. A
            // null theme is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(colorResId, theme);
            } else {
                return context.getResources().getColor(colorResId);
            }
        } else {
            // An unknown color name gives transparent, whereas the int overload below gives black
            // for ID 0.
            return Color.TRANSPARENT;
        }
    }

    public static int getColor(int colorResId) {

        return getColor(colorResId, GlobalContext.context());
    }

    public static int getColor(int colorResId, Context context) {

        if (colorResId != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(colorResId, null);
            } else {
                return context.getResources().getColor(colorResId);
            }
        } else {
            return Color.BLACK;
        }
    }

    public static int getDebugColor(int index) {

        int colorValue = Color.WHITE;

        // Cycles through ten fixed colors, so 13 picks the same color as 3. A negative index
        // leaves a negative remainder (-3 % 10 is -3) and falls to the default.
        switch (index % 10) {
            case 0: colorValue = Color.rgb(255, 0, 0); break;
            case 1: colorValue = Color.rgb(0, 255, 255); break;
            case 2: colorValue = Color.rgb(255, 128, 0); break;
            case 3: colorValue = Color.rgb(0, 128, 255); break;
            case 4: colorValue = Color.rgb(0, 255, 0); break;
            case 5: colorValue = Color.rgb(255, 0, 255); break;
            case 6: colorValue = Color.rgb(0, 0, 255); break;
            case 7: colorValue = Color.rgb(255, 255, 0); break;
            case 8: colorValue = Color.rgb(0, 0, 128); break;
            default: colorValue = Color.rgb(255, 255, 128); break;
        }

        return colorValue;
    }

}
