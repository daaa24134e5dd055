/*
 * Loads a photo from an intent into the legacy engine as a preview-size working image and shows it
 * through render, which layers the chosen filter, texture and light leak on top. The bottom bars
 * report taps to onChangeActionTo, which either switches bars, leaves for another screen, saves or
 * lists history, or closes any open panel and opens the panel of the tapped action. Panels share
 * one slot: setPanel records currentAction and panelView, addApplyControls fills
 * panelControlLayout, and closePanel tears all of them down, so a panel opens only after
 * closePanel. Crop, straighten, blend, deco and adjust are stored as Step closures that rebuild
 * the working image; savePhoto decodes the photo again at full size, replays every Step, then adds
 * the filter and textures. Filter, texture and light leak are not steps: they live in fields and
 * are reapplied on every render.
 */
package com.privodex.rookie;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalPayment;
import com.privodex.GlobalResource;
import com.privodex.GlobalThread;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.engine.BitmapInfo;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.model.BlendMode;
import com.privodex.lang.Log;
import com.privodex.payment.view.PaymentView;
import com.privodex.rookie.action.ActionFilterController;
import com.privodex.rookie.capture.CaptureActivity;
import com.privodex.rookie.deco.DecoLayout;
import com.privodex.rookie.filter.FilterObject;
import com.privodex.rookie.filter.FilterProcessManager;
import com.privodex.rookie.filter.FunctionObject;
import com.privodex.rookie.filter.ThemeObject;
import com.privodex.rookie.root.RookieType;
import com.privodex.rookie.root.RootControllerViewHolder;
import com.privodex.rookie.root.bottom.BottomAdjustLayout;
import com.privodex.rookie.root.bottom.BottomDecoLayout;
import com.privodex.rookie.root.bottom.BottomFXLayout;
import com.privodex.rookie.root.bottom.BottomLayout;
import com.privodex.rookie.root.bottom.BottomMainLayout;
import com.privodex.rookie.root.delegate.RootControllerDelegate;
import com.privodex.rookie.service.ImageService;
import com.privodex.rookie.texture.TextureController;
import com.privodex.rookie.util.old.Common;
import com.privodex.rookie.zlegacy.ui.JBCropImageView;
import com.privodex.rookie.zlegacy.ui.RKFilterCategoryLayout;
import com.privodex.rookie.zlegacy.ui.RKScrollCategoryLayout;
import com.privodex.rookie.zlegacy.ui.blendcanvas.BounceAnimationDelegate;
import com.privodex.rookie.zlegacy.ui.blendcanvas.RKAAdjustBlendCanvas;
import com.privodex.rookie.zlegacy.ui.filter.JBFilterCategoryStickyDelegate;
import com.privodex.rookie.zlegacy.ui.filter.JBFilterCategoryStickyLayout;
import com.privodex.rookie.zlegacy.ui.photoview.PhotoViewAttacher;
import com.privodex.rookie.zlegacy.ui.straighten.JBStraightenLayout;
import com.privodex.rookie.zlegacy.ui.texture.JBBlendModeItemLayout;
import com.privodex.rookie.zlegacy.ui.texture.JBTextureListLayout;
import com.privodex.rookie.zlegacy.ui.texture.JBTextureSeekBar;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.setting.SettingActivity;
import com.privodex.support.social.SocialSaveView;
import com.privodex.support.social.SocialViewable;
import com.privodex.util.AssetUtil;
import com.privodex.util.SupportUtil;
import com.privodex.zlegacy.control.ControlIntent;
import com.privodex.zlegacy.control.app.ControlActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The photo editor the gallery hands a photo to (intent data, "Orientation" extra). The photo is
 * shown in the RootControllerViewHolder above the FX, adjust and deco bars; as the bars'
 * RootControllerDelegate it opens the panel of the tapped action and applies what the panel gives
 * back to the working image on the legacy engine: filter (theme categories, then the sticky filter
 * grid of the theme), texture and light
 * leak (texture list), crop, straighten / rotate / flip, double exposure (a second photo
 * from the gallery). An unpaid premium filter or texture opens the upgrade view instead.
 */
public class MainActivity extends ControlActivity implements RootControllerDelegate, RKFilterCategoryLayout.CategoryClickDelegate, JBFilterCategoryStickyDelegate, JBTextureListLayout.OnListener, BounceAnimationDelegate {

    private static final String TAG = "MainActivity";

    /**
     * Intent extra that decodePhoto reads as a rotation in degrees, applied after scaling; when it
     * is absent the value is 0 and the photo is not turned.
     */
    public static final String EXTRA_ORIENTATION = "Orientation";

    /**
     * Holds the root, the preview view and the PhotoViewAttacher that zooms it; it is set in
     * onCreate, and panels read the attacher's display rect and matrix to line up with the shown
     * photo.
     */
    private final RootControllerViewHolder viewHolder = new RootControllerViewHolder();
    private RelativeLayout rootLayout;
    private ImageView previewImageView;
    private LinearLayout bottomBarLayout;
    /**
     * Each bar carries a categoryType; showMode keeps only the bar of the chosen category and the
     * NONE bar visible.
     */
    private final ArrayList<BottomLayout> bottomLayouts = new ArrayList<>();

    // the steps applied to the working image (crop, straighten, blend), which save runs again on
    // the photo at its size, and every applied action in order (with filter, texture, light leak)
    private final ArrayList<Step> steps = new ArrayList<>();
    /**
     * Appended by applyStep, by a filter pick in stickyListAnimationEnd and by a texture pick;
     * only loadPhoto clears it, so it grows for as long as one photo stays open.
     */
    private final ArrayList<RookieType.ActionType> historyActions = new ArrayList<>();

    /**
     * A replayable edit: apply returns a new BitmapInfo and leaves source to the caller, because
     * renderPhoto releases the input after each step and setBase releases the old base.
     */
    private interface Step {
        BitmapInfo apply(BitmapInfo source);
    }

    // working image: the photo after crop / rotate / blend, and what shows (with filter and textures)
    private BitmapInfo baseInfo;
    /**
     * Owned here: showInfo releases the previous one only after the new one is in the preview, and
     * onDestroy releases the last one.
     */
    private BitmapInfo displayInfo;
    /**
     * Taken from displayInfo in showInfo; the filter grid, texture list, straighten, blend and
     * adjust panels use it as their backdrop or source.
     */
    protected Bitmap displayBitmap;

    // applied looks
    private int filterGroup = -1;
    /**
     * A value of -1 in filterGroup or filterIndex means no filter, and processFilter then returns
     * a plain copy of its source.
     */
    private int filterIndex = -1;
    /**
     * The same object as in TextureController's list: openTextureList finds the selected row by
     * reference, and the opacity and blend-mode controls change this object in place.
     */
    private TextureController.TextureItemInfo appliedTexture;
    /**
     * Blended after appliedTexture in both render and renderPhoto, so the light leak lands on top
     * of the texture.
     */
    private TextureController.TextureItemInfo appliedLightLeak;

    // open panel
    private RookieType.ActionType currentAction;
    /**
     * The one view added by setPanel and removed by closePanel; setPanel does not remove an older
     * panel, so callers run closePanel first.
     */
    protected View panelView;
    /**
     * Built by addApplyControls or addTextureControls and anchored to the bottom over the bars;
     * the open methods insert their own controls at index 0 so that they sit above the
     * Apply/Cancel row.
     */
    protected LinearLayout panelControlLayout;
    /**
     * Also serves as a token: the collapse callback in onCategoryClickListener goes on only while
     * this still points at the layout it started with.
     */
    private RKScrollCategoryLayout categoryLayout;
    private JBFilterCategoryStickyLayout filterLayout;
    private JBTextureListLayout textureLayout;
    /**
     * Set when a locked texture is tapped; onTextureListLayoutEnded opens the shop only after the
     * list has finished closing.
     */
    private boolean texturePremium = false;
    private JBCropImageView cropView;
    private JBStraightenLayout straightenLayout;
    private RKAAdjustBlendCanvas blendCanvas;
    /**
     * Read by the blend Apply runnable for the alpha; closePanel clears it together with
     * blendCanvas.
     */
    private SeekBar blendAlphaBar;
    /**
     * Released by closePanel, which also destroys its GL filter, unless the Apply runnable has
     * nulled it first so that the filter stays alive inside the recorded Step.
     */
    private AdjustLayout adjustLayout;

    /**
     * Written on the grid's worker thread in stickyListClickListener and taken on the main thread
     * in stickyListAnimationEnd; volatile so the main thread sees the worker's write.
     */
    private volatile BitmapInfo pendingFilterInfo;
    /**
     * Written on the worker thread like pendingFilterInfo and read and reset on the main thread
     * once the grid has closed.
     */
    private volatile boolean pendingPremium = false;
    private PaymentView paymentView;
    private SocialSaveView saveView;
    /**
     * Null when the MediaStore insert returned no Uri; the save view then reports the save as not
     * completed, and share intents are built on null.
     */
    private Uri savedUri;

    /**
     * Shared by processFilter and texture loading; processFilter clears its cache for each
     * function after every run.
     */
    private final FilterProcessManager processManager = new FilterProcessManager();

    //----------------------------------------------------------------------------------------------
    // MARK: - Lifecycle
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Themes and texture lists are loaded before any bar can open a filter or texture panel,
        // because those panels read ActionFilterController.themes and
        // TextureController.textureList.
        Common.register(this);
        ActionFilterController.loadThemes();
        TextureController.loadTextureLists();

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(0xFF000000);
        setContentView(rootLayout);

        // bottom bars, stacked at the bottom
        bottomBarLayout = new LinearLayout(this);
        // A generated id, so that the preview and the history panel can be laid out ABOVE the
        // bars.
        bottomBarLayout.setId(View.generateViewId());
        bottomBarLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomBarLayout, barParams);

        // The order of the adds is the stacking order from top to bottom; the NONE mode bar is
        // added last, so it sits at the very bottom and showMode never hides it.
        bottomLayouts.add(new BottomMainLayout(this, RookieType.ActionCategoryType.LOAD, this));
        bottomLayouts.add(new BottomFXLayout(this, this));
        bottomLayouts.add(new BottomAdjustLayout(this, this));
        bottomLayouts.add(new BottomDecoLayout(this, this));
        bottomLayouts.add(new BottomMainLayout(this, RookieType.ActionCategoryType.NONE, this));
        for (BottomLayout bottomLayout : bottomLayouts) {
            bottomBarLayout.addView(bottomLayout.bottomLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BottomLayout.getBottomHeight(this)));
        }

        // preview above the bars
        previewImageView = new ImageView(this);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The preview fills the space left above the bars; panels copy these layout params so that
        // they cover exactly the preview.
        previewParams.addRule(RelativeLayout.ABOVE, bottomBarLayout.getId());
        rootLayout.addView(previewImageView, previewParams);

        // The attacher adds zoom and pan to the preview; showInfo calls update after each new
        // bitmap so that the attacher's matrix fits the new size.
        viewHolder.setMainViewHolder(rootLayout, previewImageView, new PhotoViewAttacher(previewImageView));

        // The FX bar is shown first; loadPhoto comes after it so that setBase renders into the
        // preview built above.
        showMode(RookieType.ActionCategoryType.FX);
        loadPhoto(getIntent());
    }

    @Override
    protected boolean onDoNewIntent(Intent intent) {
        // The gallery comes back here as a new intent, and its request code tells a
        // double-exposure pick apart from a new photo to edit.
        int requestCode = ControlIntent.Util.getRequestCode(intent);
        if (requestCode == GalleryActivity.defaultRequestCode(GalleryActivity.REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO)) {
            // The second photo is decoded at preview size, like the working image, so the blend
            // canvas works at the same scale.
            Bitmap blendBitmap = decodePhoto(this, intent, ImageLegacyEngine.getPreviewMaxLength());
            if (blendBitmap != null) {
                openBlendCanvas(blendBitmap);
            }
            return true;
        }
        // Any other intent with data replaces the photo; setIntent keeps it so that renderPhoto
        // later decodes this photo at full size and not the first one.
        if (intent.getData() != null) {
            setIntent(intent);
            loadPhoto(intent);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onDoBackPressed() {
        // Back closes the top-most layer first: the save view, then the upgrade view, then the
        // open panel; it returns false when none of these is open.
        if (saveView != null) {
            closeSaveView();
            return true;
        }
        if (paymentView != null) {
            closeShop();
            return true;
        }
        if (currentAction != null) {
            closePanel();
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The panel goes first, since an adjust panel holds a GL filter and puts the shown bitmap
        // back into the preview.
        closePanel();
        ImageLegacyEngine.releaseBitmapInfo(displayInfo);
        ImageLegacyEngine.releaseBitmapInfo(baseInfo);
        displayInfo = null;
        baseInfo = null;
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Photo
    //----------------------------------------------------------------------------------------------

    private void loadPhoto(Intent intent) {
        // A preview-size decode: the working image is capped at the engine's preview length, and
        // save decodes the photo again at full size.
        Bitmap bitmap = decodePhoto(this, intent, ImageLegacyEngine.getPreviewMaxLength());
        if (bitmap == null) {
            Log.logInfo(TAG + " no photo in " + intent);
            return;
        }
        // Edits of the previous photo are dropped, because steps would otherwise be replayed on
        // whatever photo getIntent() now holds.
        steps.clear();
        historyActions.clear();
        filterGroup = -1;
        filterIndex = -1;
        appliedTexture = null;
        appliedLightLeak = null;
        setBase(ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap));
        // The decoded bitmap is recycled as soon as the BitmapInfo has been built from it; the
        // same pattern follows every createBitmapInfoWithBitmap in this class.
        bitmap.recycle();
    }

    /**
     * The photo of the intent's data, turned by its "Orientation" extra and scaled down to
     * maxLength; null when it cannot be read.
     */
    public static Bitmap decodePhoto(Context context, Intent intent, int maxLength) {
        // Falls back to EXTRA_STREAM for share intents that carry the photo there instead of in
        // their data.
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null && intent != null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = null;
        // Try-with-resources closes the stream; any exception from opening or decoding is logged
        // and the method returns null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Log.logInfo(TAG + " cannot read " + uri + ": " + e);
        }
        if (bitmap == null) {
            return null;
        }

        // Scales by the longer side: a 4000x3000 photo with maxLength 2000 gets scale 0.5 and
        // becomes 2000x1500, and neither side rounds below 1.
        int length = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (length > maxLength) {
            float scale = (float) maxLength / length;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return its source unchanged, so only a distinct result
            // replaces and recycles the original.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        // Rotation comes after scaling, so the matrix works on the smaller bitmap; 360 or -360 is
        // skipped by the modulo check, while 90 swaps width and height.
        int orientation = intent.getIntExtra(EXTRA_ORIENTATION, 0);
        if (orientation % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        return bitmap;
    }

    /**
     * Takes ownership of info and releases the previous base; null leaves the old base in place.
     * The view is then rebuilt from scratch with render(null).
     */
    private void setBase(BitmapInfo info) {
        if (info == null) {
            return;
        }
        ImageLegacyEngine.releaseBitmapInfo(baseInfo);
        baseInfo = info;
        ImageService.sharedInstance().setPreviewBitmapInfo(baseInfo);
        render(null);
    }

    /**
     * Shows the base with the chosen filter (filtered, when already processed), texture and light
     * leak.
     */
    private void render(BitmapInfo filtered) {
        // When the filter grid has already processed the base (stickyListAnimationEnd), that
        // result is used instead of running the filter a second time.
        BitmapInfo result = filtered != null ? filtered : processFilter(baseInfo, filterGroup, filterIndex);
        // blendTexture releases its input whenever it blends, so result is passed along the chain
        // and only the last one reaches showInfo.
        result = blendTexture(result, appliedTexture);
        result = blendTexture(result, appliedLightLeak);
        showInfo(result);
    }

    private void showInfo(BitmapInfo info) {
        // The new info is shown before the old one is released, so the preview never points at
        // released pixels.
        BitmapInfo oldInfo = displayInfo;
        displayInfo = info;
        displayBitmap = info.getBitmap();
        previewImageView.setImageBitmap(displayBitmap);
        viewHolder.mainPreviewAttacher.update();
        ImageLegacyEngine.releaseBitmapInfo(oldInfo);
    }

    /**
     * Runs the step on the working image and keeps it for save and history.
     */
    private void applyStep(RookieType.ActionType actionType, Step step) {
        // The step is recorded before it runs, and closePanel runs before setBase, so the panel's
        // views are gone by the time the new image renders.
        steps.add(step);
        historyActions.add(actionType);
        closePanel();
        setBase(step.apply(baseInfo));
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Modes, save, history
    //----------------------------------------------------------------------------------------------

    /**
     * The mode bar's and the load bar's actions: a mode shows its bar alone, load opens the camera,
     * the gallery or the settings, save and history act on the edited photo. False for the other
     * actions.
     */
    private boolean onChangeModeTo(RookieType.ActionType actionType) {
        switch (actionType) {
            case ACTION_LOAD:
                showMode(RookieType.ActionCategoryType.LOAD);
                return true;
            case ACTION_FX:
                showMode(RookieType.ActionCategoryType.FX);
                return true;
            case ACTION_ADJUST_BASIC:
                showMode(RookieType.ActionCategoryType.ADJUST_BASIC);
                return true;
            case ACTION_ADJUST_DECO:
                showMode(RookieType.ActionCategoryType.ADJUST_DECO);
                return true;
            case ACTION_LOAD_CAMERA:
                startActivity(new Intent(this, CaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case ACTION_LOAD_PICTURE:
                Intent intent = new Intent(this, GalleryActivity.class);
                intent.putExtra(ControlIntent.EXTRA_REQUEST_CODE, AppKey.REQUEST_CODE_GALLERY_FRONT);
                startActivity(intent);
                return true;
            case ACTION_LOAD_SETTING:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case ACTION_SAVE:
                closePanel();
                savePhoto();
                return true;
            case ACTION_TASK_HISTORY:
                closePanel();
                openHistory();
                return true;
            default:
                return false;
        }
    }

    /**
     * Shows the bar of the mode alone, with the mode bar.
     */
    private void showMode(RookieType.ActionCategoryType categoryType) {
        closePanel();
        for (BottomLayout bottomLayout : bottomLayouts) {
            // The NONE mode bar stays visible in every mode, so a mode can be switched from any
            // bar.
            boolean shown = bottomLayout.categoryType == categoryType || bottomLayout.categoryType == RookieType.ActionCategoryType.NONE;
            bottomLayout.bottomLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The photo at its size with every applied step, filter, texture and light leak; null when
     * it cannot be read.
     */
    private BitmapInfo renderPhoto() {
        // Integer.MAX_VALUE turns off scaling, so save works on the full-resolution photo of the
        // current intent.
        Bitmap bitmap = decodePhoto(this, getIntent(), Integer.MAX_VALUE);
        if (bitmap == null) {
            return null;
        }
        BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(bitmap);
        bitmap.recycle();
        // Each step's output replaces info and its input is released; crop keeps its rect as
        // fractions, so a crop made on the preview fits the full-size photo.
        for (Step step : steps) {
            BitmapInfo next = step.apply(info);
            ImageLegacyEngine.releaseBitmapInfo(info);
            info = next;
        }
        // Filter and textures are layered last and in the same order as render, so the saved photo
        // matches the preview.
        BitmapInfo result = processFilter(info, filterGroup, filterIndex);
        ImageLegacyEngine.releaseBitmapInfo(info);
        result = blendTexture(result, appliedTexture);
        return blendTexture(result, appliedLightLeak);
    }

    /**
     * Writes the edited photo as a JPEG into the pictures collection and opens the save view on
     * it, whose share targets send that file. Nothing without a readable photo.
     */
    private void savePhoto() {
        BitmapInfo photo = renderPhoto();
        if (photo == null) {
            return;
        }
        // The JPEG goes into one fixed cache file that is overwritten on every save, and that file
        // is then handed with the values to insertContentValues.
        File file = new File(getCacheDir(), "save_photo.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            photo.getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.logInfo(TAG + " cannot write " + file + ": " + e);
        }
        ImageLegacyEngine.releaseBitmapInfo(photo);

        ContentValues values = new ContentValues();
        // A millisecond timestamp keeps file names apart between saves; RELATIVE_PATH puts the
        // file under Pictures in a folder named after the app.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + GlobalFeature.getAppName());
        savedUri = SupportUtil.insertContentValues(this, file, values);

        saveView = new SocialSaveView(this, rootLayout, SocialSaveView.EditButtonMode.SHARE_MENU);
        // The thumbnail shows the preview-size displayBitmap, not the saved full-size photo.
        saveView.setProcessedThumbnail(displayBitmap);
        saveView.setOnEventListener(new SocialViewable.OnEventListener() {
            @Override
            public void onSocialViewEvented(SocialViewable socialView, SocialViewable.Event event, HashMap<String, Object> info) {
                // BACK and EDIT return to the editor, HOME goes to the camera, SAVED needs
                // nothing, and any other event is a share target built on savedUri.
                if (event == SocialViewable.Event.BACK || event == SocialViewable.Event.EDIT) {
                    closeSaveView();
                } else if (event == SocialViewable.Event.HOME) {
                    onChangeModeTo(RookieType.ActionType.ACTION_LOAD_CAMERA);
                } else if (event != SocialViewable.Event.SAVED) {
                    Intent intent = SocialSaveView.getShareIntent(event, savedUri, "image/jpeg");
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        });
        rootLayout.addView(saveView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reports success only when MediaStore gave back a Uri.
        saveView.setSaveCompleted(savedUri != null);
    }

    private void closeSaveView() {
        rootLayout.removeView(saveView);
        saveView = null;
    }

    /**
     * The applied actions, oldest first, above the bars.
     */
    private void openHistory() {
        // The rows have a null click listener: they only list what was applied.
        LinearLayout historyLayout = new LinearLayout(this);
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        for (RookieType.ActionType actionType : historyActions) {
            historyLayout.addView(createControlButton(historyName(actionType), null));
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ABOVE, bottomBarLayout.getId());
        historyLayout.setLayoutParams(params);
        // Shown through setPanel, so Back and closePanel remove it like any other panel.
        setPanel(RookieType.ActionType.ACTION_TASK_HISTORY, historyLayout);
    }

    /**
     * The action's display name, as the panels show it (the engine's action type of the tool);
     * shape, which has none there, keeps its analytics value.
     */
    private static String historyName(RookieType.ActionType actionType) {
        // Adjust actions map to the names their sliders show; for example, highlight maps to the
        // combined highlights/shadows name.
        switch (actionType) {
            case ACTION_FX_FILTER: return ActionType.FILTER.asString();
            case ACTION_FX_TEXTURE: return ActionType.TEXTURE.asString();
            case ACTION_FX_LIGHT_LEAK: return ActionType.LIGHT_LEAK.asString();
            case ACTION_ADJUST_CROP: return ActionType.CROP.asString();
            case ACTION_ADJUST_ROTATE: return ActionType.ROTATE.asString();
            case ACTION_ADJUST_AUTO: return ActionType.CLARITY.asString();
            case ACTION_ADJUST_EXPOSURE: return ActionType.EXPOSURE.asString();
            case ACTION_ADJUST_COLOR: return ActionType.COLOR.asString();
            case ACTION_ADJUST_VIBRANCE: return ActionType.VIBRANCE.asString();
            case ACTION_ADJUST_WHITE_BALANCE: return ActionType.WHITE_BALANCE.asString();
            case ACTION_ADJUST_FADE: return ActionType.FADE.asString();
            case ACTION_ADJUST_HIGHLIGHT: return ActionType.HIGHLIGHTS_SHADOWS.asString();
            case ACTION_ADJUST_SHARPEN: return ActionType.SHARPEN.asString();
            case ACTION_ADJUST_BLEND: return ActionType.DOUBLE_EXPOSURE.asString();
            case ACTION_DECO_TEXT: return ActionType.TEXT.asString();
            case ACTION_DECO_STICKER: return ActionType.STICKER.asString();
            default: return actionType.asFlurryValueString();
        }
    }

    /**
     * A new image: source with the filter of the group run over it, as the filter lists render
     * their thumbnails (every function takes the filter's value, textures at preview size); a
     * copy of source when no filter is chosen.
     */
    private BitmapInfo processFilter(BitmapInfo source, int group, int index) {
        // Unset or out-of-range group indices fall back to a copy, so callers can release source
        // and result separately.
        if (group < 0 || index < 0 || group >= ActionFilterController.themes.size()) {
            return ImageLegacyEngine.createBitmapInfoWithBitmap(source.getBitmap());
        }
        ThemeObject theme = ActionFilterController.themes.get(group);
        FilterObject filter = theme.getFilterAt(index);
        ArrayList<FunctionObject> functions = theme.copyFunctionsDefaultValue();
        for (FunctionObject function : functions) {
            // Every function is flagged skip before the run, and each texture function is
            // refreshed for this filter at PREVIEW size, even when source is the full-size photo
            // in renderPhoto.
            function.skip = true;
            if (FunctionObject.FunctionType.isTexture(function.functionType)) {
                FilterProcessManager.refreshTextureWithFilter(filter, function, AssetUtil.BitmapType.PREVIEW, ImageLegacyEngine.JBLegacyImageTextureTransform.JBLegacyImageTextureTransformNone);
            }
        }
        BitmapInfo result = processManager.processedImage(source, theme, filter, functions, false);
        // The cache entries of each function are cleared after the run, so the next call starts
        // from an empty cache.
        for (FunctionObject function : functions) {
            processManager.clearCacheWithFunctions(function);
        }
        return result;
    }

    /**
     * The texture (and its sub texture) fitted by its fill mode and blended over image, as the
     * texture lists render their thumbnails; image itself when there is none.
     */
    private BitmapInfo blendTexture(BitmapInfo image, TextureController.TextureItemInfo item) {
        // With no item the same info is returned without a copy, and the caller keeps owning it.
        if (item == null) {
            return image;
        }
        // The layer is fitted to the image's size, so the blend always works on two images of the
        // same size.
        BitmapInfo layer = loadTextureLayer(item, image.getWidth(), image.getHeight());
        if (layer == null) {
            return image;
        }
        // A sub texture is merged into the main layer first, with the item's blend mode and
        // opacity, and the merged layer is then blended over the image.
        if (item.subTexture != null) {
            BitmapInfo subLayer = loadTextureLayer(item.subTexture, image.getWidth(), image.getHeight());
            if (subLayer != null) {
                BitmapInfo merged = ImageLegacyEngine.BlendImageSub(layer, subLayer, item.getTextureBlending(), item.getTextureOpacity());
                ImageLegacyEngine.releaseBitmapInfo(layer);
                ImageLegacyEngine.releaseBitmapInfo(subLayer);
                layer = merged;
            }
        }
        BitmapInfo result;
        // AspectFit blends through BlendImageSub and every other fill through BlendImage; both
        // take the item's mode and opacity.
        if ("AspectFit".equals(item.getTextureFill())) {
            result = ImageLegacyEngine.BlendImageSub(image, layer, item.getTextureBlending(), item.getTextureOpacity());
        } else {
            result = ImageLegacyEngine.BlendImage(image, layer, item.getTextureBlending(), item.getTextureOpacity());
        }
        ImageLegacyEngine.releaseBitmapInfo(layer);
        // The input image is released here, so callers must not use it afterwards; render and
        // renderPhoto keep only the returned value.
        ImageLegacyEngine.releaseBitmapInfo(image);
        return result;
    }

    private BitmapInfo loadTextureLayer(TextureController.TextureItemInfo item, int width, int height) {
        // The texture bitmap is loaded at PREVIEW size even for the full-size save;
        // textureTransform then fits it to width x height by the item's fill mode.
        Bitmap bitmap = AssetUtil.getTextureBitmap(item.getTextureResourceName(), AssetUtil.BitmapType.PREVIEW);
        if (bitmap == null) {
            return null;
        }
        BitmapInfo layer = processManager.textureTransform(bitmap, processManager.textureTransformWithModeName(item.getTextureFill()), width, height);
        bitmap.recycle();
        return layer;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - RootControllerDelegate
    //----------------------------------------------------------------------------------------------

    @Override
    public void onChangeActionTo(RookieType.ActionType actionType) {
        Log.logInfo(TAG + " onChangeActionTo " + actionType);
        // Mode, load, save and history actions are handled before the photo check, so they work
        // even when no photo is loaded.
        if (onChangeModeTo(actionType)) {
            return;
        }
        // Tapping the action whose panel is already open does nothing, and no panel opens until a
        // photo is loaded.
        if (baseInfo == null || actionType == currentAction) {
            return;
        }
        // Any other panel is closed first, because setPanel adds its view without removing the old
        // one.
        closePanel();

        switch (actionType) {
            case ACTION_FX_FILTER:
                openFilterList();
                break;
            case ACTION_FX_TEXTURE:
                openTextureList(actionType, TextureController.TEXTURE);
                break;
            case ACTION_FX_LIGHT_LEAK:
                openTextureList(actionType, TextureController.LIGHT_LEAK);
                break;
            case ACTION_ADJUST_CROP:
                openCrop();
                break;
            case ACTION_ADJUST_ROTATE:
                openStraighten();
                break;
            case ACTION_ADJUST_BLEND:
                openBlendGallery();
                break;
            case ACTION_DECO_TEXT:
            case ACTION_DECO_STICKER:
            case ACTION_DECO_SHAPE:
                openDeco(actionType);
                break;
            case ACTION_ADJUST_AUTO:
            case ACTION_ADJUST_EXPOSURE:
            case ACTION_ADJUST_COLOR:
            case ACTION_ADJUST_VIBRANCE:
            case ACTION_ADJUST_WHITE_BALANCE:
            case ACTION_ADJUST_FADE:
            case ACTION_ADJUST_HIGHLIGHT:
            case ACTION_ADJUST_SHARPEN:
                openAdjust(actionType);
                break;
            default:
                // the tree holds no panel for this action
                Log.logInfo(TAG + " no panel for " + actionType);
                break;
        }
    }

    /**
     * Adds the view on top of the root, over the preview, and records it along with its action.
     */
    private void setPanel(RookieType.ActionType actionType, View view) {
        currentAction = actionType;
        panelView = view;
        rootLayout.addView(view);
    }

    /**
     * Every field is null-checked, so this can run when nothing is open; each kind of panel gets
     * its own teardown (dismiss or release) before its view is removed.
     */
    private void closePanel() {
        // The category and texture lists need no teardown of their own; their views go away with
        // panelView.
        categoryLayout = null;
        if (filterLayout != null) {
            filterLayout.dismiss();
            filterLayout = null;
        }
        textureLayout = null;
        if (cropView != null) {
            cropView.release();
            cropView = null;
        }
        if (straightenLayout != null) {
            straightenLayout.dismiss();
            straightenLayout = null;
        }
        if (blendCanvas != null) {
            blendCanvas.dismiss();
            blendCanvas = null;
            blendAlphaBar = null;
        }
        // release also puts displayBitmap back into the preview and destroys the GL filter.
        if (adjustLayout != null) {
            adjustLayout.release();
            adjustLayout = null;
        }
        if (panelView != null) {
            rootLayout.removeView(panelView);
            panelView = null;
        }
        if (panelControlLayout != null) {
            rootLayout.removeView(panelControlLayout);
            panelControlLayout = null;
        }
        // Clearing currentAction lets onChangeActionTo open the same action again.
        currentAction = null;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Filter
    //----------------------------------------------------------------------------------------------

    /**
     * The theme categories first (an unpaid premium theme shows its lock); the chosen theme's
     * filters open in the grid.
     */
    private void openFilterList() {
        // With no themes there is nothing to list, and no panel opens.
        if (ActionFilterController.themes.isEmpty()) {
            Log.logInfo(TAG + " no filter themes");
            return;
        }
        categoryLayout = new RKScrollCategoryLayout(this);
        // Copies the preview's params, including ABOVE the bars, so the list covers exactly the
        // preview.
        categoryLayout.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()));
        categoryLayout.setOnFilterCategoryDelegate(this);
        setPanel(RookieType.ActionType.ACTION_FX_FILTER, categoryLayout);
        // The list is opened with true here; a theme tap closes it with false and a runnable that
        // runs afterwards.
        categoryLayout.toggleGroupLayoutState(true, true);
    }

    @Override
    public void onCategoryClickListener(int position) {
        ThemeObject theme = ActionFilterController.themes.get(position);
        // A locked theme closes the list and opens the upgrade view with the access point Filter.
        if (isLocked(theme.isPremium())) {
            closePanel();
            presentShop("Filter");
            return;
        }
        // Choosing a different theme resets the selection to no filter (-1) within it.
        if (ActionFilterController.selectedFilterGroup != position) {
            ActionFilterController.selectFilter(position, -1);
        }
        // Captured so that the end callback does nothing if this list was closed or replaced while
        // it animated.
        final RKScrollCategoryLayout layout = categoryLayout;
        layout.toggleGroupLayoutState(false, true, new Runnable() {
            @Override
            public void run() {
                if (categoryLayout == layout) {
                    closePanel();
                    openFilterGrid();
                }
            }
        });
    }

    @Override
    public void onCategoryCancelListener() {
        closePanel();
    }

    @Override
    public void onCategoryAnimationEnd() {
        Log.logInfo(TAG + " filter theme " + ActionFilterController.selectedFilterGroup);
    }

    private void openFilterGrid() {
        // Both pending values are reset, since an earlier grid may have left them set.
        pendingFilterInfo = null;
        pendingPremium = false;
        filterLayout = new JBFilterCategoryStickyLayout(this, this);
        setPanel(RookieType.ActionType.ACTION_FX_FILTER, filterLayout);
        // The grid draws over the image as currently shown, with its filter and textures.
        filterLayout.setBackgroundBitmap(displayBitmap);
        filterLayout.toggleCategoryList(true);
    }

    /**
     * On the grid's worker thread: an unpaid premium theme only marks the shop; otherwise the
     * filter is chosen and rendered here.
     */
    @Override
    public void stickyListClickListener(int groupIndex, int filterIndex) {
        ThemeObject theme = ActionFilterController.themes.get(groupIndex);
        if (isLocked(theme.isPremium())) {
            pendingPremium = true;
            return;
        }
        ActionFilterController.selectFilter(groupIndex, filterIndex);
        // Filters the base without textures; render adds the textures again when this result is
        // used.
        pendingFilterInfo = processFilter(baseInfo, groupIndex, filterIndex);
    }

    @Override
    public void stickyListFinishListener(boolean isFinished, float delay) {
        // Closing the grid is posted to the main thread after delay ms; the null check drops it if
        // the panel was closed in the meantime.
        GlobalThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (filterLayout != null) {
                    filterLayout.toggleCategoryList(false);
                }
            }
        }, GlobalThread.Type.MAIN, (long) delay);
    }

    @Override
    public void stickyListAnimationEnd(boolean selectItem) {
        // The pending result is taken and cleared in one go, so it is used only once.
        BitmapInfo filtered = pendingFilterInfo;
        pendingFilterInfo = null;
        // the grid dismissed itself when its close animation ended
        filterLayout = null;
        // closePanel skips dismiss here, since filterLayout is already null.
        closePanel();
        // Null when nothing was picked or the theme was locked; the current look then stays.
        if (filtered != null) {
            // The indices come from ActionFilterController's selection, which selectFilter set in
            // stickyListClickListener.
            filterGroup = ActionFilterController.selectedFilterGroup;
            filterIndex = ActionFilterController.selectedFilterIndex;
            historyActions.add(RookieType.ActionType.ACTION_FX_FILTER);
            render(filtered);
        }
        // The shop opens after the grid is gone, so the grid does not cover it.
        if (pendingPremium) {
            pendingPremium = false;
            presentShop("Filter");
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Texture, light leak
    //----------------------------------------------------------------------------------------------

    private void openTextureList(RookieType.ActionType actionType, String listName) {
        // Switches the shared TextureController.textureList to the named list; the loop below and
        // the click callback both read that list.
        TextureController.selectTextureList(listName);
        if (TextureController.textureList.getItemSize() == 0) {
            Log.logInfo(TAG + " no textures in " + listName);
            return;
        }
        // Each list keeps its own applied item: the light leak or the texture.
        TextureController.TextureItemInfo applied = actionType == RookieType.ActionType.ACTION_FX_LIGHT_LEAK ? appliedLightLeak : appliedTexture;
        int selectedIndex = -1;
        // Matches by reference, because the applied item is an object taken from this list; -1
        // leaves no row selected.
        for (int i = 0; i < TextureController.textureList.getItemSize(); i++) {
            if (TextureController.textureList.getItemInfo(i) == applied) {
                selectedIndex = i;
            }
        }
        texturePremium = false;
        textureLayout = new JBTextureListLayout(this, listName);
        textureLayout.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()));
        textureLayout.setOnListener(this);
        setPanel(actionType, textureLayout);
        textureLayout.setBackgroundBitmap(displayBitmap);
        textureLayout.setListScrollLayoutAdapter(selectedIndex);
        textureLayout.showLayout(selectedIndex, null);
        // The opacity and blend controls appear only when an item of this list is already applied;
        // a first pick closes the list without them.
        if (applied != null) {
            addTextureControls(actionType, applied);
        }
    }

    /**
     * The applied texture's opacity and blend mode, under the list over the bars; each change shows at once.
     */
    private void addTextureControls(RookieType.ActionType actionType, final TextureController.TextureItemInfo item) {
        panelControlLayout = new LinearLayout(this);
        panelControlLayout.setOrientation(LinearLayout.VERTICAL);
        panelControlLayout.setBackgroundColor(getResources().getColor(R.color.adjust_bot_bg, null));

        JBTextureSeekBar opacityBar = new JBTextureSeekBar(this);
        opacityBar.setMax(100);
        // Opacity is 0..1 in the item and 0..100 on the bar: 0.75 gives progress 75.
        opacityBar.setProgress(Math.round(item.getTextureOpacity() * 100));
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change goes straight into the applied item and triggers a full render,
                // which runs the filter again every time.
                item.setTextureOpacity(progress / 100f);
                render(null);
                // The list's backdrop follows the new look.
                textureLayout.setBackgroundBitmap(displayBitmap);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panelControlLayout.addView(opacityBar);

        final LinearLayout modeLayout = new LinearLayout(this);
        BlendMode[] modes = {BlendMode.NORMAL, BlendMode.SCREEN, BlendMode.OVERLAY, BlendMode.SOFT_LIGHT, BlendMode.MULTIPLY, BlendMode.LIGHTEN};
        for (final BlendMode mode : modes) {
            // Each item is one sixth of the screen width, one per mode in the array.
            JBBlendModeItemLayout modeItem = new JBBlendModeItemLayout(this, actionType, getResources().getDisplayMetrics().widthPixels / modes.length);
            modeItem.text.setText(mode.asString());
            modeItem.setSelected(mode == item.getTextureBlending());
            modeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped item stays selected.
                    for (int i = 0; i < modeLayout.getChildCount(); i++) {
                        modeLayout.getChildAt(i).setSelected(modeLayout.getChildAt(i) == v);
                    }
                    item.setTextureBlending(mode);
                    render(null);
                    textureLayout.setBackgroundBitmap(displayBitmap);
                }
            });
            modeLayout.addView(modeItem);
        }
        panelControlLayout.addView(modeLayout);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // getHeight is 0 until the bars have been laid out; after that, the controls are at least
        // as high as the bars.
        panelControlLayout.setMinimumHeight(bottomBarLayout.getHeight());
        rootLayout.addView(panelControlLayout, params);
    }

    /**
     * An unpaid premium texture only marks the shop; otherwise it is applied. Either way the list
     * closes.
     */
    @Override
    public void onTextureListLayoutClicked(int position, Runnable completion) {
        TextureController.TextureItemInfo item = TextureController.textureList.getItemInfo(position);
        // A locked item applies nothing and only sets the flag, so the shop opens after the list
        // closes.
        if (isLocked(item.isPremium())) {
            texturePremium = true;
        } else if (currentAction == RookieType.ActionType.ACTION_FX_LIGHT_LEAK) {
            appliedLightLeak = item;
            historyActions.add(currentAction);
            render(null);
        } else {
            appliedTexture = item;
            historyActions.add(currentAction);
            render(null);
        }
        // The backdrop is updated for a locked item too, so the list shows the unchanged look.
        textureLayout.setBackgroundBitmap(displayBitmap);
        if (completion != null) {
            completion.run();
        }
        // The list closes itself after any tap, and onTextureListLayoutEnded then closes the
        // panel.
        onTextureListLayoutClosed(true, null);
    }

    @Override
    public void onTextureListLayoutClosed(boolean isFinished, Runnable completion) {
        // closePanel may already have dropped the list, hence the null check.
        if (textureLayout != null) {
            textureLayout.hideLayout(completion);
        }
    }

    @Override
    public void onTextureListLayoutEnded(boolean isFinished) {
        // The action is kept before closePanel clears currentAction, so it can name the shop's
        // access point.
        RookieType.ActionType actionType = currentAction;
        closePanel();
        if (texturePremium) {
            texturePremium = false;
            presentShop(actionType != null ? actionType.asFlurryValueString() : "Texture");
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Premium
    //----------------------------------------------------------------------------------------------

    private boolean isLocked(boolean premium) {
        // The same key, FUNCTION_FILTER, decides for both premium themes and premium textures.
        return premium && !GlobalPayment.ownedFunctionKey(AppKey.FUNCTION_FILTER);
    }

    private void presentShop(String accessPoint) {
        // Only one upgrade view exists at a time.
        if (paymentView != null) {
            return;
        }
        paymentView = PaymentView.newView("upgrade", this);
        // newView can return null for the name "upgrade"; paymentView then stays null and nothing
        // is shown.
        if (paymentView == null) {
            Log.logInfo(TAG + " no upgrade view registered");
            return;
        }
        paymentView.setAccessPoint(accessPoint);
        paymentView.setOnPaymentViewListener(new PaymentView.OnPaymentViewListener() {
            @Override
            public void onPaymentViewPurchased(PaymentView view, String key) {
            }

            @Override
            public void onPaymentViewClosed(PaymentView view) {
                closeShop();
            }
        });
        paymentView.present(rootLayout, null, null);
    }

    private void closeShop() {
        // The field is cleared first, so presentShop can open a new view afterwards.
        final PaymentView view = paymentView;
        paymentView = null;
        view.release(null);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Crop, straighten
    //----------------------------------------------------------------------------------------------

    private void openCrop() {
        cropView = new JBCropImageView(this);
        cropView.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()));
        // A final copy for the callbacks, which keep using this view after closePanel has nulled
        // cropView.
        final JBCropImageView view = cropView;
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return view.onTouchAction(v, event);
            }
        });
        // Zoom is reset so that the attacher's display matrix maps the whole image for the crop
        // view.
        viewHolder.mainPreviewAttacher.resetZoom();
        // The image bounds and the initial crop bounds both start at the full base size.
        cropView.initCropView(baseInfo.getWidth(), baseInfo.getHeight(), baseInfo.getWidth(), baseInfo.getHeight(), viewHolder.mainPreviewAttacher.getDisplayMatrix());
        setPanel(RookieType.ActionType.ACTION_ADJUST_CROP, cropView);
        addApplyControls(new Runnable() {
            @Override
            public void run() {
                // The crop rect is in the working image's pixels and is applied through applyCrop.
                applyCrop(view.getOriginalCropRect());
            }
        });

        // the view's ratio tags: 0 free, 1..8 fixed (1:1 .. 16:9), 9 the original's
        String[] ratios = {getString(R.string.photoed_crop_free), "1:1", "2:3", "3:2", "3:4", "4:3", "1:1.618", "1.618:1", "16:9", getString(R.string.original)};
        LinearLayout ratioLayout = new LinearLayout(this);
        for (int i = 0; i < ratios.length; i++) {
            final int tag = i;
            ratioLayout.addView(createControlButton(ratios[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    view.setSelectedCropRatio(tag);
                }
            }));
        }
        HorizontalScrollView ratioScrollView = new HorizontalScrollView(this);
        ratioScrollView.addView(ratioLayout);
        // The ratio row goes above the Apply/Cancel row (index 0).
        panelControlLayout.addView(ratioScrollView, 0);
    }

    /**
     * Crops the working image to the rect (in its pixels), clamped to the image; kept as the
     * image's part, so that it crops the photo at any size alike.
     */
    public void applyCrop(Rect cropRect) {
        Rect rect = new Rect(cropRect);
        // The rect is clamped to the image; a rect that is empty or lies outside the image closes
        // the panel with no step.
        if (!rect.intersect(0, 0, baseInfo.getWidth(), baseInfo.getHeight()) || rect.width() <= 0 || rect.height() <= 0) {
            closePanel();
            return;
        }
        // Stored as fractions: an x span of 100..300 on a 1000-wide base becomes 0.1..0.3, which
        // on a 4000-wide photo at save time becomes 400..1200.
        final RectF part = new RectF((float) rect.left / baseInfo.getWidth(), (float) rect.top / baseInfo.getHeight(), (float) rect.right / baseInfo.getWidth(), (float) rect.bottom / baseInfo.getHeight());
        applyStep(RookieType.ActionType.ACTION_ADJUST_CROP, new Step() {
            @Override
            public BitmapInfo apply(BitmapInfo source) {
                Rect rect = new Rect(Math.round(part.left * source.getWidth()), Math.round(part.top * source.getHeight()), Math.round(part.right * source.getWidth()), Math.round(part.bottom * source.getHeight()));
                // Width and height are at least 1, because createBitmap does not accept a zero
                // size.
                Bitmap cropped = Bitmap.createBitmap(source.getBitmap(), rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
                BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(cropped);
                // createBitmap can return the source itself for a full-size crop, and that bitmap
                // must not be recycled here.
                if (cropped != source.getBitmap()) {
                    cropped.recycle();
                }
                return info;
            }
        });
    }

    private void openStraighten() {
        viewHolder.mainPreviewAttacher.resetZoom();
        // The preview's view size; before layout it is 0x0 and the display rect is used instead.
        RectF bounds = new RectF(0, 0, previewImageView.getWidth(), previewImageView.getHeight());
        RectF displayRect = viewHolder.mainPreviewAttacher.getDisplayRect();
        // Falls back to the image size when the attacher has no rect.
        if (displayRect == null || displayRect.isEmpty()) {
            displayRect = new RectF(0, 0, baseInfo.getWidth(), baseInfo.getHeight());
        }
        if (bounds.isEmpty()) {
            bounds.set(displayRect);
        }
        straightenLayout = new JBStraightenLayout(this, bounds, displayRect, 1.0f);
        straightenLayout.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()));
        // The panel shows the displayed look, while Apply turns the base.
        straightenLayout.initStraightenImageView(this, displayBitmap);
        setPanel(RookieType.ActionType.ACTION_ADJUST_ROTATE, straightenLayout);

        final JBStraightenLayout layout = straightenLayout;
        addApplyControls(new Runnable() {
            @Override
            public void run() {
                // Apply reads the degree, the right-angle rotation and the flips from the layout
                // at the moment of the tap.
                applyStraighten(layout.getApplyStraightenDegree(), layout.getApplyRotateValue(), layout.getApplyFlipH(), layout.getApplyFlipV());
            }
        });

        // rotate left / right, flip H / V (the layout's item orders 0..3), and the straighten angle
        LinearLayout itemLayout = new LinearLayout(this);
        String[] names = {getString(R.string.photoed_rotate_left), getString(R.string.photoed_rotate_right), getString(R.string.photoed_flip_h), getString(R.string.photoed_flip_v)};
        for (int i = 0; i < names.length; i++) {
            final int order = i;
            itemLayout.addView(createControlButton(names[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // order 0..3 follows names: rotate left, rotate right, flip H, flip V.
                    layout.itemListClickAction(order);
                }
            }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        panelControlLayout.addView(itemLayout, 0);

        // the layout's own slider hooks: guide lines and zoom while tracking, double tap resets
        com.privodex.ui.SeekBar degreeBar = new com.privodex.ui.SeekBar(this, -45, 45, 0);
        degreeBar.setType(com.privodex.ui.SeekBar.Type.FROM_CENTER);
        degreeBar.setThumb(GlobalResource.getDrawable("bar_but_off"));
        degreeBar.setProgressDrawable(GlobalResource.getDrawable("bar_on"), GlobalResource.getDrawable("bar_off"));
        degreeBar.setOnEventListener(new com.privodex.ui.SeekBar.OnEventListener() {
            @Override
            public void onStartTrackingTouch(com.privodex.ui.SeekBar seekBar) {
                layout.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onProgressChanged(com.privodex.ui.SeekBar seekBar, float value, int intValue, boolean fromUser) {
                layout.onProgressChanged(value);
            }

            @Override
            public void onStopTrackingTouch(com.privodex.ui.SeekBar seekBar, boolean isDoubleTap) {
                layout.onStopTrackingTouch(seekBar);
            }

            @Override
            public void onSeekBarReset(com.privodex.ui.SeekBar seekBar) {
                seekBar.resetSeekBarValue();
                layout.onSeekBarDoubleTap(seekBar);
            }
        });
        // Added at index 0 after the buttons, so it ends up on top of them, above Apply/Cancel.
        panelControlLayout.addView(degreeBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(40)));
    }

    /**
     * Turns the working image by the right-angle rotation, then flips it (as the panel shows it),
     * then straightens it by the degree, cropping to the largest centred rect of the same aspect
     * that stays inside.
     */
    public void applyStraighten(final float degree, final int rotate, final boolean flipH, final boolean flipV) {
        applyStep(RookieType.ActionType.ACTION_ADJUST_ROTATE, new Step() {
            @Override
            public BitmapInfo apply(BitmapInfo source) {
                return straightened(source, degree, rotate, flipH, flipV);
            }
        });
    }

    private static BitmapInfo straightened(BitmapInfo sourceInfo, float degree, int rotate, boolean flipH, boolean flipV) {
        Bitmap source = sourceInfo.getBitmap();
        Matrix matrix = new Matrix();
        // Operations are post-applied, so the flip works on the already turned axes.
        matrix.postRotate(rotate);
        matrix.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        // createBitmap with the matrix gives the turned size: 4000x3000 turned by 90 becomes
        // 3000x4000.
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

        Bitmap result = turned;
        if (degree != 0) {
            int w = turned.getWidth();
            int h = turned.getHeight();
            double radian = Math.toRadians(Math.abs(degree));
            // the centred w x h rect scaled by s fits the turned image when s <= this
            float scale = (float) (1.0 / (Math.cos(radian) + Math.sin(radian) * Math.max((double) w / h, (double) h / w)));
            // For 10 degrees on 4000x3000: cos 0.985 + sin 0.174 x 1.333 = 1.216, so scale is
            // about 0.822 and the drawing is enlarged by about 1.216.
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Matrix straighten = new Matrix();
            straighten.postRotate(degree, w / 2f, h / 2f);
            // Zooming by 1/scale about the centre fills the w x h frame with no empty corners, and
            // the output keeps the turned size.
            straighten.postScale(1 / scale, 1 / scale, w / 2f, h / 2f);
            canvas.drawBitmap(turned, straighten, new Paint(Paint.FILTER_BITMAP_FLAG));
            // Detaches the canvas from result before result is wrapped into a BitmapInfo.
            canvas.setBitmap(null);
        }

        BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(result);
        // Each intermediate bitmap that is not source is recycled; source stays for the caller to
        // release.
        if (result != turned) {
            result.recycle();
        }
        if (turned != source) {
            turned.recycle();
        }
        return info;
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Double exposure
    //----------------------------------------------------------------------------------------------

    /**
     * The second photo comes from the gallery, which brings this screen back with it
     * (onDoNewIntent).
     */
    private void openBlendGallery() {
        Intent intent = new Intent(this, GalleryActivity.class);
        // The request code marks this gallery pick as a double exposure.
        intent.putExtra(ControlIntent.EXTRA_REQUEST_CODE, GalleryActivity.defaultRequestCode(GalleryActivity.REQ_DOUBLE_EXPOSURE_GALLERY_INTENT));
        startActivity(intent);
    }

    public void openBlendCanvas(Bitmap blendBitmap) {
        // Any open panel is closed here, because this runs from onDoNewIntent rather than from
        // onChangeActionTo.
        closePanel();
        RectF displayRect = viewHolder.mainPreviewAttacher.getDisplayRect();
        // The preview's size, or the base's size before layout.
        int width = previewImageView.getWidth() > 0 ? previewImageView.getWidth() : baseInfo.getWidth();
        int height = previewImageView.getHeight() > 0 ? previewImageView.getHeight() : baseInfo.getHeight();
        if (displayRect == null || displayRect.isEmpty()) {
            displayRect = new RectF(0, 0, width, height);
        }
        // the blend photo starts at the size the working image shows at
        float fit = Math.min(displayRect.width() / blendBitmap.getWidth(), displayRect.height() / blendBitmap.getHeight());
        // A 2000x1000 photo in a 1000x1500 display rect gives fit = min(0.5, 1.5) = 0.5, so it is
        // shown at 1000x500.
        Bitmap shown = Bitmap.createScaledBitmap(blendBitmap, Math.max(1, Math.round(blendBitmap.getWidth() * fit)), Math.max(1, Math.round(blendBitmap.getHeight() * fit)), true);
        // The original is recycled once the scaled copy exists; the canvas keeps shown.
        if (shown != blendBitmap) {
            blendBitmap.recycle();
        }

        blendCanvas = new RKAAdjustBlendCanvas(this, this, width, height, shown, displayBitmap);
        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(width, height);
        blendCanvas.init(layerParams, 0, displayRect, 1.0f);
        blendCanvas.setLayoutParams(new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) previewImageView.getLayoutParams()));
        setPanel(RookieType.ActionType.ACTION_ADJUST_BLEND, blendCanvas);

        final RKAAdjustBlendCanvas canvas = blendCanvas;
        // A copy of the rect as it was when the panel opened, so later attacher changes do not
        // move the mapping that blendStep uses.
        final RectF shownRect = new RectF(displayRect);
        // the fingers move, turn and scale the blend photo, which shows again while they do
        canvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                canvas.hideBlendImageView();
                canvas.onTouchAction(event);
                return true;
            }
        });
        addApplyControls(new Runnable() {
            @Override
            public void run() {
                // Alpha comes from the bar, mapped from 0..100 to 0..1.
                applyBlend(canvas.getCanvasBitmap(), shownRect, canvas.getCurrentPosition(), canvas.getCurrentRotation(), canvas.getCurrentScale(), blendAlphaBar.getProgress() / 100f);
            }
        });
        blendAlphaBar = new SeekBar(this);
        blendAlphaBar.setMax(100);
        // Starts half transparent.
        blendAlphaBar.setProgress(50);
        // the slider shows the blend where the canvas has it, at the slider's alpha over the photo
        blendAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                canvas.setBlendImageAlpha(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // At touch the whole blend is rendered at full alpha on the base and set as the
                // canvas bitmap; the bar then changes only the overlay's alpha.
                BitmapInfo preview = blendStep(canvas.getCanvasBitmap(), shownRect, canvas.getCurrentPosition(), canvas.getCurrentRotation(), canvas.getCurrentScale(), 1).apply(baseInfo);
                canvas.setCanvasBitmap(ImageLegacyEngine.getBitmap(preview));
                ImageLegacyEngine.releaseBitmapInfo(preview);
                canvas.setBlendImageAlpha(seekBar.getProgress() / 100f);
                canvas.showBlendImageView();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        panelControlLayout.addView(blendAlphaBar, 0);
    }

    public void applyBlend(Bitmap blendBitmap, RectF shownRect, PointF position, float rotation, float scale, float alpha) {
        applyStep(RookieType.ActionType.ACTION_ADJUST_BLEND, blendStep(blendBitmap, shownRect, position, rotation, scale, alpha));
    }

    /**
     * Screens the blend photo over an image where the canvas shows it: centred on the shown
     * image, moved by position, turned by rotation, scaled by scale (view units of shownRect).
     */
    private static Step blendStep(final Bitmap blendBitmap, final RectF shownRect, final PointF position, final float rotation, final float scale, final float alpha) {
        return new Step() {
            @Override
            public BitmapInfo apply(BitmapInfo source) {
                int w = source.getWidth();
                int h = source.getHeight();
                // View-to-image factor from the shown width: a 1000-wide shownRect over a
                // 4000-wide image gives 4, so a move of 10 view units shifts the photo by 40
                // pixels.
                float toImage = w / shownRect.width();

                Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(layer);
                Matrix matrix = new Matrix();
                // Order: centre the photo on the origin, scale, rotate, then place it at the image
                // centre plus the offset; rotating after centring keeps the turn about the photo's
                // own centre.
                matrix.postTranslate(-blendBitmap.getWidth() / 2f, -blendBitmap.getHeight() / 2f);
                matrix.postScale(scale * toImage, scale * toImage);
                matrix.postRotate(rotation);
                matrix.postTranslate(w / 2f + position.x * toImage, h / 2f + position.y * toImage);
                canvas.drawBitmap(blendBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                canvas.setBitmap(null);

                BitmapInfo layerInfo = ImageLegacyEngine.createBitmapInfoWithBitmap(layer);
                layer.recycle();
                // Screen mode at the given alpha over source; source stays for the caller to
                // release.
                BitmapInfo blended = ImageLegacyEngine.BlendImage(source, layerInfo, BlendMode.SCREEN, alpha);
                ImageLegacyEngine.releaseBitmapInfo(layerInfo);
                return blended;
            }
        };
    }

    @Override
    public void bounceAnimationEnd() {
        Log.logInfo(TAG + " blend canvas ready");
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Deco
    //----------------------------------------------------------------------------------------------

    /**
     * Text, sticker or shape items placed over the shown photo; Apply draws them into it. An
     * unpaid premium sticker or shape closes the panel and opens the upgrade view.
     */
    private void openDeco(final RookieType.ActionType actionType) {
        // Zoom is reset so that the display rect covers the whole image as shown.
        viewHolder.mainPreviewAttacher.resetZoom();
        RectF displayRect = viewHolder.mainPreviewAttacher.getDisplayRect();
        if (displayRect == null || displayRect.isEmpty()) {
            displayRect = new RectF(0, 0, baseInfo.getWidth(), baseInfo.getHeight());
        }
        Rect viewRect = new Rect();
        // DecoLayout gets the shown image's rect in whole view pixels.
        displayRect.round(viewRect);
        // This runnable is how the layout reports a locked item: the panel closes and the shop
        // opens, named after the action.
        final DecoLayout decoLayout = new DecoLayout(this, viewRect, actionType, new Runnable() {
            @Override
            public void run() {
                closePanel();
                presentShop(actionType.asFlurryValueString());
            }
        });
        decoLayout.setLayoutParams(new RelativeLayout.LayoutParams(previewImageView.getLayoutParams()));
        setPanel(actionType, decoLayout);
        addApplyControls(new Runnable() {
            @Override
            public void run() {
                applyStep(actionType, new Step() {
                    @Override
                    public BitmapInfo apply(BitmapInfo source) {
                        // The Step keeps decoLayout alive after the panel closes, so save can draw
                        // the items again.
                        return decoLayout.drawInto(source);
                    }
                });
            }
        });
        // The item row goes above the Apply/Cancel row.
        panelControlLayout.addView(decoLayout.createItemLayout(), 0);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Adjust
    //----------------------------------------------------------------------------------------------

    /**
     * The action's sliders over the apply controls; they preview on the shown photo, apply runs
     * the filter over the working image.
     */
    private void openAdjust(final RookieType.ActionType actionType) {
        // Set directly rather than through setPanel, because the sliders sit in the control bar
        // and not over the preview.
        currentAction = actionType;
        // displayBitmap is what the sliders preview on and what release puts back into the
        // preview.
        adjustLayout = new AdjustLayout(this, actionType, previewImageView, displayBitmap);
        final AdjustLayout layout = adjustLayout;
        addApplyControls(new Runnable() {
            @Override
            public void run() {
                // the preview goes; the filter stays with the step: save runs it again at the photo's size
                layout.releasePreview();
                // Nulled so that the closePanel inside applyStep does not destroy the filter the
                // Step still uses.
                adjustLayout = null;
                applyStep(actionType, new Step() {
                    @Override
                    public BitmapInfo apply(BitmapInfo source) {
                        // Runs the same GL filter at its current slider values over source: at
                        // preview size on Apply and at full size on save.
                        Bitmap adjusted = layout.processBitmap(source.getBitmap());
                        BitmapInfo info = ImageLegacyEngine.createBitmapInfoWithBitmap(adjusted);
                        adjusted.recycle();
                        return info;
                    }
                });
            }
        });
        // The sliders go above the Apply/Cancel row.
        panelControlLayout.addView(adjustLayout, 0);
    }

    //----------------------------------------------------------------------------------------------
    // MARK: - Controls
    //----------------------------------------------------------------------------------------------

    /**
     * Apply and cancel under the panel, over the bottom bars.
     */
    private void addApplyControls(final Runnable apply) {
        panelControlLayout = new LinearLayout(this);
        panelControlLayout.setOrientation(LinearLayout.VERTICAL);
        panelControlLayout.setBackgroundColor(getResources().getColor(R.color.adjust_bot_bg, null));
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(createControlButton(getString(R.string.photoed_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the panel; nothing has been written to the base.
                closePanel();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(createControlButton(getString(R.string.photoed_apply), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply.run();
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        panelControlLayout.addView(buttons);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // at least as high as the bars, so that none is half covered
        panelControlLayout.setMinimumHeight(bottomBarLayout.getHeight());
        rootLayout.addView(panelControlLayout, params);
    }

    private TextView createControlButton(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setGravity(Gravity.CENTER);
        // 12 dp of padding in pixels: density 3 gives 36.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setBackgroundColor(getResources().getColor(R.color.photoed_button_background, null));
        button.setOnClickListener(listener);
        return button;
    }
}
