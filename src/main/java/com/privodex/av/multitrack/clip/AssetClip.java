package com.privodex.av.multitrack.clip;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.privodex.GlobalContext;
import com.privodex.ag.geometry.AGFlip;
import com.privodex.ag.geometry.AGOrientation;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.ag.geometry.AGTransformF;
import com.privodex.av.asset.Asset;
import com.privodex.av.asset.BitmapKeyFrameLoader;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.layer.Layer;
import com.privodex.av.multitrack.transition.AssetTransition;
import com.privodex.av.multitrack.transition.ComplexTransition;
import com.privodex.av.multitrack.transition.ProcessTransition;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class AssetClip extends Clip {

    private static final String TAG = AssetClip.class.getSimpleName();

    /**
     * Element and attribute names shared by the parsing in setValue and setData and the writing in
     * appendBasicTo.
     */
    public static final String TAG_ASSET_TYPE = "asset-type";

    public static final String TAG_TIME = "time";
    public static final String TAG_FILE = "file";
    public static final String TAG_TYPE = "type";

    public static final String TAG_VALUE = "value";
    public static final String TAG_START = "start";

    public static final String TAG_DATA = "data";

    public static final String TAG_ASSET = "asset";

    public static final String TAG_NAME = "name";
    public static final String TAG_ID = "id";

    public static final String TAG_PASS_RANGE = "pass-range";

    public static final String TAG_FLIP_TYPE = "flip-type";
    public static final String TAG_ROTATION = "rotation";
    public static final String TAG_TRANSLATION_RATIO = "translation-ratio";
    public static final String TAG_POINT = "point";
    public static final String TAG_SCALE = "scale";
    public static final String TAG_FRAME_RATE = "frame-rate";
    public static final String TAG_ORIGINAL_FILE = "original-file";

    // Thumbnail
    public static final String TAG_THUMBNAIL_FRONT = "thumbnail-front";
    public static final String TAG_THUMBNAIL_BACK = "thumbnail-back";

    // Type Transform
    public static final String TAG_TRANSFORM = "transform";
    public static final String TAG_TRANSITION = "transition";

    public static final String TAG_SPEED = "speed";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_AUDIO_DURATION = "audio-duration";
    public static final String TAG_VIDEO_DURATION = "video-duration";
    public static final String TAG_VIDEO_FRONT = "video-front";
    public static final String TAG_VIDEO_BACK = "video-back";
    public static final String TAG_VOLUME = "volume";

    // Type Video Size
    public static final String TAG_SIZE = "size";
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";

    // Volume
    public static final String TAG_FOREGROUND = "foreground";
    public static final String TAG_BACKGROUND = "background";

    // Rect
    public static final String TAG_LEADING_RECT = "leading-frame";

    // MultiLayer
    public static final String TAG_INPUT_LAYER = "input-layers";

    /**
     * The asset used for playback and rendering; after initParsable it may be a blank placeholder.
     */
    protected Asset mAsset;

    /**
     * The parsed asset kept for saving; stays null when the clip is built from an OptionMap or
     * when nothing was parsed.
     */
    protected Asset mOriginAsset;

    // ----------------------------------------------------------------
    //      Initialization
    // ----------------------------------------------------------------

    public AssetClip(Clip clip) {
        super(clip);
    }

    public AssetClip(OptionMap optionMap) {
        super(optionMap);
    }

    @Override
    protected void initObject() {
        // The operation layer is set before the superclass initialisation runs; a parsed
        // "operation-layer" entry can replace it later.
        setOperationLayer(Layer.getLayer("canvas", "CanvasCommand", "canvas"));

        super.initObject();
    }

    @Override
    public void init(OptionMap optionMap) {
        super.init(optionMap);

        if (optionMap.containsKey("asset")) {
            mAsset = (Asset)optionMap.get("asset");

            // Only fills a duration that is not yet positive, so a duration parsed from a
            // "duration" entry survives the re-init at the end of initParsable.
            if (getDuration().getValue() <= 0) {
                setDuration(mAsset.duration);
            }

            // Size and transform are always taken from the asset, so in initParsable they override
            // any parsed "size" or "transform" entries.
            setSize(new AGSizeF(mAsset.width, mAsset.height));
            setTransform(AGTransformF.from(mAsset.orientation, mAsset.flip));

            // The image copy runs only when a track path is given; the re-init in initParsable
            // passes none.
            if (mAsset.type.isImageType() && optionMap.containsKey("track-path")) {
                String path = (String)optionMap.get("track-path");
                if (path != null) {
                    prepareImage(mAsset, path);
                }
            }

        }

    }

    @Override
    public void init(Clip clip) {
        super.init(clip);

        if (clip instanceof AssetClip) {
            AssetClip assetClip = (AssetClip) clip;
            // Asset references are shared, not copied; clone relies on this constructor.
            mAsset = assetClip.mAsset;
            mOriginAsset = assetClip.mOriginAsset;
        }
    }

    public AssetClip(ParsableMap map) {
        super(map);
    }

    @Override
    public void initParsable(ParsableMap map) {
        super.initParsable(map);

        // Entries that are neither strings nor OptionMaps are ignored; values are handled in the
        // map's own iteration order.
        map.forEach((key, object) -> {

            if ( object instanceof String ) {
                setValue(key, (String)object);
            } else if ( object instanceof OptionMap ) {

                OptionMap optionMap = (OptionMap)object;
                setData(key, optionMap);

            }

        });

        try {

            // Replace a failed asset with a blank placeholder, keeping the original for saving
            if (mAsset != null && mAsset.getException() != null) {

                Exception exception = mAsset.getException();

                mOriginAsset = mAsset;
                // The placeholder keeps the video or image kind of the failed asset, and the
                // exception is moved onto it so getException still reports the failure.
                if ( mAsset.type == Asset.Type.VIDEO ) {
                    mAsset = Asset.valueOfDirect(GlobalContext.context(),
                            "default_multi_track_blank.jpg", Asset.Type.BLANK_VIDEO);
                } else {
                    mAsset = Asset.valueOfDirect(GlobalContext.context(),
                            "default_multi_track_blank.jpg", Asset.Type.BLANK_IMAGE);
                }
                mAsset.setException(exception);

            } else if (mAsset == null) {
                // With no asset entries at all, an IMAGE placeholder is used and mOriginAsset
                // stays null, so the placeholder is what gets saved.
                mAsset = Asset.valueOfDirect(GlobalContext.context(),
                        "default_multi_track_blank.jpg", Asset.Type.IMAGE);
            } else {
                // A loaded asset serves as both the working and the original asset.
                mOriginAsset = mAsset;
            }

        } catch (Exception e) {
            // If creating the placeholder throws, the stack trace is printed and mAsset keeps its
            // earlier value.
            e.printStackTrace();
        }

        if ( mAsset != null ) {
            // Re-runs init with the chosen asset to fill duration, size and transform.
            init(new OptionMap("asset", mAsset));
        }

    }

    @Override
    public AssetClip clone() {
        return new AssetClip(this);
    }

    // ----------------------------------------------------------------
    //      Asset
    // ----------------------------------------------------------------

    public Asset getAsset() {
        return mAsset;
    }

    protected Asset getNaturalAsset() {
        // Prefers the original so a file that failed to load is still written with its own path,
        // not the placeholder's.
        return mOriginAsset != null ? mOriginAsset : mAsset;
    }

    // ----------------------------------------------------------------
    //      Thumbnail
    // ----------------------------------------------------------------

    @Override
    public String getThumbnailFrontFilePath() {
        // Uses key frame 0 of the current asset, which is the placeholder when one was
        // substituted.
        return BitmapKeyFrameLoader.getFilePath(mAsset, 0);
    }

    // ----------------------------------------------------------------
    //      Configuration
    // ----------------------------------------------------------------

    @Override
    public double getVolume() {
        Asset asset = getAsset();

        // && binds tighter than ||: an IMAGE gives 0; a VIDEO without audio gives 0; a BLANK_VIDEO
        // always keeps mVolume.
        if (asset != null && (asset.type == Asset.Type.IMAGE || asset.type != Asset.Type.BLANK_VIDEO && !asset.hasAudio())) {
            return 0;
        }

        return mVolume;
    }

    public AGOrientation getOrientation() {
        if (mAsset != null) {
            return mAsset.orientation;
        } else {
            return AGOrientation.DEGREE_0;
        }
    }

    @Override
    public String hashString() {
        // Needs mAsset to be set; after initParsable it is set unless creating the placeholder
        // failed.
        return mAsset.hashString();
    }

    public Bitmap getOriginalBitmap(Uri originalBitmapUri) {
        Bitmap bitmap = null;

        if(originalBitmapUri != null) {
            // API 28 and above decode through ImageDecoder, older versions through MediaStore; an
            // IOException is printed and null returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ImageDecoder.Source source = null;
                source = ImageDecoder.createSource(GlobalContext.context().getContentResolver(), originalBitmapUri);
                try {
                    bitmap = ImageDecoder.decodeBitmap(source);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(GlobalContext.context().getContentResolver(), originalBitmapUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // A null uri only prints a stack trace; the method returns null without throwing.
                throw new Throwable("originalBitmapUri is null");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        return bitmap;
    }

    public String getImageDirPath(String trackPath) {
        return trackPath + "/clips";
    }

    public String getImageName() {
        // Locale.US keeps the digits ASCII on any device; an identifier of 42 gives "42.jpg".
        return String.format(Locale.US, "%d", mIdentifier) + ".jpg";
    }

    public String getImagePath(String trackPath) {
        // For trackPath "/t" and identifier 42 this gives "/t/clips/42.jpg".
        return getImageDirPath(trackPath) + "/" + getImageName();
    }

    public void prepareImage(Asset asset, String trackPath) {
        // clipImageDirPath
        String imageDirPath = getImageDirPath(trackPath);

        String imagePath = getImagePath(trackPath);

        // trackPath
        File directory = new File(trackPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // clipImageDirPath
        directory = new File(imageDirPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Both directories are created first so the asset can write to imagePath.
        asset.prepareImage(imagePath);

    }

    public String getImagePath() {
        // Local path of the current asset, which is the placeholder when one was substituted.
        return mAsset.getLocalPath();
    }

    public void setValue(String key, String value) {

        if ( key.equalsIgnoreCase(TAG_NAME) ) {

            // A null or empty name is ignored and the existing name kept.
            if ( value != null && value.length() > 0 ) {
                setName(value);
            }

        }

    }

    public void setData(String key, OptionMap map) {

        // Keys match case-insensitively and unknown keys are ignored; a malformed number throws
        // out of initParsable, since its try block starts after the entries are processed.
        if ( key.equalsIgnoreCase(TAG_SIZE) ) {

            setSize(new AGSizeF(map.getInt(TAG_WIDTH), map.getInt(TAG_HEIGHT)));

        } else if ( key.equalsIgnoreCase(TAG_TRANSFORM) ) {

            setTransform(AGTransformF.fromString(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase(TAG_SPEED) ) {

            setSpeed(Double.parseDouble(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase(TAG_FRAME_RATE) ) {

            setFrameRate(Double.parseDouble(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase(TAG_START) ) {

            setStart(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_DURATION) ) {

            setDuration(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_PASS_RANGE) ) {

            setPassRange(PassRange.valueOf(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase(TAG_VIDEO_DURATION) ) {

            setVideoDuration(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_AUDIO_DURATION) ) {

            setAudioDuration(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_VIDEO_FRONT) ) {

            setVideoFront(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_VIDEO_BACK) ) {

            setVideoBack(new Time(map.getString(TAG_TIME)));

        } else if ( key.equalsIgnoreCase(TAG_VOLUME) ) {

            // One "volume" entry carries both the foreground and the background volume.
            setVolume(Double.parseDouble(map.getString(TAG_FOREGROUND)));
            setBackgroundVolume(Double.parseDouble(map.getString(TAG_BACKGROUND)));

        } else if( key.equalsIgnoreCase(TAG_ROTATION) ) {

            setRotation(Double.parseDouble(map.getString(TAG_VALUE)));

        } else if( key.equalsIgnoreCase(TAG_SCALE) ) {

            setScale(Double.parseDouble(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase(TAG_TRANSLATION_RATIO) ) {

            setTranslationRatio(AGPointF.fromString(map.getString(TAG_POINT)));

        } else if( key.equalsIgnoreCase(TAG_FLIP_TYPE) ) {

            // The flip is stored as integer text and mapped through AGFlip.fromInt.
            setFlip(AGFlip.fromInt(Integer.parseInt(map.getString(TAG_VALUE))));

        } else if( key.equalsIgnoreCase(TAG_ORIGINAL_FILE) || key.equalsIgnoreCase(TAG_ASSET_TYPE) ) {

            // Entries can arrive in any order, so each asset-related branch creates the Asset on
            // first need and later branches fill the same object.
            if ( mAsset == null ) mAsset = new Asset();

            if ( key.equalsIgnoreCase(TAG_ORIGINAL_FILE) ) {
                mAsset.setDescriptorUri(Uri.parse(map.getString(TAG_DATA)));
            }

            if( key.equalsIgnoreCase(TAG_ASSET_TYPE) ) {
                mAsset.type = Asset.Type.valueOf(map.getString(TAG_DATA));
            }

        } else if( key.equalsIgnoreCase(TAG_ASSET) ) {

            if ( mAsset == null ) mAsset = new Asset();

            // An "asset" entry without a "file" attribute leaves the asset blank apart from any
            // earlier fields.
            if( key.equalsIgnoreCase(TAG_ASSET) && map.containsKey(TAG_FILE) ) {

                Asset.Type type = Asset.Type.valueOf(map.getString(TAG_TYPE));

                if ( map.containsKey("display-name") ) {
                    // Path and name attributes are stored encoded and decoded with StringUtil
                    // before use.
                    mAsset.displayName = StringUtil.getDecodedString(map.getString("display-name"));
                }

                if ( map.containsKey("absolute-path") ) {
                    mAsset.absolutePath = StringUtil.getDecodedString(map.getString("absolute-path"));
                }

                if ( map.containsKey("relative-path") ) {
                    mAsset.relativePath = StringUtil.getDecodedString(map.getString("relative-path"));
                }

                if ( map.containsKey("local-path") ) {
                    mAsset.localPath = StringUtil.getDecodedString(map.getString("local-path"));
                }

                if (map.containsKey(TAG_ID)) {
                    mAsset.id = map.getLong(TAG_ID);
                }

                // applyUri runs after the path fields are set, with the type from the "type"
                // attribute; an unknown type name makes Asset.Type.valueOf throw.
                mAsset.applyUri(GlobalContext.context(), Uri.parse(map.getString(TAG_FILE)), type);

            }

        } else if ( key.equalsIgnoreCase(TAG_TRANSITION) ) {

            // The "type" attribute picks the transition class; any other value leaves the current
            // transition unchanged.
            if ( map.getString(TAG_TYPE).equalsIgnoreCase("process") ) {

                ProcessTransition processTransition = new ProcessTransition();
                processTransition.initWithOptions(map);

                setTransition(processTransition);

            } else if ( map.getString(TAG_TYPE).equalsIgnoreCase("asset") ) {

                AssetTransition assetTransition = new AssetTransition();
                assetTransition.initWithOptions(map);

                setTransition(assetTransition);

            } else if ( map.getString(TAG_TYPE).equalsIgnoreCase("complex") ) {

                ComplexTransition complexTransition = new ComplexTransition();
                complexTransition.initWithOptions(map);
                // The inner asset transition is given the complex transition's own time range so
                // both cover the same span.
                complexTransition.getAssetTransition().setTimeRange(complexTransition.getTimeRange());

                setTransition(complexTransition);

            }

        } else if ( key.equalsIgnoreCase(TAG_INPUT_LAYER) ) {

            // The list sits under the same key inside the map; each entry becomes an INPUT layer,
            // added in list order.
            ArrayList<OptionMap> inputLayers = (ArrayList<OptionMap>) map.get(TAG_INPUT_LAYER);
            for (OptionMap inputLayerOptionMap : inputLayers) {
                addLayer(new Layer(inputLayerOptionMap), Layer.Location.INPUT);
            }

        } else if ( key.equalsIgnoreCase(TAG_LEADING_RECT) ) {

            setLeadingRect(AGRect.fromString(map.getString(TAG_VALUE)));

        } else if ( key.equalsIgnoreCase("operation-layer") ){
            // Replaces the operation layer set in initObject only when a "layer" map is present.
            if (map.containsKey("layer")) {
                OptionMap optionMap = (OptionMap) map.get("layer");
                this.setOperationLayer(new Layer(optionMap));
            }
        }

    }

    @Override
    public boolean hasAudio() {
        if (mAsset != null) {
            return mAsset.hasAudio();
        } else {
            return false;
        }
    }

    public void initWithOptionMap(OptionMap optionMap) {

    }

    @Override
    public Exception getException() {
        // After a placeholder swap this is the exception moved from the failed asset.
        if (mAsset != null) {
            return mAsset.getException();
        } else {
            return null;
        }
    }

    // ----------------------------------------------------------------
    //      Parsable
    // ----------------------------------------------------------------

    @Override
    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);

        // Asset
        Asset asset = getNaturalAsset();

        if ( asset != null ) {

            // The IMAGE block is written only when at least one thumbnail path exists; the back
            // path comes from the superclass.
            if ( getThumbnailFrontFilePath() != null || getThumbnailBackFilePath() != null ) {

                data.appendTabString("<!-- IMAGE -->");

                if ( getThumbnailFrontFilePath() != null ) {
                    data.appendTabFormat("<" + TAG_THUMBNAIL_FRONT + " " + TAG_DATA + "='%s' />", getThumbnailFrontFilePath());
                }

                if ( getThumbnailBackFilePath() != null ) {
                    data.appendTabFormat("<" + TAG_THUMBNAIL_BACK + " " + TAG_DATA + "='%s' />", getThumbnailBackFilePath());
                }

                data.appendString("\n");

            }

            data.appendTabString("<!-- FILE -->");
            // The asset writes its own element through parsableString, which setData reads back.
            data.appendTabFormat("%s", asset.parsableString());

            data.appendString("\n");

        }

    }

}
