/*
 * Describes one font: its source type, name, optional display name and thumbnail, and a lazily
 * created Typeface. Asset and system fonts are built from a file path and downloaded fonts from a
 * JSON entry. The type then decides how getPath resolves and how the typeface is created. The
 * typeface is cached only once creation yields a non-null result.
 */
package com.privodex.preset.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.privodex.GR;
import com.privodex.GlobalContext;
import com.privodex.GlobalFeature;
import com.privodex.lang.OptionMap;
import com.privodex.preset.PresetItem;
import com.privodex.support.web.WebCache;
import com.privodex.support.web.WebCacheString;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FontPresetItem extends PresetItem {

    private FontPreset.Type mType;

    private String mName;
    private String mPath;
    private String mDisplayName;
    private String mSubPath;
    private String mCacheKey;
    private String mCachePath;
    private String mThumbnailName;

    private Typeface mTypeface;
    private boolean mTypefaceLoaded;

    private int mThumbnailResourceId;

    @Override
    public void initAttributes(OptionMap options) {
        if(options.containsKey("type")) {
            Object value = options.get("type");

            initType((value instanceof FontPreset.Type) ? (FontPreset.Type) value : (value instanceof String) ? FontPreset.Type.from((String) value) : FontPreset.Type.ASSET);
        }
    }

    public void initType(FontPreset.Type type) {
        mType = type;
    }

    public void init(FontPreset.Type type, String fontPath) {
        mType = type;
        mPath = fontPath;
        // Both extensions are stripped wherever they occur, e.g. "fonts/Roboto-Bold.ttf" gives
        // "Roboto-Bold".
        mName = Paths.get(fontPath).getFileName().toString().replace(".otf", "").replace(".ttf", "");
    }

    public void init(FontPreset.Type type, JSONObject json) {
        try {
            mType = type;

            if (json.has("android-name")) {
                mName = json.getString("android-name");
            } else {
                mName = json.getString("name");
            }

            // getString throws on a missing key; the catch below then leaves the remaining fields
            // unset, while those already read stay set.
            mCacheKey = json.getString("cache-key");
            mCachePath = json.getString("file");
            mSubPath = json.getString("sub-path");
            String thumbnail = json.getString("thumbnail");

            if(thumbnail != null) {
                // A value with "|" lists language=file pairs, e.g. "base=a|ko=b"; the app language
                // entry wins, otherwise "base" is used, and with neither no thumbnail is set.
                if (thumbnail.contains("|")) {
                    Map<String, String> thumbnails = new HashMap<>();
                    String[] items = thumbnail.split("\\|");
                    for (String item : items) {
                        String[] keyVal = item.split("=");
                        thumbnails.put(keyVal[0], keyVal[1]);
                    }

                    String languageCode = GlobalFeature.getAppLanguageCode();
                    if (thumbnails.containsKey(languageCode)) {
                        thumbnail = thumbnails.get(languageCode);
                    } else {
                        thumbnail = thumbnails.get("base");
                    }
                }

                if(thumbnail != null) {
                    mThumbnailName = thumbnail;
                    mThumbnailResourceId = GR.id("drawable", thumbnail);
                }
            }

        } catch (JSONException e) {
        }
    }

    public FontPreset.Type getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        // Falls back to the name when no display name was set.
        return mDisplayName != null ? mDisplayName : mName;
    }

    public String getPath() {
       // Download fonts keep no mPath; their path is built from the cache key and file on every
       // call.
       if(isDownloadType()) {
           return WebCacheString.filePath(getCacheKey(), getCachePath());
       }
       return mPath;
    }

    public String getSubPath() {
        return mSubPath;
    }

    public String getCacheKey() {
        return mCacheKey;
    }

    public String getCachePath() {
        return mCachePath;
    }

    public boolean isDownloadType() {
        return mType == FontPreset.Type.DOWNLOAD;
    }

    public boolean isDownloaded() {
        // Only download fonts can be missing; they count as present when their cache key exists.
        return isDownloadType() ? WebCache.existCacheKey(getCacheKey()) : true;
    }

    public void loadTypeface(AssetManager assetManager) throws Exception {
        if(!mTypefaceLoaded) {
            String path = getPath();

            // Returning here, like a null typeface below, leaves the flag false, so the next call
            // tries again.
            if (path == null) {
                return;
            }

            // Asset fonts are read from the app's assets, and system and download fonts from the
            // file system.
            if (mType == FontPreset.Type.ASSET) {
                mTypeface = Typeface.createFromAsset(assetManager, path);
            } else {
                mTypeface = Typeface.createFromFile(path);
            }

            if (mTypeface != null) {
                mTypefaceLoaded = true;
            }
        }
    }

    public Typeface getTypeface(AssetManager assetManager) {
        // Load failures are swallowed, so the result may be null.
        if (!mTypefaceLoaded) {
            try {
                loadTypeface(assetManager);
            } catch (Exception e) {
                // Nothing
            }
        }
        return mTypeface;
    }

    public Typeface getTypeface() {
        // Uses the global context's assets, so that context must already be available.
        return getTypeface(GlobalContext.context().getAssets());
    }

    public int getThumbnailResourceId() {
        return mThumbnailResourceId;
    }

    public String getThumbnailName() {
        if (mThumbnailName != null) {
            // Returns the text before the first dot, e.g. "thumb_a.png" gives "thumb_a".
            String[] splitItems = mThumbnailName.split("\\.");
            if (splitItems.length > 0) {
                return splitItems[0];
            }
        }
        return null;
    }

    @Override
    public boolean isObtained() {
        return true;
    }

    @Override
    public boolean isUpdatingChecked() {
        return false;
    }
}
