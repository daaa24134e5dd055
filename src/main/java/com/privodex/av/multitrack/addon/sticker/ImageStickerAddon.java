/*
 * Describes a sticker drawn from a single animated image file, taken either from a direct path or
 * from a file name resolved inside the web cache. Setting the path opens a temporary
 * TrackGifSource to read the image's duration and size, and writes a cover image from the middle
 * frame when the cover file is missing. getImageSource then builds a GIF source from the same path
 * and the sticker's time range. initParsable always ends by fixing the type to GIF, the color type
 * to HUE, the blend mode to NORMAL and alpha to off.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.Bitmap;

import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackGifSource;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;
import com.privodex.support.web.WebCacheString;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ImageStickerAddon extends StickerAddon implements Cloneable {

    /**
     * 이미지 파일 경로
     */
    protected String mPath;

    /**
     * 이미지 파일 URL
     */
    protected String mURL;

    /**
     * 이미지 파일 이름
     */
    protected String mFileName;

    //==============================================================================================
    // initialization
    //==============================================================================================

    public ImageStickerAddon() {}

    public ImageStickerAddon(OptionMap options) {
        super(options);
    }

    /**
     * Parsable Map 을 받아서 초기화 한다.
     */
    @Override
    public void initParsable(ParsableMap parsableMap) {

        super.initParsable(parsableMap);

        // Entries nested under "extra" and then "image-data" are copied into the top-level map, so
        // the key lookups below also find them.
        if (parsableMap.containsKey("extra")) {
            OptionMap extraData = (OptionMap)parsableMap.get("extra");
            if (extraData.containsKey("image-data")) {
                OptionMap imageData = (OptionMap)extraData.get("image-data");
                parsableMap.putAll(imageData);
            }
        }

        // The cover path is read before the path is set, because setPath uses mCoverPath to decide
        // where to write a missing cover image.
        if (containsKey(parsableMap, StickerParsableKey.THUMB_COVER_PATH)) {
            mCoverPath = getObject(parsableMap, StickerParsableKey.THUMB_COVER_PATH);
        }

        // Path
        if (containsKey(parsableMap, StickerParsableKey.IMAGE_PATH)) {
            setPath(getObject(parsableMap, StickerParsableKey.IMAGE_PATH));
        }

        // 파일이름
        if (containsKey(parsableMap, StickerParsableKey.IMAGE_FILE_NAME)) {

            mFileName = getObject(parsableMap, StickerParsableKey.IMAGE_FILE_NAME);

            // An explicit image path takes precedence over the file name.
            if (mPath == null) {

                // The cache directory name is the file name before its first dot. Example:
                // "smile.gif" gives the directory "smile", the cover "smile/smile_thumb.jpg" and
                // the image "smile/smile.gif".
                String directoryName = mFileName.split("\\.")[0];

                if (mCoverPath == null) {
                    mCoverPath = WebCacheString.filePath(directoryName, directoryName + "_thumb.jpg");
                }

                setPath(WebCacheString.filePath(directoryName, mFileName));
            }
        }

        // URL
        if (containsKey(parsableMap, StickerParsableKey.IMAGE_URL)) {
            mURL = getObject(parsableMap, StickerParsableKey.IMAGE_URL);
        }

        // These settings are applied after the base parsing and after the map values, so they
        // override both.
        mAssetType = Type.GIF;
        mColorType = StickerPresetItem.ColorType.HUE;
        mBlendMode = BlendMode.NORMAL;
        mAlphaEnabled = false;
    }

    /**
     * 복제
     */
    @Override
    public ImageStickerAddon clone() throws CloneNotSupportedException {

        ImageStickerAddon imageStickerAddon = (ImageStickerAddon)super.clone();

        try {

            imageStickerAddon.mPath = new String(mPath);
            if (mFileName != null) imageStickerAddon.mFileName = new String(mFileName);
            if (mURL != null) imageStickerAddon.mURL = new String(mURL);

            // The clone always has alpha turned off, matching the setting made in initParsable.
            imageStickerAddon.mAlphaEnabled = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return imageStickerAddon;
    }

    /**
     * Path
     */
    private void setPath(String path) {

        mPath = path;

        // A null path only clears mPath; duration, size and cover are left untouched.
        if (mPath == null) return;

        // A temporary source with an empty time range is opened only to read the image's metadata
        // and frames. It is destroyed at the end of this method.
        TrackGifSource gifSource = new TrackGifSource(mPath, TimeRange.zero(), null);

        // Default duration
        mDefaultDuration = new Time(gifSource.getOriginDuration());

        // Size
        mSize = gifSource.getSize();
        // When the source reports no size, the dimensions of the first frame are used. If that
        // frame can't be decoded either, the size stays null.
        if (mSize == null) {
            Bitmap bitmap = gifSource.getBitmap(Time.zero());
            if (bitmap != null) {
                mSize = new AGSize(bitmap.getWidth(), bitmap.getHeight());
            }
        }

        if (mCoverPath != null) {

            if (!(new File(mCoverPath).exists())) {

                // The cover is taken from the middle frame. Example: a 4 s animation gives the
                // frame at 2 s, written as a PNG file at mCoverPath.
                Bitmap bitmap = gifSource.getBitmap(new Time(mDefaultDuration.getSeconds() / 2.0));

                try {

                    FileOutputStream fos = new FileOutputStream(mCoverPath);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        gifSource.destroy();
    }

    /**
     * Source 가 있는 곳의 경로를 얻어온다.
     *
     * @return 소스 경로
     */
    @Override
    public String getSourceDirPath() {
        // Returns the image file path itself, which getImageSource also decodes from.
        return mPath;
    }

    @Override
    public TrackImageSource getImageSource(String sourceDirPath, boolean isInitializeSource) {

        // The original duration is the value measured in setPath, and playback spans the sticker's
        // own time range.
        OptionMap options = new OptionMap();
        options.put("origin_duration", mDefaultDuration);
        options.put("id", getIdentifierString());

        TrackGifSource gifSource = new TrackGifSource(mPath, mTimeRange, options);

        return gifSource;
    }

    /**
     * Map 객체를 반환한다.
     *
     * @return 객체의 Map 리턴
     */
    @Override
    public HashMap<String, Object> getParsableMap() {

        HashMap<String, Object> parsableMap = super.getParsableMap();

        return parsableMap;
    }

    //==============================================================================================
    // get
    //==============================================================================================

    @Override
    public String getThumbCoverPath() {
        return super.getThumbCoverPath();
    }

    //==============================================================================================
    // parsable
    //==============================================================================================

    @Override
    public void appendExtraTo(Data data) {
        super.appendExtraTo(data);
        // Appends one image-data tag after the base extras, for example <image-data
        // file-name='smile.gif' />.
        data.appendTabString(toImageDataParsableString());
    }

    protected String toImageDataParsableString() {

        String string = String.format("<image-data %s='%s' ",
                "file-name",
                mFileName);

        // Close tag.
        string += "/>";

        return string;
    }
}
